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
        val retrofit = Retrofit.Builder()
                .baseUrl("https://api.driver.example:8081/ccapp/mobile/")
                .client(HttpFactory.client)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
        retrofit.create(WebService::class.java).upgradeAuthType(id).enqueue(object : Callback<ResponseBody> {
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                data2.value = 1
            }

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>?) {
                val body = response?.body()?.string()
                if (body != null) {
                    val json = JSONObject(body)
                    when (json.getString("returnCode")) {
                        "0" -> {
                            data2.value = 0
                        }
                        else -> {
                            data2.value = 1
                        }
                    }
                } else {
                    data2.value = 1
                }
            }
        })
        return data2
    }

    private val data1 by lazy {
        MutableLiveData<AuthInfoModel>()
    }

    private val data2 by lazy {
        MutableLiveData<Int>()
    }

    private val data3 by lazy {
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
                data3.value = null
            }

            override fun onResponse(call: Call<LineModel>, response: Response<LineModel>?) {
                data3.value = response?.body()
            }
        })
        return data3
    }

    private val data4 by lazy {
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
        retrofit.create(WebService::class.java).bindLine(userId, lineID).enqueue(object : Callback<ResponseBody> {
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                data4.value = 1
            }

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>?) {
                val body = response?.body()?.string()
                if (body != null) {
                    val json = JSONObject(body)
                    when (json.getString("returnCode")) {
                        "0" -> {
                            data4.value = 0
                        }
                        else -> {
                            data4.value = 1
                        }
                    }
                } else {
                    data4.value = 1
                }
            }
        })
        return data4
    }

    /**
     * 查询绑定线路是否拒绝
     */
    private val data5 by lazy {
        MutableLiveData<BaseModel<BindLineModel.Data>>()
    }

    fun isBindLine(driverID: String): LiveData<BaseModel<BindLineModel.Data>> {
        val retrofit = Retrofit.Builder()
                .baseUrl("https://api.driver.example:8081/ccapp/mobile/")
                .client(HttpFactory.client)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
        retrofit.create(WebService::class.java).isBindLine(driverID).enqueue(object : Callback<BindLineModel> {
            override fun onFailure(call: Call<BindLineModel>, t: Throwable) {
                data5.value = BaseModel(1, null)
            }

            override fun onResponse(call: Call<BindLineModel>, response: Response<BindLineModel>?) {
                val result = response?.body()
                when (result?.returnCode) {
                    "0" -> {
                        if (result.data != null) {
                            if (result.data!!.isNotEmpty()) {
                                data5.value = BaseModel(0, result.data!![0])
                            } else {
                                data5.value = BaseModel(2, null)
                            }
                        } else {
                            data5.value = BaseModel(2, null)
                        }
                    }
                    else -> {
                        data5.value = BaseModel(1, null)
                    }
                }

            }
        })
        return data5
    }

}
