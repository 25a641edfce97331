/*
 * Groups account calls for upgrading the auth type, finding a line by start and end, binding a
 * user to a line and checking a driver's binding, all through one lazily created
 * AuthInfoRepository.
 */
package com.norvaria.driver.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.norvaria.driver.model.BaseModel
import com.norvaria.driver.model.BindLineModel
import com.norvaria.driver.model.LineModel
import com.norvaria.driver.repository.AuthInfoRepository

class SettingsViewModel : ViewModel() {
    private val authInfoRepository by lazy { AuthInfoRepository() }

    //成为司机
    fun upgradeDriver(id: String) = authInfoRepository.upgradeAuthType(id)

    //查找匹配线路
    fun checkLineID(start: String, end: String): LiveData<LineModel> = authInfoRepository.checkLineID(start, end)

    //绑定线路
    fun bindLine(userID: String, lineID: String): LiveData<Int> = authInfoRepository.bindLine(userID, lineID)

    //判断是否绑定线路
    fun isBindLine(driverID: String): LiveData<BaseModel<BindLineModel.Data>> = authInfoRepository.isBindLine(driverID)
}
