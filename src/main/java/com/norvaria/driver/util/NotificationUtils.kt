/*
 * Builds the app's notification, which opens the DRIVE action when tapped, and checks through
 * reflection on AppOpsManager whether the app may post notifications. On Android O and later,
 * create first registers a high-importance channel under the given id and then builds against that
 * channel; on older versions it uses the builder without a channel. isNotificationEnabled reads
 * the hidden op constant and calls checkOpNoThrow with it, and answers false when any of the
 * caught reflection errors occurs.
 */
package com.norvaria.driver.util

import android.app.AppOpsManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import com.norvaria.driver.R
import java.lang.reflect.InvocationTargetException
import org.jetbrains.anko.appOpsManager
import org.jetbrains.anko.notificationManager

object NotificationUtils {

    private const val CHECK_OP_NO_THROW = "checkOpNoThrow"
    private const val OP_POST_NOTIFICATION = "OP_POST_NOTIFICATION"

    /**
     * title and content fall back to the fixed default texts when not given; channelId serves both
     * as the channel's id and as the builder's target.
     */
    fun create(context: Context, channelId: String, title: String = "示例应用正在运行中...", content: String = "遵守交通法规，关爱生命旅程！"): Notification {

        val mBuilder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationChannel = NotificationChannel(channelId, "示例应用", NotificationManager.IMPORTANCE_HIGH)
            notificationChannel.enableLights(true)
            notificationChannel.lightColor = Color.RED
            notificationChannel.setShowBadge(true)
            notificationChannel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            // Calling create again with the same channelId reuses the existing channel rather than
            // adding a second one.
            context.notificationManager.createNotificationChannel(notificationChannel)
            Notification.Builder(context, channelId)
        } else {
            Notification.Builder(context)
        }

        val intent = Intent("com.norvaria.driver.action.DRIVE")
        // CLEAR_TOP together with SINGLE_TOP brings an existing instance of the target activity
        // back to the top instead of stacking a new copy.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        mBuilder.setContentIntent(PendingIntent.getActivity(context, 0, intent, 0))
        mBuilder.setSmallIcon(R.mipmap.ic_launcher)
        mBuilder.setContentTitle(title)
        mBuilder.setContentText(content)

        return mBuilder.build()
    }

    fun isNotificationEnabled(context: Context): Boolean {
        val packageName = context.getPackageName()
        val uid = context.getApplicationInfo().uid

        // 通过反射判断通知权限是否打开
        try {
            val appOpsClass = Class.forName(AppOpsManager::class.java.name)
            // checkOpNoThrow is looked up with (int, int, String) parameters, matching the op
            // value, uid and package name passed to invoke below.
            val checkOpNoThrowMethod = appOpsClass?.getMethod(CHECK_OP_NO_THROW, Integer.TYPE, Integer.TYPE, String::class.java)
            val opPostNotificationValue = appOpsClass?.getDeclaredField(OP_POST_NOTIFICATION)
            // OP_POST_NOTIFICATION is a static field, so the object passed to get is ignored and
            // the op's int value comes back.
            val value = opPostNotificationValue?.get(Integer::class.java)
            // A null at any step, or any mode other than MODE_ALLOWED, gives false.
            return checkOpNoThrowMethod?.invoke(context.appOpsManager, value, uid, packageName) == AppOpsManager.MODE_ALLOWED
        } catch (e: ClassNotFoundException) {
            e.printStackTrace()
        } catch (e: NoSuchMethodException) {
            e.printStackTrace()
        } catch (e: NoSuchFieldException) {
            e.printStackTrace()
        } catch (e: InvocationTargetException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }

        // Reached only after one of the five caught reflection errors, so a failed lookup is
        // reported as notifications being off.
        return false
    }
}
