/*
 * Adapts Retrofit callbacks for BaseCallModel replies into the ResultListener's onSuccess and
 * onFailure(code, message) calls. Network errors and non-200 HTTP replies become onFailure with
 * code "400". A returnCode of "00" or "0" hands the data to onSuccess. "02" or "403" forces a
 * logout to the login screen instead of reporting back. Any other code, including a missing body,
 * goes to onFailure as received.
 */
package com.norvaria.driver.network.callback

import android.content.Intent

import cn.jpush.im.android.api.JMessageClient

import com.norvaria.driver.DriverApp
import com.norvaria.driver.manager.ActivityStack
import com.norvaria.driver.manager.TrackManager
import com.norvaria.driver.model.BaseCallModel
import com.norvaria.driver.service.ReceiveOrderService
import com.norvaria.driver.ui.LoginActivity
import com.norvaria.driver.util.getConfig
import com.norvaria.driver.util.getDriveConfig
import com.norvaria.driver.util.SystemUtil

import java.net.ConnectException
import java.net.SocketTimeoutException

import org.jetbrains.anko.clearTop
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.newTask
import org.jetbrains.anko.stopService

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

interface NormalCallback<T> : Callback<BaseCallModel<T>>, ResultListener<T> {

    /**
     * Every Throwable, whatever its type, ends as code "400" with the throwable's message; a null
     * t gives a null message.
     */
    override fun onFailure(call: Call<BaseCallModel<T>>?, t: Throwable?) {
        if (t is SocketTimeoutException || t is ConnectException) {
            onFailure("400", t.message)
        } else if (t is RuntimeException) {
            onFailure("400", t.message)
        } else {
            onFailure("400", t?.message)
        }
    }

    override fun onResponse(call: Call<BaseCallModel<T>>?, response: Response<BaseCallModel<T>>?) {
        // A non-200 reply is wrapped in a RuntimeException and re-enters onFailure above, so an
        // HTTP 500 ends as onFailure("400", "response error,detail = ...").
        if (response == null || response.raw()?.code != 200) {
            onFailure(
                call, RuntimeException(
                    "response error,detail = ${response?.raw()}"
                )
            )
        } else {
            val body = response.body()
            // A null body makes returnCode null, which falls to the else branch and calls
            // onFailure(null, null).
            when (body?.returnCode) {
                "00", "0" -> onSuccess(body.data)
                "02", "403" -> {
                    // Logout runs only in the main process. In any other process these codes end
                    // the call with neither onSuccess nor onFailure.
                    if (SystemUtil.getProcessName() == DriverApp.instance.packageName) {
                        //退出时清空数据
                        DriverApp.instance.getConfig().edit().clear().apply()
                        DriverApp.instance.getDriveConfig().edit().clear().apply()
                        DriverApp.preferences.clear()
                        ActivityStack.manager?.finishAllActivity()
                        TrackManager.stopGather()
                        DriverApp.instance.stopService<ReceiveOrderService>()
                        JMessageClient.logout()
                        DriverApp.login = false
                        DriverApp.instance.startActivity(
                            DriverApp.instance.intentFor<LoginActivity>().clearTop().newTask()
                        )
                    }
                }
                else -> {
                    onFailure(body?.returnCode, body?.message)
                }
            }
        }
    }

}
