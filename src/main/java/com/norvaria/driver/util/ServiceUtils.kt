/*
 * Tells whether a service with the given fully qualified class name is among the running services
 * the activity manager reports, using the app-wide DriverApp instance to reach it.
 */
package com.norvaria.driver.util

import com.norvaria.driver.DriverApp
import org.jetbrains.anko.activityManager

object ServiceUtils {
    /*
    * 判断service是否在运行
    * */
    fun isServiceAlive(serviceName: String): Boolean {
        var isAlive = false
        // 1.获取activitymanager对象
        val mAm = DriverApp.instance.activityManager
        // 2.获取正在运行的service列表
        val serviceList = mAm.getRunningServices(Integer.MAX_VALUE)
        // 3，遍历循环列表
        for (i in serviceList) {
            // 得到当前service的名称
            val mName = i.service.className
            // Every entry is checked even after a match, and a repeated match leaves the answer
            // true.
            if (serviceName == mName) {
                isAlive = true
            }
        }
        return isAlive
    }
}
