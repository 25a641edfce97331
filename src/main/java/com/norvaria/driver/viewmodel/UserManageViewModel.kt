/*
 * Thin view model that forwards user profile reads and saves to a lazily created UserRepository
 * and returns its holder and save results.
 */
package com.norvaria.driver.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel

import com.norvaria.driver.repository.UserRepository
import com.norvaria.driver.viewmodel.data.DriverInfoData

class UserManageViewModel : ViewModel() {

    private val userRepository by lazy { UserRepository() }

    /**
     * A getter, so each read asks the repository again.
     */
    val userInfo: DriverInfoData
        get() = userRepository.getUserInfo()

    fun saveInfo(name: String? = null, age: String? = null, sex: String? = null, avatar: String? = null): LiveData<Int> = userRepository.saveInfo(name, age, sex, avatar)

}
