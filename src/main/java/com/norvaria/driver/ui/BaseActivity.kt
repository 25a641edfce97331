/*
 * Base for activities that own a view model: onCreate sets the subclass layout, resolves the view
 * model class from the subclass's type argument, fetches the activity-scoped instance, then calls
 * initUI, so subclasses can use viewModel there.
 */
package com.norvaria.driver.ui

import android.app.ProgressDialog
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProviders
import java.lang.reflect.ParameterizedType

abstract class BaseActivity<T:ViewModel> :AppCompatActivity(){

    private var savedInstanceState:Bundle?= null

    /**
     * Set only when the direct superclass is parameterized; reading it before onCreate or when
     * unset throws.
     */
    lateinit var viewModel:T


    /**
     * Built on first use; it cannot be dismissed by the user, so whoever shows it must dismiss it.
     */
    internal val progressDialog:ProgressDialog by lazy {
        ProgressDialog(this).apply {
            setMessage("网络请求中，请稍候...")
            setProgressStyle(ProgressDialog.STYLE_SPINNER)
            setCanceledOnTouchOutside(false)
            setCancelable(false)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.savedInstanceState = savedInstanceState
        // The layout is set before initUI so subclasses can find their views there.
        setContentView(getLayoutResID())

        // The view model class is taken from the subclass's type argument
        (javaClass.genericSuperclass as? ParameterizedType)?.let {
            val tClass = it.actualTypeArguments[0] as Class<T>
            viewModel  = ViewModelProviders.of(this).get(tClass)
        }

        initUI()
    }

    abstract fun getLayoutResID():Int

    abstract fun initUI()
}
