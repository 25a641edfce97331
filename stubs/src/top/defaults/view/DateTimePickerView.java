// Small working replacement of top.defaults' DateTimePickerView: day, hour and minute pickers kept within a start
// and end date.
package top.defaults.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DateTimePickerView extends LinearLayout {
    private final NumberPicker dayPicker;
    private final NumberPicker hourPicker;
    private final NumberPicker minutePicker;
    private Calendar startDate = Calendar.getInstance();
    private Calendar endDate;

    public DateTimePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        dayPicker = addPicker(context, 2f);
        hourPicker = addPicker(context, 1f);
        minutePicker = addPicker(context, 1f);
        hourPicker.setMaxValue(23);
        minutePicker.setMaxValue(59);
        NumberPicker.Formatter twoDigits = value -> String.format("%02d", value);
        hourPicker.setFormatter(twoDigits);
        minutePicker.setFormatter(twoDigits);
        setStartDate(startDate);
    }

    private NumberPicker addPicker(Context context, float weight) {
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(0);
        picker.setWrapSelectorWheel(false);
        addView(picker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, weight));
        return picker;
    }

    public void setStartDate(Calendar date) {
        startDate = (Calendar) date.clone();
        updateDays();
        dayPicker.setValue(0);
        hourPicker.setValue(startDate.get(Calendar.HOUR_OF_DAY));
        minutePicker.setValue(startDate.get(Calendar.MINUTE));
    }

    public void setEndDate(Calendar date) {
        endDate = (Calendar) date.clone();
        updateDays();
    }

    private void updateDays() {
        List<String> labels = new ArrayList<>();
        Calendar day = (Calendar) startDate.clone();
        labels.add(String.format("%tm月%<td日", day));
        if (endDate != null) {
            for (day.add(Calendar.DAY_OF_MONTH, 1); !day.after(endDate) || sameDay(day, endDate); day.add(Calendar.DAY_OF_MONTH, 1)) {
                labels.add(String.format("%tm月%<td日", day));
            }
        }
        dayPicker.setDisplayedValues(null);
        dayPicker.setMaxValue(labels.size() - 1);
        dayPicker.setDisplayedValues(labels.toArray(new String[0]));
    }

    private static boolean sameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    public Calendar getSelectedDate() {
        Calendar selected = (Calendar) startDate.clone();
        selected.add(Calendar.DAY_OF_MONTH, dayPicker.getValue());
        selected.set(Calendar.HOUR_OF_DAY, hourPicker.getValue());
        selected.set(Calendar.MINUTE, minutePicker.getValue());
        selected.set(Calendar.SECOND, 0);
        selected.set(Calendar.MILLISECOND, 0);
        if (selected.before(startDate)) return (Calendar) startDate.clone();
        if (endDate != null && selected.after(endDate)) return (Calendar) endDate.clone();
        return selected;
    }
}
