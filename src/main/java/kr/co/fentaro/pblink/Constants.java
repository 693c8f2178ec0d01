/*
 * Collects shared constant values: string keys, a date-range enum, integer save-type codes, three
 * Bluetooth LE UUIDs and preference key names. As interface members, the fields are implicitly
 * public static final and need no instance.
 */
package kr.co.fentaro.pblink;

import java.util.UUID;

public interface Constants {

    String PRINTER_MAC_ADDRESS = "PRINTER_MAC_ADDRESS";

    String SCALE_MAC_ADDRESS = "SCALE_MAC_ADDRESS";

    enum DATE_RANGE {
        TODAY, WEEK, MONTH, THREE_MONTH
    }

    /**
     * The save types are plain int codes 0 to 3 rather than an enum, so a stored or compared value
     * outside that range matches none of them.
     */
    int SAVE_TYPE_MANUAL = 0;
    int SAVE_TYPE_BARCODE = 1;
    int SAVE_TYPE_WEIGHT_STABLE = 2;
    int SAVE_TYPE_WEIGHT_STABLE_AFTER_ZERO = 3;

    UUID BLE_PROFILE_SERVICE_UUID = UUID.fromString("00002b00-0000-1000-8000-00805f9b34fb");
    UUID BLE_PROFILE_READ_UUID = UUID.fromString("00002b10-0000-1000-8000-00805f9b34fb");
    UUID BLE_PROFILE_WRITE_UUID = UUID.fromString("00002b11-0000-1000-8000-00805f9b34fb");

    /**
     * A class nested in an interface is implicitly public and static, so these keys are read as
     * Constants.Preference.X.
     */
    class Preference {
        public static final String PRINT_ON_SAVE = "print_on_save";
        public static final String DECIMAL_PLACE = "decimal_place";
        public static final String PAPER_TYPE = "paper_type";
        public static final String SAVE_TYPE = "save_type";
        public static final String DELETE_ALL_DATA = "delete_all_data";
        public static final String WEIGHT_UNIT = "weight_unit";
    }
}
