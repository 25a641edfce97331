/*
 * Bottom sheet that lets the user pick a date from now to one month ahead and passes the chosen
 * Calendar to the listener set through setOnSelectedListener. Confirm reports the date and then
 * dismisses, while cancel only dismisses. Since the sheet is not cancelable, those buttons are its
 * only way out.
 */
package com.norvaria.driver.ui.widget

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.norvaria.driver.R
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import java.util.Calendar
import java.util.Locale
import top.defaults.view.DateTimePickerView

class DatePickerDialog : BottomSheetDialogFragment() {

    /**
     * Defaults to a no-op, so confirming without a listener just closes the sheet.
     */
    private var onSelected: (Calendar) -> Unit = {}

    fun setOnSelectedListener(onSelected: (Calendar) -> Unit) {
        this.onSelected = onSelected
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        this.isCancelable = false

        return inflater.inflate(R.layout.dialog_date_picker, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val startDate = Calendar.getInstance(Locale.getDefault())
        val endDate = Calendar.getInstance(Locale.getDefault())
        // The range ends at the same moment one month later, so a sheet opened on the 10th stops
        // at the 10th of next month.
        endDate.add(Calendar.MONTH, 1)

        view.findViewById<DateTimePickerView>(R.id.date_view).setStartDate(startDate)
        view.findViewById<DateTimePickerView>(R.id.date_view).setEndDate(endDate)

        view.findViewById<Button>(R.id.btn_cancel).setOnClickListener {
            dismiss()
        }

        view.findViewById<Button>(R.id.btn_confirm).setOnClickListener {
            // The selection is read when the button is tapped, so it reflects the picker's last
            // position.
            onSelected(view.findViewById<DateTimePickerView>(R.id.date_view).selectedDate)
            this.dismiss()
        }

    }


}
