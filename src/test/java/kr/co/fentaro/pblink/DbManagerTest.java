/*
 * Checks how DbManager.getWeighingList bounds a range of dates. A record one second before the
 * first day and one at the start of the day after are left out, while records at the first day's
 * start and the last day's end are kept.
 */
package kr.co.fentaro.pblink;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import kr.co.fentaro.pblink.entity.Weighing;

public class DbManagerTest extends AppTestCase {

    private static Date at(int day, int hour, int minute, int second) {
        return new java.util.GregorianCalendar(2026, Calendar.MARCH, day, hour, minute, second).getTime();
    }

    @Test
    public void aRangeHoldsItsBoundDaysWholeAndNothingOutside() {
        storeWeighing("before", "1", at(9, 23, 59, 59));
        storeWeighing("first", "1", at(10, 0, 0, 0));
        storeWeighing("last", "1", at(11, 23, 59, 59));
        storeWeighing("after", "1", at(12, 0, 0, 0));

        List<String> names = new ArrayList<>();
        // The bounds carry 15:00 and 08:00, yet both days count whole: 10 March from midnight, and
        // 11 March up to 23:59:59.
        for (Weighing w : DbManager.get(app).getWeighingList(at(10, 15, 0, 0), at(11, 8, 0, 0))) {
            names.add(w.getName());
        }

        // The list comes back newest first, so "last" comes before "first".
        assertEquals(List.of("last", "first"), names);
    }
}
