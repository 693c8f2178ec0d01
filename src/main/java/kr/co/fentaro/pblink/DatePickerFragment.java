/*
 * A dialog with a DatePicker that opens on the given date. OK hands the picked day back to the
 * target fragment through onActivityResult(target request code, RESULT_OK, an Intent holding the
 * Date under EXTRA_DATE); cancelling hands nothing back.
 */
package kr.co.fentaro.pblink;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * The caller must set a target fragment before showing the dialog, since OK calls
 * getTargetFragment() with no null check.
 */
public class DatePickerFragment extends DialogFragment {

    /**
     * The result Intent holds the picked Date under this key; the package prefix keeps it apart
     * from other extras' keys.
     */
    public static final String EXTRA_DATE = "kr.co.fentaro.pblink.date";

    private static final String ARG_DATE = "date";

    private DatePicker mDatePicker;

    /**
     * The date goes into the arguments Bundle rather than a field, so a fragment that the
     * FragmentManager recreates still finds it in onCreateDialog.
     */
    public static DatePickerFragment newInstance(Date date) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_DATE, date);

        DatePickerFragment fragment = new DatePickerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime((Date) getArguments().getSerializable(ARG_DATE));

        mDatePicker = new DatePicker(getActivity());
        // Calendar and DatePicker both count months from 0, so the month passes straight through;
        // March is 2 in each. No change listener is set, so the picker is read only when OK is
        // pressed.
        mDatePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), null);

        return new AlertDialog.Builder(getActivity())
                .setView(mDatePicker)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The new Date is midnight of the picked day in the default time zone, and
                        // the time of the starting date is dropped: 2026, 2, 15 gives 15 March
                        // 00:00:00.
                        Date date = new GregorianCalendar(mDatePicker.getYear(),
                                mDatePicker.getMonth(), mDatePicker.getDayOfMonth()).getTime();
                        Intent intent = new Intent();
                        intent.putExtra(EXTRA_DATE, date);
                        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
