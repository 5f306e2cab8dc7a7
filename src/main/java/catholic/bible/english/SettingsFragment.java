/*
 * Builds the settings screen and turns preference changes into actions: permission requests, alarm
 * scheduling, toolbar service control, night mode and text-to-speech choices. onCreatePreferences
 * loads the XML that fits the API level, hides entries from saved flags and the platform version,
 * wires click handlers and starts a speech engine whose onInit callback fills the language and
 * voice lists. While the fragment is resumed, onSharedPreferenceChanged reacts to each edited key,
 * and results from permission prompts, the time picker and other activities come back through the
 * callback methods to reset switches or reschedule the verse alarm. The attached context, the
 * speech engine and the saved night mode are fields shared by all of these paths.
 */
package catholic.bible.english;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreference;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import pub.devrel.easypermissions.EasyPermissions;

public class SettingsFragment extends PreferenceFragmentCompat implements
        SharedPreferences.OnSharedPreferenceChangeListener, TimePickerDialog.OnTimeSetListener,
        TextToSpeech.OnInitListener, EasyPermissions.PermissionCallbacks {

    /**
     * Last night mode written to "modType"; the night-mode handler flips it and writes it back.
     */
    int nightModeType;
    private Activity activity;

    private Context appContext;
    private SwitchPreference statePref, locationPref, overlayPref;
    private ListPreference dailyVersesPref;
    private ListPreference audioLangPref;
    private SharedPreferences prefs;
    private ListPreference audioVoicesPref;
    private TextToSpeech tts;
    /**
     * Saved verse time as "H:M" text, reread from preferences before each use.
     */
    private String verseTime;
    private final AppHelper appHelper = AppHelper.INSTANCE;
    private final Analytics analytics = Analytics.INSTANCE;

    /**
     * Set in onCreatePreferences when any auto-start intent resolves to an activity; decides
     * whether that switch is shown.
     */
    private boolean autostartAvailable = false;

    /**
     * Both bounds are inclusive, so (21, 22) is true on API 21 and on API 22.
     */
    private static boolean isSdkInRange(int minApiLevel, int maxApiLevel) {
        return Build.VERSION.SDK_INT >= minApiLevel && Build.VERSION.SDK_INT <= maxApiLevel;
    }

    /**
     * Offers a way to pick the verse alarm time: the platform 24-hour dialog on most versions, a
     * custom three-spinner dialog on the others, both rescheduling through the same alarm call.
     */
    private void showTimePicker() {

        SharedPreferences alarmSharedPref = PreferenceManager.getDefaultSharedPreferences(appContext);
        verseTime = alarmSharedPref.getString("verTime", appHelper.getDefaultVerseTime());
        // A stored "0:00" counts as no saved time and is replaced by the default.
        if (verseTime.equals("0:00")) {
            verseTime = appHelper.getDefaultVerseTime();
        }
        // Expects "H:M"; each part goes through parseInt, so any other format throws.
        String[] timeArray = verseTime.split(":");
        int mHour, mMin, mFormat = 0;

        mMin = Integer.parseInt(timeArray[1]);
        mHour = Integer.parseInt(timeArray[0]);
        String time;

        if (!isSdkLollipop() && Build.VERSION.SDK_INT != 23) {
            new TimePickerDialog(getActivity(), 0, this, mHour, mMin, true).show();
        } else {
            // spinner-based picker used on API 21-23

            if (mHour >= 12) {
                // Converts to a 12-hour value for the spinners: "19:05" becomes 7 PM, "12:30"
                // stays 12 PM and "0:45" stays 0 AM.
                mFormat = 1;
                mHour = mHour > 12 ? mHour - 12 : mHour;
            }

            String display_hour = String.valueOf(mHour);
            String display_minute = String.valueOf(mMin);
            String type = "AM";
            if (mFormat == 1) {
                type = "PM";
            }
            // Zero padding makes the text match the spinner labels ("07", "05"), so getPosition
            // below finds the saved entry.
            if (mHour < 10) {
                display_hour = "0" + mHour;
            }
            if (mMin < 10) {
                display_minute = "0" + mMin;
            }

            List<String> hours = new ArrayList<String>();
            // Hours run from "00" to "12", so both 0 and 12 are selectable; the save handler
            // treats them the same.
            for (int i = 0; i <= 12; i++) {
                hours.add(i < 10 ?
                        ("0" + Integer.toString(i)) : Integer.toString(i));
            }
            ArrayAdapter<String> dataAdapterTimer = new ArrayAdapter<String>(appContext, R.layout.spinner_item, hours);

            List<String> minutes = new ArrayList<String>();
            for (int i = 0; i <= 59; i++) {
                minutes.add(i < 10 ?
                        ("0" + Integer.toString(i)) : Integer.toString(i));
            }
            ArrayAdapter<String> dataAdapterMin = new ArrayAdapter<String>(appContext, R.layout.spinner_item, minutes);

            List<String> state = new ArrayList<String>();
            state.add("AM");
            state.add("PM");
            ArrayAdapter<String> dataAdapterStage = new ArrayAdapter<String>(appContext, R.layout.spinner_item, state);

            final Dialog dialog = new Dialog(appContext, R.style.popupRationaleStyle);
            dialog.setCancelable(true);
            LinearLayout dialogView = (LinearLayout) LayoutInflater.from(appContext).inflate(R.layout.dialog_time_picker, null);

            final Spinner spinner = (Spinner) dialogView.findViewById(R.id.hourSpinner);
            spinner.setAdapter(dataAdapterTimer);
            final Spinner minuteSpinner = (Spinner) dialogView.findViewById(R.id.minuteSpinner);
            minuteSpinner.setAdapter(dataAdapterMin);

            final Spinner timeSpinner = (Spinner) dialogView.findViewById(R.id.timeSpinner);
            timeSpinner.setAdapter(dataAdapterStage);

            spinner.setSelection(dataAdapterTimer.getPosition(display_hour));
            minuteSpinner.setSelection(dataAdapterMin.getPosition(display_minute));
            timeSpinner.setSelection(dataAdapterStage.getPosition(type));

            Button gotBtn = (Button) dialogView.findViewById(R.id.promptCancel);
            gotBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }

            });

            Button okBtn = (Button) dialogView.findViewById(R.id.promptSave);
            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Hour 0 to 12 from the spinner, 12 read as 0, with PM adding 12. For
                    // example, 7 PM gives 19 and 12 PM gives 12.
                    int setHour = Integer.parseInt(spinner.getSelectedItem().toString());

                    String timerLine = timeSpinner.getSelectedItem().toString();

                    int hourOfTheDay = setHour % 12;
                    if (timerLine.equals("PM")) {
                        hourOfTheDay = hourOfTheDay + 12;
                    }

                    // Only daily ("0") and weekly ("1") reschedule here; with any other choice the
                    // dialog closes without saving. The minute keeps its padded label, so 7 PM and
                    // "05" give "19:05".
                    if (dailyVersesPref.getValue().equals("0")) {
                        appHelper.setAlarm(1,
                                hourOfTheDay + ":" + minuteSpinner.getSelectedItem().toString(), appContext, "day", "UntilPharaoh", 1, "verTime");
                    } else if (dailyVersesPref.getValue().equals("1")) {
                        appHelper.setAlarm(1,
                                hourOfTheDay + ":" + minuteSpinner.getSelectedItem().toString(), appContext, "week", "UntilPharaoh", 1, "verTime");
                    }
                    dialog.dismiss();
                }
            });

            dialog.setContentView(dialogView);

            // Stretches the dialog to full width; getWindow may be null, hence the check.
            if (dialog.getWindow() != null) {
                dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.WRAP_CONTENT);
            }

            dialog.show();
        }

    }

    /**
     * True only on API 21 and 22; API 23 is tested separately by the caller.
     */
    private static boolean isSdkLollipop() {
        return isSdkInRange(Build.VERSION_CODES.LOLLIPOP, Build.VERSION_CODES.LOLLIPOP_MR1);
    }

    /**
     * Fills the language list from every JVM locale the speech engine reports as available, then
     * the voice list from engine voices whose locale starts with the saved language code.
     */
    private void populateVoiceLists() {

        List<SettingsFragment.LabeledEntry> languageCodes = new ArrayList<>();
        Locale[] locales = Locale.getAvailableLocales();
        for (Locale locale : locales) {
            if (tts != null) {
                // Only the exact LANG_AVAILABLE result counts, so a locale reported as
                // country-available or variant-available is left out.
                if (tts.isLanguageAvailable(locale) == TextToSpeech.LANG_AVAILABLE) {
                    // Upper-cases the first letter of the display name; the entry value is the
                    // locale text, such as "en_US".
                    String langLabel = locale.getDisplayName().substring(0, 1).toUpperCase() + locale.getDisplayName().substring(1);
                    SettingsFragment.LabeledEntry li = new SettingsFragment.LabeledEntry(String.valueOf(locale), langLabel);
                    languageCodes.add(li);
                }
            }
        }

        // Sorted by label ignoring case, so the list reads alphabetically in the locale's own
        // display names.
        Collections.sort(languageCodes, SettingsFragment.LabeledEntry.comparator);

        int cLen = languageCodes.size();

        CharSequence[] languageLabels = new CharSequence[cLen];
        CharSequence[] languageValues = new CharSequence[languageCodes.size()];
        for (int i = 0; i < languageLabels.length; i++) {
            languageLabels[i] = languageCodes.get(i).getLabel();
            languageValues[i] = languageCodes.get(i).value;
        }
        // With no available locales the list keeps the entries from the XML and is not enabled
        // here.
        if (cLen > 0) {
            audioLangPref.setEntries(languageLabels);
            audioLangPref.setEntryValues(languageValues);
            audioLangPref.setEnabled(true);
        }
        // On first use, before any language is stored, the default from resources is written as
        // the value.
        if (prefs.getString("pref_audio_lang", null) == null) {
            audioLangPref.setValue(getString(R.string.tts_lang));
        }

        if (tts != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            List<SettingsFragment.LabeledEntry> voiceEntries = new ArrayList<>();
            Set<Voice> voices = tts.getVoices();
            for (Voice voice : voices) {
                String appLangP = PreferenceManager.getDefaultSharedPreferences(appContext)
                        .getString("pref_audio_lang", getString(R.string.tts_lang));
                // Keeps only the language part, so "en_US" becomes "en" and every English voice
                // matches the prefix test.
                if (appLangP.contains("_")) {
                    String[] appLang = appLangP.split("_");
                    appLangP = appLang[0];
                }
                if (voice.getLocale().toString().startsWith(appLangP)) {
                    // The entry value is the voice name followed by locale, quality, latency,
                    // network need and features, joined by ';'; the visible label is the voice
                    // name alone.
                    String langLabel = voice.getName() + ";" + voice.getLocale() + ";" + voice.getQuality()
                            + ";" + voice.getLatency() + ";" + voice.isNetworkConnectionRequired() + ";" + voice.getFeatures();
                    SettingsFragment.LabeledEntry li = new SettingsFragment.LabeledEntry(langLabel, voice.getName());
                    voiceEntries.add(li);
                }

            }

            Collections.sort(voiceEntries, SettingsFragment.LabeledEntry.comparator);

            int vLen = voiceEntries.size();

            CharSequence[] voiceLabels = new CharSequence[vLen];
            CharSequence[] voiceValues = new CharSequence[voiceEntries.size()];
            for (int i = 0; i < voiceLabels.length; i++) {
                String name = voiceEntries.get(i).getLabel();
                // Expects the part before '#' to hold at least one hyphen. For example,
                // "en-us#male_1-local" gives variant text "male 1 local" and becomes "en_US (" +
                // formatLabel("male 1 local") + ")".
                if (name.contains("#")) {
                    String[] parts = name.split("#");
                    String variant = parts[1].replace("_", " ").replace("-", " ");
                    String language = parts[0].split("-")[0];
                    String region = parts[0].split("-")[1];
                    name = language + "_" + region.toUpperCase() + " (" + appHelper.formatLabel(variant) + ")";
                }
                // Names such as "en-us-x-sfg-local" split into "en-us" and "sfg-local" and become
                // "en_US (" + formatLabel("sfg local") + ")".
                if (name.contains("-x-")) {
                    String[] parts = name.split("-x-");
                    String language = parts[0].split("-")[0];
                    String region = parts[0].split("-")[1];
                    String variant = parts[1].replace("-", " ");
                    name = language + "_" + region.toUpperCase() + " (" + appHelper.formatLabel(variant) + ")";
                }

                // Handles plain hyphenated names: "en-US" becomes "en (" + formatLabel("US") +
                // ")", and a three-part name keeps its first two parts joined by '_'. Names with
                // four or more parts stay as they are.
                if (name.contains("-")) {
                    String[] parts = name.split("-");
                    if (parts.length == 2) {
                        name = parts[0] + " (" + appHelper.formatLabel(parts[1]) + ")";
                    } else if (parts.length == 3) {
                        name = parts[0] + "_" + parts[1] + " (" + appHelper.formatLabel(parts[2]) + ")";
                    }

                }

                voiceLabels[i] = name;
                voiceValues[i] = voiceEntries.get(i).value;

            }
            // Entries are replaced and enabled only when at least one voice matched the language.
            if (vLen > 0) {
                audioVoicesPref.setEntries(voiceLabels);
                audioVoicesPref.setEntryValues(voiceValues);
                audioVoicesPref.setEnabled(true);
            }

        } else {
            // Voice lookup needs API 21, so on older versions, or with no engine, the voice entry
            // is hidden.
            audioVoicesPref.setVisible(false);
        }

    }

    /**
     * Stops listening while paused so changes made elsewhere do not trigger prompts or alarms, and
     * releases the speech engine.
     */
    @Override
    public void onPause() {
        super.onPause();
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
    }

    /**
     * Registers again on each resume, balancing the removal in onPause.
     */
    @Override
    public void onResume() {
        super.onResume();
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // The newer XML holds SwitchPreference entries and the older one CheckBoxPreference, which
        // is why the casts below branch on the same API check.
        addPreferencesFromResource((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ?
                R.xml.pref : R.xml.pref_low);

        // appContext is set in onAttach and cleared in onDetach, so the application context is used
        // when it is null.
        if (appContext == null) {
            appContext = BibleApplication.getContext();
        }
        SharedPreferences sharedPref = appHelper.getPreferences(appContext);

        // Defaults to night mode off when nothing has been saved.
        nightModeType = sharedPref.getInt("modType", AppCompatDelegate.MODE_NIGHT_NO);

        prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        // The "state" and "find" flags fall back to integer text from resources; non-numeric text
        // there would make parseInt throw.
        int state = sharedPref.getInt("state",
                Integer.parseInt(appContext.getString(R.string.state)));
        int find = sharedPref.getInt("find",
                Integer.parseInt(appContext.getString(R.string.find)));

        locationPref = (SwitchPreference) findPreference("pref_perm_location");
        statePref = (SwitchPreference) findPreference("pref_perm_state");
        overlayPref = (SwitchPreference) findPreference("pref_perm_overlay");
        Preference setAutostart = (SwitchPreference) findPreference("pref_perm_autostart");

        dailyVersesPref = (ListPreference) findPreference("pref_daily_verses");
        audioLangPref = (ListPreference) findPreference("pref_audio_lang");
        audioVoicesPref = (ListPreference) findPreference("pref_audio_voices");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            SwitchPreference toolbarPref = (SwitchPreference) findPreference("pref_toolbar");
            SwitchPreference callerPref = (SwitchPreference) findPreference("pref_caller");
            SwitchPreference nightModePref = (SwitchPreference) findPreference("pref_night_mode");

            if (toolbarPref != null) {
                int toolbarIndex = sharedPref.getInt("toolbar", Integer.parseInt(appContext.getString(R.string.toolbar_notification)));
                if (toolbarIndex == 0) {
                    toolbarPref.setVisible(false);
                }
            }

            // With the state flag at 0, the caller, phone-state and overlay switches are hidden
            // together.
            if (state == 0) {
                if (callerPref != null) {
                    callerPref.setVisible(false);
                }
                if (statePref != null) {
                    statePref.setVisible(false);
                }
                if (overlayPref != null) {
                    overlayPref.setVisible(false);
                }
            }

            // Only sets the switch to checked; with any other mode it keeps its stored value.
            if (nightModeType == AppCompatDelegate.MODE_NIGHT_YES && nightModePref != null) {
                nightModePref.setChecked(true);
            }
        } else {
            CheckBoxPreference toolbarPref = (CheckBoxPreference) findPreference("pref_toolbar");
            CheckBoxPreference callerPref = (CheckBoxPreference) findPreference("pref_caller");
            CheckBoxPreference nightModePref = (CheckBoxPreference) findPreference("pref_night_mode");
            if (toolbarPref != null) {
                int toolbarIndex = sharedPref.getInt("toolbar", Integer.parseInt(appContext.getString(R.string.toolbar_notification)));
                if (toolbarIndex == 0) {
                    toolbarPref.setVisible(false);
                }
            }

            if (state == 0) {
                if (callerPref != null) {
                    callerPref.setVisible(false);
                }
                if (statePref != null) {
                    statePref.setVisible(false);
                }
                if (overlayPref != null) {
                    overlayPref.setVisible(false);
                }
            }

            if (nightModeType == AppCompatDelegate.MODE_NIGHT_YES && nightModePref != null) {
                nightModePref.setChecked(true);
            }
        }

        // Below API 23 there are no runtime permissions, so every permission switch and its
        // category are hidden.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (locationPref != null) {
                locationPref.setVisible(false);
            }
            if (statePref != null) {
                statePref.setVisible(false);
            }
            if (overlayPref != null) {
                overlayPref.setVisible(false);
            }
            if (setAutostart != null) {
                setAutostart.setVisible(false);
            }
            PreferenceCategory perCat = (PreferenceCategory) findPreference("pref_permissions");
            if (perCat != null) {
                perCat.setVisible(false);
            }
        } else if (find == 0) {
            locationPref.setVisible(false);
        }

        // Check whether any auto-start settings screen can be opened
        for (Intent intent : appHelper.autostartIntents) {
            if (appContext.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                autostartAvailable = true;
                break;
            }
        }

        if (setAutostart != null) {
            if (autostartAvailable) {
                setAutostart.setVisible(true);
            } else {
                setAutostart.setVisible(false);
            }
        }


        NotificationManager nMgr = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nMgr != null) {
            // Cancels any notification posted under id 3010.
            nMgr.cancel(3010);
        }

        // Binds to the Google speech engine with the application context; onInit fires later and
        // fills the lists only on success.
        tts = new TextToSpeech(BibleApplication.getContext(), this, "com.google.android.tts");

        analytics.trackScreen(activity, "Settings");

        // Registers this fragment as a listener on the default preferences as well, from creation
        // on.
        androidx.preference.PreferenceManager.getDefaultSharedPreferences(appContext).registerOnSharedPreferenceChangeListener(this);

        Preference selectScheBtn = findPreference("btnDateFilter");
        if (selectScheBtn != null) {
            selectScheBtn.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    showTimePicker();
                    // Returning false leaves the preference's own click handling in place after
                    // the picker opens.
                    return false;
                }
            });
        }

        Preference sub = findPreference("pref_subscribe");
        if (sub != null) {
            sub.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    analytics.trackEvent(appContext, "Preferences",
                            "Button", "Subscribe");

                    Intent subInt = new Intent(activity, RemoveAdsActivity.class);
                    startActivity(subInt);
                    return true;
                }
            });
        }

    }

    /**
     * Called by EasyPermissions after a refusal. Code 35 is the phone-state request and 25 the
     * location request, matching the codes sent from onSharedPreferenceChanged.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        switch (requestCode) {
            case 35:
                analytics.trackEvent(appContext, "Permission",
                        "State", "Denied");
                // Writing false fires onSharedPreferenceChanged while the listener is registered,
                // and its off branch shows the revoke message as well as the alert below.
                prefs.edit().putBoolean("pref_perm_state", false).apply();
                statePref.setChecked(false);
                break;

            case 25:
                analytics.trackEvent(appContext, "Permission",
                        "Location", "Denied");
                prefs.edit().putBoolean("pref_perm_location", false).apply();
                locationPref.setChecked(false);
                break;
            default:
                break;
        }
        Toast.makeText(appContext, String.valueOf(getResources().getText(R.string.no_permission_alert)), Toast.LENGTH_LONG).show();

    }

    /**
     * Runs for any request code, so returning from any started activity unchecks the overlay
     * switch while drawing over other apps is still not allowed.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(appContext.getApplicationContext())) {
                prefs.edit().putBoolean("pref_perm_overlay", false).apply();
                overlayPref.setChecked(false);
                Toast.makeText(appContext, String.valueOf(getResources().getText(R.string.no_permission_alert)), Toast.LENGTH_LONG).show();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        switch (requestCode) {
            case 35:
                analytics.trackEvent(appContext, "Permission",
                        "State", "Granted");
                break;
            case 25:
                analytics.trackEvent(appContext, "Permission",
                        "Location", "Granted");
                break;
            default:
                break;
        }

    }

    /**
     * Keeps the attached context and activity; onDetach clears the context, and
     * onCreatePreferences falls back to the application context when it is null.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        appContext = context;
        activity = getActivity();
    }

    /**
     * Fills the language and voice lists once the speech engine is ready.
     *
     * @param status the status code
     */
    @Override
    public void onInit(int status) {

        if (status == TextToSpeech.SUCCESS) populateVoiceLists();

    }

    /**
     * Passes the platform result to EasyPermissions, which calls onPermissionsGranted or
     * onPermissionsDenied with the same request code.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, SettingsFragment.this);
    }

    /**
     * Handles one changed key per call, each in its own if block; keys not named here are ignored.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {Context context = BibleApplication.getContext();
        SharedPreferences sharedPref = appHelper.getPreferences(context);

        if (key.equals("pref_perm_location")) {
            // Turning the switch on asks for coarse location only when it is not already held;
            // turning it off only shows a message and leaves any granted permission in place.
            if (sharedPreferences.getBoolean("pref_perm_location", true)) {
                if (!EasyPermissions.hasPermissions(appContext,
                        Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    EasyPermissions.requestPermissions(
                            appHelper.buildPermissionRequest(appContext, SettingsFragment.this, 25,
                                    Manifest.permission.ACCESS_COARSE_LOCATION));
                }
            } else {
                Toast.makeText(appContext,
                        String.valueOf(getResources().getText(R.string.revoke_permissions)), Toast.LENGTH_LONG).show();
            }
        }

        if (key.equals("pref_perm_state")) {
            if (sharedPreferences.getBoolean("pref_perm_state", true)) {
                if (!EasyPermissions.hasPermissions(appContext,
                        Manifest.permission.READ_PHONE_STATE)) {
                    EasyPermissions.requestPermissions(
                            appHelper.buildPermissionRequest(appContext, SettingsFragment.this, 35,
                                    Manifest.permission.READ_PHONE_STATE));
                }
            } else {
                Toast.makeText(appContext, String.valueOf(getResources().getText(R.string.revoke_permissions)), Toast.LENGTH_LONG).show();
            }
        }

        // Only switching the overlay on starts the request; onActivityResult then unchecks the
        // switch if drawing is still not allowed.
        if (key.equals("pref_perm_overlay")) {
            if (sharedPreferences.getBoolean("pref_perm_overlay", true)) {
                appHelper.requestOverlayPermission(appContext, SettingsFragment.this);
            }
        }

        // Any change to this switch, on or off, opens the first auto-start screen that resolves
        // and records 1 under "chinesePermission".
        if (key.equals("pref_perm_autostart")) {
            for (Intent intent : appHelper.autostartIntents) {
                if (appContext.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                    startActivity(intent);
                    sharedPref.edit().putInt("chinesePermission", 1).apply();
                    break;
                }
            }
        }

        if (key.equals("pref_toolbar")) {
            // Reads the saved toolbar setting through the helper, then stops the toolbar service
            // or starts the toolbar to match.
            boolean toolbarPref = appHelper.isToolbarEnabled(appContext);
            if (!toolbarPref) {
                appContext.stopService(new Intent(appContext, ToolbarService.class));
            } else {
                appHelper.startToolbar(appContext);
            }
            analytics.trackEvent(appContext, "Preferences", "Toolbar",
                    String.valueOf(toolbarPref));
        }

        if (key.equals("pref_caller")) {
            // Shows or hides the phone-state and overlay switches to match the caller setting.
            boolean stateTog = sharedPreferences.getBoolean("pref_caller",
                    true);
            if (statePref != null) {
                statePref.setVisible(stateTog);
            }
            if (overlayPref != null) {
                overlayPref.setVisible(stateTog);
            }
        }

        if (key.equals("pref_night_mode")) {

            // Flips between two modes whatever the switch now shows: every mode other than NO,
            // such as following the system, becomes NO, and NO becomes YES. The result is saved
            // under "modType".
            if (nightModeType == AppCompatDelegate.MODE_NIGHT_YES
                    || nightModeType != AppCompatDelegate.MODE_NIGHT_NO) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                nightModeType = AppCompatDelegate.MODE_NIGHT_NO;
            } else {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                nightModeType = AppCompatDelegate.MODE_NIGHT_YES;
            }
            sharedPref.edit().putInt("modType", nightModeType).apply();
            analytics.trackEvent(BibleApplication.getContext(), "Preferences",
                    "Action", "NightMode");
        }

        if (key.equals("pref_audio_voices")) {

            // Writes the list's current value back under the same key on API 21 and above, where
            // the voice list is in use.
            if (audioVoicesPref != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("pref_audio_voices", audioVoicesPref.getValue());
                editor.apply();

            }
        }

        if (key.equals("pref_daily_verses")) {
            if (dailyVersesPref != null) {
                // Reschedules at the saved time with the new frequency. Numbers are joined without
                // padding, so "07:05" becomes "7:5".
                verseTime = sharedPreferences.getString("verTime", appHelper.getDefaultVerseTime());
                if (verseTime.equals("0:00")) {
                    verseTime = appHelper.getDefaultVerseTime();
                }
                String[] timeArray = verseTime.split(":");
                int mHour, mMin;

                mMin = Integer.parseInt(timeArray[1]);
                mHour = Integer.parseInt(timeArray[0]);
                String sync = dailyVersesPref.getValue();

                // "2" still calls setAlarm, with "never"; any other value schedules nothing.
                switch (sync) {
                    case "0":
                        appHelper.setAlarm(1,
                                mHour + ":" + mMin, appContext, "day", "UntilPharaoh", 1, "verTime");
                        analytics.trackEvent(appContext, "Alarm", "Set", "day");
                        break;
                    case "1":
                        appHelper.setAlarm(1,
                                mHour + ":" + mMin, appContext, "week", "UntilPharaoh", 1, "verTime");
                        analytics.trackEvent(appContext, "Alarm", "Set", "week");
                        break;
                    case "2":
                        analytics.trackEvent(appContext, "Alarm", "Set", "never");
                        appHelper.setAlarm(1,
                                mHour + ":" + mMin, appContext, "never", "UntilPharaoh", 1, "verTime");
                        break;
                }
            }
        }

    }

    /**
     * Callback from the platform picker, which was opened in 24-hour mode, so hourOfDay runs 0 to
     * 23. Only daily and weekly choices reschedule.
     */
    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

        if (dailyVersesPref.getValue().equals("0")) {
            appHelper.setAlarm(1,
                    hourOfDay + ":" + minute, appContext, "day", "UntilPharaoh", 1, "verTime");
        } else if (dailyVersesPref.getValue().equals("1")) {
            appHelper.setAlarm(1,
                    hourOfDay + ":" + minute, appContext, "week", "UntilPharaoh", 1, "verTime");
        }

    }

    /**
     * The engine is stopped and shut down in onPause, onDestroyView, onDestroy and onDetach, so
     * these calls may run on an engine that is already shut down.
     */
    @Override
    public void onDestroy() {
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
        // Cleared so no later callback keeps the detached context; code that runs after this sees
        // null.
        appContext = null;
    }

    /**
     * Holds a stored value and a visible label for the language and voice lists; sorting uses the
     * static comparator on labels.
     */
    static class LabeledEntry implements Comparable<SettingsFragment.LabeledEntry> {

        public static Comparator<SettingsFragment.LabeledEntry> comparator = new Comparator<SettingsFragment.LabeledEntry>() {
            @Override
            public int compare(SettingsFragment.LabeledEntry a,
                               SettingsFragment.LabeledEntry b) {
                // Case-insensitive label comparison; both sort calls in this fragment pass this
                // comparator, so compareTo is not used by them.
                return (a.getLabel().toUpperCase()
                        .compareToIgnoreCase(b.getLabel().toUpperCase()));
            }
        };
        private String value;
        private String label;

        LabeledEntry(String value, String label) {
            this.value = value;
            this.label = label;
        }

        @Override
        public int compareTo(SettingsFragment.LabeledEntry another) {
            return 0;
        }

        public String getLabel() {
            return (label);
        }
    }
}
