/*
 * Handles a confirm result. It first calls changeButtonState(true, false) whatever the outcome.
 * Code "00" moves the current order to state 3, "04" warns of an unfinished order, and other codes
 * or null show a network error.
 */
package com.norvaria.driver.ui

import androidx.lifecycle.Observer
import com.norvaria.driver.model.HandleOrderModel
import com.norvaria.driver.util.myToast

class ConfirmStateObserver(
    private val owner: InitViewListener
) : Observer<HandleOrderModel> {
    override fun onChanged(model: HandleOrderModel?) {
        owner.activity.changeButtonState(true, false)
        if (model != null) {
            when (model.returnCode) {
                "00" -> { owner.activity.viewModel.currentOrder.updateState(3) }
                "04" -> owner.activity.myToast("您有未完成订单待处理。")
                else -> owner.activity.myToast("网络错误。")
            }
        } else {
            owner.activity.myToast("网络错误")
        }
    }
}
