/*
 * Drives the favourites screen FavPlayerActivity and the StreamServiceFavs player service against
 * a local StreamServer whose URLs fill the saved favourites. Robolectric only records service
 * starts, so the tests pick the recorded intent with nextFavsService or build the service
 * themselves, then feed it intents, including the exact ones behind the notification buttons.
 * StreamServiceFavs keeps its player, isPlaying, serviceRunning and bufferErrors in static fields,
 * which the tests read directly and tearDown resets. Playback runs on real threads, so waitUntil
 * alternates between advancing the main looper and sleeping until a condition holds or 30 seconds
 * pass.
 */
package de.taldavo.benradioclock.favs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import de.taldavo.benradioclock.R;
import de.taldavo.benradioclock.activities.FavPlayerActivity;
import de.taldavo.benradioclock.activities.FindStationActivity;
import de.taldavo.benradioclock.helper.RadioStation;
import de.taldavo.benradioclock.helper.Z_HelperClass;
import de.taldavo.benradioclock.services.StreamServiceFavs;
import stubs.StreamServer;

/** The favourites screen and player service against the radio-stream stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FavsPlayerTest {
    /**
     * Local HTTP server on a free port. Its /stream and /two paths are the favourites' URLs, and
     * /fail is used for failing playback.
     */
    StreamServer server;
    Application app;
    SharedPreferences prefs;
    NotificationManager nm;
    /**
     * Stays null in tests that never open the screen, which tearDown checks before destroying it.
     */
    ActivityController<FavPlayerActivity> screen;
    /**
     * Stays null until a test builds the service, and tearDown destroys it only while it still
     * runs.
     */
    ServiceController<StreamServiceFavs> service;

    @Before
    public void setUp() throws Exception {
        server = new StreamServer(0);
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        nm = app.getSystemService(NotificationManager.class);
        // Two favourites are written to the file before any screen is built, because the screen
        // lists whatever the file holds when it starts.
        ArrayList<RadioStation> favs = new ArrayList<>();
        favs.add(new RadioStation("1", "Stand-in One", server.getBaseUrl() + "/stream"));
        favs.add(new RadioStation("2", "Stand-in Two", server.getBaseUrl() + "/two"));
        Z_HelperClass.saveFavsToFile(app, favs);
        // The stream title is static, so a title from an earlier test would otherwise show up on
        // screen.
        Z_HelperClass.setMetaData("");
    }

    @After
    public void tearDown() {
        // playPauseResumeAndStopFromScreenAndNotification destroys the service itself.
        // serviceRunning is then false, so it is not destroyed twice.
        if (service != null && StreamServiceFavs.serviceRunning) {
            service.destroy();
        }
        if (screen != null) {
            screen.pause().stop().destroy();
        }
        // The static player state outlives the service object, so it is cleared for the next test.
        StreamServiceFavs.isPlaying = false;
        StreamServiceFavs.player = null;
        server.stop();
    }

    @Test
    public void screenListsFavouritesAndOpensStationSearch() {
        screen = Robolectric.buildActivity(FavPlayerActivity.class).setup();
        ListView list = screen.get().findViewById(R.id.favList);
        // The adapter items are the station names, in file order.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Stand-in One", list.getAdapter().getItem(0));
        assertEquals("Stand-in Two", list.getAdapter().getItem(1));
        screen.get().findViewById(R.id.favFindStationButton).performClick();
        assertEquals(FindStationActivity.class.getName(),
                shadowOf(screen.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void playPauseResumeAndStopFromScreenAndNotification() throws Exception {
        screen = Robolectric.buildActivity(FavPlayerActivity.class).setup();
        Button play = screen.get().findViewById(R.id.favPlayButton);
        assertEquals("Play", play.getText().toString());

        // Tapping a row saves that station as the last played and starts the service. The start is
        // only recorded, so the next line fetches its intent and runs the service by hand.
        shadowOf((ListView) screen.get().findViewById(R.id.favList)).performItemClick(0);
        assertEquals("Stand-in One", prefs.getString("lastPlayedFavName", null));
        assertEquals(server.getBaseUrl() + "/stream", prefs.getString("lastPlayedFavURL", null));
        service = Robolectric.buildService(StreamServiceFavs.class, nextFavsService()).create().startCommand(0, 1);
        // 600000 is the id the service posts its notification under, and the same id is read after
        // every later step.
        Notification n = shadowOf(nm).getNotification(600000);
        assertLabelsNameActions(n);
        waitUntil("the stream playing", this::playing);
        assertEquals("Pause", play.getText().toString());
        // the watchdog's re-post, titled with the station, has the same buttons
        waitUntil("the re-posted notification", () -> "Stand-in One".equals(String.valueOf(
                shadowOf(nm).getNotification(600000).extras.getCharSequence(Notification.EXTRA_TITLE))));
        assertLabelsNameActions(shadowOf(nm).getNotification(600000));

        // pause from the notification: the player is released and a self-stop is set for 2 hours
        ExoPlayer first = StreamServiceFavs.player;
        // Sends exactly the intent the notification's Pause button carries, not a hand-made one.
        service.withIntent(actionIntent(n, "PAUSE")).startCommand(0, 2);
        assertFalse(StreamServiceFavs.isPlaying);
        assertEquals(Player.STATE_IDLE, first.getPlaybackState());
        assertEquals("Play", play.getText().toString());
        ShadowAlarmManager.ScheduledAlarm selfStop = shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm();
        assertTrue(shadowOf(selfStop.operation).getSavedIntent().hasExtra("killSelf"));
        // 7200000 ms is 2 hours. The 1000 ms delta allows for the clock reading taken after the
        // alarm was set.
        assertEquals(7200000, selfStop.triggerAtTime - android.os.SystemClock.elapsedRealtime(), 1000);

        // play from the notification resumes with a new player and clears the self-stop
        service.withIntent(actionIntent(n, "PLAY")).startCommand(0, 3);
        waitUntil("the stream playing again", this::playing);
        // Compares references: resuming must build a new player instead of restarting the released
        // one.
        assertTrue(StreamServiceFavs.player != first);
        // No scheduled alarm is left, so the two-hour self-stop was cancelled on resume.
        assertNull(shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm());
        assertEquals("Pause", play.getText().toString());

        // stop from the notification ends the service and its notification
        service.withIntent(actionIntent(n, "killSelf")).startCommand(0, 4);
        // Robolectric records stopSelf without destroying the service, so the test calls destroy
        // next to reach the service's teardown.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
        assertFalse(StreamServiceFavs.serviceRunning);
        assertEquals("Play", play.getText().toString());
        // Removing the notification is not checked at once, so the test waits for it.
        waitUntil("the notification gone", () -> shadowOf(nm).getNotification(600000) == null);
    }

    @Test
    public void directPlayRequestReleasesThePlayerItReplaces() {
        // A start with URL and NAME extras plays that station straight away, with no screen
        // involved.
        service = Robolectric.buildService(StreamServiceFavs.class, new Intent(app, StreamServiceFavs.class)
                .putExtra("URL", server.getBaseUrl() + "/stream").putExtra("NAME", "Stand-in One")).create().startCommand(0, 1);
        ExoPlayer first = StreamServiceFavs.player;
        service.withIntent(new Intent(app, StreamServiceFavs.class)
                .putExtra("URL", server.getBaseUrl() + "/two").putExtra("NAME", "Stand-in Two")).startCommand(0, 2);
        assertTrue(StreamServiceFavs.player != first);
        // The replaced player must be idle, not left playing alongside the new one.
        assertEquals(Player.STATE_IDLE, first.getPlaybackState());
    }

    @Test
    public void streamTitleReachesScreenAndNotification() throws Exception {
        // Set before playback starts, so the stream's first metadata block already carries this
        // title.
        server.setTitle("Night Band - Moonlight");
        screen = Robolectric.buildActivity(FavPlayerActivity.class).setup();
        TextView title = screen.get().findViewById(R.id.favMetaText);
        // commit() writes at once, so the service started with only the PLAY extra finds the
        // last-played station in the preferences.
        prefs.edit().putString("lastPlayedFavName", "Stand-in One")
                .putString("lastPlayedFavURL", server.getBaseUrl() + "/stream").commit();
        service = Robolectric.buildService(StreamServiceFavs.class,
                new Intent(app, StreamServiceFavs.class).putExtra("PLAY", true)).create().startCommand(0, 1);
        waitUntil("the title on screen", () -> title.getText().toString().equals("Night Band - Moonlight"));
        waitUntil("the title in the notification", () -> {
            Notification n = shadowOf(nm).getNotification(600000);
            // The stream title goes in the expanded text and the station name in the title.
            return n != null && "Night Band - Moonlight".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT)))
                    && "Stand-in One".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
        });
    }

    @Test
    public void offlineRefusesWithToast() {
        // A null active network is how offline is reported here.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        prefs.edit().putString("lastPlayedFavURL", server.getBaseUrl() + "/stream").commit();
        service = Robolectric.buildService(StreamServiceFavs.class,
                new Intent(app, StreamServiceFavs.class).putExtra("PLAY", true)).create().startCommand(0, 1);
        assertEquals("No network connection", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertFalse(StreamServiceFavs.isPlaying);
        // When it refuses, the service never creates a player, so the static stays null.
        assertNull(StreamServiceFavs.player);
    }

    @Test
    public void playerErrorsRetryThenStopTheService() throws Exception {
        // /fail makes every attempt fail, so the service retries until it gives up and stops
        // itself. The count expected at that point is 6.
        prefs.edit().putString("lastPlayedFavURL", server.getBaseUrl() + "/fail").commit();
        service = Robolectric.buildService(StreamServiceFavs.class,
                new Intent(app, StreamServiceFavs.class).putExtra("PLAY", true)).create().startCommand(0, 1);
        waitUntil("the service giving up", () -> shadowOf(service.get()).isStoppedBySelf());
        assertEquals(6, StreamServiceFavs.bufferErrors);
        assertFalse(StreamServiceFavs.isPlaying);
    }

    @Test
    public void unplugStopsAndFocusLossPausesAndDuckLowers() throws Exception {
        prefs.edit().putString("lastPlayedFavURL", server.getBaseUrl() + "/stream").commit();
        service = Robolectric.buildService(StreamServiceFavs.class,
                new Intent(app, StreamServiceFavs.class).putExtra("PLAY", true)).create().startCommand(0, 1);
        waitUntil("the stream playing", this::playing);
        StreamServiceFavs s = service.get();

        // Ducking lowers the volume to 0.2, and regaining focus restores it to 1.
        s.audioFocusListener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        assertEquals(0.2f, StreamServiceFavs.player.getVolume(), 0.001f);
        s.audioFocusListener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(1f, StreamServiceFavs.player.getVolume(), 0.001f);
        // A permanent loss does not pause in place. It starts the service again with a PAUSE
        // extra, which nextFavsService finds.
        s.audioFocusListener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertTrue(nextFavsService().hasExtra("PAUSE"));

        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        // Delivers the broadcast to the service's receiver on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        Intent stopped;
        // Skips recorded stops of other services. The loop body is empty because the condition
        // does the work. If no StreamServiceFavs stop is found, stopped ends up null and the next
        // assertion fails.
        while ((stopped = shadowOf(app).getNextStoppedService()) != null
                && !StreamServiceFavs.class.getName().equals(stopped.getComponent().getClassName())) {
        }
        assertNotNull("unplug stops the service", stopped);
    }

    boolean playing() {
        // The player is static and null before the first start and after teardown, so it is
        // checked for null first.
        return StreamServiceFavs.player != null && StreamServiceFavs.player.getPlaybackState() == Player.STATE_READY
                && StreamServiceFavs.player.isPlaying();
    }

    /** The intent behind the notification action that carries extra. */
    static Intent actionIntent(Notification n, String extra) {
        // A notification action holds a PendingIntent. The shadow hands back the Intent it was
        // made from, ready to pass to startCommand.
        return shadowOf(action(n, extra).actionIntent).getSavedIntent();
    }

    /**
     * Returns the first action whose intent carries the extra. fail throws, so the final return
     * only satisfies the compiler.
     */
    static Notification.Action action(Notification n, String extra) {
        for (Notification.Action a : n.actions) {
            if (shadowOf(a.actionIntent).getSavedIntent().hasExtra(extra)) {
                return a;
            }
        }
        fail("no notification action with " + extra);
        return null;
    }

    /** Each of the three buttons says what its intent does. */
    static void assertLabelsNameActions(Notification n) {
        // Exactly three actions, so an extra or missing button also fails here.
        assertEquals(3, n.actions.length);
        assertEquals("Pause", action(n, "PAUSE").title.toString());
        assertEquals("Play", action(n, "PLAY").title.toString());
        assertEquals("Dismiss", action(n, "killSelf").title.toString());
    }

    /** The next start of StreamServiceFavs, skipping other services (e.g. the station updater). */
    Intent nextFavsService() {
        // Consumes the recorded starts, so the starts it skips are gone for later calls.
        Intent i;
        while ((i = shadowOf(app).getNextStartedService()) != null) {
            if (StreamServiceFavs.class.getName().equals(i.getComponent().getClassName())) {
                return i;
            }
        }
        fail("StreamServiceFavs was not started");
        return null;
    }

    static void waitUntil(String what, BooleanSupplier cond) throws InterruptedException {
        // A real-time limit of 30 seconds, because playback and network threads run in real time,
        // not on the paused looper clock.
        long end = System.nanoTime() + 30_000_000_000L;
        while (!cond.getAsBoolean()) {
            if (System.nanoTime() > end) {
                fail("timed out waiting for " + what);
            }
            // Moves the main looper's clock 20 ms and runs what is due, then sleeps briefly so the
            // player's threads can make progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }
    }
}
