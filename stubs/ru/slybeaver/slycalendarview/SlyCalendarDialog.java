// Stand-in for this build: ru.slybeaver.slycalendarview.SlyCalendarDialog (SlyCalendarView), not
// served for AndroidX here. A plain dialog with one date picker, or two for a range, whose OK
// button calls back the chosen days: the first from 00:00, the second up to 23:59:59.
package ru.slybeaver.slycalendarview;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

/**
 * On OK, turns the picked days into Calendars. In single mode the second date is null. When the
 * second day lies before the first, the two days are swapped. Hours and minutes are always passed
 * as 0.
 */
public class SlyCalendarDialog extends DialogFragment {

    public interface Callback {
        void onCancelled();

        void onDataSelected(Calendar firstDate, Calendar secondDate, int hours, int minutes);
    }

    private boolean single;
    private Callback callback;

    public SlyCalendarDialog setSingle(boolean single) {
        this.single = single;
        return this;
    }

    public SlyCalendarDialog setCallback(Callback callback) {
        this.callback = callback;
        return this;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final DatePicker first = new DatePicker(requireContext());
        final DatePicker second = new DatePicker(requireContext());
        LinearLayout box = new LinearLayout(requireContext());
        box.setOrientation(LinearLayout.VERTICAL);
        box.addView(first);
        if (!single) box.addView(second);
        ScrollView scroll = new ScrollView(requireContext());
        scroll.addView(box);
        return new AlertDialog.Builder(requireContext())
                .setView(scroll)
                .setPositiveButton(android.R.string.ok, (d, w) -> {
                    Calendar from = day(first, 0, 0, 0);
                    Calendar to = single ? null : day(second, 23, 59, 59);
                    if (to != null && to.before(from)) {
                        Calendar swap = day(second, 0, 0, 0);
                        to = day(first, 23, 59, 59);
                        from = swap;
                    }
                    if (callback != null) callback.onDataSelected(from, to, 0, 0);
                })
                .setNegativeButton(android.R.string.cancel, (d, w) -> {
                    if (callback != null) callback.onCancelled();
                })
                .create();
    }

    private static Calendar day(DatePicker picker, int hour, int minute, int second) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth(), hour, minute, second);
        return c;
    }
}
