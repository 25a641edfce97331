/*
 * Shows a full-width, bottom-aligned dialog that asks for a number and passes it as a Float to a
 * callback. newInstance stores the callback in the companion and the hint in the arguments.
 * onViewCreated puts the hint in the title and wires the confirm button, which dismisses the
 * dialog before invoking the callback.
 */
package com.norvaria.driver.ui.widget

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.norvaria.driver.R
import com.norvaria.driver.util.CashierInputFilter
import org.jetbrains.anko.inputMethodManager
import org.jetbrains.anko.sdk27.coroutines.onClick

class InputDialog : DialogFragment() {

    companion object {

        /**
         * Held in the companion, so every instance shares it and each newInstance call replaces
         * it.
         */
        var onConfirm: (Float) -> Unit = {}

        private const val TEXT_HINT = "text_hint"

        /**
         * A null hint leaves the title with only the fixed prompt text.
         */
        fun newInstance(hint: String? = null, onConfirm: (Float) -> Unit): InputDialog {
            this.onConfirm = onConfirm
            return InputDialog().apply {
                arguments = Bundle().apply { putString(TEXT_HINT, hint) }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.AppTheme_DialogFragment_MatchParent)
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_input, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<EditText>(R.id.et_price).filters = arrayOf(CashierInputFilter())
        view.findViewById<TextView>(R.id.tv_title).text = "请输入${arguments?.getString(TEXT_HINT) ?: ""}"
        view.findViewById<Button>(R.id.btn_confirm).onClick {
            val text = view.findViewById<EditText>(R.id.et_price).text.toString()
            // Blank input, such as "  ", is reported as 0.0f instead of being parsed.
            if (text.isBlank()) {
                dialog?.dismiss()
                onConfirm.invoke(0.0f)
            } else {
                dialog?.dismiss()
                onConfirm.invoke(text.toFloat())
            }
        }
        // The keyboard is requested only once the dialog is shown and the field is in a visible
        // window.
        dialog?.setOnShowListener {
            view.context.inputMethodManager.showSoftInput(requireView().findViewById<EditText>(R.id.et_price),
                    InputMethodManager.SHOW_IMPLICIT)
        }
    }

    override fun onStart() {
        super.onStart()
        // Sets the width to the full screen width and anchors the window at the bottom;
        // reassigning the attributes applies these changes.
        val lp = dialog?.window?.attributes?.apply {
            width = context?.resources?.displayMetrics?.widthPixels!!
            gravity = Gravity.BOTTOM
        }
        dialog?.window?.attributes = lp
    }
}
