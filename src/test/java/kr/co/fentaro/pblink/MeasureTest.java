/*
 * Drives the measure screen through the shared test base: it fills the name, memo and barcode
 * fields, feeds a reading, presses buttons, then checks the toast and today's stored weighings.
 * The scan test also walks the barcode capture screen and reads the fragment's private sound pool
 * to check the beep.
 */
package kr.co.fentaro.pblink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.samples.vision.barcodereader.BarcodeCaptureActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

import kr.co.fentaro.pblink.entity.Weighing;

public class MeasureTest extends AppTestCase {

    /**
     * Field ids in the same order as the texts in fillFields, so index i pairs a view with its
     * value; the clear test reuses the array to check all three fields.
     */
    private static final int[] FIELDS = {R.id.completetextview_measure_name, R.id.edittext_measure_memo, R.id.edittext_measure_barcode};

    private void fillFields() {
        String[] texts = {"Apple", "box 3", "880123"};
        for (int i = 0; i < FIELDS.length; i++) {
            ((TextView) view(MeasureFragment.class, FIELDS[i])).setText(texts[i]);
        }
    }

    @Test
    public void saveStoresTheShownReadingWithItsFields() {
        launch();
        fillFields();
        reading(true, "1.50");

        click(MeasureFragment.class, R.id.button_measure_save);

        // The success toast comes first, then exactly one stored row shows that the click saved
        // once.
        assertEquals(app.getString(R.string.save_complete), ShadowToast.getTextOfLatestToast());
        List<Weighing> saved = todaysWeighings();
        assertEquals(1, saved.size());
        assertEquals("Apple", saved.get(0).getName());
        assertEquals("box 3", saved.get(0).getMemo());
        assertEquals("880123", saved.get(0).getBarcode());
        assertEquals("1.50", saved.get(0).getWeight());
    }

    @Test
    public void saveWithoutAReadingOrAtZeroStoresNothing() {
        launch();
        click(MeasureFragment.class, R.id.button_measure_save);
        // With no reading yet, the save is refused with the weight_low message.
        assertEquals(app.getString(R.string.weight_low), ShadowToast.getTextOfLatestToast());

        // A zero reading is refused as well; only the stored count is checked here, not the toast.
        reading(true, "0.00");
        click(MeasureFragment.class, R.id.button_measure_save);
        assertEquals(0, todaysWeighings().size());
    }

    @Test
    public void clearEmptiesTheThreeFields() {
        launch();
        fillFields();

        click(MeasureFragment.class, R.id.button_measure_clear);

        for (int id : FIELDS) {
            assertEquals("", ((TextView) view(MeasureFragment.class, id)).getText().toString());
        }
    }

    @Test
    public void scannedBarcodeFillsTheFieldBeepsAndSavesAtOnceWithSaveType1() throws Exception {
        // Save type 1 makes a scanned barcode trigger a save by itself, with no save click.
        setPreference(Constants.Preference.SAVE_TYPE, "1");
        launch();
        reading(true, "2.00");

        click(MeasureFragment.class, R.id.button_measure_barcode);
        BarcodeCaptureActivity capture = started(BarcodeCaptureActivity.class);
        // The capture screen's content holds a form whose first child takes the code and whose
        // second child submits it.
        ViewGroup form = (ViewGroup) ((ViewGroup) capture.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText("4006381333931");
        form.getChildAt(1).performClick();
        returnResult(capture);

        assertEquals("4006381333931", ((TextView) view(MeasureFragment.class, R.id.edittext_measure_barcode)).getText().toString());
        // mSoundPool is private, so reflection fetches it to ask its shadow whether the beep
        // resource was played.
        Field pool = MeasureFragment.class.getDeclaredField("mSoundPool");
        pool.setAccessible(true);
        assertTrue(shadowOf((SoundPool) pool.get(fragment(MeasureFragment.class))).wasResourcePlayed(R.raw.scanner_beep));
        List<Weighing> saved = todaysWeighings();
        assertEquals(1, saved.size());
        assertEquals("4006381333931", saved.get(0).getBarcode());
    }
}
