/*
 * A notice dialog with one button that closes it. onStart turns off cancelling by back press and
 * by touching outside, which leaves that button as the only way out. When the dialog's context is
 * BrowserActivity, dismissing it also finishes that activity.
 */
package com.norvaria.driver.ui.widget

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.DialogFragment
import com.norvaria.driver.R
import com.norvaria.driver.ui.BrowserActivity
import org.jetbrains.anko.sdk27.coroutines.onClick

class StateDialog : DialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_DeviceDefault_Dialog_MinWidth)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_state, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val btn: Button = view.findViewById(R.id.btn_know)
        btn.onClick {
            dialog?.dismiss()
        }
    }

    override fun onStart() {
        super.onStart()
        dialog?.setCancelable(false)
        dialog?.setCanceledOnTouchOutside(false)
        // This closes the hosting browser screen together with the notice; any other host stays
        // open.
        dialog?.setOnDismissListener {
            if (context is BrowserActivity) {
                (context as BrowserActivity).finish()
            }
        }
    }
}
