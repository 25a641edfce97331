package com.norvaria.driver.util

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

/**
 * Groups the card number in fours as it is typed: "6222021234567" shows as "6222 0212 3456 7".
 */
object BankCardTextWatcher {

    fun bind(editText: EditText) {
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable) {
                val grouped = s.toString().replace(" ", "").chunked(4).joinToString(" ")
                // Replacing runs this watcher again, and that pass finds nothing to change.
                if (grouped != s.toString()) s.replace(0, s.length, grouped)
            }
        })
    }
}
