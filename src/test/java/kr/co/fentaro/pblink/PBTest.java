/*
 * Feeds hand-built byte frames to the PB interpreter as received chunks and checks the Weight and
 * Battery objects it passes to its listener, plus the request frames makePacket builds. The cases
 * cover noise before a frame, split chunks, a checksum equal to the end byte, a wrong count, an
 * unknown reading letter and an unparsable battery level.
 */
package kr.co.fentaro.pblink;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import kr.co.fentaro.pblink.comm.Constants.COMMAND_TYPE;
import kr.co.fentaro.pblink.comm.entity.Battery;
import kr.co.fentaro.pblink.comm.entity.Weight;
import kr.co.fentaro.pblink.comm.interpreters.PB;

@RunWith(RobolectricTestRunner.class)
public class PBTest {

    private final PB mPB = new PB();
    /**
     * Collects each decoded object in order; JUnit builds a new instance per test, so the list
     * starts empty each time.
     */
    private final List<Object> mDecoded = new ArrayList<>();

    {
        mPB.setOnDataInterpretedListener(mDecoded::add);
    }

    /**
     * Builds start byte 0x02, the given count, the ASCII data, a fixed 0x11 in the checksum slot
     * whatever the data, and end byte 0x03. The count is passed separately so a test can make it
     * disagree with the data; for example, "RW,S  12.50" is 11 bytes, giving a 15-byte frame.
     */
    private static byte[] frame(String data, int count) {
        byte[] bytes = data.getBytes(StandardCharsets.US_ASCII);
        byte[] frame = new byte[bytes.length + 4];
        frame[0] = 0x02;
        frame[1] = (byte) count;
        System.arraycopy(bytes, 0, frame, 2, bytes.length);
        frame[frame.length - 2] = 0x11;
        frame[frame.length - 1] = 0x03;
        return frame;
    }

    private void receive(byte[]... chunks) {
        for (byte[] chunk : chunks) {
            mPB.recvPacket(chunk, COMMAND_TYPE.GET_WEIGHT);
        }
    }

    @Test
    public void aFrameSplitOverTwoChunksAfterNoiseIsDecoded() {
        byte[] frame = frame("RW,S  12.50", 11);
        // First chunk: noise byte 'x', a stray 0x03, then the frame's first 4 bytes (start, count,
        // 'R', 'W'); the remaining 11 frame bytes arrive as the second chunk.
        byte[] first = new byte[6];
        first[0] = 'x';
        first[1] = 0x03;
        System.arraycopy(frame, 0, first, 2, 4);
        byte[] rest = new byte[frame.length - 4];
        System.arraycopy(frame, 4, rest, 0, rest.length);

        receive(first, rest);

        assertEquals(1, mDecoded.size());
        Weight weight = (Weight) mDecoded.get(0);
        assertEquals("12.50", weight.getWeight());
        assertEquals(true, weight.isStabled());
    }

    @Test
    public void aChecksumOfThreeIsNotTakenForTheEnd() {
        byte[] frame = frame("RW,S  12.50", 11);
        // The checksum slot now holds 0x03, yet both frames decode, so that byte does not end the
        // first frame early.
        frame[frame.length - 2] = 0x03;

        receive(frame, frame("RW,U  12.75", 11));

        assertEquals(2, mDecoded.size());
        assertEquals("12.50", ((Weight) mDecoded.get(0)).getWeight());
    }

    @Test
    public void aFrameWhoseLengthDisagreesWithItsCountIsDropped() {
        // Counts of 10 and 12 for 11 data bytes; neither frame yields anything.
        receive(frame("RW,S  12.50", 10), frame("RW,S  12.50", 12));
        assertEquals(0, mDecoded.size());
    }

    @Test
    public void anotherReadingLetterGivesDashesUnstable() {
        receive(frame("RW,O  12.50", 11));

        Weight weight = (Weight) mDecoded.get(0);
        assertEquals("-------", weight.getWeight());
        assertFalse(weight.isStabled());
    }

    @Test
    public void batteryLevelIsReadAndAnUnparsableOneDropped() {
        receive(frame("RP,DC,100", 9), frame("RP,AD,1x0", 9));

        assertEquals(1, mDecoded.size());
        Battery battery = (Battery) mDecoded.get(0);
        assertEquals(100, battery.getBatteryLevel());
        assertEquals("DC", battery.getBatteryType());
    }

    @Test
    public void requestsAreTwoLetterFramesWithAnXorChecksum() {
        // Request frame: start byte, count 2, two command letters, the XOR of the count and both
        // letters, then the end byte. For RW: 0x52 ^ 0x57 = 0x05, and 0x05 ^ 0x02 = 0x07.
        assertArrayEquals(new byte[]{2, 2, 'R', 'W', 0x07, 3}, mPB.makePacket(COMMAND_TYPE.GET_WEIGHT, null));
        assertArrayEquals(new byte[]{2, 2, 'R', 'P', 2 ^ 'R' ^ 'P', 3}, mPB.makePacket(COMMAND_TYPE.GET_BATTERY_STATUS_INFO, null));
        assertArrayEquals(new byte[]{2, 2, 'K', 'Z', 2 ^ 'K' ^ 'Z', 3}, mPB.makePacket(COMMAND_TYPE.SET_ZERO, null));
        assertArrayEquals(new byte[]{2, 2, 'K', 'T', 2 ^ 'K' ^ 'T', 3}, mPB.makePacket(COMMAND_TYPE.SET_TARE, null));
    }
}
