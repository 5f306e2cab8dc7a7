/*
 * Robolectric tests of the settings screen and of the alarm, notifications and service it drives.
 * Each test starts SettingsActivity through Screens.start, fetches the SettingsFragment it hosts
 * and flips preferences directly. It then inspects the shadow AlarmManager, the
 * NotificationManager, and the services and activities that were started. Preference values are
 * written to the default SharedPreferences before a preference is touched, since the fragment
 * reads them when touched. Tests that change process-wide state, such as the SDK level or the
 * night mode, put it back so later tests run unchanged.
 */
package catholic.bible.english;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.app.TimePickerDialog;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.Locale;
import java.util.Set;

/** Settings, the daily verse alarm and notification, the toolbar notification and its entry. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Default preferences, the same store the fragment's preferences save into.
     */
    private final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(app);
    private final AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    private final NotificationManager notifications =
            (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    private static SettingsFragment settings(SettingsActivity activity) {
        // The fragment sits in the activity's android.R.id.content container, so it is found by
        // that id.
        return (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    @Test
    public void opensFromTheNotificationEntryWithItsPreferences() {
        // The entry screen forwards straight to SettingsActivity and finishes itself; the
        // forwarded intent must not carry FLAG_ACTIVITY_NO_HISTORY.
        EquipmentOutside entry = Screens.start(EquipmentOutside.class, new Intent());
        Intent open = Screens.next(entry);
        assertEquals(SettingsActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(entry.isFinishing());
        assertEquals(0, open.getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY);
        // Starting SettingsActivity with that same intent must build every preference listed
        // below.
        SettingsFragment fragment = settings(Screens.start(SettingsActivity.class, open));
        for (String key : new String[]{"pref_daily_verses", "btnDateFilter", "pref_toolbar", "pref_night_mode",
                "pref_audio_lang", "pref_audio_voices", "pref_perm_location", "pref_subscribe"})
            assertNotNull(key, fragment.findPreference(key));
        fragment.findPreference("pref_subscribe").performClick();
        assertEquals(RemoveAdsActivity.class.getName(), Screens.next(fragment.getActivity()).getComponent().getClassName());
    }

    @Test
    public void dailyPeriodSetsOrCancelsTheAlarm() {
        SettingsFragment fragment = settings(Screens.start(SettingsActivity.class, new Intent()));
        // A preset verTime of 0:00 does not survive. Choosing period 1 schedules an alarm that
        // repeats every seven days and stores 8:0, hours and minutes without zero padding, while
        // period 2 cancels every alarm.
        settings.edit().putString("verTime", "0:00").apply();
        ListPreference daily = fragment.findPreference("pref_daily_verses");
        daily.setValue("1");
        ShadowAlarmManager.ScheduledAlarm weekly = shadowOf(alarms).peekNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY * 7, weekly.interval);
        assertEquals("8:0", settings.getString("verTime", null));
        daily.setValue("2");
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
    }

    @Test
    public void timePickerSetsTheAlarmAtTheChosenTime() {
        SettingsFragment fragment = settings(Screens.start(SettingsActivity.class, new Intent()));
        // verTime 21:5 opens the picker at 21 h 5 min; confirming 19:30 stores 19:30 and schedules
        // a one-day repeating alarm.
        settings.edit().putString("verTime", "21:5").apply();
        fragment.findPreference("btnDateFilter").performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        assertEquals(21, shadowOf(picker).getHourOfDay());
        assertEquals(5, shadowOf(picker).getMinute());
        picker.updateTime(19, 30);
        picker.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
        assertEquals("19:30", settings.getString("verTime", null));
        assertEquals(AlarmManager.INTERVAL_DAY, shadowOf(alarms).peekNextScheduledAlarm().interval);
    }

    @Test
    public void spinnerPickerOfApi23KeepsNoonAsTwelvePm() {
        SettingsFragment fragment = settings(Screens.start(SettingsActivity.class, new Intent()));
        settings.edit().putString("verTime", "12:15").apply();
        int sdk = Build.VERSION.SDK_INT;
        // Pretending to run on API 23 makes the preference open the spinner dialog instead of
        // TimePickerDialog; the level is put back in finally even if the click throws.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 23);
        try {
            fragment.findPreference("btnDateFilter").performClick();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        Dialog picker = ShadowDialog.getLatestDialog();
        // Noon stays 12 PM on the spinners rather than 0, and saving writes 12:15 back unchanged.
        assertEquals("12", ((Spinner) picker.findViewById(R.id.hourSpinner)).getSelectedItem());
        assertEquals("PM", ((Spinner) picker.findViewById(R.id.timeSpinner)).getSelectedItem());
        picker.findViewById(R.id.promptSave).performClick();
        assertEquals("12:15", settings.getString("verTime", null));
    }

    @Test
    public void theAlarmPostsTheDailyVerseWhichOpensIt() throws Exception {
        // The scheduled alarm's PendingIntent targets the UntilPharaoh receiver; calling onReceive
        // with that saved broadcast posts notification 3010 at once.
        AppHelper.INSTANCE.setAlarm(1, "8:00", app, "day", "UntilPharaoh", 1, "verTime");
        PendingIntent alarm = shadowOf(alarms).peekNextScheduledAlarm().operation;
        Intent broadcast = shadowOf(alarm).getSavedIntent();
        assertEquals(UntilPharaoh.class.getName(), broadcast.getComponent().getClassName());
        new UntilPharaoh().onReceive(app, broadcast);
        Notification daily = shadowOf(notifications).getNotification(3010);
        assertNotNull(daily);
        // Tapping that notification opens WickedInfant in daily mode, and its Ver extra must equal
        // entry 4 of the eight values getDailyExtras returns.
        Intent tap = shadowOf(daily.contentIntent).getSavedIntent();
        assertEquals(WickedInfant.class.getName(), tap.getComponent().getClassName());
        assertEquals(1, tap.getIntExtra("Daily", 0));
        assertEquals(8, AppHelper.INSTANCE.getDailyExtras(app).size());
        assertEquals(AppHelper.INSTANCE.getDailyExtras(app).get(4), String.valueOf(tap.getIntExtra("Ver", 0)));
    }

    @Test
    public void toolbarNotificationTurnsOnAndOffAndItsButtonsReachTheHome() {
        SettingsFragment fragment = settings(Screens.start(SettingsActivity.class, new Intent()));
        SwitchPreference toolbar = fragment.findPreference("pref_toolbar");
        // Switching off then on makes the listener see a change to on whatever the stored value
        // was. Robolectric only records the service start, so the service is built and given
        // onStartCommand by hand.
        toolbar.setChecked(false);
        toolbar.setChecked(true);
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ToolbarService.class.getName(), start.getComponent().getClassName());
        ToolbarService service = org.robolectric.Robolectric.buildService(ToolbarService.class, start).create().get();
        service.onStartCommand(start, 0, 1);
        // The service must go to the foreground with its own notification, which carries five
        // actions.
        assertEquals(ToolbarService.NOTIFICATION_ID, shadowOf(service).getLastForegroundNotificationId());
        Notification bar = shadowOf(notifications).getNotification(ToolbarService.NOTIFICATION_ID);
        assertEquals(5, bar.actions.length);
        // Action 0 sends an intent back to the service, which stores Favorites under ExtraData and
        // opens HoneycombBrothers; action 4 opens the EquipmentOutside entry.
        Intent favorites = shadowOf(bar.actions[0].actionIntent).getSavedIntent();
        service.onStartCommand(favorites, 0, 2);
        assertEquals("Favorites", AppHelper.INSTANCE.getPreferences(app).getString("ExtraData", null));
        assertEquals(HoneycombBrothers.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertEquals(EquipmentOutside.class.getName(),
                shadowOf(bar.actions[4].actionIntent).getSavedIntent().getComponent().getClassName());
        // Turning the switch off stops the service.
        toolbar.setChecked(false);
        assertEquals(ToolbarService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void nightModeSwitchIsStoredAndApplied() {
        SettingsFragment fragment = settings(Screens.start(SettingsActivity.class, new Intent()));
        ((SwitchPreference) fragment.findPreference("pref_night_mode")).setChecked(true);
        // The switch stores the mode under modType and applies it as AppCompat's default. That
        // default is static, so it is reset to MODE_NIGHT_NO for later tests.
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppHelper.INSTANCE.getPreferences(app).getInt("modType", 0));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
    }

    @Test
    public void readingLanguagesAndVoicesComeFromTheEngine() {
        // The shadow engine's languages and voices are static and must be set before the fragment
        // starts; onInit is then called directly to report a successful start.
        ShadowTextToSpeech.addLanguageAvailability(Locale.UK);
        ShadowTextToSpeech.addVoice(new Voice("en-gb-x-abc-local", Locale.UK, 400, 200, false,
                Collections.emptySet()));
        SettingsFragment fragment = settings(Screens.start(SettingsActivity.class, new Intent()));
        fragment.onInit(TextToSpeech.SUCCESS);
        ListPreference languages = fragment.findPreference("pref_audio_lang");
        assertTrue(languages.isEnabled());
        // Locale.UK is listed under its language code en. The voice entry shows the locale and a
        // title-cased name, and its value joins name, locale, quality, latency and network flag
        // with semicolons ahead of the features.
        assertEquals("en", languages.getEntryValues()[0].toString());
        ListPreference voices = fragment.findPreference("pref_audio_voices");
        assertEquals("en_GB (Abc Local)", voices.getEntries()[0].toString());
        assertTrue(voices.getEntryValues()[0].toString().startsWith("en-gb-x-abc-local;en_GB;400;200;false;"));
    }

    /** An engine that failed to start: like Android's, it has no voice list to give. */
    @Implements(TextToSpeech.class)
    public static class FailedEngine extends ShadowTextToSpeech {
        @Implementation
        @Override
        protected Set<Voice> getVoices() {
            // A null voice set, given only in the test that names FailedEngine in @Config.
            return null;
        }
    }

    @Test
    @Config(shadows = FailedEngine.class)
    public void aSpeechEngineThatFailsLeavesTheVoiceListAlone() {
        SettingsFragment fragment = settings(Screens.start(SettingsActivity.class, new Intent()));
        // After an ERROR start the voice preference keeps no entries at all.
        fragment.onInit(TextToSpeech.ERROR);
        assertNull(((ListPreference) fragment.findPreference("pref_audio_voices")).getEntries());
    }

    @Test
    public void permissionSwitchesAskAndADenialTurnsThemOff() {
        SettingsActivity activity = Screens.start(SettingsActivity.class, new Intent());
        SettingsFragment fragment = settings(activity);
        SwitchPreference location = fragment.findPreference("pref_perm_location");
        // Turning the switch on asks for the permission, which Robolectric records as a started
        // REQUEST_PERMISSIONS activity. Reporting a denial of coarse location for request code 25
        // then turns the switch off and stores false.
        location.setChecked(true);
        Screens.idle();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", Screens.next(activity).getAction());
        fragment.onPermissionsDenied(25, Collections.singletonList(Manifest.permission.ACCESS_COARSE_LOCATION));
        assertFalse(location.isChecked());
        assertFalse(settings.getBoolean("pref_perm_location", true));
    }

    @Test
    public void callerSwitchShowsAndHidesItsTwoSwitches() {
        SettingsFragment fragment = settings(Screens.start(SettingsActivity.class, new Intent()));
        ((SwitchPreference) fragment.findPreference("pref_caller")).setChecked(false);
        assertFalse(fragment.findPreference("pref_perm_state").isVisible());
        assertFalse(fragment.findPreference("pref_perm_overlay").isVisible());
        ((SwitchPreference) fragment.findPreference("pref_caller")).setChecked(true);
        assertTrue(fragment.findPreference("pref_perm_state").isVisible());
        assertNull(Screens.next(fragment.getActivity()));
    }
}
