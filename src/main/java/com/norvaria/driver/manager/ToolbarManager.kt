/*
 * Provides toolbar setup and scroll-driven hide/show behaviour to any class that supplies a
 * Toolbar. initToolbar installs that toolbar as the activity's action bar, wires the navigation
 * click, writes the custom title and can drop the app bar shadow. attachToScroll then slides the
 * same toolbar out or back in via the two View extensions as a RecyclerView scrolls.
 */
package com.norvaria.driver.manager

import android.graphics.Color
import android.os.Build
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.norvaria.driver.R
import com.google.android.material.appbar.AppBarLayout

interface ToolbarManager {
    val toolbar: Toolbar

    /**
     * 初始化Toolbar
     */
    fun initToolbar(activity: AppCompatActivity, title: String = "", isElevation: Boolean = false, navigationClick: (() -> Unit)? = null) {
        activity.setSupportActionBar(toolbar)
        toolbar.navigationIcon?.setTint(Color.WHITE)
        toolbar.setNavigationOnClickListener {
            // A supplied callback returns non-null Unit, so the back-press fallback runs only when
            // navigationClick is null.
            navigationClick?.invoke() ?: activity.onBackPressed()
        }
        //隐藏原本的标题
        activity.supportActionBar?.setDisplayShowTitleEnabled(false)
        //设置自定义的标题
        toolbar.findViewById<TextView>(R.id.toolbar_title).text = title
        //根据SDK版本设置阴影是否显示
        val appBarLayout: AppBarLayout = toolbar.parent as AppBarLayout
        // The cast above requires the toolbar's direct parent to be an AppBarLayout; elevation is
        // cleared only on API 21+ when isElevation is false.
        if (Build.VERSION.SDK_INT >= 21 && !isElevation) {
            appBarLayout.targetElevation = 0f
        }
    }

    fun attachToScroll(recyclerView: RecyclerView) {
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Any positive dy hides the toolbar, while zero or negative dy shows it.
                if (dy > 0)
                //向下滚动
                    toolbar.slideExit()
                else
                //向上滚动
                    toolbar.slideEnter()
            }
        })
    }


    /**
     * 显示view
     */
    fun View.slideEnter() {
        // Animates only while shifted upward, so repeated upward scroll events do not restart the
        // animation.
        if (translationY < 0) {
            animate().translationY(0f)
        }
    }

    /**
     * 隐藏view
     */
    fun View.slideExit() {
        // Hides only from the resting position; for example, a 56px-tall view animates to -56.
        if (translationY == 0f) {
            animate().translationY(-height.toFloat())
        }
    }
}
