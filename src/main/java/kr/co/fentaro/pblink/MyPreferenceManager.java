/*
 * Static helpers over the app's default SharedPreferences, used by the screens to read settings by
 * key and to store the print form. Numeric settings are kept as strings and parsed on read. The
 * print form falls back to a built-in template holding {NAME}, {MEMO}, {WEIGHT} and {DATETIME}
 * tokens.
 */
package kr.co.fentaro.pblink;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

public class MyPreferenceManager {

    public static String getPreferenceStringValue(Context context, String key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // Returns null when the key has never been stored.
        return prefs.getString(key, null);
    }

    public static int getPreferenceIntValue(Context context, String key) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // The setting is stored as a string, so it is read as one and parsed. An absent key or
        // non-numeric text makes Integer.parseInt throw NumberFormatException.
        String value = prefs.getString(key, null);

        return Integer.parseInt(value);
    }

    public static Boolean getPreferenceBooleanValue(Context context, String key) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        return prefs.getBoolean(key, false);
    }

    public static String getWeightDecimalPlaceFormat(Context context) {
        int nDecimal = getPreferenceIntValue(context, Constants.Preference.DECIMAL_PLACE);

        // Builds a String.format pattern from the decimal_place setting; for example, 2 gives
        // "%.2f".
        return "%." + nDecimal + "f";
    }

    public static void setPrintForm(Context context, String form) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor editor = prefs.edit();

        editor.putString("print_code", form);
        // commit writes synchronously and returns only after the value is persisted.
        editor.commit();
    }

    public static String getPrintForm(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        String default_value = "^XA\n" +
                "\n" +
                "^FX Print width (in dot. 1mm = 8dot(203dpi))\n" +
                "^PW464\n" +
                "\n" +
                "^CF0,60,50\n" +
                "^FO30,30^FD{NAME}^FS\n" +
                "\n" +
                "^CF0,20,20\n" +
                "^FO30,80^FD{MEMO}^FS\n" +
                "\n" +
                "^CF0,80,60\n" +
                "^FO30,140^FD{WEIGHT}^FS\n" +
                "\n" +
                "^CF0,30,20\n" +
                "^FO30,240^FD{DATETIME}^FS\n" +
                "\n" +
                "^BQN,2,4\n" +
                "^FO300,80^FDQA,{NAME}|{WEIGHT}|{DATETIME}^FS\n" +
                "\n" +
                "^XZ";

        // The template is returned only while print_code has never been saved; once setPrintForm
        // stores a value, that value is used even if it is empty.
        return prefs.getString("print_code", default_value);
    }
}
