/*
 * Drives save type 3 with readings: a stable weight is stored only after a zero reading, so the
 * first 5.00 and the later 7.00 are not stored.
 */
package kr.co.fentaro.pblink;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * MainActivity's automatic save, fed readings as the scale's connector hands them over.
 */
public class SaveDecisionTest extends AppTestCase {

    @Test
    public void saveType3SavesOnlyAfterAReturnToZero() {
        setPreference(Constants.Preference.SAVE_TYPE, "3");
        launch();

        reading(false, "5.00");
        reading(true, "5.00");
        assertEquals(0, todaysWeighings().size());

        reading(true, "0.00");
        reading(false, "5.00");
        reading(true, "5.00");
        assertEquals(1, todaysWeighings().size());

        reading(false, "7.00");
        reading(true, "7.00");
        assertEquals(1, todaysWeighings().size());
    }
}
