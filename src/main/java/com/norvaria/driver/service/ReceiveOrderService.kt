package com.norvaria.driver.service

import android.app.Service
import android.content.Intent
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import com.norvaria.driver.DriverApp
import com.norvaria.driver.model.OrderModel
import com.norvaria.driver.model.ReceiveOrderModel
import com.norvaria.driver.network.callback.NormalCallback
import com.norvaria.driver.ui.GrabActivity
import com.norvaria.driver.util.NotificationUtils

/**
 * Order listening: while on, polls for the order offered to this driver, opens the grab page for
 * it and reports online time each minute.
 */
class ReceiveOrderService : Service() {

    private val handler = Handler(Looper.getMainLooper())

    /**
     * The last order offered, so an offer still pending on the server opens the grab page once.
     */
    private var lastOrderId: String? = null

    private val orderPoller = object : Runnable {
        override fun run() {
            DriverApp.http.queryMyOrder().enqueue(object : NormalCallback<ReceiveOrderModel> {
                override fun onSuccess(data: ReceiveOrderModel?) {
                    if (data == null) return
                    val netsendsingle = data.netsendsingle ?: return
                    // Listen mode: 0 real-time orders only, 1 booked orders only, 2 both
                    val flag = DriverApp.preferences.getInt("order_flag", 2)
                    if (netsendsingle.id != lastOrderId && (flag == 2 || flag == netsendsingle.pretype)) {
                        lastOrderId = netsendsingle.id
                        startActivity(Intent(this@ReceiveOrderService, GrabActivity::class.java)
                            .putExtra(GrabActivity.ORDER_CONTENT, OrderModel(netsendsingle, data.user))
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                    }
                }

                override fun onFailure(code: String?, message: String?) {
                }
            })
            handler.postDelayed(this, 10 * 1000L)
        }
    }

    private val onlineTimeReporter = object : Runnable {
        override fun run() {
            // Reports one minute of online time each minute
            DriverApp.http.updateTime(1, DriverApp.preferences.getInt("order_flag", 2)).enqueue(object : NormalCallback<Any> {
                override fun onSuccess(data: Any?) {
                }

                override fun onFailure(code: String?, message: String?) {
                }
            })
            handler.postDelayed(this, 60 * 1000L)
        }
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        startForeground(1, NotificationUtils.create(applicationContext, "receive_order"))
        handler.post(orderPoller)
        handler.postDelayed(onlineTimeReporter, 60 * 1000L)
    }

    override fun onDestroy() {
        handler.removeCallbacksAndMessages(null)
        stopForeground(true)
        super.onDestroy()
    }
}
