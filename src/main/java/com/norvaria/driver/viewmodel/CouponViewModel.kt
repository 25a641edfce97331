/*
 * Holds a lazily created LiveData for coupon data and a method that calls the app-wide HTTP
 * client's coupon query.
 */
package com.norvaria.driver.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.norvaria.driver.DriverApp
import com.norvaria.driver.model.CouponModel

class CouponViewModel : ViewModel() {
    val coupons: MutableLiveData<CouponModel> by lazy {
        MutableLiveData<CouponModel>()
    }

    fun queryCoupons() {
        DriverApp.http.queryCoupons()
    }
}
