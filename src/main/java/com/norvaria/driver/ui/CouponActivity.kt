/*
 * Shows coupons: onCreate sets the layout, subscribes to the view model's coupons LiveData, then
 * asks the view model to query them.
 */
package com.norvaria.driver.ui

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.norvaria.driver.R
import com.norvaria.driver.manager.ToolbarManager
import com.norvaria.driver.viewmodel.CouponViewModel

class CouponActivity : AppCompatActivity(), ToolbarManager {

    override val toolbar by lazy { findViewById<Toolbar>(R.id.view_toolbar)}

    /**
     * The view model is created on first use, in initView, and scoped to this activity.
     */
    private val  viewModel: CouponViewModel by lazy { ViewModelProviders.of(this).get(CouponViewModel::class.java) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_coupon)
        // initView runs before initData, so the observer is in place before the query starts.
        initView()
        initData()
    }

    private fun initView() {
        viewModel.coupons.observe(this, Observer {  })

    }

    private fun initData() {
        viewModel.queryCoupons()
    }
}
