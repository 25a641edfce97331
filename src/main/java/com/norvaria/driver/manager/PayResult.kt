/*
 * Holds one shared, lazily created pair of payment success and failure hooks.
 */
package com.norvaria.driver.manager

class PayResult {
    companion object {
        val instance: PayResult by lazy { PayResult() }
    }

    var onSuccess: (() -> Unit)? = null
    var onFailure: (() -> Unit)? = null
}
