/*
 * Shows a spinner dialog that cannot be cancelled, with a message passed in through the fragment
 * arguments.
 */
package com.norvaria.driver.ui.widget

import android.app.Dialog
import android.app.ProgressDialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment

/**
 * A spinner with a message that only the caller closes.
 */
class LoadingDialog : DialogFragment() {

    companion object {
        private const val MESSAGE = "message"

        /**
         * The message is kept in arguments so it is still there when the fragment is recreated.
         */
        fun newInstance(message: String): LoadingDialog = LoadingDialog().apply {
            arguments = Bundle().apply { putString(MESSAGE, message) }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        isCancelable = false
        return ProgressDialog(requireContext()).apply {
            setProgressStyle(ProgressDialog.STYLE_SPINNER)
            // A missing argument gives a null message.
            setMessage(arguments?.getString(MESSAGE))
        }
    }
}
