/*
 * Shows the driver's finished orders in a list. onCreate sets the layout and toolbar, shows a
 * spinner dialog and asks FinishedOrderViewModel for page 1 of finished orders. The observer
 * closes the dialog and then either diff-updates the adapter or shows a network-error toast.
 * Tapping a row saves the order in CurrentOrderData and opens JourneyActivity, subject to a
 * tap-delay check and a status check.
 */
package com.norvaria.driver.ui

import android.app.ProgressDialog
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.norvaria.driver.R
import com.norvaria.driver.manager.ToolbarManager
import com.norvaria.driver.model.OrderModel
import com.norvaria.driver.ui.adapter.OrderListAdapter
import com.norvaria.driver.util.MIN_CLICK_DELAY_TIME
import com.norvaria.driver.util.lastClickTime
import com.norvaria.driver.util.myToast
import com.norvaria.driver.util.setNewDataByDiff
import com.norvaria.driver.viewmodel.FinishedOrderViewModel
import com.norvaria.driver.viewmodel.data.CurrentOrderData
import org.jetbrains.anko.startActivity

/**
 * description : 显示已完成的订单
 *
 */
class OrderActivity : AppCompatActivity(), ToolbarManager {

    /**
     * Scoped to this activity through ViewModelProviders, so the same instance survives
     * configuration changes.
     */
    private val viewModel: FinishedOrderViewModel by lazy {
        ViewModelProviders.of(this).get(FinishedOrderViewModel::class.java)
    }

    private val loading by lazy {
        ProgressDialog(this).apply {
            setProgressStyle(ProgressDialog.STYLE_SPINNER)
            setCanceledOnTouchOutside(false)
            setMessage("网络请求中，请稍候...")
        }
    }

    /**
     * Lazy, so it binds to rv_orders on first use. That first use comes from the observer after
     * setContentView, so findViewById can find the view.
     */
    private val orderListAdapter by lazy {
        OrderListAdapter(mutableListOf()).apply {
            bindToRecyclerView(findViewById(R.id.rv_orders))
            setOnItemClickListener { _, _, position ->
                // ignore clicks that come within one second of the previous one
                val currentTimeMillis = System.currentTimeMillis()
                val notFastClick = currentTimeMillis - lastClickTime >= MIN_CLICK_DELAY_TIME
                // The time is stored even for rejected taps, so repeated quick taps keep being
                // ignored until a pause of MIN_CLICK_DELAY_TIME.
                lastClickTime = currentTimeMillis
                if (notFastClick) {
                    // Because of the safe call, a missing netsendsingle gives a null status, which
                    // is not 2, so the journey still opens.
                    val status = data[position].netsendsingle?.status
                    if (status != 2) {
                        CurrentOrderData.updateOrder(data[position])
                        startActivity<JourneyActivity>()
                    }
                }
            }
        }
    }

    override val toolbar by lazy {
        findViewById<Toolbar>(R.id.view_toolbar)
    }

    private val finishedOrderObserver = object : Observer<List<OrderModel>?> {

        override fun onChanged(datas: List<OrderModel>?) {
            // Dismissed before the null check, so the dialog closes on both success and failure.
            loading.dismiss()
            if (datas != null) {
                orderListAdapter.setNewDataByDiff(datas)
            } else {
                this@OrderActivity.myToast(getString(R.string.net_error))
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order)
        initToolbar(this, getString(R.string.finished_order)) {
            onBackPressed()
        }
        initView()
    }

    private fun initView() {
        updateFinishedOrder()
    }


    private fun updateFinishedOrder() {
        loading.show()
        // Observing with the activity as lifecycle owner delivers results only while it is active.
        viewModel.getFinishedOrder(1).observe(this, finishedOrderObserver)
    }

}
