/*
 * Connects the driver screens to the backend. Each public method either enqueues a Retrofit call
 * and posts the outcome into a LiveData field, or returns a new LiveData that the callback fills
 * later, so results always arrive asynchronously through observers. Location-based requests
 * convert the GCJ-02 position to BD-09 before sending. runningState and journeyEnabled refer to
 * the shared objects RunningStateData and JourneyStateData, so values set here reach every other
 * holder of those objects. Most calls go through DriverApp.http, while the trace, route, class,
 * depart and arrive methods build their own Retrofit service against a fixed base URL on every
 * call.
 */
package com.norvaria.driver.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.amap.api.location.AMapLocation
import com.norvaria.driver.DriverApp
import com.norvaria.driver.manager.LocationManager
import com.norvaria.driver.model.AdInfoModel
import com.norvaria.driver.model.BaseCallModel
import com.norvaria.driver.model.MyClassModel
import com.norvaria.driver.model.MyRouteModel
import com.norvaria.driver.model.NotificationModel
import com.norvaria.driver.model.OrderModel
import com.norvaria.driver.model.RunningStateModel
import com.norvaria.driver.model.TodayWorkModel
import com.norvaria.driver.model.TraceModel
import com.norvaria.driver.model.TraceResult
import com.norvaria.driver.model.UserModel
import com.norvaria.driver.model.WorkModel
import com.norvaria.driver.network.HttpFactory
import com.norvaria.driver.network.WebService
import com.norvaria.driver.network.callback.NormalCallback
import com.norvaria.driver.repository.AuthInfoRepository
import com.norvaria.driver.repository.OrderRepository
import com.norvaria.driver.repository.TodayWorkRepository
import com.norvaria.driver.util.CoordinateConverter
import com.norvaria.driver.util.getDriveConfig
import com.norvaria.driver.util.myToast
import com.norvaria.driver.viewmodel.data.JourneyStateData
import com.norvaria.driver.viewmodel.data.RunningStateData
import com.norvaria.driver.viewmodel.data.UserData
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Holds no network state of its own beyond the LiveData fields below; every result is written from
 * a Retrofit callback, which Retrofit on Android delivers on the main thread, as LiveData.setValue
 * requires.
 */
class DriveViewModel (app: Application) : AndroidViewModel(app) {
    //驾驶员信息
    private var userData: LiveData<UserModel>? = null
    /**
     * Lazy, so a screen that never asks for today's work or grabs an order never constructs these
     * repositories.
     */
    private val todayWorkRepository : TodayWorkRepository by lazy { TodayWorkRepository() }
    private val orderRepository by lazy {  OrderRepository() }
    private val authInfoRepository by lazy { AuthInfoRepository() }

    /**
     * Filled only by queryProcessingOrder; a failed query leaves the previous list in place rather
     * than clearing it.
     */
    val processingOrder by lazy { MutableLiveData<List<OrderModel>>() }
    val journeyEnabled  by lazy { JourneyStateData }
    val runningState  by lazy { RunningStateData }
    /**
     * Holds the list on success and null on failure, so observers must treat null as a failed
     * query, distinct from an empty list.
     */
    val acceptableOrder  by lazy { MutableLiveData<List<OrderModel>>() }
    val aliyunToken  by lazy { MutableLiveData<BaseCallModel<String>>() }
    /**
     * Receives 0, 4 or 1 from updateWorkState, as traced there.
     */
    val updateWorkResult  by lazy { MutableLiveData<Int>() }
    val notification  by lazy { MutableLiveData<List<NotificationModel>>() }
    /**
     * 0 after a successful trace upload, 1 after any failure.
     */
    val updateTraceResult  by lazy { MutableLiveData<Int>() }
    val isReportButtonEnabled  by lazy { MutableLiveData<Boolean>() }
    /**
     * Written by both queryAroundTrace and queryCityTrace, so whichever response arrives last
     * decides what observers see.
     */
    val aroundCarData  by lazy { MutableLiveData<List<TraceResult>>() }
    val selectRouteData  by lazy { MutableLiveData<MyRouteModel>() }
    /**
     * 0 after reportClass succeeds, 1 after it fails.
     */
    val reportClassResult  by lazy { MutableLiveData<Int>() }
    /**
     * depart and arrive mutate isDepart on the object held here, to 1 and then to 2, instead of
     * reloading it.
     */
    val myClassData  by lazy { MutableLiveData<MyClassModel>() }

    fun selectRoute(route : MyRouteModel){
        // Uses setValue, so this must be called on the main thread.
        selectRouteData.value = route
    }

    fun updateWorkState(onOrOff : Int){
        // When no current location is known, nothing is sent and updateWorkResult is not posted at
        // all, so an observer waiting on it gets no answer.
        LocationManager.get().currentLocation.value?.let {
            val bd09 = CoordinateConverter.gcj02_To_Bd09(
                it.latitude,
                it.longitude
            )
            // Sent as "longitude,latitude", the reverse of the converter's argument order.
            val locStr = "${bd09.longitude},${bd09.latitude}"
            DriverApp.http
                .updateWorkState(
                    onOrOff,
                    locStr
                )
                .enqueue(
                    object : Callback<WorkModel> {

                        override fun onResponse(call: Call<WorkModel>, response: Response<WorkModel>?) {
                            val body = response?.body()

                            // Body code "00" gives 0 and also updates runningState; "04" gives 4;
                            // any other code, including a null body from an unsuccessful response,
                            // gives 1.
                            updateWorkResult.value = when (body?.code) {
                                "00" -> {
                                    System.out.println( "工作状态更新 $onOrOff")
                                    // Only onOrOff == 1 counts as working; 0 or any other value
                                    // stores workState 0.
                                    setRunningState(onOrOff == 1)
                                    0
                                }
                                "04" -> {
                                    4
                                }
                                else ->{
                                    1
                                }
                            }
                        }

                        override fun onFailure(call: Call<WorkModel>, t: Throwable) {
                            updateWorkResult.value = 1
                        }
                    }
                )
        }
    }


    /**
     * Calls getInfo on every read, so each access may hand back a different LiveData; observe one
     * instance rather than reading the property repeatedly.
     */
    val todayWorkInfo : LiveData<TodayWorkModel> get() {
        return todayWorkRepository.getInfo()
    }


    /**
     * 查询附近订单
     */
    fun queryAroundOrder(location : AMapLocation){

        // Defaults to 2 when the preference has never been written.
        val orderFlag = DriverApp.preferences.getInt("order_flag", 2)

        val config =
            DriverApp.instance.getDriveConfig()
        // Example: with driver_type 6 the request uses orderType 1 whatever order_flag holds; with
        // driver_type 2 it sends resident 0, and for every other type resident is null.
        val driverType = config.getInt("driver_type",0)


        //百度地图坐标
        val bd09 = CoordinateConverter.gcj02_To_Bd09(
            location.latitude,
            location.longitude
        )

            DriverApp.http
                .getAroundOrder(
                    location.city,
                    "",
                    bd09.latitude,
                    bd09.longitude,
                    orderType = if(driverType == 6) 1 else orderFlag,
                    resident = if(driverType == 2) 0 else null
                )
                .enqueue(object : NormalCallback<List<OrderModel>> {
                    override fun onSuccess(data: List<OrderModel>) {
                        acceptableOrder.value = data
                    }

                    override fun onFailure(code: String?, message: String?) {
                        // Null here marks failure for acceptableOrder observers.
                        acceptableOrder.value = null
                    }
                })

    }

    /**
     * 接单
     */
    fun grabOrder(id: String ) :LiveData<Int>{
        // The returned LiveData comes from the repository; this model keeps no reference to it.
        return  orderRepository.grabOrder(id)
    }

    /**
     * 查询运营状态
     */
    fun checkRunningState() : LiveData<RunningStateModel>{

        // Returns runningState itself, so the caller can observe the result; a returnCode other
        // than "00", a null body or a transport failure all store null.
        DriverApp.http.checkRunningState().enqueue(object :Callback<RunningStateModel>{
            override fun onResponse(
                call: Call<RunningStateModel>,
                response: Response<RunningStateModel>?
            ) {
                val body = response?.body()
                when(body?.returnCode){
                    "00" ->{
                        runningState.value =  body
                    }
                    else ->{
                        runningState.value = null
                    }
                }
            }

            override fun onFailure(call: Call<RunningStateModel>, t: Throwable) {
                runningState.value = null
            }

        })
        return runningState
    }

    fun setRunningState(isWork : Boolean){
        // copy only runs on an existing value; if checkRunningState has not yet produced one, the
        // state stays null and this call has no effect.
        runningState.value = runningState.value?.copy(
            workState = if(isWork) 1 else 0
        )
    }

    fun getUserInfo(): LiveData<UserModel> {
        // Created once per view model and reused, so repeated calls share one UserData instance.
        if (userData == null) userData =
            UserData()
        return userData!!
    }


    fun requestAliyunToken(city: String) {
        DriverApp.http.getAliyunToken(city).enqueue(object : Callback<BaseCallModel<String>> {

            override fun onFailure(call: Call<BaseCallModel<String>>, t: Throwable) {
                aliyunToken.value = null
            }

            override fun onResponse(
                call: Call<BaseCallModel<String>>,
                response: Response<BaseCallModel<String>>
            ) {

                // body() is null for a non-2xx response, so observers see null both then and on
                // transport failure.
                aliyunToken.value = response.body()
            }
        })
    }


    fun queryProcessingOrder() {
        DriverApp.http.checkUnfinishedOrder().enqueue(object : NormalCallback<List<OrderModel>> {
            override fun onSuccess(data: List<OrderModel>) {
                processingOrder.value = data
            }

            // Failures are ignored, leaving processingOrder unchanged.
            override fun onFailure(code: String?, message: String?) {
            }
        })
    }

    fun cancelJourney(){
        DriverApp.http.cancelJourney().enqueue(object : NormalCallback<Any> {
            override fun onSuccess(data: Any) {
                // Only a successful cancel disables the journey; on failure the journey state is
                // left as it was.
                journeyEnabled.setState(false)
            }

            override fun onFailure(code: String?, message: String?) {
                // Only code "03" (a passenger has already joined) produces a toast; every other
                // failure is silent.
                if(code == "03"){
                    DriverApp.instance.myToast("已有乘客加入行程,无法取消。")
                }
            }
        })
    }


    fun queryAdInfo(city: String, district: String): LiveData<AdInfoModel> {
        // A new LiveData per call; on failure it is never set, so observers simply receive
        // nothing.
        val liveData = MutableLiveData<AdInfoModel>()
        DriverApp.http.getAdInfo(city, district).enqueue(object : NormalCallback<AdInfoModel> {

            override fun onSuccess(data: AdInfoModel) {
                liveData.value = data
            }

            override fun onFailure(code: String?, message: String?) {

            }
        })
        return liveData

    }

    fun queryNotification(){
        DriverApp.http.queryMessage().enqueue(object : NormalCallback<List<NotificationModel>>{
            override fun onSuccess(data: List<NotificationModel>) {
                notification.value =data
            }

            override fun onFailure(code: String?, message: String?) {
                // Null distinguishes a failed query from an empty message list.
                notification.value = null
            }

        })
    }

    /**
     * 上传轨迹
     */
    fun updateTrace(locStr : String , direction: Float, city : String , district: String , orderFlag : Int ){
        //获取当前订单，用于关联订单轨迹
        val orderId = DriverApp.preferences.getString("order_id", null)
        // Defaults to 3 when no order state is stored; the order id stays null when no order is
        // saved, so the trace is tied to whatever order the preferences currently point at.
        val orderState = DriverApp.preferences.getInt("order_state", 3)

        DriverApp.http
            .updateTrace(locStr, direction,
                city,
                district,
                orderFlag,
                orderState,
                orderId)
            .enqueue(object : NormalCallback<Any> {
                override fun onSuccess(data: Any) {
                    updateTraceResult.value = 0
                }

                override fun onFailure(code: String?, message: String?) {
                    updateTraceResult.value = 1
                }
            })
    }

    fun updateReportButtonEnabled(isEnable : Boolean){
        isReportButtonEnabled.value = isEnable
    }


    /**
     * 查询车辆轨迹
     */
    fun queryAroundTrace(center : String){

        // A fresh Retrofit service is built on every call rather than cached.
        val tsApi = Retrofit
            .Builder()
            .baseUrl("https://tsapi.amap.com/v1/")
            .client(HttpFactory.getClient())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(WebService::class.java)

        tsApi
            .queryTraceOfAround(center)
            .enqueue(object : Callback<TraceModel> {
                override fun onResponse(call: Call<TraceModel>, response: Response<TraceModel>) {
                    val body = response.body()
                    // Only errcode 10000 updates the list; any other errcode or a null body leaves
                    // the previous results in place, while a transport failure clears them to
                    // null.
                    if (body?.errcode == 10000) {
                        aroundCarData.value = body.data.results
                    }
                }

                override fun onFailure(call: Call<TraceModel>, t: Throwable) {
                    aroundCarData.value = null
                }
            })


    }

    /**
     * page defaults to 1, so callers wanting later pages must pass it explicitly.
     */
    fun queryCityTrace(city: String, page : Int = 1){

        val tsApi = Retrofit
            .Builder()
            .baseUrl("https://tsapi.amap.com/v1/")
            .client(HttpFactory.getClient())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(WebService::class.java)

        tsApi
            .queryTraceOfCity(city, page)
            .enqueue(object : Callback<TraceModel> {
                override fun onResponse(call: Call<TraceModel>, response: Response<TraceModel>) {
                    val body = response.body()
                    // Same acceptance rule as queryAroundTrace: only errcode 10000 replaces
                    // aroundCarData.
                    if (body?.errcode == 10000) {
                        aroundCarData.value = body.data.results
                    }
                }

                override fun onFailure(call: Call<TraceModel>, t: Throwable) {
                    aroundCarData.value = null
                }
            })
    }

    fun queryMyRoute() : LiveData<List<MyRouteModel>>{

        // A new LiveData per call, set to the list on success and null on failure.
        val myRoutesData = MutableLiveData<List<MyRouteModel>>()

        val driverApi = Retrofit
            .Builder()
            .baseUrl("https://server.example:8081/app/mobile/")
            .client(HttpFactory.getClient())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(
                WebService::class.java)


        driverApi
            .queryMyRoute()
            .enqueue(object : NormalCallback<List<MyRouteModel>>{

                override fun onSuccess(data: List<MyRouteModel>) {
                    myRoutesData.value = (data)
                }

                override fun onFailure(code: String?, message: String?) {
                    myRoutesData.value = null
                }
            })

        return  myRoutesData
    }

    fun reportClass(route : MyRouteModel){
        println("DriveViewModel.reportClass => ${route.isReturn}")
        // route.id must be non-null, because the !! below throws before any request is built;
        // isReturn maps to 2, otherwise 1.
        Retrofit
            .Builder()
            .baseUrl("https://server.example:8081/app/mobile/")
            .client(HttpFactory.getClient())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(
                WebService::class.java)
            .reportClass(route.id!!, if(route.isReturn) 2 else 1)
            .enqueue(object : NormalCallback<Any>{
                override fun onSuccess(data: Any) {
                    reportClassResult.value = 0
                }

                override fun onFailure(code: String?, message: String?) {
                    reportClassResult.value = 1
                }

            })
    }

    fun queryMyClass(){
        Retrofit
            .Builder()
            .baseUrl("https://server.example:8081/app/mobile/")
            .client(HttpFactory.getClient())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(
                WebService::class.java)
            .queryMyClass()
            .enqueue(object : NormalCallback<MyClassModel>{

                override fun onSuccess(data: MyClassModel) {
                    myClassData.value = data
                }

                override fun onFailure(code: String?, message: String?) {
                    myClassData.value = null
                }
            })
    }

    /**
     * Success speaks a departure prompt and marks the class as departed; failure code "10" (unpaid
     * passengers) and "11" (no passengers) get their own toasts, and every other code gets a
     * generic network-error toast.
     */
    fun depart(id: String){
        Retrofit
            .Builder()
            .baseUrl("https://server.example:8081/app/mobile/")
            .client(HttpFactory.getClient())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(
                WebService::class.java)
            .confirmDepart(id)
            .enqueue(object : NormalCallback<Any>{
                override fun onSuccess(data: Any) {
                    // Skipped silently when no speech synthesizer is available.
                    DriverApp.speechSynthesizer?.startSpeaking("已发车,请注意行车安全", null)
                    // apply mutates the held object and then reassigns the same reference;
                    // setValue still notifies observers even though the object is unchanged in
                    // identity. When myClassData is null, it stays null.
                    myClassData.value = myClassData.value?.apply {
                        isDepart = 1
                    }
                }

                override fun onFailure(code: String?, message: String?) {
                    when(code){
                        "10"->{
                            getApplication<DriverApp>().myToast("有乘客尚未完成支付，无法发车")
                        }
                        "11"->{
                            getApplication<DriverApp>().myToast("还没有乘客,无法发车")
                        }
                        else->{
                            getApplication<DriverApp>().myToast("网络错误")
                        }
                    }
                }

            })
    }

    /**
     * Mirrors depart: success sets isDepart to 2, and failures toast by code "10", "11" or
     * anything else.
     */
    fun arrive(id: String){
        Retrofit
            .Builder()
            .baseUrl("https://server.example:8081/app/mobile/")
            .client(HttpFactory.getClient())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(
                WebService::class.java)
            .confirmArrive(id)
            .enqueue(object : NormalCallback<Any>{
                override fun onSuccess(data: Any) {
                    // Like depart, this changes only the cached model, with no reload from the
                    // server.
                    myClassData.value = myClassData.value?.apply {
                        isDepart = 2
                    }
                }

                override fun onFailure(code: String?, message: String?) {
                    when(code){
                        "10"->{
                            getApplication<DriverApp>().myToast("有订单未完成支付,无法到达")
                        }
                        "11"->{
                            getApplication<DriverApp>().myToast("尚无乘客,无法发车")
                        }
                        else->{
                            getApplication<DriverApp>().myToast("网络错误")
                        }
                    }
                }

            })
    }

}
