/*
 * Lets the user choose a date range, either with preset buttons or with two DatePickerFragment
 * dialogs, and lists the Weighing records DbManager returns for that range, with a count line and
 * an empty message. mDateFrom and mDateTo are the shared state: setSearchRange and
 * onActivityResult write them, while updateUI, the CSV export and the statistics launch read them.
 * The mail button writes the same records as a CSV file under external storage and offers it
 * through a send intent, going through the storage permission request first when needed. Tapping a
 * row opens ProductDetailActivity with that Weighing.
 */
package kr.co.fentaro.pblink;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import kr.co.fentaro.pblink.entity.Weighing;

public class SearchFragment extends Fragment {
    /**
     * These are the bounds of the current range. setSearchRange sets both to the current instant
     * and moves only the start back.
     */
    private Date mDateFrom;
    private Date mDateTo;
    /**
     * This is the medium-length date format used for the two date button labels.
     */
    private DateFormat mDateFormat;

    private Button mTodayButton;
    private Button mWeekButton;
    private Button mMonthButton;
    private Button mThreeMonthButton;
    private Button mDateFromButton;
    private Button mDateToButton;
    private ImageButton mSendMailButton;
    private ImageButton mStatisticsButton;

    /**
     * The same code is checked in onRequestPermissionsResult to decide whether to continue to
     * sendMail.
     */
    private static final int PERMISSION_REQUEST_CODE = 200;
    private static final String DIALOG_DATE = "DialogDate";
    /**
     * The two request codes tell onActivityResult which bound the returned picker date belongs to.
     */
    private static final int REQUEST_FROM_DATE = 1;
    private static final int REQUEST_TO_DATE = 2;

    private RecyclerView mWeighingRecyclerView;
    private TextView mEmptyMessageTextView;
    private TextView mCountTextView;
    private WeighingAdapter mAdapter;

    /**
     * This is the extra key under which a tapped row's Weighing is sent to ProductDetailActivity.
     */
    public static final String EXTRA_WEIGHING = "kr.co.fentaro.pblink.weighing";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search, container, false);
        mTodayButton = view.findViewById(R.id.button_search_today);
        mTodayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSearchRange(Constants.DATE_RANGE.TODAY);
            }
        });
        mWeekButton = view.findViewById(R.id.button_search_week);
        mWeekButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSearchRange(Constants.DATE_RANGE.WEEK);
            }
        });
        mMonthButton = view.findViewById(R.id.button_search_month);
        mMonthButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSearchRange(Constants.DATE_RANGE.MONTH);
            }
        });
        mThreeMonthButton = view.findViewById(R.id.button_search_three_month);
        mThreeMonthButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSearchRange(Constants.DATE_RANGE.THREE_MONTH);
            }
        });

        // These placeholder values are replaced by setSearchRange at the end of this method.
        mDateFrom = Calendar.getInstance().getTime();
        mDateTo = Calendar.getInstance().getTime();

        mDateFromButton = view.findViewById(R.id.button_search_date_from);
        mDateFromButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fragmentManager = getFragmentManager();
                // The picker opens on the current start date. Because this fragment is its target
                // with REQUEST_FROM_DATE, its result comes back to onActivityResult tagged as the
                // start date.
                DatePickerFragment dialog = DatePickerFragment.newInstance(mDateFrom);
                dialog.setTargetFragment(SearchFragment.this, REQUEST_FROM_DATE);
                dialog.show(fragmentManager, DIALOG_DATE);
            }
        });

        mDateToButton = view.findViewById(R.id.button_search_date_to);
        mDateToButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fragmentManager = getFragmentManager();

                // Works the same way as the start picker, but opens on mDateTo and returns with
                // REQUEST_TO_DATE.
                DatePickerFragment dialog = DatePickerFragment.newInstance(mDateTo);
                dialog.setTargetFragment(SearchFragment.this, REQUEST_TO_DATE);
                dialog.show(fragmentManager, DIALOG_DATE);
            }
        });

        // mDateFormat must be created before the setSearchRange call below, because that call
        // formats the button labels with it.
        mDateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
        mDateFromButton = view.findViewById(R.id.button_search_date_from);
        mDateToButton = view.findViewById(R.id.button_search_date_to);

        mWeighingRecyclerView = view.findViewById(R.id.weighing_recycler_view);
        mWeighingRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mEmptyMessageTextView = view.findViewById(R.id.textview_empty);
        mCountTextView = view.findViewById(R.id.textview_find_count);

        mSendMailButton = view.findViewById(R.id.button_send_mail);
        mSendMailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // checkPermission is true only when both storage permissions are missing. When it
                // is false, the file is written at once. Otherwise the inner test sees the same
                // state, and requestPermissionAndContinue takes over.
                if(!checkPermission()) {
                    sendMail();
                }
                else {
                    if (checkPermission()) {
                        requestPermissionAndContinue();
                    }
                    else {
                        sendMail();
                    }
                }
            }
        });

        mStatisticsButton = view.findViewById(R.id.button_statistics);
        mStatisticsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), StatisticsActivity.class);
                // Passes the current range as Date extras, so the statistics screen covers exactly
                // the records listed here.
                intent.putExtra(StatisticsActivity.DATE_FROM, mDateFrom);
                intent.putExtra(StatisticsActivity.DATE_TO, mDateTo);
                startActivity(intent);
            }
        });

        // Starting on the today range also performs the first list load through updateUI.
        setSearchRange(Constants.DATE_RANGE.TODAY);

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker or detail screen changes nothing.
        if (resultCode != Activity.RESULT_OK)
            return;

        if (requestCode == REQUEST_FROM_DATE || requestCode == REQUEST_TO_DATE) {
            // Get data from data result
            Date date = (Date) data.getSerializableExtra(DatePickerFragment.EXTRA_DATE);
            if (requestCode == REQUEST_FROM_DATE) {
                mDateFromButton.setText(mDateFormat.format(date));
                mDateFrom = date;
            } else
            {
                mDateToButton.setText(mDateFormat.format(date));
                mDateTo = date;
            }
        }

        // This runs for every RESULT_OK, including request code 0 from ProductDetailActivity, so
        // returning from a detail screen also reloads the list.
        updateUI();
    }

    /**
     * Returns true only when neither permission is granted. If WRITE is granted and READ is not,
     * it returns false, and the mail is sent without asking.
     */
    private boolean checkPermission()
    {
        int writeResult = ContextCompat.checkSelfPermission(getActivity(), WRITE_EXTERNAL_STORAGE);
        int readResult = ContextCompat.checkSelfPermission(getActivity(), READ_EXTERNAL_STORAGE);
        return writeResult != PackageManager.PERMISSION_GRANTED && readResult != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Uses the same both-missing test. When a rationale is due for both permissions, a dialog asks
     * first and its positive button sends the request. Otherwise the request goes out directly. If
     * either permission is already granted, it sends the mail at once. Granted requests continue
     * in onRequestPermissionsResult.
     */
    private void requestPermissionAndContinue() {
        if (ContextCompat.checkSelfPermission(getActivity(), WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(getActivity(), READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), WRITE_EXTERNAL_STORAGE)
                    && ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    READ_EXTERNAL_STORAGE
            )) {
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
                alertBuilder.setCancelable(true);
                alertBuilder.setTitle(getString(R.string.permission_necessary));
                alertBuilder.setMessage(R.string.storage_permission_is_encessary_to_wrote_event);
                alertBuilder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestPermissions(new String[]{WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
                    }
                });
                AlertDialog alert = alertBuilder.create();
                alert.show();
                Log.e("", "permission denied, show dialog");
            } else {
                // Asked through this fragment, so that the answer comes back to its
                // onRequestPermissionsResult.
                requestPermissions(new String[]{WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
            }
        } else {
            sendMail();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // Empty arrays, as when the request is interrupted, do nothing. The mail is sent
                // only if every entry in grantResults is granted, so one denial stops it.
                if (permissions.length > 0 && grantResults.length > 0) {

                    boolean allGranted = true;
                    for (int i = 0; i < grantResults.length; i++) {
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            allGranted = false;
                        }
                    }
                    if (allGranted) {
                        sendMail();
                    }
                }
                break;
            default:
                // Other request codes are passed to the default handling.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private String GetWeighingDataInCsv() {
        // Reads the records again with the current bounds, so the file matches what the list
        // shows.
        List<Weighing> weighingList = DbManager.get(getActivity()).getWeighingList(mDateFrom, mDateTo);
        // Every field is wrapped in double quotes, with a double quote inside a field doubled, and
        // every row ends in a newline. The header row uses the same pattern, so an empty range
        // yields a file with the header only.
        String format = "\"%s\",\"%s\",\"%s\",\"%s\",\"%s\"\n";

        String headerLine = String.format(format, "Date", "Product name", "Memo", "Barcode", "Weight");
        String data = "";

        for (int i = 0; i < weighingList.size(); i++) {
            Weighing weighing = weighingList.get(i);
            DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.LONG);
            DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.MEDIUM);

            // Combines the long date form and the medium time form in the default locale, the same
            // text the list rows show.
            String datetime = dateFormat.format(weighing.getDate()) + " "
                    + timeFormat.format(weighing.getDate());

            // Weight is written as its stored string, not in the decimal format the list applies.
            data += String.format(format, datetime, weighing.getName().replace("\"", "\"\""),
                    weighing.getMemo().replace("\"", "\"\""),
                    weighing.getBarcode().replace("\"", "\"\""), weighing.getWeight());
        }
        return headerLine + data;
    }

    private void sendMail()
    {
        String csvText = GetWeighingDataInCsv();
        File root;
        File file = null;
        FileOutputStream out = null;
        BufferedWriter bufferedWriter = null;
        // The file is written only when the external storage root is writable. mkdirs creates
        // PersonData if it is missing, and opening a FileOutputStream without append replaces any
        // earlier WeighingData.csv. When the file cannot be opened or written whole, nothing is
        // offered.
        root = Environment.getExternalStorageDirectory();
        if (root.canWrite()) {
            File dir = new File(root.getAbsolutePath() + "/PersonData");
            dir.mkdirs();
            file = new File(dir, "WeighingData.csv");
            String encoding = "MS949";
            String country = getContext().getResources().getConfiguration().locale.getCountry();
            // The charset follows the device locale's country: "KR" gives MS949 and any other
            // country gives UTF-8, so the initial value above is always overwritten.
            if("KR".equals(country))
                encoding = "MS949";
            else
                encoding = "UTF-8";
            try {
                out = new FileOutputStream(file);
                bufferedWriter = new BufferedWriter(new OutputStreamWriter(out, encoding));
            }
            catch (FileNotFoundException e) {
                e.printStackTrace();
                return;
            }
            catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return;
            }
            try {
                bufferedWriter.write(csvText);
            }
            catch (IOException e) {
                e.printStackTrace();
                file = null;
            }
            try
            {
                // The writer is closed before the underlying stream so its buffered text is
                // flushed into the file.
                bufferedWriter.close();
                out.close();
            }
            catch (IOException e) {
                e.printStackTrace();
                file = null;
            }
        }
        if (file == null)
            return;

        // The FileProvider URI, together with FLAG_GRANT_READ_URI_PERMISSION, lets whichever app
        // handles the send intent read the file. The authority string must match a FileProvider
        // declared for this app.
        Uri fileUri = FileProvider.getUriForFile(getActivity(), "kr.co.fentaro.pblink.provider", file);
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Weighing data");
        sendIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
        sendIntent.setType("text/csv");
        startActivity(sendIntent);
    }

    private void setSearchRange(Constants.DATE_RANGE date_range) {
        Date dateFrom = Calendar.getInstance().getTime();
        Date dateTo = Calendar.getInstance().getTime();

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(dateFrom);
        // TODAY has no case here, so both bounds stay at the current instant. WEEK on 15 March
        // gives 8 March at the same time of day. Calendar.add clamps the day of month, so MONTH on
        // 31 March gives the last day of February.
        switch (date_range) {
            case WEEK: calendar.add(Calendar.DATE, -7); break;
            case MONTH: calendar.add(Calendar.MONTH, -1); break;
            case THREE_MONTH: calendar.add(Calendar.MONTH, -3); break;
        }

        dateFrom = calendar.getTime();
        mDateFrom = dateFrom;
        mDateTo = dateTo;

        // The button labels are refreshed here as well, so they stay in step with the fields that
        // updateUI queries.
        mDateFromButton.setText(mDateFormat.format(dateFrom));
        mDateToButton.setText(mDateFormat.format(dateTo));

        updateUI();
    }

    public void updateUI() {
        List<Weighing> weighingList = DbManager.get(getActivity()).getWeighingList(mDateFrom, mDateTo);
        mAdapter = new WeighingAdapter(weighingList);
        mWeighingRecyclerView.setAdapter(mAdapter);

        // The count is placed in front of the found_message text. Three records, for example, show
        // "3 " followed by that message.
        mCountTextView.setText(String.format("%d %s", weighingList.size(), getResources().getText(R.string.found_message).toString()));
        if(weighingList.isEmpty()) {
            // The statistics button is disabled when the range is empty, so StatisticsActivity is
            // opened only for a range that has records.
            mStatisticsButton.setEnabled(false);
            mWeighingRecyclerView.setVisibility(View.GONE);
            mEmptyMessageTextView.setVisibility(View.VISIBLE);
        }
        else {
            mStatisticsButton.setEnabled(true);
            mWeighingRecyclerView.setVisibility(View.VISIBLE);
            mEmptyMessageTextView.setVisibility(View.GONE);
        }
    }

    private class WeighingAdapter extends RecyclerView.Adapter<WeighingHolder> {
        private List<Weighing> mWeighingList;

        public WeighingAdapter(List<Weighing> weighingList) {
            // Keeps the given list without copying it. A new adapter is built on every updateUI
            // call.
            mWeighingList = weighingList;
        }

        @Override
        public WeighingHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
            View view = layoutInflater.inflate(R.layout.list_item_weighing, viewGroup, false);
            return new WeighingHolder(view);
        }

        @Override
        public void onBindViewHolder(WeighingHolder weighingHolder, int i) {
            Weighing weighing = mWeighingList.get(i);
            weighingHolder.bindWeighing(weighing);
        }

        @Override
        public int getItemCount() {
            return mWeighingList.size();
        }
    }

    /**
     * Row view holder that also handles taps on its row. The weight unit and decimal format are
     * read from preferences once, when the holder is created, and reused on every bind.
     */
    private class WeighingHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        private Weighing mWeighing;
        private TextView mDateTextView;
        private TextView mNameTextView;
        private TextView mWeightTextView;
        private TextView mUnitTextView;
        private String mWeightUnit;

        private String mWeightFormat;

        public WeighingHolder(View itemView) {
            super(itemView);

            itemView.setOnClickListener(this);

            mDateTextView = itemView.findViewById(R.id.textview_product_no);
            mNameTextView = itemView.findViewById(R.id.textview_product_name);
            mWeightTextView = itemView.findViewById(R.id.textview_weighing_weight);
            mUnitTextView = itemView.findViewById(R.id.textview_weighing_unit);

            mWeightUnit = MyPreferenceManager.getPreferenceStringValue(getContext(), Constants.Preference.WEIGHT_UNIT);
            mWeightFormat = MyPreferenceManager.getWeightDecimalPlaceFormat(getContext());
        }

        public void bindWeighing(Weighing weighing)
        {
            mWeighing = weighing;
            DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.LONG);
            DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.MEDIUM);

            String datetime = dateFormat.format(mWeighing.getDate()) + " "
                    + timeFormat.format(mWeighing.getDate());
            mDateTextView.setText(datetime);
            mNameTextView.setText(mWeighing.getName());
            // Weight is stored as a string and parsed before formatting. A non-numeric value makes
            // Float.parseFloat throw a NumberFormatException.
            float weightValue = Float.parseFloat(mWeighing.getWeight());
            mWeightTextView.setText(String.format(mWeightFormat, weightValue));
            mUnitTextView.setText(mWeightUnit);
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(v.getContext(), ProductDetailActivity.class);
            // The bound Weighing is sent under EXTRA_WEIGHING. Request code 0 matches neither
            // picker code, so onActivityResult skips the date branch and only reloads.
            intent.putExtra(EXTRA_WEIGHING, mWeighing);

            startActivityForResult(intent, 0);
        }
    }
}
