/*
 * Drives the app's main screen in Robolectric and checks what a user sees and what the app stores:
 * first-launch defaults, the terms-of-use round trip, the buttons and the screens they open,
 * first-use hints, permission requests, the prompt-completion listener and the promo receiver.
 * Most tests build MainActivity, click views, and then read back the next started intent, the
 * latest alert dialog, the default SharedPreferences or the shadow notification manager. Several
 * tests depend on static fields of MainActivity, which setUp resets before each run. A test that
 * should skip the terms screen goes through startAccepted.
 */
package de.taldavo.benradioclock.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.google.android.play.core.review.testing.FakeReviewManager;

import de.taldavo.benradioclock.R;
import de.taldavo.benradioclock.activities.AboutActivity;
import de.taldavo.benradioclock.activities.AdvancedPrefsActivity;
import de.taldavo.benradioclock.activities.AdvancedPrefsMainPage;
import de.taldavo.benradioclock.activities.AlarmListNewActivity;
import de.taldavo.benradioclock.activities.FavPlayerActivity;
import de.taldavo.benradioclock.activities.MainActivity;
import de.taldavo.benradioclock.activities.PermissionActivity;
import de.taldavo.benradioclock.activities.PrefsActivity;
import de.taldavo.benradioclock.activities.ShowAdvantagesActivity;
import de.taldavo.benradioclock.activities.TermsOfUseActivity;
import de.taldavo.benradioclock.helper.ConstantsKt;
import de.taldavo.benradioclock.helper.PrefsExtKt;
import de.taldavo.benradioclock.receivers.PromoNotiReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import review.ReviewCompleteListener;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Both are fetched fresh in setUp; prefs is the default store MainActivity reads and writes,
     * so tests seed and check state through it.
     */
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Static fields keep their values from one test to the next in the same JVM, so both flags
        // are put back to a first-launch state before every test.
        MainActivity.termsDeclined = false;
        MainActivity.isFirstLaunch = true;
    }

    private MainActivity startAccepted() {
        // commit writes synchronously, so the flag is in place before setup runs onCreate and
        // onResume; without it MainActivity starts TermsOfUseActivity instead, as the fresh-start
        // test shows.
        prefs.edit().putBoolean("termsAccepted", true).commit();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private Class<?> nextStarted(android.app.Activity a) {
        // getNextStartedActivity removes the intent it returns from the shadow's queue, so each
        // call sees the next start in order, and null once none is left.
        Intent i = shadowOf(a).getNextStartedActivity();
        return i == null ? null : classOf(i);
    }

    private static Class<?> classOf(Intent i) {
        // The component's class name is turned into a Class so assertions compare classes; a class
        // that cannot be loaded fails the test as an AssertionError, so callers need not declare
        // the checked exception.
        try {
            return Class.forName(i.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void freshStartSeedsPrefsShowsMainScreenAndOpensTerms() {
        // Nothing is seeded, so this is a first launch: setup runs create, start and resume, which
        // write the default prefs and count one launch.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals(300000, prefs.getInt("snoozeTime", 0));
        assertEquals(1L, prefs.getLong("nextPowernap", 0));
        assertEquals(R.raw.nocturne, prefs.getInt("audioFile", 0));
        assertFalse(prefs.getBoolean("termsAccepted", true));
        assertEquals(1L, PrefsExtKt.getFromPrefs(app, ConstantsKt.NUMBER_OF_APP_LAUNCHES, 0L));

        String label = ((TextView) main.findViewById(R.id.oneTimeAlarmText)).getText().toString();
        assertEquals(main.getString(R.string.next_oneTimeAlarm) + " " + main.getString(R.string.one_time_alarm_off), label);
        assertEquals(main.getString(R.string.resttext2), ((TextView) main.findViewById(R.id.tv_promo)).getText().toString());
        assertEquals(0xFF252525, ((ColorDrawable) main.findViewById(R.id.rlMain).getBackground()).getColor());
        // The dot stays hidden at first launch; the first-use hint test shows it turning visible
        // when the settings counter is 1.
        assertEquals(View.GONE, main.findViewById(R.id.dot_Main).getVisibility());

        // Without accepted terms, the first activity started is the terms screen.
        assertEquals(TermsOfUseActivity.class, nextStarted(main));
        // the what's-new dialog waits for the accepted terms
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void acceptingTermsReturnsToMainScreenWithWhatsNewOnce() {
        // The controller is kept so the main screen can be paused and resumed later, as happens
        // when the terms screen closes over it.
        ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
        Intent termsIntent = shadowOf(mc.get()).getNextStartedActivity();
        // The terms screen is built from the very intent MainActivity sent, so any extras it
        // carries reach it.
        TermsOfUseActivity terms = Robolectric.buildActivity(TermsOfUseActivity.class, termsIntent).setup().get();

        terms.findViewById(R.id.button_accept_terms).performClick();
        assertTrue(prefs.getBoolean("termsAccepted", false));
        assertTrue(terms.isFinishing());

        // On return the main screen re-reads the stored flag: it stays open, starts nothing
        // further, shows the what's-new dialog and records that it was shown.
        mc.pause().resume();
        assertFalse(mc.get().isFinishing());
        assertNull(shadowOf(mc.get()).getNextStartedActivity());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.update_dialog_text), shadowOf(dialog).getMessage().toString());
        assertEquals(true, PrefsExtKt.getFromPrefs(app, ConstantsKt.UPDATE_DIALOG_HAS_BEEN_SHOWN, false));

        dialog.dismiss();
        // A second resume must not show another dialog: the latest one is still the dismissed
        // dialog, which is not showing.
        mc.pause().resume();
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void decliningTermsTwiceFinishesMainActivity() {
        ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
        TermsOfUseActivity terms = Robolectric.buildActivity(TermsOfUseActivity.class,
                shadowOf(mc.get()).getNextStartedActivity()).setup().get();

        // The first decline keeps the terms screen open with the hint view gone and leaves the
        // static flag unset; only the second press finishes the screen.
        terms.findViewById(R.id.button_decline_terms).performClick();
        assertEquals(View.GONE, terms.hintView.getVisibility());
        assertFalse(terms.isFinishing());
        assertFalse(MainActivity.termsDeclined);

        terms.findViewById(R.id.button_decline_terms).performClick();
        assertTrue(terms.isFinishing());

        // The main screen finishes only once it resumes after the second decline, and the terms
        // stay not accepted.
        mc.pause().resume();
        assertTrue(mc.get().isFinishing());
        assertFalse(prefs.getBoolean("termsAccepted", true));
    }

    @Test
    public void helpButtonStoresHelpClickedAndShowsPopup() {
        MainActivity main = startAccepted();
        // Clicking this button records helpClicked and opens a popup whose text is expected to
        // begin with dear_text_0 and end with dear_text_7, so only both ends are checked.
        main.findViewById(R.id.button_Terms).performClick();

        assertTrue(prefs.getBoolean("helpClicked", false));
        String msg = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(msg.startsWith(main.getString(R.string.dear_text_0)));
        assertTrue(msg.endsWith(main.getString(R.string.dear_text_7)));
    }

    @Test
    public void buttonsOpenTheirScreensAndBackFinishes() {
        MainActivity main = startAccepted();
        // ids and screens are parallel arrays: a click on ids[n] must start screens[n], and
        // because nextStarted takes one intent per call, each click is checked against its own
        // start.
        int[] ids = {R.id.buttonFavs_Main, R.id.button_Alarms, R.id.button_Prefs_2, R.id.button_About, R.id.button_Plus};
        Class<?>[] screens = {FavPlayerActivity.class, AlarmListNewActivity.class, AdvancedPrefsMainPage.class,
                AboutActivity.class, ShowAdvantagesActivity.class};
        for (int n = 0; n < ids.length; n++) {
            main.findViewById(ids[n]).performClick();
            assertEquals(screens[n], nextStarted(main));
        }

        // The settings hub is built on its own, with no intent, and its three buttons are checked
        // the same way.
        AdvancedPrefsMainPage hub = Robolectric.buildActivity(AdvancedPrefsMainPage.class).setup().get();
        int[] hubIds = {R.id.button_alarm_prefs, R.id.button_advanced_prefs, R.id.button_permissions};
        Class<?>[] hubScreens = {PrefsActivity.class, AdvancedPrefsActivity.class, PermissionActivity.class};
        for (int n = 0; n < hubIds.length; n++) {
            hub.findViewById(hubIds[n]).performClick();
            assertEquals(hubScreens[n], nextStarted(hub));
        }

        // Back goes through the OnBackPressedDispatcher, the route a system back press takes to
        // the activity.
        main.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void firstUseHintWigglesOnlyTheNextStepAndDotFollowsCounter() {
        // With findStationVisited stored, the favourites button no longer repeats its animation
        // and the alarms button does; the counter is set before the activity is built so the dot
        // is visible right after setup.
        prefs.edit().putBoolean("findStationVisited", true).commit();
        MainActivity.SETTINGS_ADVANCED_DOT_COUNTER = 1;
        try {
            MainActivity main = startAccepted();
            // only a started hint is set to repeat (Robolectric keeps the requested count apart)
            assertEquals(0, shadowOf(main.favsButtonAnimator).getActualRepeatCount());
            assertEquals(ValueAnimator.INFINITE, shadowOf(main.alarmsButtonAnimator).getActualRepeatCount());
            assertEquals(0, shadowOf(main.prefsButtonAnimator).getActualRepeatCount());
            assertEquals(View.VISIBLE, main.findViewById(R.id.dot_Main).getVisibility());
        } finally {
            // The counter is static, so it is reset in finally, even when an assertion fails, to
            // keep later tests at zero.
            MainActivity.SETTINGS_ADVANCED_DOT_COUNTER = 0;
        }
    }

    @Test
    public void notificationPermissionRequestedOnlyWhenNotificationsAreOff() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notifications are enabled by default in the shadow manager, so no permission is
        // requested.
        MainActivity on = startAccepted();
        assertNull(shadowOf(on).getLastRequestedPermission());

        shadowOf(nm).setNotificationsEnabled(false);
        // termsAccepted is still stored from startAccepted, so this second activity gets past the
        // terms and reaches the POST_NOTIFICATIONS request.
        MainActivity off = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.PermissionsRequest req = shadowOf(off).getLastRequestedPermission();
        assertNotNull(req);
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, req.requestedPermissions[0]);
    }

    @Test
    public void overlayDialogOkOpensOverlaySettingsCancelCloses() {
        MainActivity main = startAccepted();
        main.createAlertWindowPermissionDialog();
        main.alertWindowDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // AlertDialog buttons post their click handling to the main looper, so it is idled before
        // the started intent is checked.
        shadowOf(Looper.getMainLooper()).idle();
        // The overlay settings screen is started for a result, with a package URI naming this app
        // and the request code MainActivity defines.
        ShadowActivity.IntentForResult r = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, r.intent.getAction());
        assertEquals("package:" + main.getPackageName(), r.intent.getDataString());
        assertEquals(MainActivity.ALERT_WINDOW_REQUEST_CODE, r.requestCode);

        // A new dialog is created for the cancel path; the first start was already taken from the
        // queue, so null here means Cancel started nothing.
        main.createAlertWindowPermissionDialog();
        main.alertWindowDialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(main.alertWindowDialog.isShowing());
        assertNull(shadowOf(main).getNextStartedActivityForResult());
    }

    @Test
    public void successfulReviewRequestStoresPromptLaunches() {
        MainActivity main = startAccepted();
        FakeReviewManager manager = new FakeReviewManager(main);
        // The fake manager's request completes successfully; the listener is given 40 as the
        // launch count and runs once the main looper is idled.
        manager.requestReviewFlow().addOnCompleteListener(new ReviewCompleteListener(40L, manager, main));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(40L, PrefsExtKt.getFromPrefs(app, ConstantsKt.APP_LAUNCHES_AT_LAST_REVIEW_PROMPT, 0L));
        assertEquals(true, PrefsExtKt.getFromPrefs(app, ConstantsKt.REVIEW_PROMPT_DONE_ONCE, false));
    }

    @Test
    public void promoReceiverPostsPromoNotificationOnce() {
        // onReceive is called directly with the application context, so no broadcast delivery is
        // involved.
        new PromoNotiReceiver().onReceive(app, new Intent(app, PromoNotiReceiver.class));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification promo = shadowOf(nm).getNotification(MainActivity.PROMO_NOTI_ID);
        assertTrue(promo.extras.getCharSequence(Notification.EXTRA_TEXT).toString().startsWith("Summer promotion: the Plus version"));
        // Besides the notification under PROMO_NOTI_ID, a prefs key is expected to mark that the
        // promo was posted.
        assertTrue(prefs.contains("summer2019promo"));
    }
}
