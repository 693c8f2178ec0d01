/*
 * Runs the app as a user would: MainActivity from the manifest's launcher intent, the bottom
 * navigation, and the activities that the app starts for a result, fed back to it. Each test gets a
 * fresh database: DbManager's singleton would otherwise keep the previous test's connection.
 */
package kr.co.fentaro.pblink;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import kr.co.fentaro.pblink.comm.DeviceListActivity;
import kr.co.fentaro.pblink.entity.Weighing;

@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected Context app;
    protected ActivityController<MainActivity> controller;
    protected MainActivity main;
    private Intent mStarted;

    @Before
    public void freshDatabase() throws Exception {
        Field instance = DbManager.class.getDeclaredField("sDbManager");
        instance.setAccessible(true);
        if (instance.get(null) != null) {
            Field database = DbManager.class.getDeclaredField("mDatabase");
            database.setAccessible(true);
            ((SQLiteDatabase) database.get(instance.get(null))).close();
        }
        instance.set(null, null);
        app = RuntimeEnvironment.getApplication();
    }

    protected MainActivity launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        main = controller.get();
        idle();
        return main;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void setPreference(String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(key, value).commit();
    }

    protected void tab(int itemId) {
        BottomNavigationView navigation = main.findViewById(R.id.bottom_navigation_view);
        navigation.setSelectedItemId(itemId);
        idle();
    }

    @SuppressWarnings("unchecked")
    protected <F extends Fragment> F fragment(Class<F> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return (F) f;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    @SuppressWarnings("unchecked")
    protected <V extends View> V view(Class<? extends Fragment> tab, int id) {
        return (V) fragment(tab).getView().findViewById(id);
    }

    protected void click(Class<? extends Fragment> tab, int id) {
        view(tab, id).performClick();
        idle();
    }

    /**
     * Starts the activity that the app asked for, as the system would.
     */
    protected <A extends Activity> A started(Class<A> type) {
        mStarted = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(type.getName(), mStarted.getComponent().getClassName());
        A activity = Robolectric.buildActivity(type, mStarted).setup().get();
        idle();
        return activity;
    }

    /**
     * Hands the finished activity's result back to the app.
     */
    protected void returnResult(Activity finished) {
        shadowOf(main).receiveResult(mStarted, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        idle();
    }

    /**
     * Checks the device list that the app opened and picks its first row, as the user would.
     */
    protected void pickFirstDevice(int title, String row) {
        DeviceListActivity list = started(DeviceListActivity.class);
        assertEquals(app.getString(title), list.getTitle().toString());
        ListView devices = (ListView) ((ViewGroup) list.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(row, devices.getAdapter().getItem(0));
        devices.performItemClick(null, 0, 0);
        returnResult(list);
    }

    protected int shownIcon(int id) {
        ImageView icon = view(MeasureFragment.class, id);
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    /**
     * Waits up to 3 s for a link's own thread to turn Measure's icon into the given one.
     */
    protected void awaitIcon(int id, int drawable) throws InterruptedException {
        for (int i = 0; i < 300 && shownIcon(id) != drawable; i++) {
            Thread.sleep(10);
            idle();
        }
        assertEquals(drawable, shownIcon(id));
    }

    /**
     * Shows a reading on Measure the way the scale's connector hands it over.
     */
    protected void reading(boolean stable, String weight) {
        main.setWeight(stable, weight);
        idle();
    }

    protected List<Weighing> todaysWeighings() {
        Date now = new Date();
        return DbManager.get(app).getWeighingList(now, now);
    }

    protected static Date daysAgo(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -days);
        return calendar.getTime();
    }

    protected void storeWeighing(String name, String weight, Date date) {
        Weighing weighing = new Weighing();
        weighing.setDate(date);
        weighing.setName(name);
        weighing.setMemo("");
        weighing.setBarcode("");
        weighing.setWeight(weight);
        DbManager.get(app).addWeighing(weighing);
    }
}
