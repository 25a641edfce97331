/*
 * Calls changeButtonState(true, false) on any receipt result. Any non-null reply then moves the
 * current order to state 6 without checking its return code.
 */
package com.norvaria.driver.ui

import androidx.lifecycle.Observer
import com.norvaria.driver.model.HandleOrderModel
import com.norvaria.driver.util.myToast

class ReceiptResultObserver(
    private val owner: InitViewListener
) : Observer<HandleOrderModel> {
    override fun onChanged(model: HandleOrderModel?) {
        owner.activity.changeButtonState(true, false)
        if (model != null) {
            owner.activity.viewModel.currentOrder.updateState(6)
        } else {owner.activity.myToast("网络错误")}
    }
}
