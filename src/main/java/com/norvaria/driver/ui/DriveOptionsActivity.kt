/*
 * Builds the driver's self-service scheduling screen. The stored `driver_type` picks one of two
 * panels. The in-city panel holds an order-type radio choice, which is saved to preferences as
 * `order_flag`. The cross-city panel first loads the driver's current journey and the list of
 * routes, while a blocking spinner shows. The driver then picks a route, may swap its direction
 * and sets a departure time and seat count, and the journey is published. The fields `lineId`,
 * `routeId`, `goTime`, `isConvert` and `isReset` hold the state that the dialogs and network
 * callbacks share, and `publishJourney` reads them all when it sends.
 */
package com.norvaria.driver.ui

import android.app.ProgressDialog
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.Group
import com.norvaria.driver.DriverApp
import com.norvaria.driver.R
import com.norvaria.driver.manager.ToolbarManager
import com.norvaria.driver.model.RouteModel
import com.norvaria.driver.network.callback.NormalCallback
import com.norvaria.driver.ui.widget.DatePickerDialog
import com.norvaria.driver.ui.widget.RoutesDialog
import com.norvaria.driver.util.getDriveConfig
import com.norvaria.driver.util.myToast
import com.norvaria.driver.viewmodel.data.JourneyStateData
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.find
import org.jetbrains.anko.onComplete
import org.jetbrains.anko.sdk27.coroutines.onClick

class DriveOptionsActivity : AppCompatActivity(), ToolbarManager {

    /**
     * `lineId` and `routeId` come from the existing journey in `queryMyJourney`; a route picked in
     * `selectRoute` replaces only `lineId`.
     */
    private var lineId: String? = null
    private var routeId: String? = null
    /**
     * Holds the departure time as date plus hours:minutes:seconds when the date picker sets it, or
     * the server's text as-is when an existing journey loads.
     */
    private var goTime: String? = null
    /**
     * Flipped by each swap and cleared when a new route is picked, so an even number of swaps
     * sends direction 0.
     */
    private var isConvert = false

    /**
     * Set once the driver moves an existing journey to a different line; from then on
     * `publishJourney` sends a null routeId.
     */
    private var isReset = false

    /**
     * Non-cancelable, so the screen is blocked until a callback dismisses it; `publishJourney`
     * reuses it with a different message.
     */
    private val loading by lazy {
        ProgressDialog(this).apply {
            setProgressStyle(ProgressDialog.STYLE_SPINNER)
            setCancelable(false)
            setCanceledOnTouchOutside(false)
            setMessage("正在获取跨城班次，请稍候...")
        }
    }

    /**
     * Stays empty until `queryRoutes` succeeds, so a route dialog opened earlier has nothing to
     * list.
     */
    private val routesData = ArrayList<RouteModel>()

    override val toolbar by lazy { find<Toolbar>(R.id.view_toolbar) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_drive_options)

        initToolbar(this, "自助报班") { onBackPressed() }

        // A missing key reads as 0; any type other than 2, 3, 4 or 6 shows neither group and wires
        // no buttons.
        when (getDriveConfig().getInt("driver_type", 0)) {
            2, 3, 4 -> {
                find<Group>(R.id.group_in_city).visibility = View.VISIBLE
                initInCityView()
            }
            6 -> { // 跨城
                find<Group>(R.id.group_out_city).visibility = View.VISIBLE
                initOutCityView()
            }
        }
    }

    private fun initInCityView() {
        find<Button>(R.id.btn_save).apply { text = "保存设置" }
        // The listener is registered before the stored choice is checked below, so opening the
        // screen also speaks the current selection.
        find<RadioGroup>(R.id.rg_order_type).setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.rb_book_order -> {
                    DriverApp.speechSynthesizer?.startSpeaking("只听预约订单", null)
                }
                R.id.rb_real_time -> {
                    DriverApp.speechSynthesizer?.startSpeaking("只听实时订单", null)
                }
            }
        }
        // 0 maps to real-time and 1 to booked orders; any other stored value leaves both buttons
        // unchecked.
        when(DriverApp.preferences.getInt("order_flag", 0)) {
            0 -> find<RadioGroup>(R.id.rg_order_type).check(R.id.rb_real_time)
            1 -> find<RadioGroup>(R.id.rg_order_type).check(R.id.rb_book_order)
        }
        find<Button>(R.id.btn_save).onClick {
            saveSettings()
        }
    }

    private fun initOutCityView() {
        // Both requests run at once; the spinner is dismissed when the route list returns, on
        // success or failure, or when the journey lookup fails.
        loading.show()
        queryMyJourney()
        queryRoutes()

        find<TextView>(R.id.tv_area_from).setOnClickListener { selectRoute() }
        find<TextView>(R.id.tv_area_to).setOnClickListener { selectRoute() }

        find<TextView>(R.id.tv_time).setOnClickListener {
            val dialog = DatePickerDialog()
            dialog.setOnSelectedListener {
                // The label drops seconds, while `goTime` keeps them for the request.
                find<TextView>(R.id.tv_time).text = String.format("%tF %<tR", it.time)
                goTime = String.format("%tF %<tT", it.time)
            }
            dialog.show(supportFragmentManager, null)
        }

        find<ImageButton>(R.id.btn_convert).setOnClickListener {
            val fromText = find<TextView>(R.id.tv_area_from).text.toString()
            val toText = find<TextView>(R.id.tv_area_to).text.toString()

            // Swapping needs both ends filled, so an empty route can't be flipped.
            if (!fromText.isBlank() && !toText.isBlank()) {
                find<TextView>(R.id.tv_area_from).text = toText
                find<TextView>(R.id.tv_area_to).text = fromText
                isConvert = !isConvert
            }
        }

        find<Button>(R.id.btn_save).onClick { // 发布行程
            publishJourney()
        }
    }

    private fun publishJourney() {
        // Checks run in order (route, time, seats), and the first one that fails shows its toast
        // and stops.
        if (find<TextView>(R.id.tv_area_from).text.toString().isBlank() ||
            find<TextView>(R.id.tv_area_to).text.toString().isBlank()) {
            myToast("请选择路线") ; return
        }
        if (find<TextView>(R.id.tv_time).text.toString().isBlank()) {
            myToast("请选择出发时间") ; return
        }

        val num = find<EditText>(R.id.et_num).text.toString()

        if (num.isBlank()) {
            myToast("请输入座位数量") ; return
        } else if ((num.toIntOrNull() ?: 0) !in 1..6) {
            myToast("请输入1-6之间的座位数量")
            return
        }

        loading.setMessage("正在保存设置，请稍候...")
        loading.show()

        // Direction is 1 after an odd number of swaps; routeId is null after a line change or when
        // no journey existed.
        DriverApp.http.publishJourney(
            lineId!!,
            goTime!!,
            num,
            if (isConvert) 1 else 0,
            if (isReset) null else routeId
        ).enqueue(object : NormalCallback<Any> {
            override fun onSuccess(data: Any?) {
                loading.dismiss()
                JourneyStateData.setState(true)
                finish()
            }

            override fun onFailure(code: String?, message: String?) {
                loading.dismiss()
                // Codes "04" (passengers already joined), "05" (route paused) and "06" (departure
                // must be at least half an hour away) get specific messages; everything else shows
                // a generic error.
                when (code) {
                    "04" -> myToast("已有乘客加入行程，无法更改行程")
                    "05" -> myToast("该路线已暂停,请选择其它路线")
                    "06" -> myToast("请发布半小时以后的行程")
                    else -> myToast("系统错误")
                }
            }
        })
    }

    private fun queryRoutes() {
        DriverApp.http.getRoutes().enqueue(object : NormalCallback<List<RouteModel>> {
            override fun onSuccess(data: List<RouteModel>?) {
                loading.dismiss()
                // A null list leaves `routesData` unchanged; each success appends to it.
                if (data != null) routesData.addAll(data)
            }

            override fun onFailure(code: String?, message: String?) {
                loading.dismiss()
                myToast("获取跨城路线失败")
            }
        })
    }

    private fun queryMyJourney() {
        DriverApp.http.queryMyJourney().enqueue(object : NormalCallback<RouteModel> {
            override fun onSuccess(data: RouteModel?) {
                // With an existing journey, the form is prefilled and the button reads "modify
                // journey"; without one it reads "publish journey".
                if (data != null) {
                    lineId = data.lineId
                    routeId = data.routeId
                    find<TextView>(R.id.tv_area_from).text = data.startLocation
                    find<TextView>(R.id.tv_area_to).text = data.endLocation
                    find<TextView>(R.id.tv_time).text = data.goTime.also { goTime = it }
                    find<EditText>(R.id.et_num).setText(data.seatNum)

                    find<Button>(R.id.btn_save).text = "修改行程"
                } else {
                    find<Button>(R.id.btn_save).text = "发布行程"
                }
            }

            override fun onFailure(code: String?, message: String?) {
                loading.dismiss()
                myToast("获取跨城路线失败")
            }
        })
    }

    private fun selectRoute() {
        val dialog = RoutesDialog.newInstance(routesData)
        dialog.setOnSelectedListener {
            // Example: existing journey on line A, driver picks line B, `isReset` becomes true;
            // picking A again later does not clear it.
            if (routeId != null && lineId != it.lineId) {
                isReset = true
            }
            lineId = it.lineId
            isConvert = false
            find<TextView>(R.id.tv_area_from).text = it.startLocation
            find<TextView>(R.id.tv_area_to).text = it.endLocation
        }
        dialog.show(supportFragmentManager, "")
    }

    private fun saveSettings() {
        // The preference write runs on a background thread; `onComplete` closes the screen on the
        // UI thread even if no button was checked.
        doAsync {
            when(find<RadioGroup>(R.id.rg_order_type).checkedRadioButtonId) {
                R.id.rb_book_order -> { // 预约订单
                    DriverApp.preferences.put("order_flag", 1)
                }
                R.id.rb_real_time -> { // 实时订单
                    DriverApp.preferences.put("order_flag", 0)
                }
            }
            onComplete { finish() }
        }
    }
}
