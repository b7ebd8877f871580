/*
 * Drives AdvancedPrefsActivity through its buttons and dialogs. It checks what each control leaves
 * in the default SharedPreferences, the favourites read by Z_HelperClass, the started services,
 * toasts and dialogs. setUp clears ExoPlayerFactory's static dialog player before building the
 * activity, and tearDown kills it, so one test's test play does not carry into the next. Small
 * helpers click a view and idle the main looper, press a button on the latest AlertDialog, read
 * its message, and create or read favourites. The custom-stream tests start a local StreamServer
 * and wait with waitUntil, because the test play runs on real player threads.
 */
package de.taldavo.benradioclock.settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.widget.SeekBar;

import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.preference.PreferenceManager;

import de.taldavo.benradioclock.R;
import de.taldavo.benradioclock.activities.AdvancedPrefsActivity;
import de.taldavo.benradioclock.activities.FavPlayerActivity;
import de.taldavo.benradioclock.activities.FindStationActivity;
import de.taldavo.benradioclock.helper.Alarm;
import de.taldavo.benradioclock.helper.ExoPlayerFactory;
import de.taldavo.benradioclock.helper.RadioStation;
import de.taldavo.benradioclock.helper.Z_HelperClass;
import de.taldavo.benradioclock.services.CalcNextAlarmService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.function.BooleanSupplier;

import stubs.StreamServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsAdvancedPrefsTest {

    private Application app;
    private SharedPreferences prefs;
    private ActivityController<AdvancedPrefsActivity> controller;
    private StreamServer server;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        ExoPlayerFactory.Companion.setDialogPlayer(null);
        // setup() takes the activity through create, start and resume before each test.
        controller = Robolectric.buildActivity(AdvancedPrefsActivity.class).setup();
    }

    @After
    public void tearDown() {
        ExoPlayerFactory.Companion.tryToKillDialogPlayer();
        // Only the custom-stream tests create a server, so it is null in the others.
        if (server != null) server.stop();
    }

    private void click(int id) {
        controller.get().findViewById(id).performClick();
        // Idling after every click runs whatever the click posted to the main looper before the
        // test checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void press(int which) {
        // Acts only on the most recent AlertDialog; which is DialogInterface.BUTTON_POSITIVE or
        // BUTTON_NEGATIVE.
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String msg() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private String str(int id) {
        return app.getString(id);
    }

    private ArrayList<RadioStation> favs() {
        return Z_HelperClass.readFavsFromFile(app);
    }

    private void saveFavs(int count) {
        ArrayList<RadioStation> favs = new ArrayList<>();
        // Builds count stations with ids id0, id1 and so on, names Station 0, Station 1 and so on,
        // and matching localhost URLs, then saves that list.
        for (int i = 0; i < count; i++) favs.add(new RadioStation("id" + i, "Station " + i, "http://localhost/" + i));
        Z_HelperClass.saveFavsToFile(app, favs);
    }

    private void enterStream(String name, String url) {
        // The inputs are static fields of the activity, so they are set directly, not looked up in
        // the view tree.
        AdvancedPrefsActivity.customStreamNameInput.setText(name);
        AdvancedPrefsActivity.customStreamUrlInput.setText(url);
        click(R.id.button_add_custom_stream);
    }

    private boolean addEnabled() {
        // The tests below expect this button disabled while a test play runs and enabled again
        // once it ends.
        return controller.get().findViewById(R.id.button_add_custom_stream).isEnabled();
    }

    /** Lets the player threads and the main looper run until cond holds. */
    private static void waitUntil(BooleanSupplier cond) throws InterruptedException {
        // 30 s real-time limit. Each pass moves looper time on by 20 ms and sleeps 5 ms to let the
        // player thread progress.
        long end = System.nanoTime() + 30_000_000_000L;
        while (!cond.getAsBoolean()) {
            assertTrue("timed out", System.nanoTime() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }
    }

    @Test
    public void themeButtonsStoreThemeAndRecreateInItsColour() {
        // Opening the activity in setUp must already have set advancedPrefsVisited.
        assertTrue(prefs.getBoolean("advancedPrefsVisited", false));
        int[] buttons = {R.id.button_theme_light_blue, R.id.button_theme_soft_rose, R.id.button_theme_dark_blue,
                R.id.button_theme_purple, R.id.button_theme_cherry, R.id.button_theme_dark_green, R.id.button_theme_mint,
                R.id.button_theme_sunset, R.id.button_theme_black};
        String[] themes = {"whiteOnLightBlue", "whiteOnSoftRose", "whiteOnDarkBlue", "whiteOnPurple", "whiteOnCherry",
                "whiteOnDarkGreen", "whiteOnMint", "whiteOnSunset", "whiteOnBlack"};
        int[] colours = {0xFF4362FF, 0xFFD078CF, 0xFF1F2E77, 0xFF4E0766, 0xFF560000, 0xFF143E14, 0xFF006666, 0xFF823D00, 0xFF252525};
        // For each index, the click must store the theme name, replace the controller's activity
        // instance, and paint layout_advanced_prefs in the colour at the same index of colours.
        for (int i = 0; i < buttons.length; i++) {
            AdvancedPrefsActivity before = controller.get();
            click(buttons[i]);
            assertEquals(themes[i], prefs.getString("colorTheme", null));
            assertNotSame(before, controller.get());
            assertEquals(colours[i], ((ColorDrawable) controller.get().findViewById(R.id.layout_advanced_prefs).getBackground()).getColor());
        }
    }

    @Test
    public void notificationButtonsStoreModeAndTheNotificationFollows() {
        // A one-time alarm for tomorrow at 7:30 with id 42, so the next-alarm notification is
        // looked up under 42.
        Calendar date = Calendar.getInstance();
        date.add(Calendar.DAY_OF_MONTH, 1);
        ArrayList<Alarm> alarms = new ArrayList<>();
        alarms.add(new Alarm(app, 42, "Work", 7, 30, "St", "http://localhost/st", false, false, false, false, false, false, false, date, false, true));
        Z_HelperClass.saveAlarmsToFile(app, alarms, false);
        NotificationManager nm = app.getSystemService(NotificationManager.class);

        int[] buttons = {R.id.radio_noti_deletable, R.id.radio_noti_fixed, R.id.radio_noti_none};
        String[] modes = {"deletable", "fixed", "none"};
        // For each mode the button stores the preference and starts CalcNextAlarmService. Running
        // the service then gives no notification for none, an ongoing one for fixed, and a
        // non-ongoing one for deletable.
        for (int i = 0; i < 3; i++) {
            click(buttons[i]);
            assertEquals(modes[i], prefs.getString("notiNextAlarm", null));
            Intent started = shadowOf(app).getNextStartedService();
            assertEquals(CalcNextAlarmService.class.getName(), started.getComponent().getClassName());
            // Robolectric only records a started service, so the service is built and started here
            // from the recorded Intent.
            Robolectric.buildService(CalcNextAlarmService.class, started).create().startCommand(0, 1);
            Notification shown = shadowOf(nm).getNotification(42);
            assertEquals(i == 2, shown == null);
            if (shown != null) assertEquals(i == 1, (shown.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        }
    }

    @Test
    public void customStreamIsTestPlayedAddedOnceAndShownInFavouritesPlayer() throws Exception {
        server = new StreamServer(0);
        String url = server.getBaseUrl() + "/stream";
        enterStream("My Stand-in", url);
        // Right after the click the button is disabled while the stream is test-played.
        assertFalse(addEnabled());

        // Waits on real threads until the station is saved. The next 5 s of looper time let the
        // fields clear, the button re-enable and the confirmation dialog appear before the checks.
        waitUntil(() -> !favs().isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(1, favs().size());
        assertEquals("My Stand-in", favs().get(0).getName());
        assertEquals(url, favs().get(0).getUrl());
        assertEquals("", AdvancedPrefsActivity.customStreamNameInput.getText().toString());
        assertEquals("", AdvancedPrefsActivity.customStreamUrlInput.getText().toString());
        assertTrue(addEnabled());
        assertEquals(str(R.string.stream_added), msg());

        // A newly built FavPlayerActivity must list the new station first.
        FavPlayerActivity player = Robolectric.buildActivity(FavPlayerActivity.class).setup().get();
        assertEquals("My Stand-in", player.favList.getAdapter().getItem(0).toString());

        // testing a second stream stops the first one's test play
        ExoPlayer first = ExoPlayerFactory.Companion.getDialogPlayer();
        enterStream("Second", server.getBaseUrl() + "/two");
        assertEquals(Player.STATE_IDLE, first.getPlaybackState());
    }

    @Test
    public void badUrlShowsErrorPopupAndReenablesTheButton() throws Exception {
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            // The socket is bound to a free port and closed at once, so the URL points to a port
            // with nothing listening.
            closedPort = socket.getLocalPort();
        }
        enterStream("Nothing", "http://localhost:" + closedPort + "/stream");
        // The button's return to enabled marks the end of the failed test play.
        waitUntil(this::addEnabled);
        assertEquals(str(R.string.wrong_url_or_no_client_cert), msg());
        assertTrue(favs().isEmpty());
        // After a failure the name keeps its text, unlike after a successful add.
        assertEquals("Nothing", AdvancedPrefsActivity.customStreamNameInput.getText().toString());
    }

    @Test
    public void emptyFieldShowsToastAndTenFavouritesShowPurchaseDialog() {
        // An empty name gives a toast, and no dialog player is created.
        enterStream("", "http://localhost/stream");
        assertEquals(str(R.string.custom_stream_fill_in_both), ShadowToast.getTextOfLatestToast());
        assertNull(ExoPlayerFactory.Companion.getDialogPlayer());
        assertTrue(addEnabled());

        // With ten favourites stored, an eleventh is refused with the purchase dialog, no test
        // play starts and the list stays at ten.
        saveFavs(10);
        enterStream("Eleventh", "http://localhost/stream");
        assertTrue(msg().startsWith(str(R.string.purchase_dialog_favs_limit)));
        assertNull(ExoPlayerFactory.Companion.getDialogPlayer());
        assertEquals(10, favs().size());
    }

    @Test
    public void resetAndDeleteAskFirstThenChangePrefsAndFavourites() {
        prefs.edit().putInt("audioFile", 1).putString("streamLabel", "Mine").putString("primaryStream", "http://localhost/mine")
                .putString("timerLabel", "Nap").putString("timerStream", "http://localhost/nap").commit();
        saveFavs(3);

        click(R.id.button_delete_favs);
        // Cancelling the delete dialog keeps all three favourites.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(3, favs().size());
        click(R.id.button_reset_sounds);
        assertEquals(str(R.string.reset_sounds_to_default_are_you_sure), msg());
        // Confirming the reset restores audioFile, both labels and both stream URLs to defaults,
        // and leaves the favourites alone.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(R.raw.nocturne, prefs.getInt("audioFile", 0));
        assertEquals("Radio Swiss Classic", prefs.getString("streamLabel", null));
        assertEquals("Radio Swiss Classic", prefs.getString("timerLabel", null));
        assertFalse((prefs.getString("primaryStream", "") + prefs.getString("timerStream", "")).contains("localhost"));
        assertEquals(3, favs().size());

        click(R.id.button_delete_favs);
        press(DialogInterface.BUTTON_POSITIVE);
        // Confirming the delete empties the favourites.
        assertTrue(favs().isEmpty());
    }

    @Test
    public void exportWritesTheBackupAndImportReadsItBack() throws Exception {
        // External storage is marked mounted. The backup is expected as f_data.bin in a settings
        // folder under the app's external files directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File backup = new File(new File(app.getExternalFilesDir(null), "settings"), "f_data.bin");

        // no backup yet: import fails with the error toast, a silent export writes nothing
        saveFavs(2);
        click(R.id.button_import_favs);
        assertEquals(str(R.string.toast_error), ShadowToast.getTextOfLatestToast());
        Z_HelperClass.exportFavs(app, true);
        assertFalse(backup.exists());

        // The export button writes the file, and the dialog message ends with its path.
        click(R.id.button_export_favs);
        assertTrue(backup.exists());
        assertTrue(msg().endsWith(backup.toString()));

        // The stored favourites are emptied, so the import must bring back both from the backup.
        Z_HelperClass.saveFavsToFile(app, new ArrayList<>());
        click(R.id.button_import_favs);
        assertEquals(2, favs().size());
        RadioStation second = favs().get(1);
        // Id, name and URL are joined so that all three fields are compared in one assertion.
        assertEquals("id1 Station 1 http://localhost/1", second.getId() + " " + second.getName() + " " + second.getUrl());
        assertTrue(msg().startsWith(str(R.string.favs_imported)));

        // a corrupted backup gives the error toast and keeps the favourites
        Files.write(backup.toPath(), "corrupted".getBytes());
        // The toast record is reset so the toast checked next comes from this import, not from the
        // earlier error.
        ShadowToast.reset();
        click(R.id.button_import_favs);
        assertEquals(str(R.string.toast_error), ShadowToast.getTextOfLatestToast());
        assertEquals(2, favs().size());
    }

    @Test
    public void otherControlsStoreOrInformAndFeedbackLeadsToStationSearch() {
        // The darker and normal radio buttons set darkerAlarmScreen to true and then false; one
        // click on the coloured-buttons checkbox stores false.
        click(R.id.radio_alarm_screen_darker);
        assertTrue(prefs.getBoolean("darkerAlarmScreen", false));
        click(R.id.radio_alarm_screen_normal);
        assertFalse(prefs.getBoolean("darkerAlarmScreen", true));
        click(R.id.checkbox_coloured_buttons);
        assertFalse(prefs.getBoolean("useColouredButtons", true));
        click(R.id.button_advanced_info);
        assertEquals(str(R.string.advanced_prefs_info), msg());

        // premium options only inform
        SeekBar opacity = controller.get().findViewById(R.id.seekbar_background_opacity);
        // Releasing the opacity bar at 2 puts it back to 7 and shows the purchase dialog.
        opacity.setProgress(2);
        shadowOf(opacity).getOnSeekBarChangeListener().onStopTrackingTouch(opacity);
        assertEquals(7, opacity.getProgress());
        assertEquals(str(R.string.purchase_dialog_text), msg());
        // The dialog record is reset so msg() next reads the dialog from the premium themes
        // button.
        ShadowAlertDialog.reset();
        click(R.id.button_premium_themes);
        assertEquals(str(R.string.purchase_dialog_text), msg());
        // The premium themes button must not store a colorTheme.
        assertFalse(prefs.contains("colorTheme"));

        click(R.id.button_find_stations_feedback);
        assertEquals(str(R.string.feedback_find_stations_text), msg());
        // Confirming the feedback dialog starts FindStationActivity.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(FindStationActivity.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
    }
}
