/*
 * The Settings tab: the preferences of res/xml/preferences.xml under the keys of
 * Constants.Preference. Attaching them stores their defaults, which MeasureFragment.updateUI reads
 * next. delete_all_data asks once and then removes every weighing, and paper_type opens the print
 * form editor.
 */
package kr.co.fentaro.pblink;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

public class SettingsFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // The two lookups below need their keys in this XML; otherwise findPreference returns
        // null.
        setPreferencesFromResource(R.xml.preferences, rootKey);

        findPreference(Constants.Preference.DELETE_ALL_DATA).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Deletion waits for OK in this dialog, and cancel closes it with nothing removed.
                new AlertDialog.Builder(getActivity())
                        .setMessage(R.string.pref_delete_all_data_confirm)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                DbManager.get(getActivity()).deleteAllWeighingData();
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, null)
                        .show();
                // Returning true marks the click as handled, so the preference does no default
                // action of its own.
                return true;
            }
        });

        findPreference(Constants.Preference.PAPER_TYPE).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Paper type is chosen on the print form screen rather than in a dialog here, so
                // the click only starts PrintActivity.
                startActivity(new Intent(getActivity(), PrintActivity.class));
                return true;
            }
        });
    }
}
