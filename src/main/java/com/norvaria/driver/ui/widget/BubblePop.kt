/*
 * Popup window that shows the bubble layout at its wrapped size on a transparent background and
 * forwards each tap on it to the optional onClick callback.
 */
package com.norvaria.driver.ui.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.widget.PopupWindow
import com.norvaria.driver.R
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.wrapContent

@SuppressLint("InflateParams")
class BubblePop(context: Context) : PopupWindow(context) {
    /**
     * Read at tap time, so it can be set after construction; while it is null, taps do nothing.
     */
    var onClick: (() -> Unit)? = null

    init {
        val root = LayoutInflater.from(context).inflate(R.layout.view_bubble, null)
        contentView = root
        width = wrapContent
        height = wrapContent
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        root.onClick {
            onClick?.invoke()
        }
    }
}
