/*
 * Groups the order calls: grabbing an order, loading one order's detail and loading the amount
 * detail, each reporting through LiveData. grabOrder and queryOrderDetail build a new LiveData per
 * call. getAmountDetail always posts into the one lazily created amountData, so all of its callers
 * share the latest result.
 */
package com.norvaria.driver.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.norvaria.driver.DriverApp
import com.norvaria.driver.model.AmountDetailModel
import com.norvaria.driver.model.OrderModel
import com.norvaria.driver.model.SimpleOrderModel
import com.norvaria.driver.network.callback.NormalCallback
import com.norvaria.driver.util.myToast
import com.norvaria.driver.viewmodel.data.ProcessingOrderData
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class OrderRepository {
    /**
     * by lazy creates the instance on first access, which is the first getAmountDetail call, and
     * keeps it for the life of the repository.
     */
    private val amountData by lazy { MutableLiveData<AmountDetailModel>() }

    fun queryUnfinishedOrder(): LiveData<List<OrderModel>> {
        return ProcessingOrderData()
    }

    fun grabOrder(id: String): LiveData<Int> {
        val liveData = MutableLiveData<Int>()
        DriverApp.http.grabOrder(id).enqueue(object : NormalCallback<Any> {
            override fun onFailure(code: String, message: String?) {
                liveData.value = 1
                // Alongside the 1 emitted for observers, a server message, when one is present, is
                // also shown as a toast through the application instance.
                if (message != null) {
                    DriverApp.instance.myToast(message)
                }
            }

            override fun onSuccess(data: Any) {
                liveData.value = 0
            }

        })
        return liveData
    }

    fun queryOrderDetail(id: String): LiveData<SimpleOrderModel.Info> {
        val data = MutableLiveData<SimpleOrderModel.Info>()
        DriverApp.http.queryOrderDetail(id).enqueue(object : Callback<SimpleOrderModel> {
            override fun onFailure(call: Call<SimpleOrderModel>, t: Throwable?) {
                data.value = null
            }

            override fun onResponse(call: Call<SimpleOrderModel>, response: Response<SimpleOrderModel>?) {
                val resBody = response?.body()
                when (resBody?.returnCode) {
                    "00" -> {
                        // Only the netSendsingle part of the body is passed on; with any other
                        // returnCode, or with no body, the observer gets null.
                        data.value = resBody.netSendsingle
                    }
                    else -> {
                        data.value = null
                    }
                }
            }

        })
        return data
    }

    fun getAmountDetail(): LiveData<AmountDetailModel> {
        DriverApp.http.getAmountDetail().enqueue(object : NormalCallback<AmountDetailModel> {
            override fun onFailure(code: String, message: String?) {
                amountData.value = null
            }

            override fun onSuccess(data: AmountDetailModel) {
                amountData.value = data
            }

        })

        return amountData
    }

}
