/*
 * Shows one incoming ride order to the driver, who can double-tap to claim it within 31 seconds;
 * otherwise the screen closes itself. The order comes in as a parcelable intent extra. initView
 * fills in the price, route and time, announces the order with a sound followed by speech, asks
 * for a driving route to show the pickup distance, and starts the countdown. initEvent connects
 * the grab button to the view model, whose LiveData result decides whether to play a success sound
 * before closing or to close at once. The timer, media player and shared speech engine are used
 * across these steps, so grabbing and destroying both cancel the timer first.
 */
package com.norvaria.driver.ui

import android.graphics.Typeface
import android.media.MediaPlayer
import android.os.Bundle
import android.os.CountDownTimer
import android.text.SpannableStringBuilder
import android.text.style.AbsoluteSizeSpan
import android.text.style.StyleSpan
import android.text.style.TypefaceSpan
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.route.RouteSearch
import com.norvaria.driver.DriverApp
import com.norvaria.driver.R
import com.norvaria.driver.manager.LocationManager
import com.norvaria.driver.manager.MediaPlayerManager
import com.norvaria.driver.model.OrderModel
import com.norvaria.driver.util.CoordinateConverter
import com.norvaria.driver.util.MapUtils
import com.norvaria.driver.util.convert2PopularDate
import com.norvaria.driver.util.convertToKilometre
import com.norvaria.driver.util.setOnDoubleClickListener
import com.norvaria.driver.viewmodel.GrabViewModel

import kotlinx.android.synthetic.main.activity_grab.*

import org.jetbrains.anko.append
import org.jetbrains.anko.sdk27.coroutines.onClick

import java.text.SimpleDateFormat
import java.util.Locale

/**
 * 抢单页面
 */
class GrabActivity : AppCompatActivity(), MediaPlayerManager {

    private val viewModel: GrabViewModel by lazy { ViewModelProviders.of(this).get(GrabViewModel::class.java) }
    /**
     * Read once from the launching intent under ORDER_CONTENT and null if the extra is absent; the
     * later !! accesses depend on it being present.
     */
    private val orderModel: OrderModel? by lazy { intent.getParcelableExtra<OrderModel>(ORDER_CONTENT) }
    /**
     * Player used by the MediaPlayerManager methods; it is created only on first access.
     */
    override val mp: MediaPlayer by lazy { MediaPlayer() }
    /**
     * Assigned in startCountDown and cancelled by showLoadingStyle and onDestroy, so a pending
     * grab or a destroyed screen is not redrawn or finished by the countdown.
     */
    private var timer: CountDownTimer? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_grab)

        initView()
        initEvent()
    }

    private fun initView() {
        val startLocation = orderModel?.netsendsingle?.startLocation
        val endLocation = orderModel?.netsendsingle?.endLocation
        // For example, totalFee "23.456" becomes "23.46"; the same text goes into the price label
        // and both spoken announcements.
        val cnyPrice = String.format("%.2f", orderModel?.netsendsingle?.totalFee?.toFloat())
        tv_price.text = "预估${cnyPrice}元"
        tv_from.text = startLocation
        tv_to.text = endLocation
        // Only types 0 and 1 are handled; any other value leaves the type icon and date line as
        // laid out and plays no announcement.
        when (orderModel?.netsendsingle?.pretype) {
            0 -> {
                // 即时单
                iv_type.setImageResource(R.drawable.ic_real_time_order)
                tv_date.text = "即时订单"
                // 语音播报
                playMedia(R.raw.voice_dida) {
                    DriverApp.speechSynthesizer?.startSpeaking(
                        "实时,从${startLocation}到${endLocation}" + ",预估价:${cnyPrice}元",
                        null
                    )
                }
            }
            1 -> {
                // 预约单
                iv_type.setImageResource(R.drawable.ic_book_order)
                // pretime must begin with text in this pattern, or parse throws ParseException.
                val orderDate = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(
                    orderModel?.netsendsingle?.pretime
                )
                val spanBuilder = SpannableStringBuilder()
                val dateText = orderDate.convert2PopularDate()
                spanBuilder.append(dateText)
                // %tR gives the 24-hour hour and minute, for example 08:05. It is appended in 36
                // dp bold monospace after the relative date text.
                val hm = String.format("%tR", orderDate)
                spanBuilder.append(
                    hm,
                    AbsoluteSizeSpan(36, true),
                    StyleSpan(Typeface.BOLD),
                    TypefaceSpan("monospace")
                )
                tv_date.text = spanBuilder
                // 语音播报
                playMedia(R.raw.voice_dida) {
                    DriverApp.speechSynthesizer?.startSpeaking(
                        "预约," + orderDate.convert2PopularDate() + " " + String.format(
                            "%tk点%<tM分",
                            orderDate
                        )
                                + ",从${startLocation}到${endLocation}" + ",预估价:${cnyPrice}元",
                        null
                    )
                }
            }
        }

        // 距离乘客的距离
        val driverLocation = LocationManager.get().lastAccurateLocation
        // startPoint is split on commas and its first two parts are parsed as doubles; a null
        // field or fewer than two parts throws here.
        val customerLocation =
            orderModel?.netsendsingle?.startPoint?.split(",")
        val convertLocation = CoordinateConverter.bd09_To_Gcj02(
            customerLocation!![0].toDouble(),
            customerLocation[1].toDouble()
        )
        // Without a last accurate location, no route is requested and the distance stays blank.
        if (driverLocation != null) {
            val searchQuery = RouteSearch.FromAndTo(
                LatLonPoint(
                    convertLocation.latitude,
                    convertLocation.longitude
                ), LatLonPoint(
                    driverLocation.latitude,
                    driverLocation.longitude
                )
            )
            MapUtils.calculateDriveRoute(
                this,
                searchQuery
            ) { result ->
                tv_distance.text = if (result?.paths.isNullOrEmpty()) "" else "距您${result!!.paths[0].distance.convertToKilometre()}"
            }
        } else {
            tv_distance.text = ""
        }

        startCountDown()
    }

    private fun startCountDown() {
        // This is 31 s with 1 s ticks, so the first tick, just under 31000 ms, shows 30s.
        val millisInFuture = 31 * 1000.toLong()
        val countDownInterval = 1000.toLong()
        timer = MyCountDownTimer(millisInFuture, countDownInterval)
        timer!!.start()
    }

    private fun initEvent() {
        // Each accepted tap locks the button and stops the countdown, then interrupts speech so it
        // does not overlap the result sound.
        btn_grab.setOnDoubleClickListener {
            // 正在抢单
            showLoadingStyle()

            // 停止语音播报
            if (DriverApp.speechSynthesizer!!.isSpeaking) {
                DriverApp.speechSynthesizer?.stopSpeaking()
            }

            // Each tap makes a new observation tied to this activity's lifecycle.
            viewModel.grabOrder(orderModel!!.netsendsingle!!.id!!)
                .observe(this, Observer<Int> {
                    when (it) {
                        // On 0, the spinner hides and the activity closes only after the success
                        // sound ends.
                        0 -> {
                            // 抢单成功
                            tv_grab.text = "抢单成功"
                            tv_grab.textSize = 24f
                            progress_bar.visibility = View.GONE

                            // 抢单成功语音播报
                            playMedia(R.raw.voice_grab_success) {
                                finish()
                            }
                        }
                        // On 1 the activity closes at once; any other value leaves the loading
                        // state showing.
                        1 -> {
                            finish()
                        }
                    }
                })
        }
        // Speech is stopped before closing because the synthesizer is held on DriverApp, not on
        // this activity.
        btn_close.onClick {
            // 停止语音播报
            if (DriverApp.speechSynthesizer!!.isSpeaking) {
                DriverApp.speechSynthesizer?.stopSpeaking()
            }
            finish()
        }
    }

    private fun showLoadingStyle() {
        btn_grab.setBackgroundResource(R.drawable.bg_gradient_gray)
        // Turning off clicks and focus keeps a second grab request from starting while one is
        // pending.
        btn_grab.isClickable = false
        btn_grab.isFocusable = false
        timer?.cancel()
        tv_grab.text = "抢单中..."
        tv_grab.textSize = 24f
        progress_bar.visibility = View.VISIBLE
    }

    /**
     * Delegates to MediaPlayerManager; callers that leave out looping get the interface's default.
     */
    override fun playMedia(resId: Int, looping: Boolean, onCompletion: (MediaPlayer) -> Unit) {
        super.playMedia(resId, looping, onCompletion)
    }

    override fun releaseMedia() {
        super.releaseMedia()
    }

    override fun onDestroy() {
        // Cancelled first so that no later tick writes to the views and onFinish does not call
        // finish again.
        timer?.cancel()
        super.onDestroy()
        releaseMedia()
    }

    companion object {
        const val ORDER_CONTENT = "order_content"
    }

    /**
     * Declared inner so its callbacks can reach finish and tv_grab.
     */
    inner class MyCountDownTimer(millisInFuture: Long, countDownInterval: Long) :
        CountDownTimer(millisInFuture, countDownInterval) {

        /**
         * Time ran out without a grab, so the offer closes.
         */
        override fun onFinish() {
            finish()
        }

        override fun onTick(millisUntilFinished: Long) {
            val spanStr = SpannableStringBuilder()
            spanStr.append("双击抢单", AbsoluteSizeSpan(24, true), StyleSpan(Typeface.BOLD))
            // Integer division floors the value, so 12400 ms shows "(12s)".
            spanStr.append("  (" + millisUntilFinished / 1000 + "s)")
            tv_grab.text = spanStr
        }
    }
}
