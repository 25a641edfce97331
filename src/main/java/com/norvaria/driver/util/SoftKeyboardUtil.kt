/*
 * Reports the soft keyboard appearing or disappearing in an activity by comparing the visible
 * window height at each global layout of its content view. The private constructor, reached
 * through assistActivity, registers the layout listener; setOnSoftInputSwitchListener replaces the
 * callback, which starts as a no-op.
 */
package com.norvaria.driver.util

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout

class SoftKeyboardUtil private constructor(activity: Activity) {

    private var onSoftInputSwitchListener = fun(isShown: Boolean) {}

    companion object {
        fun assistActivity(activity: Activity): SoftKeyboardUtil {
            return SoftKeyboardUtil(activity)
        }
    }

    private val mContentView: View
    /**
     * Starts at 0, so the first layout with a positive height counts as growth and reports the
     * keyboard hidden.
     */
    private var lastUsableHeight: Int = 0

    init {
        val contentFrame = activity.findViewById<View>(android.R.id.content) as FrameLayout
        mContentView = contentFrame.getChildAt(0)
        mContentView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val usableHeight = computeUsableHeight()
                // Any shrink counts as shown and any growth as hidden, so other height changes,
                // such as a rotation, are reported the same way.
                if (usableHeight != lastUsableHeight) {
                    if (usableHeight > lastUsableHeight) {
                        // 键盘隐藏
                        onSoftInputSwitchListener(false)
                    } else {
                        // 键盘显示
                        onSoftInputSwitchListener(true)
                    }
                    lastUsableHeight = usableHeight
                }
            }
        })
    }

    private fun computeUsableHeight(): Int {
        val r = Rect()
        mContentView.getWindowVisibleDisplayFrame(r)
        // Visible height of the window: a frame from top 0 to bottom 1800 gives 1800, and the
        // value drops when a keyboard covers the bottom.
        return (r.bottom - r.top)
    }

    fun setOnSoftInputSwitchListener(listener: (Boolean) -> Unit) {
        onSoftInputSwitchListener = listener
    }
}
