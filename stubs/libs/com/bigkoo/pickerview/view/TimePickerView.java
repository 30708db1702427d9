// Stand-in for Android-PickerView 4 (com.bigkoo.pickerview): a dialog to pick a time (hour and minute).
package com.bigkoo.pickerview.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

/** Shows a DatePicker when year/month/day are asked for and a TimePicker when hour/minute are; 确定 reports the Date. */
public class TimePickerView {

    private final AlertDialog dialog;

    public TimePickerView(Context context, final OnTimeSelectListener listener, boolean[] type) {
        final boolean showDate = type != null && type.length >= 3 && (type[0] || type[1] || type[2]);
        final boolean showTime = type == null || type.length < 5 || type[3] || type[4];
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        final DatePicker datePicker = showDate ? new DatePicker(context) : null;
        final TimePicker timePicker = showTime ? new TimePicker(context) : null;
        if (datePicker != null) {
            layout.addView(datePicker);
        }
        if (timePicker != null) {
            timePicker.setIs24HourView(true);
            layout.addView(timePicker);
        }
        dialog = new AlertDialog.Builder(context)
                .setView(layout)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        Calendar calendar = Calendar.getInstance();
                        // Seconds are always zero here even when the sixth type flag is set,
                        // whereas the library shows a seconds wheel for it.
                        calendar.set(Calendar.SECOND, 0);
                        calendar.set(Calendar.MILLISECOND, 0);
                        if (datePicker != null) {
                            calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                        }
                        if (timePicker != null) {
                            calendar.set(Calendar.HOUR_OF_DAY, timePicker.getHour());
                            calendar.set(Calendar.MINUTE, timePicker.getMinute());
                        }
                        if (listener != null) {
                            // The view is always null here; the library passes the clicked submit
                            // view.
                            listener.onTimeSelect(calendar.getTime(), null);
                        }
                    }
                })
                .create();
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
