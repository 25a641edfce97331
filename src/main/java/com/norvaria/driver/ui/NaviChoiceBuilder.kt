/*
 * Fills an Anko alert builder with a navigation chooser for one destination, endPoint. A row for
 * the built-in AMap navigation page is always added, and rows for the AMap and Baidu Map apps are
 * added only if those packages are installed. Each row's click handler starts navigation toward
 * endPoint, then dismisses activity.navDialog. The chooser therefore closes only if the caller has
 * stored the dialog built from this builder in that field. The built-in row sends progress to
 * activity.naviInfoCallback, and the external rows launch ACTION_VIEW intents built from each
 * app's URI scheme.
 */
package com.norvaria.driver.ui

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.Gravity
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Poi
import com.amap.api.navi.AmapNaviPage
import com.amap.api.navi.AmapNaviParams
import com.amap.api.navi.AmapNaviTheme
import com.amap.api.navi.AmapNaviType
import com.norvaria.driver.R
import com.norvaria.driver.util.CoordinateConverter
import com.norvaria.driver.util.color
import com.norvaria.driver.util.isAppInstalled
import org.jetbrains.anko.AlertBuilder
import org.jetbrains.anko.customView
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.sdk27.coroutines.onClick

/**
 * Declared as a function type, so an instance can be passed wherever a lambda that configures an
 * AlertBuilder is expected.
 */
class NaviChoiceBuilder(private val activity: JourneyActivity, private val isStart: Boolean,
                        private val endPoint: LatLng) :
    ((AlertBuilder<DialogInterface>) -> Unit) {

    override fun invoke(dialogBuilder: AlertBuilder<DialogInterface>) {
        dialogBuilder.apply {
            title = "请选择导航"

            customView {
                verticalLayout {
                    dividerDrawable = activity.getDrawable(R.drawable.divider_vertical)

                    textView {
                        text = "使用内置导航"
                        gravity = Gravity.CENTER
                        textSize = 18f
                        textColor = this@NaviChoiceBuilder.activity.color(R.color.colorPrimaryDark)
                        onClick {
                            this@NaviChoiceBuilder.activity.playMedia(R.raw.voice_navi_mode)

                            // isStart picks the destination label: true names the passenger pickup
                            // point, and false names the drop-off point.
                            val endPoi = Poi(if (this@NaviChoiceBuilder.isStart) "乘客上车点" else "乘客下车点", endPoint, "")
                            val params = AmapNaviParams(null, null, endPoi, AmapNaviType.DRIVER)
                            // Releases the navigation manager when the navigation page exits, so
                            // repeated launches from this dialog do not keep it alive.
                            params.needDestroyDriveManagerInstanceWhenNaviExit = true
                            params.theme = AmapNaviTheme.BLACK
                            params.multipleRouteNaviMode = true
                            params.routeStrategy = 10
                            params.isUseInnerVoice = true
                            // Opens the route page with the application context rather than the
                            // activity, and routes navigation events back to the activity's
                            // callback.
                            AmapNaviPage.getInstance().showRouteActivity(this@NaviChoiceBuilder.activity.applicationContext, params, this@NaviChoiceBuilder.activity.naviInfoCallback)
                            this@NaviChoiceBuilder.activity.navDialog?.dismiss()
                        }
                    }.lparams(width = matchParent, height = dip(40))

                    // Installation is checked once, when the dialog is built, so an app installed
                    // while the dialog is open does not appear until it is rebuilt.
                    if (this@NaviChoiceBuilder.activity.isAppInstalled("com.autonavi.minimap")) {
                        textView {
                            text = "使用高德导航"
                            gravity = Gravity.CENTER
                            textSize = 18f
                            textColor = this@NaviChoiceBuilder.activity.color(R.color.colorPrimaryDark)
                            onClick {
                                // Converts endPoint from GCJ-02 to GPS84 before it goes into the
                                // AMap URI with dev=1. The Baidu row sends the raw GCJ-02 values
                                // and labels them coord_type=gcj02 instead.
                                val gps84 = CoordinateConverter.gcj02_To_Gps84(this@NaviChoiceBuilder.endPoint.latitude, this@NaviChoiceBuilder.endPoint.longitude)
                                val schemeUrl = "amapuri://route/plan/?dlat=${gps84.latitude}&dlon=${gps84.longitude}&sname=我的位置&dname=终点&dev=1&t=0&src=com.norvaria.driver"
                                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(schemeUrl))
                                intent.addCategory(Intent.CATEGORY_DEFAULT)
                                // Setting the package sends the intent straight to the AMap app
                                // instead of any other handler of the amapuri scheme.
                                intent.`package` = "com.autonavi.minimap"
                                this@textView.context.startActivity(intent)
                                this@NaviChoiceBuilder.activity.navDialog?.dismiss()
                            }
                        }.lparams(width = matchParent, height = dip(40))
                    }

                    if (this@NaviChoiceBuilder.activity.isAppInstalled("com.baidu.BaiduMap")) {
                        textView {
                            text = "使用百度导航"
                            gravity = Gravity.CENTER
                            textSize = 18f
                            textColor = this@NaviChoiceBuilder.activity.color(R.color.colorPrimaryDark)
                            onClick {
                                val schemeUrl = "baidumap://map/direction?origin=我的位置&destination=name:终点|latlng:${this@NaviChoiceBuilder.endPoint.latitude},${this@NaviChoiceBuilder.endPoint.longitude}&coord_type=gcj02&mode=driving&src=com.norvaria.driver"
                                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(schemeUrl))
                                intent.addCategory(Intent.CATEGORY_DEFAULT)
                                // No package is set here, so any app registered for the baidumap
                                // scheme may receive the intent.
                                this@textView.context.startActivity(intent)
                                this@NaviChoiceBuilder.activity.navDialog?.dismiss()
                            }
                        }.lparams(width = matchParent, height = dip(40))
                    }
                }
            }
        }
    }
}
