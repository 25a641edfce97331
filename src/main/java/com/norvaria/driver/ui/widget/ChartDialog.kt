/*
 * Dialog that fetches monthly online-time records and plots them as a smoothed, filled line chart.
 * The request starts as soon as the view exists. On success each record becomes a point whose x is
 * its list index and whose y is its online time. The x-axis formatter turns that index back into a
 * position in the same list to label the point with its date. An empty or null result shows a
 * toast and leaves the chart untouched.
 */
package com.norvaria.driver.ui.widget

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import androidx.fragment.app.DialogFragment
import com.norvaria.driver.DriverApp
import com.norvaria.driver.R
import com.norvaria.driver.model.OnlineTimeModel
import com.norvaria.driver.network.callback.NormalCallback
import com.norvaria.driver.util.myToast
import com.github.mikephil.charting.animation.Easing
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.ValueFormatter

class ChartDialog : DialogFragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setStyle(STYLE_NO_TITLE, R.style.AppTheme_DialogFragment)
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_chart, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<ImageButton>(R.id.btn_close).setOnClickListener {
            dismiss()
        }

        // The callback keeps a reference to view, so the chart is looked up only after the
        // response arrives.
        DriverApp.http.queryMonthOnlineTime().enqueue(object : NormalCallback<List<OnlineTimeModel>> {
            override fun onSuccess(data: List<OnlineTimeModel>?) {
                if (data.isNullOrEmpty()) {
                    this@ChartDialog.myToast("获取数据异常")
                    return
                }
                // Using the index as x gives one evenly spaced point per record, whatever gaps the
                // dates themselves have.
                val entries = data.mapIndexed { index, v ->
                    Entry(index.toFloat(), v.onlineTime.toFloat())
                }

                with(view.findViewById<LineChart>(R.id.line_chart)) {
                    setDrawGridBackground(false)
                    description.isEnabled = false
                    isTouchEnabled = true
                    isDragEnabled = true
                    isScaleEnabled = true
                    setNoDataText("暂无数据")
                    xAxis.apply {
                        // A step of 1 keeps the axis labels on whole numbers, so each label lines
                        // up with one record.
                        granularity = 1f
                        position = XAxis.XAxisPosition.BOTTOM
                        setDrawGridLines(false)
                        labelRotationAngle = 0f
                        valueFormatter = object : ValueFormatter() {
                            override fun getFormattedValue(value: Float): String {
                                var date = ""
                                // Labels that don't map to a usable date stay blank
                                try {
                                    // Truncating the float gives the record index. An index
                                    // outside the list, or a date shorter than five characters,
                                    // throws, and the label stays blank.
                                    val fullDate = data[value.toInt()].date
                                    // Keeps everything from the sixth character on, so a
                                    // ten-character date yields its last five characters.
                                    date = fullDate.substring(5..fullDate.lastIndex)
                                } catch (e: Exception) {
                                }
                                return date
                            }
                        }
                    }

                    axisLeft.apply {
                        granularity = 1f
                        setDrawGridLines(false)
                        valueFormatter = object : ValueFormatter() {
                            override fun getFormattedValue(value: Float): String {
                                // Axis values are truncated to whole numbers before the suffix is
                                // added, so 12.8 is labelled as 12.
                                return "${value.toInt()}分"
                            }
                        }
                    }
                    axisRight.isEnabled = false

                    val lineDataSet = LineDataSet(entries, "在线时长")
                    with(lineDataSet) {
                        color = Color.parseColor("#eb870e")
                        lineWidth = 1f
                        circleRadius = 3f
                        valueTextSize = 9f
                        formLineWidth = 1f
                        formSize = 15f
                        setDrawCircles(false)
                        setDrawFilled(true)
                        mode = LineDataSet.Mode.CUBIC_BEZIER
                    }
                    val lineData = LineData(lineDataSet)
                    lineData.setDrawValues(true)

                    with(legend) {
                        isEnabled = false
                    }

                    // Setting data does not redraw the chart on its own. The animation and
                    // invalidate are what make the new line appear.
                    this.data = lineData
                    animateX(400, Easing.EaseInElastic)
                    invalidate()
                }
            }

            override fun onFailure(code: String?, message: String?) {
            }
        })
    }
}
