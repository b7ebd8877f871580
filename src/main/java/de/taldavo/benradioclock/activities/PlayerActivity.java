package de.taldavo.benradioclock.activities;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import de.taldavo.benradioclock.R;
import de.taldavo.benradioclock.helper.IcyStreamMetaCommon;
import de.taldavo.benradioclock.helper.PendingIntentCategory;
import de.taldavo.benradioclock.helper.PendingIntentHelperKt;
import de.taldavo.benradioclock.helper.Z_HelperClass;
import de.taldavo.benradioclock.receivers.AlarmReceiver;
import de.taldavo.benradioclock.services.StreamService;

/**
 * The ringing screen: shows the station and its stream title, and stops, snoozes or silences the
 * vibration of the alarm that StreamService plays. The station is static so that AlarmReceiver,
 * StreamService and MainActivity can set it before the screen opens.
 */
public class PlayerActivity extends BaseActivity {
    public static String currentStreamLabel;
    public static String currentStreamUrl;
    public static String currentAlarmLabel;
    public static int currentAlarmId;

    // The stream title is read again every 10 s while the screen is shown.
    private static final long TITLE_INTERVAL = 10000;

    public SharedPreferences prefs;
    public TextView stationText;
    public TextView titleText;
    public Button stopVibButton;
    private final Handler titleHandler = new Handler(Looper.getMainLooper());
    private final Runnable titleTask = new Runnable() {
        @Override
        public void run() {
            // An alarm ended by auto-off or another start closes its screen too.
            if (!StreamService.isRunning) {
                finish();
                return;
            }
            titleText.setText(Z_HelperClass.getMetaData());
            stopVibButton.setVisibility(prefs.getBoolean("HIDE_VIB_BUTTON", false) ? View.GONE : View.VISIBLE);
            String url = StreamService.getAlarmUrl();
            if (url != null && !StreamService.localFileIsPlaying) {
                new IcyStreamMetaCommon().execute(getApplicationContext(), url);
            }
            titleHandler.postDelayed(this, TITLE_INTERVAL);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        stationText = findViewById(R.id.playerStationText);
        titleText = findViewById(R.id.playerTitleText);
        stopVibButton = findViewById(R.id.playerStopVibButton);

        findViewById(R.id.playerStopButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopAlarm();
            }
        });
        findViewById(R.id.playerSnoozeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                snooze();
            }
        });
        stopVibButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopVibAndVolInc();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        stationText.setText(currentStreamLabel);
        titleText.setText(Z_HelperClass.getMetaData());
        stopVibButton.setVisibility(prefs.getBoolean("HIDE_VIB_BUTTON", false) ? View.GONE : View.VISIBLE);
        titleHandler.removeCallbacks(titleTask);
        titleHandler.postDelayed(titleTask, 1000);
    }

    @Override
    public void onPause() {
        titleHandler.removeCallbacks(titleTask);
        super.onPause();
    }

    public void stopAlarm() {
        Z_HelperClass.writeToLog(this, "PlayerActivity: stop alarm");
        stopService(new Intent(this, StreamService.class));
        finish();
    }

    /**
     * Stops the alarm and rings it again after snoozeTime ms with the same alarm and station.
     */
    public void snooze() {
        long snoozeAt = System.currentTimeMillis() + prefs.getInt("snoozeTime", 300000);
        Intent i = new Intent(this, AlarmReceiver.class);
        i.putExtra("label", currentAlarmLabel);
        i.putExtra("id", currentAlarmId);
        i.putExtra("streamLabel", currentStreamLabel);
        i.putExtra("streamUrl", currentStreamUrl);
        // Its own request code, so the next regular alarm cannot replace the snoozed one.
        PendingIntent pi = PendingIntentHelperKt.getCorrectPendingIntent(this, MainActivity.STREAM_SERVICE_ALARM_ID, i, PendingIntent.FLAG_UPDATE_CURRENT, PendingIntentCategory.BROADCAST);
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !am.canScheduleExactAlarms()) {
            am.set(AlarmManager.RTC_WAKEUP, snoozeAt, pi);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, snoozeAt, pi);
        } else {
            am.setExact(AlarmManager.RTC_WAKEUP, snoozeAt, pi);
        }
        Z_HelperClass.writeToLog(this, "PlayerActivity: snooze until " + snoozeAt);
        stopService(new Intent(this, StreamService.class));
        finish();
    }

    /**
     * The VIBVOL_CHANGE start: StreamService stops vibrating and the volume ramp and leaves the
     * stream playing.
     */
    public void stopVibAndVolInc() {
        prefs.edit()
                .putBoolean("VIBVOL_CHANGE", true)
                .putBoolean("STOP_VIB", true)
                .putBoolean("STOP_VOL_INC", true)
                .commit();
        startService(new Intent(this, StreamService.class));
        stopVibButton.setVisibility(View.GONE);
    }
}
