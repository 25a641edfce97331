/*
 * Shows a non-cancelable agreement dialog whose text comes from an HTML string resource, with each
 * embedded link rerouted to open in BrowserActivity. Callers register actions through the
 * chainable onGranted and onDenial before showing it. The yes button runs the granted action and
 * then dismisses; the no button runs only the denied action.
 */
package com.norvaria.driver.ui.widget

import android.os.Bundle
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialogFragment
import com.norvaria.driver.R
import com.norvaria.driver.ui.BrowserActivity
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivity

class AgreementDialog : AppCompatDialogFragment() {
    /**
     * Both actions default to no-ops, so a button does nothing harmful if no action was
     * registered.
     */
    private var granted = { }
    private var denied = { }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setStyle(STYLE_NO_TITLE, R.style.PermissionDialogTheme)
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_agreement, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The movement method is what lets the TextView pass taps on to the ClickableSpans added
        // by getClickableHtml.
        requireView().findViewById<TextView>(R.id.tv_agreement).movementMethod = LinkMovementMethod.getInstance()
        requireView().findViewById<TextView>(R.id.tv_agreement).text = getClickableHtml(getString(R.string.agreement))
        requireView().findViewById<View>(R.id.btn_yes).onClick {
            granted()
            dismiss()
        }
        // Unlike the yes button, this leaves the dialog open, so closing it is up to the
        // registered denial action.
        requireView().findViewById<View>(R.id.btn_no).onClick {
            denied()
        }
    }

    fun onGranted(action: () -> Unit): AgreementDialog {
        granted = action
        return this
    }

    fun onDenial(action: () -> Unit): AgreementDialog {
        denied = action
        return this
    }


    /**
     * Parses the HTML, copies it into a mutable builder and overlays every URLSpan it finds; text
     * without links comes back unchanged.
     */
    private fun getClickableHtml(html: String): CharSequence {
        val spannedHtmlText = Html.fromHtml(html)
        val clickableHtmlBuilder = SpannableStringBuilder(spannedHtmlText)
        val urls = clickableHtmlBuilder.getSpans(0, spannedHtmlText.length, URLSpan::class.java)
        for (span in urls) {
            setLinkClickable(clickableHtmlBuilder, span)
        }
        return clickableHtmlBuilder
    }

    /**
     * Covers the URLSpan's exact range with the same flags using a ClickableSpan that opens
     * BrowserActivity with the link under the "url" extra; the original URLSpan stays in place.
     */
    private fun setLinkClickable(clickableHtmlBuilder: SpannableStringBuilder, urlSpan: URLSpan) {
        val start = clickableHtmlBuilder.getSpanStart(urlSpan)
        val end = clickableHtmlBuilder.getSpanEnd(urlSpan)
        val flags = clickableHtmlBuilder.getSpanFlags(urlSpan)
        val clickableSpan = object : ClickableSpan() {
            override fun onClick(view: View) {
                requireActivity().startActivity<BrowserActivity>("url" to urlSpan.url)
            }
        }
        clickableHtmlBuilder.setSpan(clickableSpan, start, end, flags)
    }

    override fun onStart() {
        super.onStart()
        // Back presses and outside taps are both ignored, so the dialog closes only through its
        // buttons.
        dialog?.setCancelable(false)
        dialog?.setCanceledOnTouchOutside(false)
    }
}
