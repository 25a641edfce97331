/*
 * Runs the driver's workbench screen. It shows today's earnings, order count and duration, a main
 * list and, in the list header, a pager of orders in progress. The main list holds nearby
 * acceptable orders, or for driver type 6 the driver's current shift. All data comes from a
 * DriveViewModel shared at activity scope. Both adapters are built on the first location fix, so
 * observers that fire earlier find null adapters and skip their update. A 5-second timer polls the
 * processing orders, and their observer writes order_state and order_id to preferences and sets
 * which track TrackManager uploads to.
 */
package com.norvaria.driver.ui

import android.media.MediaPlayer
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.widget.PopupMenu
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.amap.api.location.AMapLocation
import com.norvaria.driver.DriverApp
import com.norvaria.driver.R
import com.norvaria.driver.manager.LocationManager
import com.norvaria.driver.manager.MediaPlayerManager
import com.norvaria.driver.manager.TrackManager
import com.norvaria.driver.model.OrderModel
import com.norvaria.driver.ui.adapter.AcceptableOrderListAdapter
import com.norvaria.driver.ui.adapter.MyClassListAdapter
import com.norvaria.driver.ui.adapter.ProcessingOrdersAdapter
import com.norvaria.driver.ui.widget.ChartDialog
import com.norvaria.driver.ui.widget.LoadingDialog
import com.norvaria.driver.util.getDriveConfig
import com.norvaria.driver.util.MIN_CLICK_DELAY_TIME
import com.norvaria.driver.util.lastClickTime
import com.norvaria.driver.util.setOnClickListenerWithDelay
import com.norvaria.driver.viewmodel.DriveViewModel
import com.norvaria.driver.viewmodel.data.CurrentOrderData
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import org.jetbrains.anko.alert
import org.jetbrains.anko.startActivity
import java.util.Timer
import kotlin.concurrent.timer

class WorkbenchFragment : Fragment(), MediaPlayerManager {

    /**
     * The player MediaPlayerManager works with; it is created on first use and released in
     * onDestroy.
     */
    override val mp by lazy { MediaPlayer() }

    /**
     * Scoped to the activity, so other fragments of the same activity see the same LiveData.
     */
    private lateinit var viewModel: DriveViewModel
    /**
     * Stays null until the first location fix; it then holds an AcceptableOrderListAdapter, or a
     * MyClassListAdapter when driverType is 6.
     */
    private var orderListAdapter: BaseQuickAdapter<*, BaseViewHolder>? = null
    /**
     * Read once per fragment. It is null when getDriveConfig returns null, which counts as "not 6"
     * in most checks but skips startWork in the processing observer.
     */
    internal val driverType by lazy {
        getDriveConfig()?.getInt("driver_type", 0)
    }
    /**
     * Inflated once and reused as the header of whichever list adapter is built, so it survives
     * view recreation along with the adapters.
     */
    internal val header by lazy {
        LayoutInflater.from(context!!).inflate(R.layout.header_order_main, view?.findViewById(R.id.rv_orders), false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // activity!! throws if the fragment is detached; the ViewModel outlives this fragment.
        viewModel = ViewModelProviders.of(activity!!).get(DriveViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // initView runs before onCreateView returns, while the fragment's view property is still
        // null, so it works only on the view passed in.
        return inflater.inflate(R.layout.fragment_workbench, container, false).also { initView(it) }
    }

    private fun initView(view: View) {
        // Shift drivers (type 6) have no listen-mode selector.
        view.findViewById<TextView>(R.id.tv_mode)?.visibility = if (driverType == 6) View.GONE else View.VISIBLE
        header.findViewById<TextView>(R.id.tv_title).text = if (driverType == 6) "当前班次" else "附近订单"

        // The spinner is stopped by the todayWorkInfo observer below once new data arrives.
        view.findViewById<SwipeRefreshLayout>(R.id.refresh_layout).setOnRefreshListener {
            viewModel.todayWorkInfo
        }

        // The same codes that showMenu writes: 0 real-time, 1 booked, and 2 (the default) or any
        // other value shows all orders.
        when (DriverApp.preferences.getInt("order_flag", 2)) {
            0 -> view.findViewById<TextView>(R.id.tv_mode).text = "实时订单"
            1 -> view.findViewById<TextView>(R.id.tv_mode).text = "预约订单"
            else -> view.findViewById<TextView>(R.id.tv_mode).text = "全部订单"
        }

        view.findViewById<TextView>(R.id.tv_mode).setOnClickListener {
            playMedia(R.raw.voice_listen_mode)
            showMenu(it)
        }


        // Owned by the fragment rather than the view, and the lazy observer is one instance, so a
        // recreated view re-registers the same observer with the same owner.
        LocationManager.get().currentLocation
            .observe(this, locationObserver)
        // A recreated view gets the list adapter built for the earlier one.
        orderListAdapter?.bindToRecyclerView(view.findViewById(R.id.rv_orders))

        // Created once per fragment and cancelled in onDestroy. It fires immediately and then
        // every 5000 ms on a Timer thread, not the main thread.
        if (processingOrderLooper == null)
            processingOrderLooper = timer(period = 5000) {
                viewModel.queryProcessingOrder()
            }

        viewModel.acceptableOrder
            .observe(viewLifecycleOwner, Observer {
                // Nothing is shown until a fix exists, since updateData takes the current location
                // along with the orders.
                if (currentLocation != null && it != null) {
                    orderListAdapter?.apply { (this as AcceptableOrderListAdapter).updateData(it, currentLocation) }
                }
            })

        viewModel.todayWorkInfo.observe(viewLifecycleOwner, Observer {
            if (view.findViewById<SwipeRefreshLayout>(R.id.refresh_layout).isRefreshing) {
                view.findViewById<SwipeRefreshLayout>(R.id.refresh_layout).isRefreshing = false
            }
            // The amount is divided by 100 and then formatted with two decimals.
            it?.money?.let { money -> view.findViewById<TextView>(R.id.tv_statement).text = "%.2f".format(money / 100) }
            it?.count?.let { count -> view.findViewById<TextView>(R.id.tv_count).text = count }
            it?.apply {
                view.findViewById<TextView>(R.id.tv_duration).text = "$time"
            }

        })

        // observeForever is not tied to this fragment's lifecycle, so the observer is kept in
        // processingOrderObserver and removed explicitly here, before a recreated view adds its own, and
        // in onDestroy; removeObservers(this) there does not detach it.
        processingOrderObserver?.let { viewModel.processingOrder.removeObserver(it) }
        // The fields written below form a small state code: 3 when nothing is in progress, 1 when
        // an order has status 4, and 2 when orders exist but none has status 4.
        viewModel.processingOrder.observeForever(Observer<List<OrderModel>> {
            if (it != null) {
                if (it.isEmpty()) {
                    DriverApp.preferences.put("order_state", 3)
                    DriverApp.preferences.remove("order_id")
                    TrackManager.uploadToTrack(0)
                } else {
                    // Any processing order means the driver should be working, so non-shift
                    // drivers are switched to work state 1 if not already.
                    if (driverType != null && driverType != 6) {
                        viewModel.runningState.value.let {
                            if (it == null || it.workState != 1) {
                                startWork()
                            }
                        }
                    }
                    // netsendsingle!! throws for any order checked before a match that lacks it.
                    val startedOrder = it.firstOrNull { it.netsendsingle!!.status == 4 }

                    if (startedOrder != null) {
                        DriverApp.preferences.put("order_state", 1)
                        DriverApp.preferences.put("order_id", startedOrder.netsendsingle?.id)
                        viewModel.updateReportButtonEnabled(false)
                        // Only a started order uploads a real track id; every other case uploads
                        // 0.
                        TrackManager.uploadToTrack(startedOrder.netsendsingle!!.trackId)
                    } else {
                        DriverApp.preferences.put("order_state", 2)
                        // With no started order, the first order in the list is the one recorded.
                        DriverApp.preferences.put("order_id", it[0].netsendsingle?.id)
                        TrackManager.uploadToTrack(0)
                    }
                }

                // Skipped until the first fix has built this adapter; the next poll fills it.
                processingOrderListAdapter?.updateData(it, currentLocation)
            }
        }.also { processingOrderObserver = it })

        // The class list exists only for driver type 6, after the first fix.
        viewModel.myClassData.observe(viewLifecycleOwner, Observer {
            // The as? casts turn each branch into a no-op when the list holds acceptable orders.
            if (it == null)
                (orderListAdapter as? MyClassListAdapter)
                    ?.setNewData(null)
            else {
                // isDepart 2 ends the shift: it announces this, re-queries the shift and clears
                // the running state.
                if (it.isDepart == 2) {
                    DriverApp.speechSynthesizer?.startSpeaking("班次已结束", null)
                    viewModel.queryMyClass()
                    viewModel.setRunningState(false)
                }
                (orderListAdapter as? MyClassListAdapter)
                    ?.setNewData(listOf(it))
            }
        })
    }

    /**
     * A null running state counts as not working, so the first call always sends state 1; later
     * calls send it only while workState is not 1.
     */
    private fun startWork() {
        if (viewModel.runningState.value == null || viewModel.runningState.value!!.workState != 1) {
            viewModel.updateWorkState(1)
        }
    }

    /**
     * Latest fix from LocationManager; it stays null until the first one arrives.
     */
    private var currentLocation: AMapLocation? = null
    private var processingOrderListAdapter: ProcessingOrdersAdapter? = null
    private var processingOrderLooper: Timer? = null
    private var processingOrderObserver: Observer<List<OrderModel>>? = null
    /**
     * Guards the first list query and the refresh-button binding so each happens once per
     * fragment.
     */
    private var hasUpdateOrderList = false
    private var isDepart = false

    /**
     * On each fix it stores the location and shows its description, or its address when there is
     * none. The list adapters are built only on the first fix. The duration click is rebound on
     * every fix.
     */
    private val locationObserver by lazy {
        Observer<AMapLocation> {
            currentLocation = it
            view?.findViewById<TextView>(R.id.tv_location)?.text = currentLocation?.description ?: currentLocation?.address

            if (orderListAdapter == null)
                if (driverType != 6) {
                    AcceptableOrderListAdapter(null, it).apply {
                        this.bindToRecyclerView(view?.findViewById(R.id.rv_orders))
                        this.setHeaderAndEmpty(true)
                        this.setEmptyView(layoutInflater.inflate(R.layout.view_no_order, null).apply { findViewById<TextView>(R.id.tv_hint).text = "附近暂无订单,稍候再刷新试试吧" })
                        this.setHeaderView(header)
                        this.setOnItemChildClickListener { _, view, position ->
                            if (position < this.data.size)
                                grabOrder(this.data[position])
                        }
                    }.run {
                        orderListAdapter = this
                        // The first query and the refresh button binding run once. The button
                        // queries around the latest fix.
                        if (!hasUpdateOrderList) {
                            hasUpdateOrderList = true
                            viewModel.queryAroundOrder(it)
                            header.findViewById<ImageButton>(R.id.btn_refresh).setOnClickListenerWithDelay { _ ->
                                viewModel.queryAroundOrder(currentLocation ?: it)
                            }
                        }
                    }
                } else
                    MyClassListAdapter().apply {
                        this.bindToRecyclerView(view?.findViewById(R.id.rv_orders))
                        this.setHeaderAndEmpty(true)
                        this.setEmptyView(layoutInflater.inflate(R.layout.view_no_order, null).apply { findViewById<TextView>(R.id.tv_hint).text = "尚未报班,无法未您分配订单" })
                        this.setHeaderView(header)
                        this.setOnItemChildClickListener { _, view, position ->
                            when ((this.data[position]).isDepart) {
                                0 -> {
                                    requireActivity().alert {
                                        message = "要现在出发吗?出发后将停止为您派单。"
                                        title = "准备发车"
                                        positiveButton("现在出发") {
                                            // Re-checked because the list may change while the
                                            // dialog is open.
                                            if (position < this@apply.data.size)
                                                viewModel.depart((this@apply.data[position]).id!!)
                                        }
                                        negativeButton("稍候出发") {}
                                    }.show()
                                }
                                1 -> {
                                    requireActivity().alert {
                                        message = "到达目的地,即表示本班次完成"
                                        title = "确认到达"
                                        positiveButton("我已到达") {
                                            if (position < this@apply.data.size)
                                                viewModel.arrive((this@apply.data[position]).id!!)
                                        }
                                        negativeButton("再等等") {}
                                    }.show()
                                }
                            }
                        }
                    }.run {
                        orderListAdapter = this
                        if (!hasUpdateOrderList) {
                            hasUpdateOrderList = true
                            viewModel.queryMyClass()
                            header.findViewById<ImageButton>(R.id.btn_refresh).setOnClickListenerWithDelay {
                                viewModel.queryMyClass()
                            }
                        }
                    }
            if (processingOrderListAdapter == null)
                // Sits inside the shared header, and the snap helper makes it scroll one order at
                // a time.
                ProcessingOrdersAdapter(context!!, it).apply {
                    bindToRecyclerView(header.findViewById(R.id.rv_processing_orders))
                    PagerSnapHelper().attachToRecyclerView(header.findViewById(R.id.rv_processing_orders))
                    setOnItemChildClickListener { _, view, position ->
                        if (position < this.data.size) {
                            // taps less than a second after the previous one are ignored
                            val now = System.currentTimeMillis()
                            // lastClickTime is shared and updated even on rejected taps, so rapid
                            // tapping keeps the block going: with a 1000 ms delay, taps at 0, 600
                            // and 1200 ms open only the first.
                            val clickable = now - lastClickTime >= MIN_CLICK_DELAY_TIME
                            lastClickTime = now
                            if (clickable) {
                                println("WorkbenchFragment.${this.data[position]}")
                                // The tapped order is stored in CurrentOrderData before
                                // JourneyActivity is started.
                                CurrentOrderData.updateOrder(this.data[position])
                                requireActivity().startActivity<JourneyActivity>()
                            }
                        }
                    }
                }.run { processingOrderListAdapter = this }
            view?.findViewById<TextView>(R.id.tv_duration)?.setOnClickListener {
                ChartDialog().show(childFragmentManager, "")
            }
        }
    }

    /**
     * Each choice updates the label, saves the matching order_flag code read in initView, and
     * plays its voice prompt.
     */
    private fun showMenu(view: View) {
        PopupMenu(context!!, view).apply {
            menuInflater.inflate(R.menu.menu_listen_type, menu)
            setOnMenuItemClickListener {
                when (it.itemId) {
                    R.id.type_now -> {
                        this@WorkbenchFragment.view?.findViewById<TextView>(R.id.tv_mode)?.text = "实时订单"
                        DriverApp.preferences.put("order_flag", 0)
                        playMedia(R.raw.voice_listen_real)
                    }
                    R.id.type_after -> {
                        this@WorkbenchFragment.view?.findViewById<TextView>(R.id.tv_mode)?.text = "预约订单"
                        DriverApp.preferences.put("order_flag", 1)
                        playMedia(R.raw.voice_listen_book)
                    }
                    R.id.type_both -> {
                        this@WorkbenchFragment.view?.findViewById<TextView>(R.id.tv_mode)?.text = "全部订单"
                        DriverApp.preferences.put("order_flag", 2)
                        playMedia(R.raw.voice_listen_all)
                    }
                }
                // Returning true marks the click as handled for every item, including ids not
                // matched above.
                true
            }
            show()
        }
    }

    /**
     * Shows a loading dialog and observes the grab result with the fragment as owner. A result of
     * 0 plays the success voice and starts work. Any result, failures included, removes the order
     * from the list and closes the dialog. The cast assumes the acceptable-orders adapter.
     */
    internal fun grabOrder(order: OrderModel) {
        LoadingDialog.newInstance("网络请求中,请稍候...").apply {
            show(this@WorkbenchFragment.childFragmentManager, "")
            viewModel.grabOrder(order.netsendsingle!!.id!!)
                .observe(this@WorkbenchFragment, Observer {
                    if (it != null && it == 0) {
                        playMedia(R.raw.voice_grab_success)
                        startWork()
                    }
                    (orderListAdapter as AcceptableOrderListAdapter).removeOrder(order)
                    dismiss()
                })
        }
    }

    /**
     * Runs once per fragment, not per view. It stops polling, detaches the forever observer
     * through the reference kept for it, and releases the player.
     */
    override fun onDestroy() {
        super.onDestroy()
        processingOrderLooper?.cancel()
        viewModel.processingOrder.removeObservers(this)
        processingOrderObserver?.let { viewModel.processingOrder.removeObserver(it) }
        releaseMedia()
    }
}
