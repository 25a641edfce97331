/*
 * Sets up the application object and the state the rest of the app shares. onCreate stores itself
 * in instance first. Then, in the main process only, it tracks activities through ActivityStack
 * and starts the push, chat, verification, crash-report, speech and identity SDKs. The companion
 * object holds a lazily built WebService and the session Preferences over one private
 * SharedPreferences file. It also holds the login flag kept in that file, a logger and the speech
 * synthesizer. preferences reads instance, so it must not be touched before onCreate has run.
 */
package com.norvaria.driver

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import cn.jiguang.verifysdk.api.JVerificationInterface
import cn.jpush.android.api.JPushInterface
import cn.jpush.im.android.api.JMessageClient
import com.alibaba.security.rp.RPSDK
import com.iflytek.cloud.SpeechSynthesizer
import com.iflytek.cloud.SpeechUtility
import com.norvaria.driver.manager.ActivityStack
import com.norvaria.driver.network.HttpFactory
import com.norvaria.driver.network.WebService
import com.norvaria.driver.util.SystemUtil
import com.tencent.bugly.Bugly
import org.jetbrains.anko.AnkoLogger

class DriverApp : Application() {

    override fun onCreate() {
        super.onCreate()
        // This is set before the process check, so instance is available in every process,
        // including the SDKs' own ones.
        instance = this
        // The push and chat SDKs run their own processes; everything below is for the app's one.
        if (SystemUtil.getProcessName() != packageName) return

        // Each created activity is added to ActivityStack and each destroyed one is removed;
        // nothing happens while ActivityStack.manager is null.
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                ActivityStack.manager?.addActivity(activity)
            }

            override fun onActivityDestroyed(activity: Activity) {
                ActivityStack.manager?.removeActivity(activity)
            }

            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        })

        JPushInterface.init(this)
        JMessageClient.init(this)
        JVerificationInterface.init(this)
        Bugly.init(this, "YOUR_BUGLY_APP_ID", false)
        SpeechUtility.createUtility(this, "appid=YOUR_IFLYTEK_APP_ID")
        // speechSynthesizer is only created in the main process and stays null elsewhere, so
        // callers reach it with ?.
        speechSynthesizer = SpeechSynthesizer.createSynthesizer(this, null)
        RPSDK.initialize(this)
    }

    /**
     * The signed-in driver's session: user_id, secret_key, phone_num, the listen mode and the
     * current order.
     */
    class Preferences(private val sp: SharedPreferences) {
        fun getInt(key: String, def: Int) = sp.getInt(key, def)

        fun getString(key: String, def: String? = null): String? = sp.getString(key, def)

        /**
         * Int values are stored as ints and anything else as its toString text, so a value must be
         * read back with the getter of the same kind; put("k", 5L) is read back by getString as
         * "5".
         */
        fun put(key: String, value: Any?) =
            if (value is Int) sp.edit().putInt(key, value).apply() else sp.edit().putString(key, value?.toString()).apply()

        fun remove(key: String) = sp.edit().remove(key).apply()

        fun clear() = sp.edit().clear().apply()
    }

    companion object {
        /**
         * Reading instance before onCreate has assigned it throws, because the property is
         * lateinit.
         */
        lateinit var instance: DriverApp
            private set

        val http: WebService by lazy { HttpFactory.create<WebService>() }

        /**
         * This is lazy and reads instance, so its first access must come after DriverApp.onCreate.
         */
        val preferences by lazy { Preferences(instance.getSharedPreferences("preferences", Context.MODE_PRIVATE)) }

        // Kept with the session, so a saved login outlives the process and logout clears it.
        var login: Boolean
            get() = preferences.getInt("login", 0) == 1
            set(value) = preferences.put("login", if (value) 1 else 0)

        /**
         * This is true only when the stored "login" int is 1; a missing key reads as 0, which
         * means logged out.
         */
        fun isLogin() = login

        val log = object : AnkoLogger {}

        var speechSynthesizer: SpeechSynthesizer? = null
    }
}
