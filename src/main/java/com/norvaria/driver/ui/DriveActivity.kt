/*
 * The driver's main screen: it hosts a two-tab container for the workbench and map fragments, a
 * side drawer of navigation entries, and the start/stop work button. onCreate registers for IM
 * events and starts observers for GPS and network state. The first connected network state wires
 * every DriveViewModel observer once, and the first GPS-enabled state runs the location-permission
 * flow that starts LocationManager updates. Starting work goes toggleWorkMode, then
 * requestAliyunToken, then RPSDK verification, then updateWorkState(1); the running-state observer
 * then starts or stops tracking and ReceiveOrderService. For driverType 6 a route is chosen and
 * reported first, and the report result re-enters toggleWorkMode with the shared isWorking flag.
 */
package com.norvaria.driver.ui

import android.annotation.SuppressLint
import android.app.Notification
import android.content.DialogInterface
import android.content.Intent
import android.media.MediaPlayer
import android.os.Bundle
import android.provider.Settings
import android.view.Gravity
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import cn.jpush.im.android.api.JMessageClient
import cn.jpush.im.android.api.event.MessageEvent
import cn.jpush.im.android.api.event.OfflineMessageEvent
import cn.jpush.im.android.api.model.UserInfo
import cn.jpush.im.api.BasicCallback

import com.alibaba.security.rp.RPSDK
import com.airbnb.lottie.LottieDrawable
import com.amap.api.location.AMapLocation
import com.norvaria.driver.DriverApp
import com.norvaria.driver.R
import com.norvaria.driver.manager.LocationManager
import com.norvaria.driver.manager.MediaPlayerManager
import com.norvaria.driver.manager.TrackManager
import com.norvaria.driver.service.ReceiveOrderService
import com.norvaria.driver.ui.widget.MyRouteDialog
import com.norvaria.driver.ui.widget.QRCodeDialog
import com.norvaria.driver.util.CoordinateConverter
import com.norvaria.driver.util.NetworkLiveData
import com.norvaria.driver.util.GpsLiveData
import com.norvaria.driver.util.NotificationUtils
import com.norvaria.driver.util.getConfig
import com.norvaria.driver.util.getDriveConfig
import com.norvaria.driver.util.myToast
import com.norvaria.driver.util.put
import com.norvaria.driver.util.setOnClickListenerWithDelay
import com.norvaria.driver.viewmodel.DriveViewModel
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.lepinkeji.imageloader.load
import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.Rationale
import com.yanzhenjie.permission.runtime.Permission

import java.util.Timer
import java.util.TimerTask

import kotlin.system.exitProcess

import kotlinx.android.synthetic.main.activity_drive.*

import org.jetbrains.anko.alert
import org.jetbrains.anko.notificationManager
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startService
import org.jetbrains.anko.stopService

class DriveActivity : AppCompatActivity(), MediaPlayerManager {
    /**
     * Required by MediaPlayerManager; created on first use and released in onDestroy through
     * releaseMedia.
     */
    override val mp: MediaPlayer by lazy { MediaPlayer() }
    /**
     * Keys double as tab titles, and showFragment looks pages up by tab text, so titles and keys
     * must match exactly; mapOf keeps insertion order, which sets the tab order.
     */
    private val pages: Map<String, Fragment> by lazy {
        mapOf(Pair("工作台", WorkbenchFragment()), Pair("地图", MapFragment()))
    }
    /**
     * Page shown by the last tab switch; hidden before the next one is shown.
     */
    private var currFragment: Fragment? = null
    /**
     * Notification polling timer, created once in initUIWithNet and cancelled in onDestroy.
     */
    private var notificationLooper: Timer? = null
    /**
     * Keeps initUIWithNet from registering its observers again each time the network reconnects.
     */
    private var isInitNetUI = false
    /**
     * Set after the first GPS-on event so the permission flow is not restarted on every later GPS
     * toggle; retries come from onActivityResult instead.
     */
    internal var isInitGpsUI = false
    /**
     * Read once from the drive config with 0 as default; 6 switches both wording and the
     * route-selection flow.
     */
    internal val driverType by lazy { getDriveConfig().getInt("driver_type", 0) }
    /**
     * Only the latest GPS-off dialog is kept, so a later GPS-on event can dismiss it.
     */
    internal var gpsDialog: DialogInterface? = null
    /**
     * Filled by the startLocation observer; toggleWorkMode refuses to act while it is null.
     */
    internal var currentLocation: AMapLocation? = null
    /**
     * Limits the ad query to the first non-null location of this activity instance.
     */
    private var hasGetAd = false
    /**
     * Target work state handed to toggleWorkMode when the route report result arrives; set to true
     * before selectRoute.
     */
    internal var isWorking = false

    internal val viewModel by lazy { ViewModelProviders.of(this).get(DriveViewModel::class.java) }

    override fun onCreate(savedInstanceState: Bundle?) {
        // 丢弃系统保存的 Fragment 状态，避免重建时重复添加
        if (savedInstanceState != null) {
            savedInstanceState.remove("android:support:fragments")
            savedInstanceState.remove("android:fragments")
        }
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_drive)
        // Paired with unRegisterEventReceiver in onDestroy; events arrive in the onEventMainThread
        // overloads.
        JMessageClient.registerEventReceiver(this)
        initBaseUI()
        initEvents()
        observeGpsStatus()
        observeNetworkStatus()
        checkNotificationEnabled()
    }

    private fun initBaseUI() {
        // The listener is registered before any tab is added, so the first tab, which TabLayout
        // selects automatically, already triggers showFragment and the workbench page appears
        // without an explicit call.
        tab_layout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab) {

            }

            override fun onTabUnselected(tab: TabLayout.Tab) {

            }

            override fun onTabSelected(tab: TabLayout.Tab) {
                showFragment(tab.text.toString())
            }
        })
        (pages.keys).forEach {
            tab_layout.addTab(tab_layout.newTab().setText(it))
        }

        // Type 6 drivers see shift-reporting wording, others see order-listening wording; the
        // running-state observer switches between the same pairs.
        tv_work_status.text = if (driverType == 6) "开始报班" else "开始听单"
        // Unknown types, including the default 0, hide the type label and get empty text.
        tv_type.text =
            when (driverType) {
                2 -> "专车司机"
                3 -> "代驾司机"
                4 -> "出租司机"
                6 -> "城际/景点司机"
                else -> {
                    tv_type.visibility = View.GONE
                    ""
                }
            }
    }

    @SuppressLint("MissingPermission")
    private fun observeNetworkStatus() {
        // A null info is reported as a lost connection; only a connected state triggers
        // initUIWithNet, which does its work once.
        NetworkLiveData.getInstance(this)
            .observe(this, Observer { info ->
                if (info == null) {
                    myToast("网络连接已断开")
                } else if (info.isConnected) {
                    initUIWithNet()
                }
            })
    }

    private fun observeGpsStatus() {
        // Each GPS-off emission shows a new dialog and overwrites gpsDialog, so the next on
        // emission dismisses only the newest one.
        GpsLiveData.getInstance(this).observe(this, Observer { isOpened ->
            if (isOpened) {
                gpsDialog?.dismiss()
                if (!isInitGpsUI) {
                    initUIWithGps()
                    isInitGpsUI = true
                }
            } else {
                gpsDialog =
                    alert(
                        message = "请开启高精度定位模式以提高定位准确度，否则您可能无法正常使用本软件.",
                        title = "系统定位服务已关闭"
                    ) {
                        positiveButton("去开启") { openGPSSettings() }
                    }.show()
            }
        })
    }

    /**
     * 检查GPS定位权限
     */
    internal fun initUIWithGps() {
        // Location permission flow: the rationale dialog either continues the request or ends the
        // process; a grant starts location; a denial offers the system settings page, opened with
        // CODE_PERMISSION_LOCATION so onActivityResult can check again. Both negative buttons call
        // exitProcess(0).
        AndPermission.with(this)
            .runtime()
            .permission(Permission.Group.LOCATION)
            .rationale(
                Rationale { context, permissions, executor ->
                    alert {
                        title = "请允许获取位置信息"
                        message = "我们需要获取位置信息,为您进行定位服务;否则您将无法正常使用本软件!"
                        positiveButton(android.R.string.yes) {
                            executor.execute()
                        }
                        negativeButton(android.R.string.no) {
                            exitProcess(0)
                        }
                    }.show()
                }
            )
            .onGranted {
                startLocation()
            }
            .onDenied {
                alert {
                    title = "请允许获取位置信息"
                    message = "我们需要获取位置信息,为您进行定位服务;否则您将无法正常使用本软件!"
                    positiveButton(android.R.string.yes) {
                        AndPermission.with(this@DriveActivity).runtime().setting()
                            .start(CODE_PERMISSION_LOCATION)
                    }
                    negativeButton(android.R.string.no) {
                        exitProcess(0)
                    }
                }.show()
            }
            .start()
    }

    private fun initUIWithNet() {
        if (!isInitNetUI) {
            isInitNetUI = true
            // When an IM user is logged in, its nickname is synced to the server name; the update
            // result is ignored. The avatar falls back to a default image when headImgUrl is null.
            viewModel.getUserInfo().observe(this, Observer {
                val myInfo = JMessageClient.getMyInfo()
                if (myInfo != null) {
                    myInfo.nickname = it?.name
                    JMessageClient.updateMyInfo(UserInfo.Field.nickname, myInfo, object : BasicCallback() {
                        override fun gotResult(p0: Int, p1: String?) {
                            // 修改结果回调
                        }
                    })
                }
                tv_name.text = it?.name
                iv_avatar.load(it?.headImgUrl ?: "http://oss.example/mrtx.png", true)
            })
            // returnCode "00" carries the token in data and starts RPSDK identity verification;
            // "06" switches to working without verification; any other code, including a null
            // result, shows a network error toast.
            viewModel.aliyunToken.observe(this, Observer {
                when (it?.returnCode) {
                    "00" -> {
                        playMedia(R.raw.voice_auth_start)
                        RPSDK.start(it.data, this, object : RPSDK.RPCompletedListener {
                            override fun onAuditResult(audit: RPSDK.AUDIT?, code: String?, message: String?) {
                                // Only a pass changes the work state. A fail offers a retry along
                                // the same path as the start button, with route selection for type
                                // 6. In-audit and not-audited results do nothing.
                                when (audit) {
                                    RPSDK.AUDIT.AUDIT_PASS -> {
                                        playMedia(R.raw.voice_auth_success)
                                        viewModel.updateWorkState(1)
                                    }
                                    RPSDK.AUDIT.AUDIT_FAIL -> {
                                        alert("认证失败,请确保是车主本人操作.") {
                                            positiveButton("重新认证") {
                                                if (driverType == 6) {
                                                    isWorking = true
                                                    selectRoute()
                                                } else
                                                    toggleWorkMode(true)
                                            }
                                            negativeButton("取消") { }
                                        }.show()
                                    }
                                    RPSDK.AUDIT.AUDIT_IN_AUDIT -> { }
                                    RPSDK.AUDIT.AUDIT_NOT -> { }
                                    else -> println("DriveActivity.initView 系统异常")
                                }
                            }
                        })
                    }
                    "06" -> viewModel.updateWorkState(1)
                    else -> myToast("网络错误")
                }
            })

            // message_count acts as a high-water mark: only a list longer than the stored count
            // triggers the animation and notification, and the count is saved first so the same
            // list does not notify again. Example: stored 3, list of 5 stores 5 and notifies; a
            // later list of 5 does nothing. Shorter lists leave the stored count unchanged.
            viewModel.notification.observe(this, Observer { s ->
                val msgCount = getConfig().getInt("message_count", 0)
                s?.let {
                    if (it.size > msgCount) {
                        getConfig().put("message_count" to it.size)
                        btn_message.apply {
                            if (!isAnimating) {
                                repeatCount = LottieDrawable.INFINITE
                                btn_message.playAnimation()
                            }
                        }

                        // Fixed id 2 means each new message notification replaces the previous
                        // one.
                        NotificationUtils.create(applicationContext, "new_message", "消息提醒", "您有新的消息,请注意查收.")
                            .apply { flags = Notification.FLAG_AUTO_CANCEL }
                            .also { notificationManager.notify(2, it) }
                    }
                }
            })
            // First poll runs immediately, then every 30000 ms, on the Timer's own non-daemon
            // thread rather than the main thread.
            if (notificationLooper == null) {
                notificationLooper = Timer(false)
                notificationLooper!!.schedule(
                    object : TimerTask() {
                        override fun run() {
                            viewModel.queryNotification()
                        }
                    },
                    0L, //延迟0秒
                    30 * 1000L //每隔30秒循环
                )
            }
            // 上传行车轨迹
            btn_mode.setOnClickListenerWithDelay { uploadTrace() }
            // 报班/听单
            viewModel.checkRunningState().observe(this, Observer { s ->
                btn_work_status.apply {
                    when (s?.workState) {
                        1 -> {
                            enableOrderService(true)
                            keepScreenOn = true
                            tv_work_status.text = if (driverType == 6) "结束报班" else "结束听单"
                            lav_work_status.apply {
                                if (!isAnimating) {
                                    visibility = View.VISIBLE
                                    repeatCount = LottieDrawable.INFINITE
                                    playAnimation()
                                }
                            }
                            setOnClickListenerWithDelay { toggleWorkMode(false) }
                        }
                        0 -> {
                            enableOrderService(false)
                            keepScreenOn = false
                            tv_work_status.text = if (driverType == 6) "开始报班" else "开始听单"
                            lav_work_status.apply {
                                if (isAnimating) {
                                    cancelAnimation()
                                    visibility = View.GONE
                                }
                            }
                            setOnClickListenerWithDelay {
                                if (driverType == 6) {
                                    isWorking = true
                                    selectRoute()
                                } else
                                    toggleWorkMode(true)
                            }
                        }
                    }
                }
            })

            // 0 means the update succeeded. The spoken text depends on runningState at that
            // moment: workState 1 means work just started, otherwise it just ended. order_flag 0
            // is real-time only, 1 is reservations only, and anything else, including the default
            // 2, is all orders. Codes other than 0, 1 and 4 are ignored.
            viewModel.updateWorkResult.observe(this, Observer {
                when (it) {
                    0 -> if (viewModel.runningState.value?.workState == 1) {
                        val orderFlag = DriverApp.preferences.getInt("order_flag", 2)
                        val flagStr = when (orderFlag) {
                            0 -> "只听实时订单"
                            1 -> "只听预约订单"
                            else -> "听全部订单"
                        }
                        DriverApp.speechSynthesizer?.startSpeaking(
                            if (driverType == 6)
                                "报班成功,请等待分配订单."
                            else
                                "开始听单，请注意行车安全,切勿疲劳驾驶。当前为${flagStr}模式。",
                            null
                        )
                        if (driverType == 6)
                            viewModel.queryMyClass()
                    } else {
                        DriverApp.speechSynthesizer?.startSpeaking(
                            if (driverType == 6)
                                "已结束报班"
                            else
                                "已结束听单。",
                            null
                        )
                        if (driverType == 6)
                            viewModel.queryMyClass()
                    }
                    1 -> myToast("切换工作状态失败,请重试")
                    4 -> myToast("您有待处理订单,请优先处理")
                }
            })

            // A result of 0 opens the QR code dialog; anything else is shown as a network error.
            viewModel.updateTraceResult.observe(this, Observer {
                if (it == 0) {
                    QRCodeDialog().show(supportFragmentManager, null)
                } else {
                    myToast("网络错误")
                }
            })

            // Any route posted to selectRouteData is reported as a class; whatever
            // reportClassResult then carries, toggleWorkMode runs with isWorking.
            viewModel.selectRouteData.observe(this, Observer {
                viewModel.reportClass(it)
            })

            viewModel.reportClassResult.observe(this, Observer {
                toggleWorkMode(isWorking)
            })
        }
    }

    /**
     * The route dialog starts the type 6 flow that continues through the selectRouteData and
     * reportClassResult observers.
     */
    internal fun selectRoute() {
        MyRouteDialog().show(supportFragmentManager, null)
    }

    /**
     * 请求开启通知权限
     */
    private fun checkNotificationEnabled() {
        // Notification permission request; the rationale dialog either continues to the system
        // prompt or cancels, and no grant or denial handler follows.
        AndPermission.with(this)
            .notification()
            .permission()
            .rationale { context, v, executor ->
                alert {
                    title = "申请开启通知权限"
                    message = "为便于您即时获取通知消息,请开启通知权限"
                    positiveButton("去开启") {
                        executor.execute()
                    }
                    negativeButton(android.R.string.cancel) {
                        executor.cancel()
                    }
                }.show()
            }
            .start()
    }

    /**
     * Reads the IM unread count: above zero loops the message button animation; zero stops it and
     * rests on frame 1. Runs on every resume and on each IM message event.
     */
    private fun checkUnreadMsg() {
        val allUnReadMsgCount = JMessageClient.getAllUnReadMsgCount()
        if (allUnReadMsgCount > 0) {
            btn_message.apply {
                repeatCount = LottieDrawable.INFINITE
                btn_message.playAnimation()
            }
        } else {
            btn_message.cancelAnimation()
            btn_message.setFrame(1)
        }
    }

    /**
     * 开始定位
     */
    fun startLocation() {
        // LocationManager is bound to this activity's lifecycle. The first non-null fix queries
        // the ad by city and district, and the ad's pop field is stored as JSON under splash_ad.
        // hasGetAd is set before the query so later fixes do not query again.
        LocationManager.get()
            .apply {
                init(this@DriveActivity, lifecycle)
            }.currentLocation
            .observe(this@DriveActivity, Observer {
                currentLocation = it
                if (!hasGetAd && currentLocation != null) {
                    hasGetAd = true
                    val city = currentLocation!!.city
                    val district = currentLocation!!.district
                    viewModel.queryAdInfo(city, district)
                        .observe(this, Observer { adInfoModel ->
                            getConfig().put("splash_ad" to Gson().toJson(adInfoModel.pop))
                        })

                }
            })
    }

    companion object {
        /**
         * Request code used when returning from the permission settings page.
         */
        const val CODE_PERMISSION_LOCATION = 0//获取定位权限
    }

    /**
     * 开启接单后台服务
     */
    internal fun enableOrderService(isStart: Boolean) {
        // Starting needs a stored user_id: tracking is initialised with it and started, then the
        // service is launched, and success returns early. A missing user_id, or a null result from
        // startService after tracking has already started, shows the relogin toast. Stopping halts
        // tracking and the service.
        if (isStart) {
            val userId = DriverApp.preferences.getString("user_id", null)
            if (userId != null) {
                TrackManager.init(applicationContext, userId)
                TrackManager.startGather()
                if (startService<ReceiveOrderService>() != null) {
                    return
                }
            }
            myToast("状态异常,请重新登录")
        } else {
            //停止上传位置信息
            TrackManager.stopGather()
            stopService<ReceiveOrderService>()
        }
    }

    /**
     * Hides the current page, adds the target only on its first show and shows it. Pages are never
     * removed, so each keeps its state across tab switches; key must be one of the tab titles or
     * the lookup throws.
     */
    private fun showFragment(key: String) {
        val ft = supportFragmentManager.beginTransaction()
        hiddenFragment(ft)
        val page = pages[key]!!
        currFragment = page
        if (!page.isAdded) {
            ft.add(R.id.fl_container, page)
        }
        ft.show(page)
        ft.commit()
    }

    private fun hiddenFragment(ft: FragmentTransaction) {
        if (currFragment != null) {
            ft.hide(currFragment!!)
        }
    }

    /**
     * Cancelling the timer stops the 30 second polling; media is released after super.onDestroy.
     */
    override fun onDestroy() {
        JMessageClient.unRegisterEventReceiver(this)
        notificationLooper?.cancel()
        super.onDestroy()
        releaseMedia()
    }

    /**
     * Drawer entries and header buttons, each opening its own screen.
     */
    private fun initEvents() {
        btn_menu.setOnClickListenerWithDelay {
            if (!drawer_layout.isDrawerOpen(Gravity.START)) {
                drawer_layout.openDrawer(Gravity.START)
            }
        }

        btn_message.setOnClickListenerWithDelay {
            startActivity<MessageActivity>()
        }

        tv_setting.setOnClickListenerWithDelay {
            startActivity<SettingsActivity>()
        }

        tv_order.setOnClickListenerWithDelay {
            startActivity<OrderActivity>()
        }

        tv_wallet.setOnClickListenerWithDelay {
            startActivity<WalletActivity>()
        }

        tv_deposit.setOnClickListenerWithDelay {
            startActivity<DepositActivity>()
        }

        tv_drive_options.setOnClickListenerWithDelay {
            startActivity<DriveOptionsActivity>()
        }

        tv_coupon.setOnClickListenerWithDelay {
            startActivity<CouponActivity>()
        }

        tv_recommend.setOnClickListenerWithDelay {
            // The referral page receives the stored user_id as its id query parameter.
            val userId = DriverApp.preferences.getString("user_id")
            startActivity<BrowserActivity>(Pair("url", "http://portal.example:8081/tongchengdache/index_a.html?id=$userId"), Pair("title", getString(R.string.recommend_award)))
        }

        tv_service.setOnClickListenerWithDelay {
            startActivity<BrowserActivity>(Pair("url", "http://portal.example:8081/help/helpCenter.html"), Pair("title", getString(R.string.help_center)))
        }

        tv_feedback.setOnClickListenerWithDelay {
            startActivity<BrowserActivity>(Pair("url", "http://portal.example:8081/help/feedbackAdvice.html"), Pair("title", getString(R.string.feedback)))
        }

        // The drawer is closed after the profile screen is launched, so it is shut on return.
        iv_avatar.setOnClickListenerWithDelay {
            startActivity<UserInfoActivity>()
            drawer_layout.closeDrawer(Gravity.START)
        }
    }

    /**
     * 切换工作模式
     * @param isWork true 开始听单 FALSE 停止听单
     */
    internal fun toggleWorkMode(isWork: Boolean) {
        // Location is required in both directions. Starting requests a token for the current city,
        // and the flow continues in the aliyunToken observer. Stopping asks for confirmation
        // before updateWorkState(0).
        if (currentLocation != null) {
            if (isWork) {
                val city = currentLocation!!.city
                viewModel.requestAliyunToken(city)
            } else {
                alert("确认结束听单吗?") {
                    positiveButton(android.R.string.ok) {
                        viewModel.updateWorkState(0)
                    }
                    negativeButton(android.R.string.cancel) { }
                }.show()
            }
        } else
            myToast("定位失败,请重试")
    }

    /**
     * 跳转到系统GPS设置界面
     */
    internal fun openGPSSettings() {
        // NEW_TASK lets the system location settings open as its own task.
        Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
            .apply { addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) }
            .also { startActivity(it) }
    }

    /**
     * 上传行车轨迹
     */
    private fun uploadTrace() {
        // Reads LocationManager's latest value directly rather than the currentLocation field. The
        // position is converted with CoordinateConverter.gcj02_To_Bd09 and formatted as "lat,lng",
        // with bearing as direction and order_flag defaulting to 2.
        val location = LocationManager.get().currentLocation.value
        if (location != null) {
            val latLng = CoordinateConverter.gcj02_To_Bd09(location.latitude, location.longitude)
            val locationStr = "${latLng.latitude},${latLng.longitude}"
            val flag = DriverApp.preferences.getInt("order_flag", 2)
            val direction = location.bearing //方向
            viewModel.updateTrace(locationStr, direction, location.city, location.district, flag)
        } else {
            myToast("未获取到位置信息，无法使用自助报单")
        }
    }

    /**
     * 设置跳转返回回调
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // After the settings page, granted location starts updates; otherwise the whole permission
        // flow runs again, which can end the process.
        if (requestCode == CODE_PERMISSION_LOCATION) {
            if (AndPermission.hasPermissions(this, Permission.Group.LOCATION)) {
                startLocation()
            } else {
                initUIWithGps()
            }
        }
    }

    /**
     * IM delivers events to onEventMainThread methods on the main thread; online and offline
     * messages both refresh the unread indicator.
     */
    fun onEventMainThread(event: MessageEvent) {
        checkUnreadMsg()
    }

    fun onEventMainThread(event: OfflineMessageEvent) {
        checkUnreadMsg()
    }

    /**
     * Refreshes the unread indicator in case messages were read while another screen was open.
     */
    override fun onResume() {
        super.onResume()
        checkUnreadMsg()
    }

    /**
     * Back sends the task to the background instead of finishing, so polling, tracking and the
     * order service keep running.
     */
    override fun onBackPressed() {
        moveTaskToBack(true)
    }
}
