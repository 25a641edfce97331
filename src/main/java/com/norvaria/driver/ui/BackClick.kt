/*
 * Click handler that sends a view click to the owning activity's back navigation.
 */
package com.norvaria.driver.ui

import android.view.View

class BackClick (
    private val owner: InitViewListener) {
    suspend fun onClick(v : View) {
        owner.activity.onBackPressed()
    }
}
