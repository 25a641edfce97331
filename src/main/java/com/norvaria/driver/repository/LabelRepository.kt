/*
 * Fetches the driver praise labels and submits a driver evaluation, turning each server reply into
 * LiveData. Both methods treat returnCode "00" as success: getLabels then emits the praiseDriver
 * list and otherwise null, while evaluate emits 0 on success and 1 on any failure.
 */
package com.norvaria.driver.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.norvaria.driver.DriverApp
import com.norvaria.driver.model.LabelModel
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LabelRepository {
    fun getLabels(): LiveData<List<LabelModel.PraiseDriver>> {
        val data = MutableLiveData<List<LabelModel.PraiseDriver>>()
        DriverApp.http.getLabels().enqueue(object : Callback<LabelModel> {
            override fun onFailure(call: Call<LabelModel>?, t: Throwable?) {
                data.value = null
            }

            override fun onResponse(call: Call<LabelModel>?, response: Response<LabelModel>?) {
                val resModel = response?.body()
                // A null response, a null body and any code other than "00" all reach the else
                // branch, so a null value here only means no usable result, without saying which
                // case occurred.
                when (resModel?.returnCode) {
                    "00" -> {
                        data.value = resModel.praiseDriver
                    }
                    else -> {
                        data.value = null
                    }
                }
            }

        })
        return data
    }

    fun evaluate(id: String,
                 starNum: Int,
                 content: String,
                 labelIds: String,
                 labelTexts: String): LiveData<Int> {
        val data = MutableLiveData<Int>()
        // The reply is read as a raw ResponseBody rather than a model, and returnCode is picked
        // out of the JSON by hand below.
        DriverApp.http.evaluate(id, starNum, content, labelIds, labelTexts).enqueue(object : Callback<ResponseBody> {
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                data.value = 1
            }

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>?) {
                // string() reads the whole body and can be called only once, so the text is kept
                // in jsonResult.
                val jsonResult = response?.body()?.string()
                // An error status (no body) or a body that is not JSON emits 1.
                val json = try { JSONObject(jsonResult) } catch (e: Exception) { data.value = 1; return }
                json.run {
                    // A JSON reply without a returnCode key counts as failure, the same as a code
                    // other than "00" or a network error in onFailure.
                    if (has("returnCode")) {
                        when (getString("returnCode")) {
                            "00" -> {
                                data.value = 0
                            }
                            else -> {
                                data.value = 1
                            }
                        }
                    } else {
                        data.value = 1
                    }
                }
            }

        })
        return data
    }
}
