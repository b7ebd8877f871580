/*
 * Robolectric tests start PrefsActivity on the default shared preferences and check that its seek
 * bars, switches, spinner and checkbox show the stored values and write changes back under their
 * keys. Most tests seed the preferences or the favourites file before starting the activity, since
 * the views are filled from them during start-up. One test then runs PlayerActivity's snooze to
 * show that the stored snooze time sets the next alarm.
 */
package de.taldavo.benradioclock.settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Spinner;

import androidx.preference.PreferenceManager;

import de.taldavo.benradioclock.R;
import de.taldavo.benradioclock.activities.PlayerActivity;
import de.taldavo.benradioclock.activities.PrefsActivity;
import de.taldavo.benradioclock.helper.RadioStation;
import de.taldavo.benradioclock.helper.Z_HelperClass;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SettingsPrefsTest {

    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
    }

    /**
     * setup() runs the full start lifecycle, so the returned activity's views already show the
     * stored values.
     */
    private PrefsActivity start() {
        return Robolectric.buildActivity(PrefsActivity.class).setup().get();
    }

    @Test
    public void snoozeTimeChosenHereIsUsedByTheRingingScreensSnooze() {
        SeekBar snooze = start().findViewById(R.id.seekbar_snooze_time);
        assertTrue(prefs.getBoolean("alarmPrefsVisited", false));
        assertEquals(4, snooze.getProgress()); // the seeded 5 minutes
        // Progress 9 stands for 10 minutes, one more than the progress as the seeded 4 → 5 minutes
        // shows, stored in milliseconds: 10 * 60 * 1000 = 600000.
        snooze.setProgress(9);
        assertEquals(600000, prefs.getInt("snoozeTime", 0));

        // The time read before and after snooze() bracket the call, so the trigger must be the
        // call time plus 600000 ms.
        long before = System.currentTimeMillis();
        Robolectric.buildActivity(PlayerActivity.class).setup().get().snooze();
        long at = shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm().getTriggerAtMs();
        assertTrue(at >= before + 600000 && at <= System.currentTimeMillis() + 600000);
    }

    @Test
    public void barsAndSwitchesShowAndStoreTheirPrefs() {
        // Seeded before start so the activity must display these rather than its defaults.
        prefs.edit().putInt("autoOffVal", 15).putBoolean("sortWeeklyFirst", false).putInt("powernapIncreaseTime", 60).commit();
        PrefsActivity activity = start();
        SeekBar autoOff = activity.findViewById(R.id.seekbar_auto_off);
        assertEquals(15, autoOff.getProgress());
        // A stored 60 shows as progress 55, so this bar runs five below the stored value.
        assertEquals(55, ((SeekBar) activity.findViewById(R.id.seekbar_powernap_increase_time)).getProgress());
        CompoundButton weeklyFirst = activity.findViewById(R.id.switch_sort_weekly_first);
        assertFalse(weeklyFirst.isChecked());
        weeklyFirst.performClick();
        assertTrue(prefs.getBoolean("sortWeeklyFirst", false));
        autoOff.setProgress(0);
        // The -1 default separates a stored 0 from a missing key.
        assertEquals(0, prefs.getInt("autoOffVal", -1));
    }

    @Test
    public void powernapStationListsCurrentThenFavouritesAndStoresTheChoice() {
        // The current powernap station equals the first favourite, and the spinner below holds two
        // entries, not three.
        prefs.edit().putString("timerLabel", "Nap Radio").putString("timerStream", "http://localhost/nap").commit();
        ArrayList<RadioStation> favs = new ArrayList<>();
        favs.add(new RadioStation("1", "Nap Radio", "http://localhost/nap"));
        favs.add(new RadioStation("2", "Other", "http://localhost/other"));
        Z_HelperClass.saveFavsToFile(app, favs);

        Spinner spinner = start().findViewById(R.id.spinner_powernap_station);
        assertEquals(2, spinner.getAdapter().getCount());
        assertEquals("Nap Radio", spinner.getSelectedItem());
        spinner.setSelection(1);
        // The selection listener runs through the main looper, so idling it is needed before the
        // prefs are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Other", prefs.getString("timerLabel", null));
        assertEquals("http://localhost/other", prefs.getString("timerStream", null));
    }

    @Test
    public void premiumCheckboxStaysUncheckedAndShowsThePurchaseDialog() {
        CompoundButton premium = start().findViewById(R.id.checkbox_premium_own_sound);
        premium.performClick();
        // The click is undone: the box stays unchecked and the purchase dialog opens instead.
        assertFalse(premium.isChecked());
        assertEquals(app.getString(R.string.purchase_dialog_text),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
