/*
 * Drives MainActivity through AppTestCase. It checks the four bottom tabs and their titles and the
 * location prompt at start, and that each tab shows its fragment with the others hidden.
 * Recreating the activity must leave four fragments and one live timer thread. The full-screen
 * weight follows readings until a tap closes it.
 */
package kr.co.fentaro.pblink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.graphics.Color;
import android.view.Menu;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Set;

public class MainActivityTest extends AppTestCase {

    @Test
    public void startShowsMeasureWithFourTabsAndAsksForLocation() {
        launch();

        Menu menu = ((BottomNavigationView) main.findViewById(R.id.bottom_navigation_view)).getMenu();
        assertEquals(4, menu.size());
        // These titles are the app's English strings, in menu order.
        String[] titles = {"Measure", "Search", "Product", "Settings"};
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], menu.getItem(i).getTitle().toString());
        }
        assertTrue(fragment(MeasureFragment.class).isVisible());
        assertFalse(fragment(SearchFragment.class).isVisible());

        // The location prompt is the latest AlertDialog shown during launch.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("This app needs location access", org.robolectric.Shadows.shadowOf(dialog).getTitle().toString());
    }

    @Test
    public void eachTabShowsItsFragmentAlone() {
        launch();

        tab(R.id.navigation_menu2);
        assertTrue(fragment(SearchFragment.class).isVisible());
        assertFalse(fragment(MeasureFragment.class).isVisible());
        tab(R.id.navigation_menu3);
        assertTrue(fragment(ProductFragment.class).isVisible());
        assertFalse(fragment(SearchFragment.class).isVisible());
        tab(R.id.navigation_menu4);
        assertTrue(fragment(SettingsFragment.class).isVisible());
        assertFalse(fragment(ProductFragment.class).isVisible());
        tab(R.id.navigation_menu1);
        assertTrue(fragment(MeasureFragment.class).isVisible());
        assertFalse(fragment(SettingsFragment.class).isVisible());
    }

    @Test
    public void aRecreatedActivityHasOneSetOfTabsAndOnePollingTimer() throws InterruptedException {
        // Threads that existed before launch are set aside, so only timers started by this test
        // are counted; java.util.Timer names its threads "Timer-N".
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        launch();

        controller.recreate();
        main = controller.get();
        idle();

        // Four fragments means one per tab; a recreation that added the tabs again would make
        // more.
        assertEquals(4, main.getSupportFragmentManager().getFragments().size());
        tab(R.id.navigation_menu2);
        assertTrue(fragment(SearchFragment.class).isVisible());
        assertFalse(fragment(MeasureFragment.class).isVisible());
        // The destroyed activity's timer thread gets up to 100 × 10 ms to end before the count is
        // checked.
        for (int i = 0; i < 100 && timersSince(before) > 1; i++) {
            Thread.sleep(10);
        }
        assertEquals(1, timersSince(before));
    }

    private static long timersSince(Set<Thread> before) {
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.getName().startsWith("Timer-") && t.isAlive() && !before.contains(t)).count();
    }

    @Test
    public void tapOnTheWeightShowsItFullScreenLiveUntilATapClosesIt() {
        launch();
        reading(true, "1.25");

        click(MeasureFragment.class, R.id.textview_measure_weight);
        // "Main" is the tag of the full-screen fragment, and a null lookup later shows that it was
        // dismissed.
        FullScreenWeightFragment fullScreen = (FullScreenWeightFragment) main.getSupportFragmentManager().findFragmentByTag("Main");
        assertTrue(fullScreen.getDialog().isShowing());

        // An unstable reading must reach the open dialog and be shown in gray.
        reading(false, "2.50");
        TextView weight = fullScreen.getView().findViewById(R.id.textview_full_screen_weight);
        assertEquals("2.50", weight.getText().toString());
        assertEquals(Color.GRAY, weight.getCurrentTextColor());

        weight.performClick();
        idle();
        // One tap on the full-screen weight removes the fragment.
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("Main") == null);
    }
}
