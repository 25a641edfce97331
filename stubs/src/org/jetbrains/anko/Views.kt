// Small working replacement of Anko's layout DSL pieces (verticalLayout, textView, lparams).
package org.jetbrains.anko

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.ViewManager
import android.widget.LinearLayout
import android.widget.TextView

open class _LinearLayout(ctx: Context) : LinearLayout(ctx) {
    fun <T : View> T.lparams(width: Int = wrapContent, height: Int = wrapContent): T {
        layoutParams = LinearLayout.LayoutParams(width, height)
        return this
    }
}

fun ViewManager.verticalLayout(init: _LinearLayout.() -> Unit): LinearLayout {
    // Unlike Anko, a ViewManager that is not a ViewGroup, such as AnkoContext, throws here.
    val group = this as ViewGroup
    val view = _LinearLayout(group.context).apply { orientation = LinearLayout.VERTICAL }
    view.init()
    group.addView(view)
    return view
}

fun ViewManager.textView(init: TextView.() -> Unit): TextView {
    val group = this as ViewGroup
    val view = TextView(group.context)
    view.init()
    group.addView(view)
    return view
}
