// Small working replacement of Anko's alert/progress dialogs (AlertBuilder over android.app.AlertDialog).
package org.jetbrains.anko

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.view.ViewManager
import android.widget.FrameLayout

interface AlertBuilder<out D : DialogInterface> {
    val ctx: Context
    var title: CharSequence
    var message: CharSequence
    var customView: View?
    fun positiveButton(buttonText: String, onClicked: (dialog: DialogInterface) -> Unit)
    fun positiveButton(buttonTextResource: Int, onClicked: (dialog: DialogInterface) -> Unit)
    fun negativeButton(buttonText: String, onClicked: (dialog: DialogInterface) -> Unit)
    fun negativeButton(buttonTextResource: Int, onClicked: (dialog: DialogInterface) -> Unit)
    fun show(): D
}

class AndroidAlertBuilder(override val ctx: Context) : AlertBuilder<AlertDialog> {
    private val builder = AlertDialog.Builder(ctx)

    /**
     * Anko's title and message getters throw, as they are write-only there; here each getter
     * returns the last value set, or empty.
     */
    override var title: CharSequence = ""
        set(value) { field = value; builder.setTitle(value) }
    override var message: CharSequence = ""
        set(value) { field = value; builder.setMessage(value) }
    override var customView: View? = null
        set(value) { field = value; builder.setView(value) }

    override fun positiveButton(buttonText: String, onClicked: (dialog: DialogInterface) -> Unit) {
        builder.setPositiveButton(buttonText) { dialog, _ -> onClicked(dialog) }
    }

    override fun positiveButton(buttonTextResource: Int, onClicked: (dialog: DialogInterface) -> Unit) {
        builder.setPositiveButton(buttonTextResource) { dialog, _ -> onClicked(dialog) }
    }

    override fun negativeButton(buttonText: String, onClicked: (dialog: DialogInterface) -> Unit) {
        builder.setNegativeButton(buttonText) { dialog, _ -> onClicked(dialog) }
    }

    override fun negativeButton(buttonTextResource: Int, onClicked: (dialog: DialogInterface) -> Unit) {
        builder.setNegativeButton(buttonTextResource) { dialog, _ -> onClicked(dialog) }
    }

    override fun show(): AlertDialog = builder.show()
}

fun Context.alert(
    message: CharSequence,
    title: CharSequence? = null,
    init: (AlertBuilder<DialogInterface>.() -> Unit)? = null
): AlertBuilder<AlertDialog> = AndroidAlertBuilder(this).apply {
    if (title != null) this.title = title
    this.message = message
    init?.invoke(this)
}

fun Context.alert(init: AlertBuilder<DialogInterface>.() -> Unit): AlertBuilder<AlertDialog> =
    AndroidAlertBuilder(this).apply(init)

/**
 * Anko makes the DSL's first view the custom view; this stub wraps whatever the DSL adds in a new
 * FrameLayout.
 */
fun AlertBuilder<*>.customView(dsl: ViewManager.() -> Unit) {
    customView = FrameLayout(ctx).apply(dsl)
}

fun Context.progressDialog(
    message: CharSequence? = null,
    title: CharSequence? = null,
    init: (ProgressDialog.() -> Unit)? = null
): ProgressDialog = ProgressDialog(this).apply {
    setMessage(message)
    if (title != null) setTitle(title)
    init?.invoke(this)
    show()
}
