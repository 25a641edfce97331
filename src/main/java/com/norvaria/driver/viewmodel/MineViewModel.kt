/*
 * Hands out one lazily created UserData, so every getUserInfo call returns the same instance.
 */
package com.norvaria.driver.viewmodel

import androidx.lifecycle.ViewModel
import com.norvaria.driver.viewmodel.data.UserData

class MineViewModel : ViewModel() {

    private val userData: UserData by lazy { UserData() }

    fun getUserInfo() = userData
}
