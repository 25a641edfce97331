/*
 * Observer of a trip-end result that always re-enables the buttons first. On non-null data it
 * speaks the end-of-trip announcement and sets the current order to state 6, and on null it shows
 * a network error toast.
 */
package com.norvaria.driver.ui

import androidx.lifecycle.Observer
import com.norvaria.driver.DriverApp
import com.norvaria.driver.model.HandleOrderModel
import com.norvaria.driver.util.myToast

/**
 * @see（确定行程结束状态6Observer）
 */
internal class TripEndedStateSixObserver(
        private val listener: InitViewListener
) : Observer<HandleOrderModel> {
    override fun onChanged(t: HandleOrderModel?) {
        listener.activity.changeButtonState(true, false)
        if (t != null) {
            // The announcement is skipped when no speech synthesizer exists, and the observer
            // differs from TripEndedStateFiveObserver only in the state value.
            DriverApp.speechSynthesizer?.startSpeaking("行程已结束,请乘客在下车前完成支付,下车时带好随身物品", null)
            listener.activity.viewModel.currentOrder.updateState(6)
        } else {
            listener.activity.myToast("网络错误")
        }
    }
}
