/*
 * Plays a favourite station in a foreground service driven by intent extras. killSelf stops it;
 * PAUSE releases the player and locks and schedules a self-stop two hours later; PLAY resumes the
 * last favourite from preferences; any other bundle plays the URL and NAME extras. Each start
 * takes the wake and Wi-Fi locks if not held, tracked by wakeLocksHeld, and cancels a pending
 * self-stop. Playback state lives in static fields such as player, isPlaying and isPaused, and
 * FavPlayerActivity.setPlayButton runs after changes. Unplugging headphones stops the service, and
 * onDestroy releases the player, focus, receiver and locks.
 */
package de.taldavo.benradioclock.services;

import app.alarmlist.TaskRunnable;

import servicecallbacks.FavsAudioFocusListener;
import servicecallbacks.FavsPlayerListener;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;
import android.widget.Toast;

import androidx.media3.exoplayer.ExoPlayer;
import androidx.preference.PreferenceManager;

import de.taldavo.benradioclock.R;
import de.taldavo.benradioclock.activities.FavPlayerActivity;
import de.taldavo.benradioclock.activities.MainActivity;
import de.taldavo.benradioclock.helper.BroadcastReceiverHelperKt;
import de.taldavo.benradioclock.helper.PendingIntentCategory;
import de.taldavo.benradioclock.helper.PendingIntentHelperKt;
import de.taldavo.benradioclock.helper.StationUpdateHelper;
import de.taldavo.benradioclock.helper.Z_HelperClass;

public class StreamServiceFavs extends Service {
    public static ExoPlayer player;
    public static String streamToBePlayed;
    public static String nameToBePlayed;
    public static long watchdogTicks;
    public AudioManager audioManager;
    public PowerManager.WakeLock wakeLock;
    public WifiManager.WifiLock wifiLock;
    public SharedPreferences prefs;
    public static boolean isPlaying;
    public static boolean isPaused;
    public static boolean serviceRunning;
    public String notificationTitle;
    public HeadphoneUnplugReceiver headphoneUnplugReceiver;
    public AlarmManager alarmManager;
    public static boolean isKilling;
    public boolean watchdogStarted;
    public boolean wakeLocksHeld;
    public static int bufferErrors;

    // Volume Management
    public final FavsAudioFocusListener audioFocusListener = new FavsAudioFocusListener(this);


    /**
     * Releases the player rather than pausing it, so resuming has to build a new one. Being
     * static, it needs no service instance.
     */
    public static void pauseFromNoti() {
        isPaused = true;
        if (player != null) {
            player.release();
        }
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public void onCreate() {
        // Starting with wakeLocksHeld false makes the first onStartCommand acquire the locks.
        wakeLocksHeld = false;
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefs.edit();
        alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);


        new StationUpdateHelper(this).checkAndTriggerIfNeeded("(from " + this.getClass().getSimpleName() + " onCreate())");

        // The static state is reset for each new instance.
        serviceRunning = true;
        isKilling = false;
        isPaused = false;
        watchdogStarted = false;
        bufferErrors = 0;

        audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        int systemVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        //React to Headphone or BT unplug:
        IntentFilter filter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        headphoneUnplugReceiver = new HeadphoneUnplugReceiver();
        BroadcastReceiverHelperKt.registerReceiverSafely(this, headphoneUnplugReceiver, filter, false);

        notificationTitle = getText(R.string.notification).toString();
        //create Notification
        Notification foregroundNotification = Z_HelperClass.createNotification(
                getApplicationContext(),
                MainActivity.STREAM_SERVICE_FAVS_ID,
                notificationTitle,
                getApplicationContext().getText(R.string.btn_pauseSound).toString(),
                getApplicationContext().getText(R.string.btn_playSound).toString(),
                getApplicationContext().getText(R.string.dismiss).toString(),
                true,
                R.drawable.ic_launcher_notification);
        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted under the same id that startForeground uses, so both refer to
        // one notification.
        notificationManager.notify(MainActivity.STREAM_SERVICE_FAVS_ID, foregroundNotification);
        startForeground(MainActivity.STREAM_SERVICE_FAVS_ID, foregroundNotification);

    }

    @Override
    public void onDestroy() {
        // Setting isPlaying false means a later PLAY builds a new player.
        if (player != null) {
            player.release();
        }
        audioManager.abandonAudioFocus(audioFocusListener);
        isPlaying = false;
        serviceRunning = false;
        if (headphoneUnplugReceiver != null) {
            unregisterReceiver(headphoneUnplugReceiver);
        }

        FavPlayerActivity.setPlayButton();
        // Locks are released only while still held, since PAUSE may already have released them.
        // The flag keeps releases matched to acquires.
        if (wakeLocksHeld) {
            if (wakeLock != null) {
                wakeLock.release();
            }
            if (wifiLock != null) {
                wifiLock.release();
            }
            wakeLocksHeld = false;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every command resets watchdogTicks to 0.
        watchdogTicks = 0;
        // Locks are acquired without timeout and only when none are held, so repeated starts don't
        // stack acquisitions. PAUSE and onDestroy release them.
        if (!wakeLocksHeld) {
            PowerManager powerManager = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "RadioAlarmClock:StreamFavsWakeLock");
            wakeLock.acquire();

            WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "MyWifiLock");
            wifiLock.acquire();
            wakeLocksHeld = true;
        }

        // Every command clears the pause flag and cancels any pending self-stop; PAUSE below
        // schedules it again.
        isPaused = false;
        // cancel a pending self-stop
        Intent autoIntent = new Intent(this, StreamServiceFavs.class);
        autoIntent.putExtra("killSelf", true);

        PendingIntent selfStopPendingIntent = PendingIntentHelperKt.getCorrectPendingIntent(
                this,
                MainActivity.RADIO_OFF_IF_NOT_USED_ID,
                autoIntent,
                PendingIntent.FLAG_CANCEL_CURRENT,
                PendingIntentCategory.SERVICE);
        alarmManager.cancel(selfStopPendingIntent);

        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            try {
                //All the Killing
                if (bundle.containsKey("killSelf")) {
                    // killSelf marks the shutdown and clears the activity's sleep-timer flag
                    // before stopSelf. The player is also released here right away.
                    isKilling = true;
                    FavPlayerActivity.sleepTimerRunning = false;
                    stopSelf();
                    if (player != null) {
                        player.release();
                    }
                } else //Are we pausing or paused?
                    if (bundle.containsKey("PAUSE")) {
                        // PAUSE drops the locks, releases the player through pauseFromNoti and
                        // gives up focus. It then sets an ELAPSED_REALTIME_WAKEUP alarm 7200000 ms
                        // (two hours) ahead that sends killSelf, so a paused player shuts down
                        // unless another command cancels it first.
                        if (wakeLocksHeld) {
                            if (wakeLock != null) {
                                wakeLock.release();
                            }
                            if (wifiLock != null) {
                                wifiLock.release();
                            }
                            wakeLocksHeld = false;
                        }
                        isPlaying = false;
                        pauseFromNoti();
                        FavPlayerActivity.setPlayButton();
                        audioManager.abandonAudioFocus(this.audioFocusListener);
                        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 7200000, selfStopPendingIntent);
                    } else
                        //See if we already have an instance, otherwise create new one
                        if (bundle.containsKey("PLAY")) {
                            // PLAY stops the service with a toast when offline. Otherwise it
                            // rebuilds the player only if nothing is playing or the stored
                            // lastPlayedFavURL differs from the current stream, so a repeated PLAY
                            // on the same station keeps it going.
                            ConnectivityService cService = new ConnectivityService(getApplicationContext());
                            if (cService.isOffline()) {
                                Toast.makeText(this, getString(R.string.noNetwork), Toast.LENGTH_SHORT).show();
                                stopSelf();
                            } else if (!isPlaying || (isPlaying && !streamToBePlayed.equals(prefs.getString("lastPlayedFavURL", "")))) {
                                isPlaying = true;
                                if (player != null) {
                                    player.release();
                                }
                                nameToBePlayed = prefs.getString("lastPlayedFavName", "");
                                streamToBePlayed = prefs.getString("lastPlayedFavURL", "");


                                // Focus is requested before building the player. If refused, the
                                // service sends itself a PAUSE command instead of creating one.
                                int result = audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                                if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                                    player = Z_HelperClass.createExoPlayerFavs(getApplicationContext(), streamToBePlayed);
                                    player.setVolume(1f);
                                    player.addListener(new FavsPlayerListener(this));
                                } else {
                                    startService(new Intent(getApplicationContext(), StreamServiceFavs.class).putExtra("PAUSE", true));
                                }

                                if (!watchdogStarted) {
                                    //init Watchdog
                                    if (!watchdogStarted) {
                                        // The watchdog TaskRunnable starts on a new thread only
                                        // while watchdogStarted is false.
                                        new Thread(new TaskRunnable(5, this)).start();
                                    }
                                }
                            }
                        } else {
                            // Any other bundle plays the URL and NAME extras directly, replacing
                            // the previous player. These values are not saved to preferences here.
                            streamToBePlayed = (String) bundle.get("URL");
                            nameToBePlayed = (String) bundle.get("NAME");
                            if (player != null) {
                                player.release();
                            }
                            player = Z_HelperClass.createExoPlayerFavs(getApplicationContext(), streamToBePlayed);

                            player.setVolume(1f);
                            player.addListener(new FavsPlayerListener(this));

                            //init Watchdog
                            if (!watchdogStarted) {
                                new Thread(new TaskRunnable(5, this)).start();
                            }
                        }
                FavPlayerActivity.setPlayButton();
            } catch (Exception e) {
                // Any exception while handling the command stops the service.
                stopSelf();
            }
        }
        // START_NOT_STICKY leaves the service stopped after the system kills it, until something
        // starts it again.
        return Service.START_NOT_STICKY;
    }

    /**
     * Reacts to ACTION_AUDIO_BECOMING_NOISY, sent when output is about to leave headphones or a
     * Bluetooth device, by stopping the service. stopService doesn't run onStartCommand, so
     * shutdown goes through onDestroy, which releases the player, focus, receiver and locks.
     */
    public class HeadphoneUnplugReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
                Context c = StreamServiceFavs.this;
                Intent i = new Intent(c.getApplicationContext(), StreamServiceFavs.class);
                i.putExtra("PAUSE", true);
                c.stopService(i);
                Z_HelperClass.writeToLog(c.getApplicationContext(), "AUDIO_SINK CHANGE DETECTED, PAUSED radio player playback (Headphone or Bluetooth disconnected?)");
            }
        }
    }
}
