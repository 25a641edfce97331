// Small working replacement of Anko's intent helpers (startActivity, intentFor, startService...).
package org.jetbrains.anko

import android.app.Activity
import android.app.Service
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import org.jetbrains.anko.internals.AnkoInternals

inline fun <reified T : Activity> Context.startActivity(vararg params: Pair<String, Any?>) =
    AnkoInternals.internalStartActivity(this, T::class.java, params)

inline fun <reified T : Activity> Activity.startActivityForResult(requestCode: Int, vararg params: Pair<String, Any?>) =
    AnkoInternals.internalStartActivityForResult(this, T::class.java, requestCode, params)

inline fun <reified T : Any> Context.intentFor(vararg params: Pair<String, Any?>): Intent =
    AnkoInternals.createIntent(this, T::class.java, params)

inline fun <reified T : Service> Context.startService(vararg params: Pair<String, Any?>): ComponentName? =
    startService(AnkoInternals.createIntent(this, T::class.java, params))

inline fun <reified T : Service> Context.stopService(vararg params: Pair<String, Any?>): Boolean =
    stopService(AnkoInternals.createIntent(this, T::class.java, params))

fun Intent.clearTop(): Intent = apply { addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP) }

fun Intent.newTask(): Intent = apply { addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) }
