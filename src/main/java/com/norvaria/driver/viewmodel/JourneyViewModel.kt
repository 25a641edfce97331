/*
 * Drives a driver through the steps of one order by sending one HTTP request per step through
 * DriverApp.http and posting what comes back to a LiveData that the screen observes. Most steps
 * post the returned HandleOrderModel when its returnCode passes the check and null otherwise, so a
 * null value means any kind of failure. behalfPay and confirmIntercityCost post 0 or 1 instead. A
 * Timer started by loopOrder polls the order state and writes it to orderState until onCleared
 * cancels the timer.
 */
package com.norvaria.driver.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.norvaria.driver.DriverApp
import com.norvaria.driver.model.HandleOrderModel
import com.norvaria.driver.model.OrderModel
import com.norvaria.driver.model.OrderStateModel
import com.norvaria.driver.network.callback.NormalCallback
import com.norvaria.driver.repository.OrderRepository
import com.norvaria.driver.util.myToast
import com.norvaria.driver.viewmodel.data.CurrentOrderData
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.Timer
import java.util.TimerTask

class JourneyViewModel(app: Application) : AndroidViewModel(app){
    /**
     * Stays null until loopOrder starts polling; a non-null value marks polling as active, and
     * onCleared resets it to null.
     */
    private var orderStateLooper: Timer? = null

    private val orderRepository: OrderRepository by lazy {
        OrderRepository()
    }

    /**
     * Written only by the polling task in loopOrder; if the response data is null, the posted
     * state is null too.
     */
    val orderState: MutableLiveData<Int> by lazy {
        MutableLiveData()
    }

    /**
     * Filled by getOrderDetail; a failed query leaves the previous value in place.
     */
    val orderDetail: MutableLiveData<OrderModel> by lazy {
        MutableLiveData()
    }

    val pickUpPassengerData: MutableLiveData<HandleOrderModel> by lazy {
        MutableLiveData()
    }

    val confirmAboardData: MutableLiveData<HandleOrderModel> by lazy {
        MutableLiveData()
    }

    val arrivedStartData: MutableLiveData<HandleOrderModel> by lazy {
        MutableLiveData()
    }

    val confirmReachData: MutableLiveData<HandleOrderModel> by lazy {
        MutableLiveData()
    }

    val confirmCostData: MutableLiveData<HandleOrderModel> by lazy {
        MutableLiveData()
    }

    val cancelOrderData: MutableLiveData<HandleOrderModel> by lazy {
        MutableLiveData()
    }

    val confirmReceiptData: MutableLiveData<HandleOrderModel> by lazy {
        MutableLiveData()
    }

    /**
     * 0 after a successful request and 1 after a failure; the failure message is also shown as a
     * toast.
     */
    val behalfPayResult: MutableLiveData<Int> by lazy {
        MutableLiveData()
    }

    val confirmIntercityCostResult: MutableLiveData<Int> by lazy {
        MutableLiveData()
    }

    /**
     * Refers to CurrentOrderData itself rather than building a new instance, so every
     * JourneyViewModel shares the same object.
     */
    val currentOrder: CurrentOrderData by lazy {
        CurrentOrderData
    }

    val payByOfflineData: MutableLiveData<HandleOrderModel> by lazy {
        MutableLiveData()
    }

    /**
     * Unlike the other steps, this posts the response body whatever its returnCode is, so it is
     * null only when the call fails or the body is empty.
     */
    fun cancelOrder(id:String){
        DriverApp.http.cancelOrder(id).enqueue(object : Callback<HandleOrderModel>{
            override fun onFailure(call: Call<HandleOrderModel>, t: Throwable) {
                cancelOrderData.value = null
            }

            override fun onResponse(
                call: Call<HandleOrderModel>,
                response: Response<HandleOrderModel>?
            ) {
                cancelOrderData.value = response?.body()
            }

        })
    }

    fun confirmAboard(id: String,point: String) {
        DriverApp.http.confirmAboard(id,point).enqueue(object : Callback<HandleOrderModel> {
            override fun onFailure(call: Call<HandleOrderModel>, t: Throwable) {
                confirmAboardData.value = null
            }

            override fun onResponse(
                call: Call<HandleOrderModel>,
                response: Response<HandleOrderModel>?
            ) {
                val result = response?.body()
                // Only "00" counts as success; a reply with returnCode "01" posts null just as a
                // network failure does, so observers cannot tell the two apart.
                when(result?.returnCode){
                    "00" -> confirmAboardData.value = result
                    else -> confirmAboardData.value = null
                }
            }

        })


    }

    /**
     * Reports reaching the order's start point and follows the same "00"-or-null rule as
     * confirmAboard.
     */
    fun arrivedStart(id: String) {
        DriverApp.http.arrivedStart(id).enqueue(object : Callback<HandleOrderModel> {
            override fun onFailure(call: Call<HandleOrderModel>, t: Throwable) {
                arrivedStartData.value = null
            }

            override fun onResponse(
                call: Call<HandleOrderModel>,
                response: Response<HandleOrderModel>?
            ) {
                val result = response?.body()
                when(result?.returnCode){
                    "00" -> {
                        arrivedStartData.value = result
                    }
                    else -> {
                        arrivedStartData.value = null
                    }
                }
            }

        })

    }

    fun pickUpPassenger(id: String) {
        DriverApp.http.pickUpPassenger(id).enqueue(object : Callback<HandleOrderModel> {
            override fun onFailure(call: Call<HandleOrderModel>, t: Throwable) {
                pickUpPassengerData.value = null
            }

            override fun onResponse(
                call: Call<HandleOrderModel>,
                response: Response<HandleOrderModel>?
            ) {
                val result = response?.body()
                // Here both "00" and "04" are passed on as results, so the observer must check
                // returnCode itself to tell these two cases apart.
                when(result?.returnCode){
                    "00","04" -> {
                        pickUpPassengerData.value = result
                    }
                    else -> {
                        pickUpPassengerData.value = null
                    }
                }
            }

        })


    }

    /**
     * Passes mileage and point on unchanged as strings; any parsing or validation belongs to the
     * caller.
     */
    fun confirmReach(id: String,mileage: String,point: String) {
        DriverApp.http.confirmReach(id,mileage,point).enqueue(object : Callback<HandleOrderModel> {
            override fun onFailure(call: Call<HandleOrderModel>, t: Throwable) {
                confirmReachData.value = null
            }

            override fun onResponse(
                call: Call<HandleOrderModel>,
                response: Response<HandleOrderModel>?
            ) {
                val result = response?.body()
                when(result?.returnCode){
                    "00" -> {
                        confirmReachData.value = result
                    }
                    else -> {
                        confirmReachData.value = null
                    }
                }
            }

        })


    }

    /**
     * Sends ctrlCash as an Int and surcharge as a Float; a "00" reply is posted, and anything else
     * posts null.
     */
    fun confirmCost(id: String,ctrlCash: Int,surcharge: Float) {

        // The third argument is always "0". Callers can only set ctrlCash and surcharge.
        DriverApp.http.confirmCost(id,ctrlCash,"0",surcharge).enqueue(object : Callback<HandleOrderModel> {
            override fun onFailure(call: Call<HandleOrderModel>, t: Throwable) {
                confirmCostData.value = null
            }

            override fun onResponse(
                call: Call<HandleOrderModel>,
                response: Response<HandleOrderModel>?
            ) {
                val result = response?.body()
                when(result?.returnCode){
                    "00" -> {
                        confirmCostData.value = result
                    }
                    else -> {
                        confirmCostData.value = null
                    }
                }
            }

        })



    }

    /**
     * Confirms receipt of payment; as in the other steps, an empty body or a non-"00" code posts
     * null.
     */
    fun confirmReceipt(id: String) {
        DriverApp.http.confirmReceipt(id).enqueue(object : Callback<HandleOrderModel> {
            override fun onFailure(call: Call<HandleOrderModel>, t: Throwable) {
                confirmReceiptData.value = null
            }

            override fun onResponse(
                call: Call<HandleOrderModel>,
                response: Response<HandleOrderModel>?
            ) {
                val result = response?.body()
                when(result?.returnCode){
                    "00" -> {
                        confirmReceiptData.value = result
                    }
                    else -> {
                        confirmReceiptData.value = null
                    }
                }
            }

        })

    }


    // Polls the order state every 5 seconds; started only once
    fun loopOrder(orderId: String){
        // Guards against a second timer, so a later call with a different id is ignored:
        // loopOrder("A") followed by loopOrder("B") keeps polling A.
        if(orderStateLooper == null){
            // A non-daemon Timer runs on its own thread until it is cancelled, so it must be
            // stopped in onCleared or it outlives the screen.
            val timer = Timer(false)
            // The first query runs 5000 ms after the call and then repeats every 5000 ms.
            timer.schedule(object :TimerTask(){
                override fun run() {
                    // Each tick sends a new request without waiting for the previous one, so
                    // replies can arrive out of order if the network is slow.
                    DriverApp.http.queryOrderStatus(orderId).enqueue(object : NormalCallback<OrderStateModel>{
                        override fun onSuccess(data: OrderStateModel?) {
                            orderState.value = data?.state
                        }

                        // Failures are ignored, so orderState keeps its last value until a later
                        // poll succeeds.
                        override fun onFailure(code: String, message: String?) {
                        }

                    })
                }
            },5000,5000)

            // Stored only after scheduling so that onCleared can cancel the timer.
            orderStateLooper = timer
        }
    }

    private fun getOrderDetail(id:String,type:Int){
        DriverApp.http.queryOrderDetail(id,1).enqueue(object :NormalCallback<OrderModel>{
            override fun onSuccess(data: OrderModel?) {
                orderDetail.value = data
            }

            override fun onFailure(code: String, message: String?) {
            }

        })
    }

    /**
     * Teardown order matters: cancel stops further ticks, but requests already sent may still
     * complete and post to orderState.
     */
    override fun onCleared() {
        println("JourneyViewModel.onCleared")
        super.onCleared()
        orderStateLooper?.cancel()
        // Resetting to null lets a later loopOrder call start a new timer instead of being blocked
        // by the cancelled one.
        orderStateLooper = null
    }

    fun behalfPay(id: String) {
        DriverApp.http.behalfPay(id).enqueue(object :NormalCallback<Any>{
            override fun onSuccess(data: Any?) {
                behalfPayResult.value = 0
            }

            // The result is posted before the toast, and the toast is skipped when the message is
            // null.
            override fun onFailure(code: String, message: String?) {
                behalfPayResult.value = 1
                message?.let {
                    getApplication<DriverApp>().myToast(it)
                }
            }
        })
    }

    /**
     * Sends the added intercity fee and reports 0 or 1 through confirmIntercityCostResult,
     * following the same pattern as behalfPay.
     */
    fun confirmIntercityCost(id: String, addFee: Float) {
        DriverApp.http.confirmIntercityCost(id,addFee).enqueue(object :NormalCallback<Any>{
            override fun onSuccess(data: Any?) {
                confirmIntercityCostResult.value = 0
            }

            override fun onFailure(code: String, message: String?) {
                confirmIntercityCostResult.value = 1
                message?.let {
                    getApplication<DriverApp>().myToast(it)
                }
            }
        })
    }

    /**
     * Records an offline payment for the order and posts the result to payByOfflineData.
     */
    fun payOffline(id: String) {
        DriverApp.http.payByOffline(id).enqueue(object : Callback<HandleOrderModel>{
            override fun onFailure(call: Call<HandleOrderModel>, t: Throwable) {
                payByOfflineData.value = null
            }

            override fun onResponse(
                call: Call<HandleOrderModel>,
                response: Response<HandleOrderModel>?
            ) {
                val result = response?.body()

                // Same rule as the other steps: only a "00" reply is posted, and any other code or
                // a missing body becomes null.
                when(result?.returnCode){
                    "00" -> {
                        payByOfflineData.value = result
                    }
                    else -> {
                        payByOfflineData.value = null
                    }
                }

            }

        })

    }

}
