package de.taldavo.benradioclock.ringing;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Looper;

import androidx.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import de.taldavo.benradioclock.receivers.AlarmReceiver;
import de.taldavo.benradioclock.services.StreamService;
import stubs.StreamServer;

/** Rings alarms through AlarmReceiver against the radio-stream stand-in. */
abstract class RingingTestBase {
    StreamServer server;
    Application app;
    SharedPreferences prefs;
    AudioManager audioManager;
    ServiceController<StreamService> service;

    @Before
    public void startStandIn() throws Exception {
        server = new StreamServer(0);
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        audioManager = (AudioManager) app.getSystemService(AudioManager.class);
        // What MainActivity seeds, with a 10 s ramp up to volume 15.
        prefs.edit().putInt("alarmVolume", 15).putBoolean("increaseVolumeOverTime", true).putInt("increaseTime", 10)
                .putBoolean("vibrationMode", true).putInt("snoozeTime", 300000).putInt("autoOffVal", 0).commit();
    }

    @After
    public void stopAll() {
        if (service != null && StreamService.isRunning) {
            service.destroy();
        }
        if (StreamService.player != null) {
            StreamService.player.release();
        }
        if (StreamService.offlinePlayer != null) {
            StreamService.offlinePlayer.release();
        }
        StreamService.player = null;
        StreamService.offlinePlayer = null;
        server.stop();
    }

    /** Fires an alarm broadcast for the station at path and runs the service it starts. */
    ServiceController<StreamService> ring(String path) {
        app.sendBroadcast(new Intent(app, AlarmReceiver.class).putExtra("label", "Wake up").putExtra("id", 7)
                .putExtra("streamLabel", "Stand-in Radio").putExtra("streamUrl", server.getBaseUrl() + path));
        shadowOf(Looper.getMainLooper()).idle();
        service = Robolectric.buildService(StreamService.class, nextStreamService(true)).create().startCommand(0, 1);
        return service;
    }

    /**
     * The next start (or stop) of StreamService; skips other services, e.g. the station updater
     * that StreamService may start and the favourites player it stops.
     */
    Intent nextStreamService(boolean started) {
        Intent i;
        while ((i = started ? shadowOf(app).getNextStartedService() : shadowOf(app).getNextStoppedService()) != null) {
            if (StreamService.class.getName().equals(i.getComponent().getClassName())) {
                return i;
            }
        }
        fail("StreamService was not " + (started ? "started" : "stopped"));
        return null;
    }

    int volume() {
        return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    /** Lets the player threads and the main looper run (simulated time moves on) until cond holds. */
    static void waitUntil(String what, BooleanSupplier cond) throws InterruptedException {
        long end = System.nanoTime() + 30_000_000_000L;
        while (!cond.getAsBoolean()) {
            if (System.nanoTime() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(5);
        }
    }
}
