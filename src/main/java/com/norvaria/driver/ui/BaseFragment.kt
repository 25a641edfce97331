/*
 * Base for fragments with a view model: onCreate resolves the view model class from the subclass's
 * type argument, and onCreateView inflates the subclass layout and hands it to initUI.
 */
package com.norvaria.driver.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProviders
import java.lang.reflect.ParameterizedType

abstract class BaseFragment<T : ViewModel> : Fragment(){

    lateinit var viewModel:T

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The view model is shared with the host activity
        (javaClass.genericSuperclass as? ParameterizedType)?.let {
            val tClass =it.actualTypeArguments[0] as Class<T>
            // The host activity is the provider scope, so fragments and the activity asking for
            // the same class get one instance.
            viewModel = ViewModelProviders.of(activity!!).get(tClass)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view; initUI runs
        // after onCreate, so viewModel is ready.
        val root = layoutInflater.inflate(getLayoutResID(), container, false)
        initUI(root)
        return root
    }

    abstract fun getLayoutResID():Int

    abstract fun initUI(root: View)
}
