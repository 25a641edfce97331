/*
 * Timer task that, on each run, hops to the UI thread, shows the shared counter in the journey
 * title as a grey 20dp number between fixed words, then increments it.
 */
package com.norvaria.driver.ui

import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.widget.TextView
import com.norvaria.driver.R
import java.util.TimerTask
import kotlin.jvm.internal.Ref
import org.jetbrains.anko.append

/**
 * 在标题中显示已等待的时长，每次执行后计数加一
 */
class ArrivedTimerTask(private val activity: JourneyActivity, private val arrivedTime: Ref.LongRef): TimerTask() {
    override fun run() {
        activity.runOnUiThread {
            val title = activity.findViewById<TextView>(R.id.tv_title)
            title.text = SpannableStringBuilder().apply {
                append("已等待 ")
                append(arrivedTime.element.toString(), ForegroundColorSpan(Color.LTGRAY), AbsoluteSizeSpan(20, true))
                append(" 分钟")
            }
            // Incremented after display, so a counter starting at 0 shows 0 first, then 1.
            arrivedTime.element++
        }
    }
}
