/*
 * Fetches the user's info each time the LiveData becomes active and publishes it, or null on
 * failure.
 */
package com.norvaria.driver.viewmodel.data

import androidx.lifecycle.MutableLiveData

import com.norvaria.driver.DriverApp
import com.norvaria.driver.model.UserModel
import com.norvaria.driver.network.callback.NormalCallback

class UserData : MutableLiveData<UserModel>() {

    private fun getInfo() {
        with(DriverApp.http.getUserInfo()){
            enqueue(object : NormalCallback<UserModel>{
                override fun onSuccess(data: UserModel?) {
                    value = data
                }

                override fun onFailure(code: String, message: String) {
                    // Null replaces any earlier value, so observers must handle a null UserModel
                    // after a failed refresh.
                    value = null
                }
            })
        }
    }

    override fun onActive() {
        super.onActive()
        // 只要活动状态就去请求数据
        getInfo()
    }

}
