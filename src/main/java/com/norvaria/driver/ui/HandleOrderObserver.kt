package com.norvaria.driver.ui

import androidx.lifecycle.Observer
import com.norvaria.driver.model.HandleOrderModel
import com.norvaria.driver.util.myToast

/**
 * 处理接乘结果，成功后更新当前订单状态
 */
class HandleOrderObserver<T: HandleOrderModel>(private val activity: JourneyActivity): Observer<HandleOrderModel> {
    override fun onChanged(t: HandleOrderModel?) {
        // Buttons are restored on every result, success or failure.
        activity.changeButtonState(pickUpEnable = true, payOnBehalfEnable = false)
        // A null result is treated as a network error.
        if (t != null) {
            activity.viewModel.currentOrder.updateState(3)
        } else {
            activity.myToast("网络错误")
        }
    }
}
