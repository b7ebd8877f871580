/*
 * Plays the alarm stream as a foreground service. onCreate takes wake and Wi-Fi locks if none
 * exist yet, posts an ongoing notification, saves the music volume, requests audio focus, stops
 * the favourites player and listens for calls when permitted. onStartCommand reads the alarm
 * settings, sets the volume directly or starts a stepped ramp, starts vibration, builds the stream
 * player, opens PlayerActivity and may schedule an auto-off broadcast. A start with VIBVOL_CHANGE
 * set instead only stops vibration or the ramp. The players, URL and error flags are static, so
 * the static methods can swap the stream without an instance, and onDestroy releases everything
 * and restores the saved volume.
 */
package de.taldavo.benradioclock.services;

import app.alarmlist.AudioFocusListener;

import servicecallbacks.CallStateListener;
import servicecallbacks.VolumeIncreaseTask;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.Vibrator;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import androidx.media3.exoplayer.ExoPlayer;
import androidx.preference.PreferenceManager;

import de.taldavo.benradioclock.R;
import de.taldavo.benradioclock.activities.MainActivity;
import de.taldavo.benradioclock.activities.PlayerActivity;
import de.taldavo.benradioclock.helper.ExoPlayerFactory;
import de.taldavo.benradioclock.helper.PendingIntentCategory;
import de.taldavo.benradioclock.helper.PendingIntentHelperKt;
import de.taldavo.benradioclock.helper.StationUpdateHelper;
import de.taldavo.benradioclock.helper.Z_HelperClass;
import de.taldavo.benradioclock.helper.permissions.Permissions;
import de.taldavo.benradioclock.receivers.AlarmReceiver;

public class StreamService extends Service {
    /**
     * The static players outlive a single service instance. onCreate resets the flags below but
     * not the players, and each new stream releases the previous player first.
     */
    public static ExoPlayer player;
    public static ExoPlayer offlinePlayer;
    public static boolean localFileIsPlaying;
    public static String alarmUrl;
    public static boolean playerError;
    public static int playerErrors;

    public boolean isSetUp;
    public static boolean volumeIncStopped;
    public static boolean isRunning;
    public static Context appContext;
    /**
     * Target level on STREAM_MUSIC, read in onCreate. It is both the final volume and the base of
     * the ramp's step time.
     */
    public int alarmVolume;
    public PowerManager.WakeLock wakeLock;
    public WifiManager.WifiLock wifiLock;
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    public int notificationId;
    public int alarmIncreaseTime;
    public static Vibrator vibrator;
    public boolean alarmVib;
    public TelephonyManager telephonyManager;
    public CallStateListener callStateListener;
    public AudioManager audioManager;
    /**
     * Music volume found in onCreate before the alarm changes anything, written back in onDestroy.
     */
    public int savedVolume;
    // Volume Management
    public final AudioFocusListener audioFocusListener = new AudioFocusListener(this, 1);

    public static String getAlarmUrl() {
        return StreamService.alarmUrl;
    }

    /**
     * Switches from the stream to a local looping file. It releases the stream player and, unless
     * the fallback is already playing, replaces any old offline player with a new one from
     * ExoPlayerFactory. localFileIsPlaying keeps repeated calls from rebuilding the fallback until
     * onCreate clears it. It needs appContext, which is set in onStartCommand and cleared in
     * onDestroy.
     */
    public static void playerStartLocalFile() {
        Z_HelperClass.writeToLog(appContext, "### STREAM ERROR ### Playing local file...");
        if (player != null) {
            player.release();
        }
        // An exception while building the fallback is only printed, so localFileIsPlaying stays
        // false and a later call tries again.
        try {
            if (!localFileIsPlaying) {
                if (offlinePlayer != null) {
                    offlinePlayer.release();
                }
                offlinePlayer = ExoPlayerFactory.Companion.getOfflineLoopPlayer(appContext);
                localFileIsPlaying = true;
                Z_HelperClass.writeToLog(appContext, "playing...");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Releases the current stream player and builds a new one for alarmUrl. After onDestroy has
     * cleared appContext, only the release happens and player keeps the released instance.
     */
    public static void playerTryAgain() {
        if (player != null) {
            player.release();
        }
        if (appContext != null) {
            player = Z_HelperClass.createExoPlayerAlarm(appContext, alarmUrl);
        }

    }

    public static void setAlarmUrl(String alarmUrl) {
        StreamService.alarmUrl = alarmUrl;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        // Locks are taken only if neither exists yet, without timeout, and onDestroy releases
        // them. The station update check runs only on this branch.
        if ((wakeLock == null) && (wifiLock == null)) {
            PowerManager powerManager = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "RadioAlarmClock:StreamServiceWakeLock");
            wakeLock.acquire();

            WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "StreamServiceWifiLock");
            wifiLock.acquire();
            if (wakeLock.isHeld()) {
                Z_HelperClass.writeToLog(this, "StreamService: wakeLock.isHeld() - onCreate");
            }
            if (wifiLock.isHeld()) {
                Z_HelperClass.writeToLog(this, "StreamService: wifiLock.isHeld() - onCreate");
            }
            new StationUpdateHelper(this).checkAndTriggerIfNeeded("(from " + this.getClass().getSimpleName() + " onCreate())");
        }

        Z_HelperClass.logd("StreamService: onCreate()");
        Z_HelperClass.writeToLog(this, "StreamService: onCreate()");
        // The alarm notification id doubles as the request code of the PendingIntent that opens
        // PlayerActivity from the notification. FLAG_UPDATE_CURRENT keeps a single such intent and
        // refreshes it.
        notificationId = MainActivity.STREAM_SERVICE_ALARM_ID;
        Intent startActivityIntent = new Intent(this, PlayerActivity.class);
        startActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntentHelperKt.getCorrectPendingIntent(
                this,
                notificationId,
                startActivityIntent,
                PendingIntent.FLAG_UPDATE_CURRENT,
                PendingIntentCategory.ACTIVITY);
        final Notification.Builder mBuilder = new Notification.Builder(getApplicationContext())
                .setSmallIcon(R.drawable.ic_launcher_notification)
                .setContentTitle(getText(R.string.notification))
                .setContentText(getText(R.string.notification_telling_alarm_clock_is_ringing))
                .setOngoing(true)
                .setContentIntent(pendingIntent);
        NotificationManager mNotificationManager =
                (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        // From API 26 a notification needs a channel. The channel's sound is set to null so the
        // notification stays silent while the player supplies the alarm sound.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    "alarm_channel",
                    this.getText(R.string.channel_name_alarm),
                    NotificationManager.IMPORTANCE_HIGH);
            channel.setSound(null, null);
            mNotificationManager.createNotificationChannel(channel);
            mBuilder.setChannelId("alarm_channel");
        }
        Notification foregroundNotification = mBuilder.build();
        Z_HelperClass.writeToLog(this, "StreamService: returning foregroundNotification now...");
        // The service enters the foreground in onCreate, before onStartCommand does any work.
        startForeground(notificationId, foregroundNotification);

        // These flags are public static, so they are reset here for each new instance.
        // localFileIsPlaying false lets playerStartLocalFile build a fresh fallback.
        StreamService.isRunning = true;
        isSetUp = false;
        volumeIncStopped = false;
        localFileIsPlaying = false;
        playerError = false;
        playerErrors = 0;

        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        prefsEditor = prefs.edit();
        audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);

        // With no stored alarmVolume, the device's maximum music volume is used.
        alarmVolume = prefs.getInt("alarmVolume", audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        //save current system volume to be restored when stopping
        savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        //Audio Focus
        int result = audioManager.requestAudioFocus(audioFocusListener,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
        // A refused focus request is only logged; the alarm still plays.
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            Z_HelperClass.writeToLog(this, "StreamService: AudioFocus GAINED!");
        } else {
            Z_HelperClass.writeToLog(this, "StreamService: AudioFocus NOT gained!");
        }

        // stop the favs player
        stopService(new Intent(this, StreamServiceFavs.class));

        // vibrator is static and is used by stopVibrating, including from onDestroy.
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        // telephonyManager stuff
        if (Permissions.Companion.canReadPhoneState(this)) {
            // The call listener is registered only with phone-state permission. onDestroy
            // unregisters it behind the same check.
            callStateListener = new CallStateListener(this);
            telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null && callStateListener != null && Permissions.Companion.canReadPhoneState(this)) {
                telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
            }
        }

        Z_HelperClass.writeToLog(this, "StreamService: leaving onCreate()");
    }

    @Override
    public void onDestroy() {
        //CANCEL EVERYTHING
        stopVibrating();

        stopVolInc();

        //StopSound
        if (player != null) {
            // Both the stream player and the local fallback player are released, whichever one was
            // playing.
            player.release();
        }
        if (offlinePlayer != null) {
            offlinePlayer.release();
        }
        // Gives up the focus requested in onCreate.
        audioManager.abandonAudioFocus(audioFocusListener);

        // This intent targets AlarmReceiver with ALARM_AUTO_OFF_ID, like the auto-off intent built
        // in onStartCommand. Intent matching ignores extras, so the autoKill extra doesn't matter
        // and AlarmManager.cancel removes the scheduled auto-off. The PendingIntent itself is then
        // cancelled as well.
        Intent i = new Intent(this, AlarmReceiver.class);
        PendingIntent receiverPendingIntent = PendingIntentHelperKt.getCorrectPendingIntent(
                this,
                MainActivity.ALARM_AUTO_OFF_ID,
                i,
                PendingIntent.FLAG_CANCEL_CURRENT,
                PendingIntentCategory.BROADCAST);
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarmManager.cancel(receiverPendingIntent);
        //Stop Auto-Snooze Intent
        receiverPendingIntent.cancel();
        // With appContext cleared, later playerTryAgain calls skip building a player.
        appContext = null;
        //Stop Snooze-Volume-Handler
        stopVolInc();
        isRunning = false;
        // Restore the system volume to the saved value
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);

        //Stop callStateListener
        this.telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null && callStateListener != null && Permissions.Companion.canReadPhoneState(this)) {
            telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_NONE);
        }

        //Release WakeLock and WifiLock
        if (wakeLock != null) {
            wakeLock.release();
            Z_HelperClass.writeToLog(this, "StreamService: wakeLock is released");
        }
        if (wifiLock != null) {
            wifiLock.release();
            Z_HelperClass.writeToLog(this, "StreamService: wifiLock is released");
        }

        Z_HelperClass.writeToLog(this, "StreamService: destroying now");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Z_HelperClass.writeToLog(this, "StreamService: onStartCommand");
        if ((wakeLock == null) && (wifiLock == null)) {
            PowerManager powerManager = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "RadioAlarmClock:StreamServiceWakeLock");
            wakeLock.acquire();

            WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "StreamServiceWifiLock");
            wifiLock.acquire();
            if (wakeLock.isHeld()) {
                Z_HelperClass.writeToLog(this, "StreamService: wakeLock.isHeld()");
            }
            if (wifiLock.isHeld()) {
                Z_HelperClass.writeToLog(this, "StreamService: wifiLock.isHeld()");
            }
        }

        // A fresh setup clears volumeIncStopped so a new ramp can run.
        if (!isSetUp) {
            volumeIncStopped = false;
        }

        // A start with VIBVOL_CHANGE set is a control request, not a new alarm. When STOP_VIB is
        // true (the default), it stops vibration and, only inside that branch, also stops the ramp
        // if STOP_VOL_INC is true. It then clears the flags and returns before the stream is
        // touched. For example, VIBVOL_CHANGE true, STOP_VIB true and STOP_VOL_INC false stops
        // only vibration.
        if (prefs.getBoolean("VIBVOL_CHANGE", false)) {
            if (prefs.getBoolean("STOP_VIB", true)) {
                stopVibrating();
                prefsEditor.putBoolean("STOP_VIB", false);
                if (prefs.getBoolean("STOP_VOL_INC", true)) {
                    stopVolInc();
                    prefsEditor.putBoolean("STOP_VOL_INC", false);
                }
            }
            prefsEditor.putBoolean("VIBVOL_CHANGE", false);
            // commit writes synchronously, so the cleared flags are stored before the method
            // returns.
            prefsEditor.commit();
            return Service.START_STICKY;
        }


        // Settings are read on each full start. An empty URL is replaced further down by the
        // primary stream.
        alarmUrl = prefs.getString("alarmURL", "http://stream.srg-ssr.ch/m/rsc_de/mp3_128");
        alarmIncreaseTime = prefs.getInt("alarmIncreaseTime", 0);
        alarmVib = prefs.getBoolean("alarmVib", true);
        // isPluggedIn is only written to the log below.
        boolean isPluggedIn;
        try {
            Intent batteryStatus;
            // ACTION_BATTERY_CHANGED is sticky, so registering a null receiver just returns its
            // last intent without keeping a registration.
            IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                batteryStatus = this.registerReceiver(null, batteryFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                batteryStatus = this.registerReceiver(null, batteryFilter);
            }
            int plugged;
            if (null != batteryStatus) {
                // EXTRA_PLUGGED is 0 on battery, so a missing extra gives -1 and counts as
                // plugged. A null intent or an exception counts as unplugged.
                plugged = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
            } else {
                plugged = 0;
            }
            isPluggedIn = plugged != 0;
        } catch (Exception e) {
            isPluggedIn = false;
        }
        Z_HelperClass.writeToLog(this, "StreamService: received Alarm:\nURL: " + alarmUrl + "\nINC TIME: " + alarmIncreaseTime + "\nVib: " + alarmVib);
        Z_HelperClass.writeToLog(this, "StreamService: DEVICE PLUGGED == " + isPluggedIn);

        //Volume Increase Stuff Setup
        if (!isSetUp) {
            // The ramp starts from silence and then sets volume 1. The task steps the volume every
            // waitTime ms. For example, 30 s with alarmVolume 7 gives 30000 / 6 = 5000 ms per
            // step, and 10 s with volume 15 gives 10000 / 14 = 714 ms. A volume of 1 or less
            // uses the whole time as one step.
            if (alarmIncreaseTime > 0) {
                //Volume Increase
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
                if (audioManager != null) {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
                }
                int increaseSeconds = alarmIncreaseTime;

                Z_HelperClass.writeToLog(this, "increaseVolume == " + increaseSeconds + "s");
                int waitTime = alarmVolume > 1 ? increaseSeconds * 1000 / (alarmVolume - 1) : increaseSeconds * 1000;

                if (audioManager != null) {
                    // The ramp starts audible at volume 1 right away, and the first step is posted
                    // one waitTime later.
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
                }
                // new Handler() binds to the current thread's looper, the main thread in
                // onStartCommand, so VolumeIncreaseTask runs there. It receives the step time, the
                // total seconds and the handler.
                final Handler volHandler = new Handler();
                volHandler.postDelayed(new VolumeIncreaseTask(this, waitTime, increaseSeconds, volHandler), waitTime);

            } else {
                // Without a ramp the volume jumps straight to alarmVolume.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, alarmVolume, 0);
            }
        }

        // If no alarm URL is stored, the primary stream plays, and PlayerActivity's static label
        // and URL are set to match it.
        if (alarmUrl == null || alarmUrl.isEmpty()) {
            Z_HelperClass.logd("alarmURL = " + alarmUrl);
            alarmUrl = prefs.getString("primaryStream", "http://stream.srg-ssr.ch/m/rsc_de/mp3_128");
            PlayerActivity.currentStreamLabel = prefs.getString("streamLabel", "Radio Swiss Classic");
            PlayerActivity.currentStreamUrl = prefs.getString("primaryStream", "http://stream.srg-ssr.ch/m/rsc_de/mp3_128");
        }

        if (alarmVib) {
            // HIDE_VIB_BUTTON is stored false while vibrating. stopVibrating and the else branch
            // store true.
            prefsEditor.putBoolean("HIDE_VIB_BUTTON", false);
            prefsEditor.commit();
            // The first pattern entry is the delay before vibration starts: half the ramp time in
            // ms. For example, 30 s gives 15000 ms, and no ramp gives 5000 ms. Repeat index 1
            // loops from the second entry, so the delay applies once and the long/short pattern
            // repeats until cancelled.
            long msIncTime = alarmIncreaseTime * 500L;
            if (msIncTime == 0) {
                msIncTime = 5000;
            }

            // A device without a vibrator takes the stopVibrating path, which also stores
            // HIDE_VIB_BUTTON true.
            boolean hasVibrator = vibrator != null ? vibrator.hasVibrator() : false;
            if (hasVibrator) {
                vibrator.vibrate(
                        new long[]{
                                msIncTime,
                                1500, 1000, 1500, 1000, 1500, 1000, 1500, 1000,
                                200, 100, 200, 100,
                                1500, 1000, 1500, 1000, 1500, 1000, 1500, 1000,
                                200, 100, 200, 100}, 1);
            } else {
                stopVibrating();
            }
            Z_HelperClass.logd("doVibrate()");
        } else {
            if (vibrator != null) {
                vibrator.cancel();
            }
            prefsEditor.putBoolean("HIDE_VIB_BUTTON", true);
            prefsEditor.commit();
            Z_HelperClass.logd("stopping vib if active");
        }

        // appContext is set before the player is built, since the static fallback and retry
        // methods read it. The metadata is cleared for the new stream.
        appContext = getApplicationContext();
        Z_HelperClass.setMetaData("");
        // The old player is released before being replaced, so two streams don't overlap.
        if (player != null) {
            player.release();
        }

        Z_HelperClass.writeToLog(this, "StreamService: Start Streaming now!");
        player = Z_HelperClass.createExoPlayerAlarm(appContext, alarmUrl);

        Z_HelperClass.writeToLog(this, "StreamService: calling PlayerActivity now...");
        // REORDER_TO_FRONT brings an existing PlayerActivity forward instead of stacking a second
        // one.
        startActivity(new Intent(this, PlayerActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
        //Start Auto-Kill Alarm when autoOff mode is on
        int autoOffMinutes = prefs.getInt("autoOffVal", 0);
        // With autoOffVal above 0, an AlarmReceiver broadcast carrying autoKill is scheduled at
        // now + minutes * 60000 + 7500 ms; for example, 30 minutes gives 1,807,500 ms. Exact
        // scheduling is used where allowed. On API 31+ without exact-alarm permission, and below
        // API 19, the inexact set is used. It shares its request code with onDestroy's cancel, and
        // FLAG_UPDATE_CURRENT replaces an older one.
        if (autoOffMinutes > 0) {
            Intent autoIntent = new Intent(this, AlarmReceiver.class);
            autoIntent.putExtra("autoKill", true);
            PendingIntent receiverPIntent = PendingIntentHelperKt.getCorrectPendingIntent(
                    this, MainActivity.ALARM_AUTO_OFF_ID,
                    autoIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT,
                    PendingIntentCategory.BROADCAST);
            AlarmManager alarmMgr = (AlarmManager) this.getSystemService(ALARM_SERVICE);

            // add 7500 ms to system time
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !((AlarmManager) getSystemService(ALARM_SERVICE)).canScheduleExactAlarms()) {
                alarmMgr.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (autoOffMinutes * 60 * 1000L) + 7500, receiverPIntent);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                alarmMgr.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (autoOffMinutes * 60 * 1000L) + 7500, receiverPIntent);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                alarmMgr.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (autoOffMinutes * 60 * 1000L) + 7500, receiverPIntent);
            } else {
                alarmMgr.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (autoOffMinutes * 60 * 1000L) + 7500, receiverPIntent);
            }
        }
        // START_STICKY has the system recreate the service after it is killed. A restart may bring
        // a null intent, which this method never reads.
        return Service.START_STICKY;
    }

    /**
     * Cancels vibration if a vibrator was obtained and stores HIDE_VIB_BUTTON true. It relies on
     * prefsEditor from onCreate.
     */
    public final void stopVibrating() {
        Z_HelperClass.writeToLog(this, "StreamService: STOPPING VIB");
        if (vibrator != null) {
            vibrator.cancel();
        }
        prefsEditor.putBoolean("HIDE_VIB_BUTTON", true);
        prefsEditor.commit();
    }

    /**
     * Sets the static volumeIncStopped flag and clears STOP_VOL_INC. It doesn't change the current
     * volume, so the level reached so far stays.
     */
    public void stopVolInc() {
        Z_HelperClass.writeToLog(this, "StreamService: STOPPING VOL INC");
        volumeIncStopped = true;
        prefsEditor.putBoolean("STOP_VOL_INC", false);
        prefsEditor.commit();
    }

}
