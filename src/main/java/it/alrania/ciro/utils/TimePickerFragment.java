/*
 * Shows a 24-hour time picker that starts either at a caller-supplied time or at the current time,
 * and delivers the chosen time to a listener. A caller builds the fragment with a listener, or
 * sets one with setListener after recreation, and may call inizializzaOra before the dialog is
 * created.
 */
package it.alrania.ciro.utils;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import java.util.Calendar;

public class TimePickerFragment extends DialogFragment {

    private TimePickerDialog.OnTimeSetListener listener;
    private Calendar startingTime;

    public TimePickerFragment() {}

    public TimePickerFragment(TimePickerDialog.OnTimeSetListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // With no start time set, the current clock time is used and kept in the field, so a later
        // onCreateDialog on this instance reuses it.
        if (startingTime == null) startingTime = Calendar.getInstance();

        int hour = startingTime.get(Calendar.HOUR_OF_DAY);
        int minute = startingTime.get(Calendar.MINUTE);

        // The final true selects the 24-hour view. The listener is null when the empty constructor
        // was used and setListener was never called.
        TimePickerDialog tpd = new TimePickerDialog(getActivity(), listener, hour, minute, true);

        return tpd;
    }

    /** Recreated (after a rotation) through the empty constructor, the picker gets its listener back here. */
    public void setListener(TimePickerDialog.OnTimeSetListener listener) {
        this.listener = listener;
    }

    /**
     * The time is read only in onCreateDialog, so it must be set before the dialog is created. The
     * Calendar is kept by reference.
     */
    public void inizializzaOra(Calendar startingTime) {
        this.startingTime = startingTime;
    }
}
