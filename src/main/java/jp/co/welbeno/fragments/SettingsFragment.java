/*
 * Shows one of three preference screens, chosen by the integer argument "key_use_xml", and keeps
 * each preference's summary in step with its stored value. onCreate loads the XML and its
 * defaults, fills initial summaries for a fixed list of keys, and wires click handlers for the
 * takeover and send entries. Between onResume and onPause the fragment listens for
 * shared-preference changes. onSharedPreferenceChanged refreshes the changed item's summary the
 * same way onCreate does and reports a change to the push-notification setting to analytics.
 */
package jp.co.welbeno.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import jp.co.welbeno.R;
import jp.co.raltato.comic.util.Logger;
import jp.evlaDex.analytics.GoogleAnalyticsTracker;
import jp.evlaDex.analytics.TrackingHooks;

/**
 * 設定画面のFragment
 */
public class SettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
    private SharedPreferences prefs;
    private boolean emailChanged;
    /**
     * Keys whose summaries are filled in at creation. A key that is not on the loaded screen is
     * skipped, so one list serves all three XML files.
     */
    private static final int[] takeoverPrefKeys = {
            R.string.pref_key_takeover_id,
            R.string.pref_key_takeover_password,
            R.string.pref_key_takeover_email,
            R.string.pref_key_screen_orientation,
            R.string.pref_key_color_filter,
            R.string.pref_key_page_transformer,
            R.string.pref_key_page_direction,
            R.string.pref_key_vol_up_key,
            R.string.pref_key_vol_down_key,
            R.string.pref_key_shutter_key,
            R.string.pref_key_left_edge,
            R.string.pref_key_right_edge,
            R.string.pref_key_auto_download_next_volume,
    };
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.logVerbose("+ onCreate(Bundle)");

        Bundle extras = getArguments();
        // finish() only asks the activity to close, so this method keeps running. With the key
        // absent, getInt below returns -1, which takes the default branch.
        if(!extras.containsKey("key_use_xml")){
            Toast.makeText(getActivity(), "設定する項目が存在しません。",Toast.LENGTH_LONG).show();
            Logger.printException(new RuntimeException());
            getActivity().finish();
        }
        // Values 0, 1 and 2 each load one XML file and write its declared default values; values
        // the user has already saved are not overwritten.
        switch(extras.getInt("key_use_xml", -1)){
            case 0:
                addPreferencesFromResource(R.xml.item_settings_preferences);
                PreferenceManager.setDefaultValues(getActivity(), R.xml.item_settings_preferences, false);
                break;
            case 1:
                addPreferencesFromResource(R.xml.app_settings_preferences);
                PreferenceManager.setDefaultValues(getActivity(), R.xml.app_settings_preferences, false);
                break;
            case 2:
                addPreferencesFromResource(R.xml.notifity_settings_preferences);
                PreferenceManager.setDefaultValues(getActivity(), R.xml.notifity_settings_preferences, false);
                break;
            default:
                Toast.makeText(getActivity(), "設定する項目が存在しません。",Toast.LENGTH_LONG).show();
                Logger.printException(new RuntimeException());
                getActivity().finish();
                break;
        }
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        for(int key : takeoverPrefKeys){
            Preference takeoverPref = findPreference(getString(key));
            if(takeoverPref == null) continue;

            // A ListPreference shows its display entry rather than the stored value. Screens and
            // text fields show the raw string stored under their own key, or an empty string when
            // it is unset.
            if (takeoverPref instanceof ListPreference) {
                takeoverPref.setSummary(((ListPreference) takeoverPref).getEntry());
            } else if (takeoverPref instanceof PreferenceScreen || takeoverPref instanceof EditTextPreference) {
                takeoverPref.setSummary(prefs.getString(takeoverPref.getKey(), ""));
            }
        }

        // Tapping the takeover entry opens a dialog that asks for an ID, a password and an email.
        Preference takeoverPref = findPreference(getString(R.string.pref_key_takeover));
        if (takeoverPref != null) {
            takeoverPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                @SuppressLint("InflateParams")
                public boolean onPreferenceClick(Preference preference) {
                    Logger.logVerbose("+ onPreferenceClick(Preference)");
                    View dialogView = LayoutInflater.from(getActivity())
                            .inflate(R.layout.dialog_user_swap, null);
                    final TextView userIdView = dialogView.findViewById(R.id.text_user_id);
                    final TextView passwordView = dialogView.findViewById(R.id.text_user_password);
                    final TextView emailView = dialogView.findViewById(R.id.text_user_email);
                    final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                            .setView(dialogView)
                            .setPositiveButton(android.R.string.ok, null)
                            .setNegativeButton(android.R.string.cancel, null)
                            .create();
                    dialog.setOwnerActivity(getActivity());
                    dialog.show();
                    // The OK listener is replaced after show(), because getButton returns null
                    // before then. A listener set this way stops the dialog from closing on its
                    // own, so it stays open and shows a warning until all three fields are
                    // non-empty.
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                        @Override public void onClick(View v) {
                            if (TextUtils.isEmpty(userIdView.getText())
                                    || TextUtils.isEmpty(passwordView.getText())
                                    || TextUtils.isEmpty(emailView.getText())) {
                                Toast.makeText(getActivity(),
                                        R.string.warn_input_info, Toast.LENGTH_SHORT).show();
                            } else {
                                dialog.dismiss();
                            }
                        }
                    });
                    return true;
                }
            });
        }
        setupSendUserPreference();

    }
    @Override
    public void onResume() {
        super.onResume();
        // Registered in onResume and removed in onPause as a pair, so changes are handled only
        // while the screen is in the foreground and the listener is not left registered.
        getPreferenceScreen().getSharedPreferences()
                .registerOnSharedPreferenceChangeListener(this);
    }
    @Override
    public void onPause() {
        super.onPause();
        getPreferenceScreen().getSharedPreferences()
                .unregisterOnSharedPreferenceChangeListener(this);
    }

    @SuppressWarnings("WeakerAccess")
    void setupSendUserPreference() {
        Logger.logVerbose("+ setupSendUserPreference()");

        Preference sendUserPref = findPreference(getString(R.string.pref_key_takeover_send));
        if (sendUserPref != null) {
            sendUserPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Logger.logVerbose("+ onPreferenceClick(Preference)");
                    return true;
                }
            });
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, final String key) {
        Logger.logInfo("+ onPreferenceChanged(SharedPreferences, " + key + ")");

        // findPreference returns null for keys that are not on the current screen. Neither
        // instanceof check below matches null, so such changes update no summary.
        Preference preference = findPreference(key);
        if (!getString(R.string.pref_key_takeover_email).equals(key) || emailChanged) {
            emailChanged = false;
        }
        // A change to the push-notification-disabled key sends one analytics event, whatever value
        // it now holds.
        if (getString(R.string.pref_key_push_notify_disabled).equals(key)) {
            Logger.logInfo("+ onSharedPreferenceChanged(SharedPreferences, " + key + ")");
            TrackingHooks trackingHooks = TrackingHooks.INSTANCE;
            GoogleAnalyticsTracker tracker = GoogleAnalyticsTracker.INSTANCE;
            tracker.sendNoticeSent();
        }
        if (preference instanceof ListPreference) {
            preference.setSummary(((ListPreference) preference).getEntry());
        } else if (preference instanceof PreferenceScreen || preference instanceof EditTextPreference) {
            preference.setSummary(prefs.getString(preference.getKey(), ""));
        }
    }
}
