/*
 * Robolectric tests drive PermissionActivity against shadowed power, alarm, overlay and
 * notification services, with a grant state fixed in setUp. Each test builds the activity itself
 * and stores its controller in the field, and card() then reads the data-bound permission cards
 * out of the permission container. One test checks each card's title, status icon, warning icon
 * and the Settings intent its button fires. Another checks that returning after granting refreshes
 * the cards in place. A third checks the visit flag and the popup throttle kept in default shared
 * preferences.
 */
package de.taldavo.benradioclock.settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingUtil;
import androidx.preference.PreferenceManager;

import de.taldavo.benradioclock.R;
import de.taldavo.benradioclock.activities.PermissionActivity;
import de.taldavo.benradioclock.databinding.ViewPermissionItemBinding;
import de.taldavo.benradioclock.helper.permissions.PermissionItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class SettingsPermissionScreenTest {

    private Application app;
    /**
     * Assigned by a test before card() is called; card() reads the activity through it, so
     * building the activity must come first.
     */
    private ActivityController<PermissionActivity> controller;

    /** Battery and phone state granted; exact alarms, overlay and notifications missing. */
    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ShadowAlarmManager.setCanScheduleExactAlarms(false);
        ShadowSettings.setCanDrawOverlays(false);
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
    }

    /**
     * Each container child is a PermissionItem whose first child is the root of a data-bound
     * layout, and DataBindingUtil.getBinding returns that layout's binding, so index i is the i-th
     * card in the order the titles array lists.
     */
    private ViewPermissionItemBinding card(int index) {
        LinearLayout container = controller.get().findViewById(R.id.permissionContainer);
        return DataBindingUtil.getBinding(((PermissionItem) container.getChildAt(index)).getChildAt(0));
    }

    /**
     * The shadow records the resource id the drawable was inflated from, so comparing it tells
     * whether the check icon (granted) or the error icon (missing) is shown.
     */
    private static void assertGranted(ViewPermissionItemBinding card, boolean granted) {
        assertEquals(granted ? R.drawable.baseline_check_circle_24 : R.drawable.baseline_error_24,
                shadowOf(card.permissionIcon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void showsFiveCardsWithGrantStateAndSettingsIntents() {
        controller = Robolectric.buildActivity(PermissionActivity.class).setup();
        PermissionActivity activity = controller.get();
        assertEquals(5, ((LinearLayout) activity.findViewById(R.id.permissionContainer)).getChildCount());
        // The empty-text view stays hidden because cards are present.
        assertEquals(View.GONE, activity.findViewById(R.id.empty_text_view).getVisibility());

        int[] titles = {R.string.permissions_battery_optimizations_title, R.string.permissions_set_exact_alarms_title,
                R.string.permissions_above_other_apps_title, R.string.permissions_phone_State_title,
                R.string.permissions_notification_title};
        // Mirrors setUp: only index 0 (battery) and index 3 (phone state) are granted.
        boolean[] granted = {true, false, false, true, false};
        String[] actions = {Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS, Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM,
                Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Settings.ACTION_APP_NOTIFICATION_SETTINGS};
        for (int i = 0; i < 5; i++) {
            ViewPermissionItemBinding card = card(i);
            assertEquals(View.VISIBLE, card.getRoot().getVisibility());
            assertEquals(activity.getString(titles[i]), card.permissionInfoTitle.getText().toString());
            assertGranted(card, granted[i]);
            assertEquals(granted[i] ? View.GONE : View.VISIBLE, card.warningIcon.getVisibility());

            card.permissionConfigButton.performClick();
            // getNextStartedActivity consumes the intent, so each loop turn sees only the one its
            // own click started.
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(actions[i], started.getAction());
            // Indexes 1 to 3 carry a package: URI and index 4 names the package in
            // EXTRA_APP_PACKAGE; the battery intent at index 0 has no package check.
            if (i > 0 && i < 4) assertEquals("package:" + app.getPackageName(), started.getDataString());
            if (i == 4) assertEquals(app.getPackageName(), started.getStringExtra(Settings.EXTRA_APP_PACKAGE));
        }
        // The battery card's info text must hold at least one URL span.
        assertTrue(card(0).permissionInfoText.getUrls().length > 0);
    }

    @Test
    public void grantingThenReturningShowsGrantedWithoutDuplicates() {
        controller = Robolectric.buildActivity(PermissionActivity.class).setup();
        card(1).permissionConfigButton.performClick();
        // Stopping and restarting stands in for leaving to the Settings screen and coming back;
        // the grant states change in between, so resume must read them again.
        controller.pause().stop();
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationsEnabled(true);
        controller.restart().resume();

        // Still five children, so the refresh on resume replaces the cards instead of adding a
        // second set.
        assertEquals(5, ((LinearLayout) controller.get().findViewById(R.id.permissionContainer)).getChildCount());
        assertGranted(card(1), true);
        assertEquals(View.GONE, card(1).warningIcon.getVisibility());
        // Overlay permission was not changed, so card 2 must stay missing.
        assertGranted(card(2), false);
        assertGranted(card(4), true);
        assertEquals(View.GONE, card(4).warningIcon.getVisibility());
    }

    @Test
    public void visitIsStoredAndPopupShowsAtMostEveryFiveMinutes() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        Robolectric.buildActivity(PermissionActivity.class).setup();
        assertTrue(prefs.getBoolean(PermissionActivity.PREF_PERMISSIONS_VISITED, false));
        assertEquals(app.getString(R.string.WayTooMuchPermissions),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // Clearing the latest dialog makes it possible to detect that the immediate second start
        // shows none, since it falls inside the five-minute window.
        ShadowAlertDialog.reset();
        Robolectric.buildActivity(PermissionActivity.class).setup();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Moving the stored popup time back by 5 * 60 * 1000 = 300000 ms puts it at the edge of
        // the window, and the next start must show the popup again.
        prefs.edit().putLong(PermissionActivity.PREF_LAST_PERMISSION_POPUP, System.currentTimeMillis() - 5 * 60 * 1000).commit();
        Robolectric.buildActivity(PermissionActivity.class).setup();
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
