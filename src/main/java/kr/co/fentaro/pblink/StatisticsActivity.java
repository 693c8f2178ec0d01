/*
 * Shows weighing statistics for a date range passed in the launching Intent. onCreate binds the
 * summary text views, reads the two Date extras and styles the chart. setChartData then loads the
 * stored weighings between those dates and plots them as a filled line. It also fills the count,
 * total, minimum, maximum and average fields. The chart entries, the axis labels and the
 * statistics all come from one reversed list, so X index i, dateList[i] and the i-th weight always
 * describe the same record.
 */
package kr.co.fentaro.pblink;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import kr.co.fentaro.pblink.entity.Weighing;

public class StatisticsActivity extends AppCompatActivity {
    /**
     * Both keys are expected to hold Date values, because onCreate casts the extras to Date and
     * setChartData formats both for the range label.
     */
    public static final String DATE_FROM = "DATE_FROM";
    public static final String DATE_TO = "DATE_TO";

    private LineChart mChart;
    private TextView mTotalCountTextView;
    private TextView mTotalWeightTextView;
    private TextView mDateRangeTextView;
    private TextView mMinimumWeightTextView;
    private TextView mMaximumWeightTextView;
    private TextView mAverageWeightTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statistics);

        mTotalCountTextView = findViewById(R.id.textview_total_count);
        mTotalWeightTextView = findViewById(R.id.textview_total_weight);
        mDateRangeTextView = findViewById(R.id.textview_date_range);
        mMinimumWeightTextView = findViewById(R.id.textview_minimum);
        mMaximumWeightTextView = findViewById(R.id.textview_maximum);
        mAverageWeightTextView = findViewById(R.id.textview_average);

        // getSerializableExtra returns Object, so the caller must have stored java.util.Date
        // instances under these keys.
        Date fromDate = (Date) getIntent().getSerializableExtra(DATE_FROM);
        Date toDate = (Date) getIntent().getSerializableExtra(DATE_TO);
        mChart = findViewById(R.id.chart);

        // Both calls need mChart assigned above; styling is applied first, and setChartData ends
        // by setting the data and starting the animation.
        initChart();
        setChartData(fromDate, toDate);
    }

    private void initChart() {
        mChart.setDragEnabled(true);
        mChart.setScaleEnabled(true);

        mChart.getDescription().setEnabled(false);
        mChart.getLegend().setEnabled(false);

        // An alpha of 60 out of 255 gives a translucent black, shared by the border and all axis
        // labels.
        int lineColor = Color.argb(60, 0, 0, 0);

        mChart.setBorderColor(lineColor);
        mChart.getAxisLeft().setTextColor(lineColor);
        mChart.getAxisRight().setTextColor(lineColor);
        mChart.getXAxis().setTextColor(lineColor);
    }

    private void setChartData(final Date from, final Date to) {
        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        ArrayList<Entry> yValues1 = new ArrayList<>();

        List<Weighing> list = DbManager.get(this).getWeighingList(from, to);
        // Reversed, so the X index runs opposite to the order getWeighingList returns; every later
        // step uses this reversed order.
        Collections.reverse(list);

        List<Float> weightList = new ArrayList<>();
        List<String> dateList = new ArrayList<>();

        for (int i = 0; i < list.size(); i++) {
            Weighing item = list.get(i);

            // Each label has two lines: the locale's short date, then the 24-hour time, so a
            // record at 14:05:09 shows its date and then 14:05:09 on the next line.
            DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT);
            String dateString = df.format(item.getDate()) + "\n" + new SimpleDateFormat("HH:mm:ss").format(item.getDate());
            dateList.add(dateString);

            // Weights are stored as strings, and Float.parseFloat throws NumberFormatException for
            // a non-numeric value.
            float weight = Float.parseFloat(item.getWeight());
            weightList.add(weight);

            // The X value is the list index, not a timestamp, so points are evenly spaced and
            // IndexAxisValueFormatter can map index i back to dateList[i].
            yValues1.add(new Entry(i, weight));
        }

        mChart.setXAxisRenderer(new CustomXAxisRenderer(mChart.getViewPortHandler(), mChart.getXAxis(), mChart.getTransformer(YAxis.AxisDependency.LEFT)));

        XAxis xAxis = mChart.getXAxis();
        xAxis.setLabelRotationAngle(-20f);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setValueFormatter(new IndexAxisValueFormatter(dateList));
        // With granularity on at its default step of 1, labels stay on whole indices, so each
        // label matches one record.
        xAxis.setGranularityEnabled(true);

        mTotalCountTextView.setText(weightList.size() + "EA");

        DateFormat df = DateFormat.getDateInstance(DateFormat.LONG);
        mDateRangeTextView.setText(df.format(from) + "~" + df.format(to));

        String unit = MyPreferenceManager.getPreferenceStringValue(this, Constants.Preference.WEIGHT_UNIT);
        String format = MyPreferenceManager.getWeightDecimalPlaceFormat(this);
        // Only the total carries the unit from preferences; minimum, maximum and average show the
        // number alone, all using the decimal-place format.
        mTotalWeightTextView.setText(String.format(format, getTotalWeight(weightList)) + unit);
        mMinimumWeightTextView.setText(String.format(format, getMinimumWeight(weightList)));
        mMaximumWeightTextView.setText(String.format(format, getMaximumWeight(weightList)));
        mAverageWeightTextView.setText(String.format(format, getAverageWeight(weightList)));

        LineDataSet set1 = new LineDataSet(yValues1, "Data Set 1");

        int lineColor = Color.argb(255, 36, 112, 215);
        set1.setColor(lineColor);
        set1.setCircleHoleColor(lineColor);
        set1.setCircleColor(lineColor);

        set1.setLineWidth(2f);

        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.fade_chart);

        set1.setDrawValues(false);
        set1.setDrawFilled(true);
        set1.setFillDrawable(drawable);

        dataSets.add(set1);

        LineData data = new LineData(dataSets);

        mChart.setData(data);
        // Animates the Y values over 500 ms with an easing that dips below the start before
        // rising.
        mChart.animateY(500, Easing.EaseInBack);
    }

    /**
     * Sums in float; an empty list gives 0.
     */
    private Float getTotalWeight(List<Float> list) {
        float value = 0f;

        for (int i = 0; i <list.size(); i++) {
            value += list.get(i);
        }

        return value;
    }

    /**
     * Collections.min returns the smallest element, and indexOf/get return that same value; the
     * list must be non-empty, since Collections.min throws NoSuchElementException otherwise.
     */
    private Float getMinimumWeight(List<Float> list) {
        return list.get(list.indexOf(Collections.min(list)));
    }

    /**
     * Same lookup as the minimum, using Collections.max, with the same non-empty requirement.
     */
    private Float getMaximumWeight(List<Float> list) {
        return list.get(list.indexOf(Collections.max(list)));
    }

    /**
     * Weights 1.5, 2.0 and 2.5 give 6.0 / 3 = 2.0; an empty list gives 0f / 0, which is NaN in
     * float arithmetic.
     */
    private Float getAverageWeight(List<Float> list) {
        return getTotalWeight(list) / list.size();
    }
}
