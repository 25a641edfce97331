/*
 * Handles the result of a cancel request. Return code "00" shows a cancelled toast and closes the
 * activity. Any other code shows the server's message, or the generic network error when there is
 * none.
 */
package com.norvaria.driver.ui

import androidx.lifecycle.Observer
import com.norvaria.driver.R
import com.norvaria.driver.model.HandleOrderModel
import com.norvaria.driver.util.myToast

class CancelResultObserver(
    private val owner: InitViewListener
) : Observer<HandleOrderModel> {
    override fun onChanged(model: HandleOrderModel?) {
        if (model != null) {
            when (model.returnCode) {
                "00" -> {
                    owner.activity.myToast("订单已取消")
                    owner.activity.finish()
                }
                // Without a message from the server, fall back to the generic network error
                else -> model.message?.let { owner.activity.myToast(it) }
                    ?: owner.activity.myToast(owner.activity.getString(R.string.net_error))
            }
        } else {
            // A null result is treated like a failed request with no message.
            owner.activity.myToast(
                owner.activity.getString(R.string.net_error)
            )
        }
    }
}
