package com.norvaria.driver.ui

import android.app.AlertDialog
import android.content.DialogInterface
import android.media.MediaPlayer
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import cn.jpush.im.android.api.model.Conversation
import com.amap.api.maps.model.BitmapDescriptor
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.navi.INaviInfoCallback
import com.norvaria.driver.R
import com.norvaria.driver.manager.MapManager
import com.norvaria.driver.manager.MediaPlayerManager
import com.norvaria.driver.model.OrderModel
import com.norvaria.driver.util.convert2Gcj02LatLng
import com.norvaria.driver.viewmodel.ChatViewModel
import com.norvaria.driver.viewmodel.JourneyViewModel
import kotlinx.android.synthetic.main.activity_journey.*
import org.jetbrains.anko.alert
import org.jetbrains.anko.sdk27.coroutines.onClick
import java.util.Timer

/**
 * The trip page: the order comes from CurrentOrderData, and InitViewListener redraws the
 * page by its status on every change.
 */
class JourneyActivity : AppCompatActivity(), MediaPlayerManager {

    override val mp: MediaPlayer by lazy(MediaPlayerFactory)
    val viewModel: JourneyViewModel by lazy { ViewModelProviders.of(this).get(JourneyViewModel::class.java) }
    val chatViewModel: ChatViewModel by lazy { ViewModelProviders.of(this).get(ChatViewModel::class.java) }
    var conversation: Conversation? = null
    var waitTimer: Timer? = null
    var navDialog: DialogInterface? = null
    val naviInfoCallback: INaviInfoCallback by lazy(NaviInfoCallbackFactory(this))
    private val startIcon: BitmapDescriptor by lazy(StartLocIcon)
    private val endIcon: BitmapDescriptor by lazy(EndLocIcon)
    // The surcharge already in the total the server gave (an intercity order reopened once its cost is confirmed)
    private var chargedAddFee = 0f

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_journey)
        map_view.onCreate(savedInstanceState)
        val order = viewModel.currentOrder.value
        if (order == null) finish() else initView(order)
    }

    private fun initView(order: OrderModel) {
        val id = order.netsendsingle.id!!
        chargedAddFee = order.netsendsingle.addFee
        // The one-to-one chat with the passenger; its extra is the order id
        conversation = Conversation.createSingleConversation(order.netsendsingle.userId, "YOUR_JMESSAGE_APP_KEY")
        conversation?.updateConversationExtra(id)

        MapManager(lifecycle).initMap(map_view)
        map_view.map.addMarker(MarkerOptions().position(order.netsendsingle.startPoint!!.convert2Gcj02LatLng()).icon(startIcon))
        map_view.map.addMarker(MarkerOptions().position(order.netsendsingle.endPoint!!.convert2Gcj02LatLng()).icon(endIcon))

        val initView = InitViewListener(this)
        btn_back.onClick { BackClick(initView).onClick(it!!) }
        btn_cancel.onClick { CancelOrderClick(initView, order).onClick(it!!) }
        btn_chat.onClick { ChatClick(initView).onClick(it!!) }
        btn_dial.onClick(handler = DialPassengerClick(initView, order))

        // Each request's result is observed once
        viewModel.currentOrder.observe(this, initView)
        viewModel.pickUpPassengerData.observe(this,
            if (order.netsendsingle.bookType == 6) HandleOrderObserver(this) else ConfirmStateObserver(initView))
        viewModel.arrivedStartData.observe(this, ArrivedStartObserver(initView, order))
        viewModel.confirmAboardData.observe(this, ConfirmAboardObserver(initView, order))
        viewModel.confirmIntercityCostResult.observe(this, ConfirmIntercityCostObserver(initView, order))
        viewModel.behalfPayResult.observe(this, OrderStartObserver(this, order))
        viewModel.confirmReachData.observe(this, HandleOrderObserver(initView, order))
        viewModel.confirmCostData.observe(this, TripEndedStateFiveObserver(initView))
        viewModel.payByOfflineData.observe(this, TripEndedStateSixObserver(initView))
        viewModel.confirmReceiptData.observe(this, ReceiptResultObserver(initView))
        viewModel.cancelOrderData.observe(this, CancelResultObserver(initView))
        // The page closes once the passenger cancels the order, and follows the server's other moves (the passenger paid)
        viewModel.orderState.observe(this, Observer {
            if (it == 2) {
                (alert("乘客已取消本次行程", "行程已取消", FinishAlertAction(this)).show() as AlertDialog)
                    .setOnDismissListener(FinishOnDismissListener(this))
            } else if (it != null && it != order.netsendsingle.status) {
                viewModel.currentOrder.updateState(it)
            }
        })
        viewModel.loopOrder(id)
    }

    /**
     * Button state: buttonEnabled enables the main button, showProgress shows its progress
     * spinner.
     */
    fun changeButtonState(buttonEnabled: Boolean, showProgress: Boolean) {
        btn_update_order.isEnabled = buttonEnabled
        pb_update_order.visibility = if (showProgress) View.VISIBLE else View.GONE
    }

    /**
     * Lets the driver choose how to navigate; isStart is true when the destination is the
     * passenger's pick-up point.
     */
    fun openNaviPage(endLocation: LatLng, isStart: Boolean) {
        navDialog = alert(NaviChoiceBuilder(this, isStart, endLocation)).show()
    }

    /**
     * The fee breakdown; without itemised fees (intercity orders) the order's total price is used, with the
     * surcharge on screen in place of the one it already holds.
     */
    fun updateCostUI(netsendsingle: OrderModel.Netsendsingle) {
        netsendsingle.run {
            val fee = basePrice + mileageFee + distanceFee + waitFee
            tv_cost_detail.text = String.format("起步价 %.2f元  里程费 %.2f元\n远途费 %.2f元  等待费 %.2f元",
                basePrice, mileageFee, distanceFee, waitFee)
            tv_add_fee.text = String.format("附加费 %.2f元", addFee)
            tv_total_fee.text = String.format("合计 %.2f元", (if (fee > 0) fee else (totalFee?.toFloatOrNull() ?: 0f) - chargedAddFee) + addFee)
        }
    }

    override fun onDestroy() {
        waitTimer?.cancel()
        super.onDestroy()
        releaseMedia()
    }
}
