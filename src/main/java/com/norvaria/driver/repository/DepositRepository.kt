/*
 * Wraps the deposit calls on DriverApp.http and passes each result on through LiveData, emitting
 * null when a request fails. query and queryPayAmount create a new LiveData per call.
 * queryDepositDetail always writes into the single depositDetailData held by the repository. That
 * shared instance also starts a request of its own whenever it gains an active observer, so the
 * detail is fetched again each time a screen starts observing it.
 */
package com.norvaria.driver.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.norvaria.driver.DriverApp
import com.norvaria.driver.model.DepositDetailModel
import com.norvaria.driver.model.DepositModel
import com.norvaria.driver.model.PayAmountModel
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class DepositRepository {

    fun query(city: String, district: String): LiveData<DepositModel> {
        val data = MutableLiveData<DepositModel>()
        DriverApp.http.queryDeposit(city, district).enqueue(object : Callback<DepositModel> {
            override fun onFailure(call: Call<DepositModel>, t: Throwable) {
                data.value = null
            }

            override fun onResponse(call: Call<DepositModel>, response: Response<DepositModel>?) {
                response?.body()?.apply {
                    // For example, amountPaid 5000 and ratio 20 give a depositAmount of 1000; with
                    // ensureAmount 800, needRecharge becomes true even when principle is within
                    // the limit.
                    val depositAmount = amountPaid * ratio / 100
                    // Recharge is needed once either amount exceeds the ensured amount
                    this.needRecharge = !(depositAmount <= ensureAmount) || !(principle <= ensureAmount)
                }
                // The body was flagged in place above, so observers receive that same object with
                // needRecharge already set; a missing response or body emits null.
                data.value = response?.body()
            }
        })
        return data
    }

    fun queryPayAmount(): LiveData<PayAmountModel> {
        val data = MutableLiveData<PayAmountModel>()
        DriverApp.http.queryPayAmount().enqueue(object:Callback<PayAmountModel>{
            override fun onFailure(call: Call<PayAmountModel>?, t: Throwable?) {
                data.value = null
            }

            override fun onResponse(call: Call<PayAmountModel>?, response: Response<PayAmountModel>?) {
                data.value = response?.body()
            }

        })

        return data
    }

    /**
     * Every call sends a new request into the one shared depositDetailData, so all callers observe
     * the same instance and the latest response wins.
     */
    fun queryDepositDetail(): LiveData<DepositDetailModel> {
        DriverApp.http.queryDepositDetail().enqueue( object :Callback<DepositDetailModel>{

            override fun onFailure(call: Call<DepositDetailModel>?, t: Throwable?) {
                depositDetailData.value = null
            }

            override fun onResponse(call: Call<DepositDetailModel>?, response: Response<DepositDetailModel>?) {
                depositDetailData.value = response?.body()
            }

        })
        return depositDetailData
    }


    /**
     * onActive runs when the observer count goes from zero to one, so observing the value that
     * queryDepositDetail returns can start a second request right after the one that call already
     * sent.
     */
    private val depositDetailData = object : MutableLiveData<DepositDetailModel>() {
        override fun onActive() {
            queryDepositDetail()
        }
    }
}
