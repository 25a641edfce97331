/*
 * Wraps driver account requests as LiveData. Each method builds its own Retrofit instance against
 * the same base URL, enqueues the call and returns a lazily created MutableLiveData field of this
 * repository, which the callback fills later. These fields belong to the instance, so repeated
 * calls on one repository return the same LiveData, and the newest reply overwrites the previous
 * value. Outcomes are reported as small integer codes or nullable models rather than exceptions.
 */
package com.norvaria.driver.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.norvaria.driver.model.AuthInfoModel
import com.norvaria.driver.model.BaseModel
import com.norvaria.driver.model.BindLineModel
import com.norvaria.driver.model.LineModel
import com.norvaria.driver.network.HttpFactory
import com.norvaria.driver.network.WebService

import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class AuthInfoRepository {

    /**
     * 是否／更新司机相关资质
     */
    fun upgradeAuthType(id: String): LiveData<Int> {
        // A fresh Retrofit is built on every call; only the OkHttp client from HttpFactory is
        // shared.
        val retrofit = Retrofit.Builder()
                .baseUrl("https://api.driver.example:8081/ccapp/mobile/")
                .client(HttpFactory.client)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
        // The result is 0 only when the JSON returnCode is "0"; a network failure, a null body or
        // any other code gives 1.
        retrofit.create(WebService::class.java).upgradeAuthType(id).enqueue(object : Callback<ResponseBody> {
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                upgradeAuthTypeResult.value = 1
            }

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>?) {
                // string() reads the whole body and the stream can't be read again, so all parsing
                // below works from this String.
                val body = response?.body()?.string()
                if (body != null) {
                    val json = JSONObject(body)
                    when (json.getString("returnCode")) {
                        "0" -> {
                            upgradeAuthTypeResult.value = 0
                        }
                        else -> {
                            upgradeAuthTypeResult.value = 1
                        }
                    }
                } else {
                    upgradeAuthTypeResult.value = 1
                }
            }
        })
        // This returns before the request finishes; observers see a value only once one of the
        // callbacks sets it.
        return upgradeAuthTypeResult
    }

    private val authInfoData by lazy {
        MutableLiveData<AuthInfoModel>()
    }

    /**
     * Shared by every upgradeAuthType call on this instance, so a new request's result replaces
     * the last one for all observers.
     */
    private val upgradeAuthTypeResult by lazy {
        MutableLiveData<Int>()
    }

    private val lineData by lazy {
        MutableLiveData<LineModel>()
    }

    /**
     * return user.id是否正确，即城市加县区加线路是否存在
     */
    fun checkLineID(start: String, end: String): LiveData<LineModel> {
        val retrofit = Retrofit.Builder()
                .baseUrl("https://api.driver.example:8081/ccapp/mobile/")
                .client(HttpFactory.client)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
        retrofit.create(WebService::class.java).checkLineID(start, end).enqueue(object : Callback<LineModel> {
            override fun onFailure(call: Call<LineModel>, t: Throwable) {
                lineData.value = null
            }

            override fun onResponse(call: Call<LineModel>, response: Response<LineModel>?) {
                // Retrofit gives a null body for non-2xx replies, so an HTTP error reaches
                // observers as null, just like a network failure.
                lineData.value = response?.body()
            }
        })
        return lineData
    }

    /**
     * Shared across bindLine calls on this instance in the same way as upgradeAuthTypeResult.
     */
    private val bindLineResult by lazy {
        MutableLiveData<Int>()
    }

    /**
     * 绑定司机线路
     * 0 成功 1 不成功
     */
    fun bindLine(userId: String, lineID: String): LiveData<Int> {
        val retrofit = Retrofit.Builder()
                .baseUrl("https://api.driver.example:8081/ccapp/mobile/")
                .client(HttpFactory.client)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
        // Same mapping as upgradeAuthType: 0 only for JSON returnCode "0", otherwise 1.
        retrofit.create(WebService::class.java).bindLine(userId, lineID).enqueue(object : Callback<ResponseBody> {
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                bindLineResult.value = 1
            }

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>?) {
                val body = response?.body()?.string()
                if (body != null) {
                    val json = JSONObject(body)
                    when (json.getString("returnCode")) {
                        "0" -> {
                            bindLineResult.value = 0
                        }
                        else -> {
                            bindLineResult.value = 1
                        }
                    }
                } else {
                    bindLineResult.value = 1
                }
            }
        })
        return bindLineResult
    }

    /**
     * 查询绑定线路是否拒绝
     */
    private val bindLineData by lazy {
        MutableLiveData<BaseModel<BindLineModel.Data>>()
    }

    /**
     * Returns the one shared bindLineData, so overlapping queries for different driver IDs
     * overwrite each other's result.
     */
    fun isBindLine(driverID: String): LiveData<BaseModel<BindLineModel.Data>> {
        val retrofit = Retrofit.Builder()
                .baseUrl("https://api.driver.example:8081/ccapp/mobile/")
                .client(HttpFactory.client)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
        retrofit.create(WebService::class.java).isBindLine(driverID).enqueue(object : Callback<BindLineModel> {
            override fun onFailure(call: Call<BindLineModel>, t: Throwable) {
                bindLineData.value = BaseModel(1, null)
            }

            override fun onResponse(call: Call<BindLineModel>, response: Response<BindLineModel>?) {
                val result = response?.body()
                // Codes: 0 with the first list entry when returnCode is "0" and data has items; 2
                // when it is "0" but data is null or empty; 1 for a failure, a null body or any
                // other code. For example, data [a, b] gives BaseModel(0, a), and b is dropped.
                when (result?.returnCode) {
                    "0" -> {
                        if (result.data != null) {
                            if (result.data!!.isNotEmpty()) {
                                bindLineData.value = BaseModel(0, result.data!![0])
                            } else {
                                bindLineData.value = BaseModel(2, null)
                            }
                        } else {
                            bindLineData.value = BaseModel(2, null)
                        }
                    }
                    else -> {
                        bindLineData.value = BaseModel(1, null)
                    }
                }

            }
        })
        return bindLineData
    }

}
