/*
 * MainActivity is the home screen, and it keeps the app's stored settings and one-time alarm state
 * up to date. onCreate counts launches, checks notification permission, reads the music stream's
 * maximum volume and starts the rating and station-update helpers. onResume writes any missing
 * default preferences, sends the user to the terms screen if needed, trims the log and wiggles the
 * next button the user should visit. It then shows the promotion text and rebuilds the one-time
 * alarm seek bar from the stored "nextPowernap" time. createAlarmIntentAndNotification schedules
 * that alarm, saves its time to "nextPowernap" and posts an ongoing notification. The static view
 * fields and flags live for the whole process and are reset only when the activity is finishing.
 */
package de.taldavo.benradioclock.activities;

import app.alarmlist.ActivityClickListener;
import app.alarmlist.NegativeButtonListener;
import app.alarmlist.PositiveButtonListener;
import app.alarmlist.SeekBarChangeListener;
import app.alarmlist.TaskRunnable;

import android.animation.ObjectAnimator;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.format.DateFormat;
import android.text.style.BackgroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import de.taldavo.benradioclock.R;
import de.taldavo.benradioclock.helper.InAppReviewHandlerKt;
import de.taldavo.benradioclock.helper.KotlinHelpersKt;
import de.taldavo.benradioclock.helper.NotificationPermissionHandler;
import de.taldavo.benradioclock.helper.PendingIntentCategory;
import de.taldavo.benradioclock.helper.PendingIntentHelperKt;
import de.taldavo.benradioclock.helper.StationUpdateHelper;
import de.taldavo.benradioclock.helper.Z_HelperClass;
import de.taldavo.benradioclock.receivers.AlarmReceiver;
import de.taldavo.benradioclock.receivers.FakeAlarmReceiver;
import de.taldavo.benradioclock.userfeedback.UpdateDialogService;
import de.taldavo.benradioclock.viewModel.GlobalViewModelProvider;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

public class MainActivity extends BaseActivity {
    public static final int RADIO_OFF_IF_NOT_USED_ID = 730000;
    /**
     * Offset added to an alarm's request code by getFakeAlarmId, so the alarm-clock PendingIntent
     * gets its own code: TIMER_ID 500000 becomes 1420000.
     */
    public static final int FAKE_ALARM_START_ID = 920000;

    /**
     * When set and the terms are still not accepted, onResume finishes the activity instead of
     * opening the terms screen again; onDestroy clears it once the activity is finishing.
     */
    public static boolean termsDeclined = false;


    public static final int PROMO_NOTI_ID = 999999;
    public static final int PROMO_NOTI_ALARM_ID = 999998;

    /**
     * Durations in milliseconds. Each larger constant is built from the smaller ones, so
     * ONE_MINUTE_INTERVAL is 60000 and TEN_MINUTE_INTERVAL is 600000.
     */
    public static final long ONE_SECOND_INTERVAL = 1000;

    public static final long ONE_MINUTE_INTERVAL = ONE_SECOND_INTERVAL * 60;
    public static final long TEN_MINUTE_INTERVAL = ONE_MINUTE_INTERVAL * 10;
    public static final long FIVE_MINUTE_INTERVAL = ONE_MINUTE_INTERVAL * 5;
    public static final long ONE_HOUR_INTERVAL = ONE_MINUTE_INTERVAL * 60;
    public static final long THIRTY_SECOND_INTERVAL = ONE_SECOND_INTERVAL * 30;
    public static final long TEN_SECOND_INTERVAL = ONE_SECOND_INTERVAL * 10;

    public static final int STREAM_SERVICE_ALARM_ID = 900000;

    /**
     * Used as the request code for both the timer broadcast and the notification-click
     * PendingIntent, and as the notification id, so a new one-time alarm replaces the previous
     * one.
     */
    public static final int TIMER_ID = 500000;
    public static final int CALL_ALARM_ACTIVITY_ID = 410000;
    public static final int CALC_NEXT_FOREGROUND_ID = 400000;
    public static final int ALARM_NOTI_UPDATE_ID = 700000;
    public static final int ALARM_NOTI_SHORT_ID = 705000;
    public static final int ALARM_AUTO_OFF_ID = 740000;
    public static final int RADIO_PAUSE_INTENT_ID = 710000;
    public static final int RADIO_PLAY_INTENT_ID = 720000;
    public static final int ALERT_WINDOW_REQUEST_CODE = 55;

    /**
     * onResume copies SETTINGS_ADVANCED_DOT_COUNTER into this counter and shows the settings dot
     * only when the result is above zero.
     */
    public static int SETTINGS_NEW_DOT_COUNTER = 0;
    public static int SETTINGS_ADVANCED_DOT_COUNTER = 0;
    public static final int STREAM_SERVICE_FAVS_ID = 600000;
    public static final String WRITE_LOG = "WRITE_LOG";
    /**
     * Static view references that onResume refreshes; onDestroy sets them to null when the
     * activity is finishing.
     */
    public static TextView oneTimeAlarmText = null;
    public static SeekBar sbPn = null;


    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    public ObjectAnimator favsButtonAnimator;
    public ObjectAnimator alarmsButtonAnimator;
    public ObjectAnimator prefsButtonAnimator;
    public AlertDialog alertWindowDialog;
    public String defaultStreamUrl;
    /**
     * Maximum index of the music stream, not the alarm stream; onResume stores it as the default
     * "alarmVolume".
     */
    public int maxAlarmVolume;

    /**
     * Static, so it survives activity recreation within one process; the rating helpers run only
     * on the first onCreate until a finishing onDestroy sets it back to true.
     */
    public static boolean isFirstLaunch = true;

    public NotificationPermissionHandler notificationPermissionHandler = null;


    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setCustomOnBackPressed(new TaskRunnable(2, this));

        //load preferences
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefsEditor = prefs.edit();

        //Number of App starts
        long appStarts = prefs.getLong("appStarts", 0);
        // Pre-increment stores the new count, so a first start writes 1; commit writes
        // synchronously before the rest of onCreate runs.
        prefsEditor.putLong("appStarts", ++appStarts);
        prefsEditor.commit();

        // Keeps an existing handler rather than creating a second one for this instance.
        if (notificationPermissionHandler == null) {
            notificationPermissionHandler = new NotificationPermissionHandler(this);
        }
        notificationPermissionHandler.checkAndHandleNotificationPermission();

        //Max volume for streams and alarms
        AudioManager audio = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        maxAlarmVolume = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        setContentView(R.layout.activity_main);

        //count app launch for rating once per app run
        if (isFirstLaunch) {
            InAppReviewHandlerKt.countAppLaunchForRating(this, isFirstLaunch);
            InAppReviewHandlerKt.handleInAppRating(this, isFirstLaunch);
            isFirstLaunch = false;
        }


        // Loads the offline station list into the database and shared view model before the
        // station-update check below runs.
        KotlinHelpersKt.addOfflineStationsToDbAndPrepareLiveData(this, GlobalViewModelProvider.INSTANCE.getSharedViewModel());

        //Check for station updates
        StationUpdateHelper stationUpdateHelper = new StationUpdateHelper(this);
        stationUpdateHelper.checkAndTriggerIfNeeded("(from " + this.getClass().getSimpleName() + " onCreate())");

    }


    @Override
    public void onDestroy() {

        // Runs on every destroy, including configuration changes, so no dialog outlives this
        // activity's window.
        KotlinHelpersKt.tryToKillAlertDialog();

        // Static state is reset only when the activity really ends; after a rotation the flags
        // keep their values.
        if (this.isFinishing()) {

            termsDeclined = false;
            isFirstLaunch = true;

            if (sbPn != null) {
                sbPn = null;
            }

            if (oneTimeAlarmText != null) {
                oneTimeAlarmText = null;
            }
        }


        super.onDestroy();
    }


    @Override
    public void onPause() {
        super.onPause();
        // onResume creates the animators, and Android always calls onResume before onPause, so
        // they are set by the time this runs.
        if (alertWindowDialog != null) {
            alertWindowDialog.dismiss();
        }
        // Cancelling leaves a button at whatever angle it had reached, so each rotation is set
        // back to 0 below.
        favsButtonAnimator.cancel();
        alarmsButtonAnimator.cancel();
        prefsButtonAnimator.cancel();
        findViewById(R.id.buttonFavs_Main).setRotation(0);
        findViewById(R.id.button_Alarms).setRotation(0);
        findViewById(R.id.button_Prefs_2).setRotation(0);
    }


    public void goPlus(View v) {
        Intent i = new Intent(MainActivity.this, ShowAdvantagesActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }


    /**
     * Each go* handler starts its screen only when it was invoked by its own button id; any other
     * view does nothing.
     */
    public void goAlarms(View v) {
        if (v.getId() == R.id.button_Alarms) {
            Intent i = new Intent(this, AlarmListNewActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        }
    }

    public void goFavs(View v) {
        if (v.getId() == R.id.buttonFavs_Main) {
            Intent i = new Intent(this, FavPlayerActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        }
    }

    public void goAbout(View v) {
        if (v.getId() == R.id.button_About) {
            Intent i = new Intent(this, AboutActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        }
    }


    public void goPrefs2(View v) {
        if (v.getId() == R.id.button_Prefs_2) {
            Intent i = new Intent(this, AdvancedPrefsMainPage.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        }

    }

    @Override
    public void onResume() {
        // A TextView must be selected for a marquee-style scroll to run.
        findViewById(R.id.tv_promo).setSelected(true);
        oneTimeAlarmText = findViewById(R.id.oneTimeAlarmText);

        defaultStreamUrl = "http://stream.srg-ssr.ch/m/rsc_de/mp3_128";


        //Default preferences
        if (!prefs.contains("alarmVolume")) {
            prefsEditor.putInt("alarmVolume", maxAlarmVolume);
        }

        // snooze time pref
        if (!prefs.contains("snoozeTime")) {
            // 300000 equals FIVE_MINUTE_INTERVAL.
            prefsEditor.putInt("snoozeTime", 300000);

        }

        //noti next alarm fix/dynamic
        if (!prefs.contains("notiNextAlarm")) {
            prefsEditor.putString("notiNextAlarm", "fixed");

        }


        //Powernap and Alarm increaseVolumeOverTime
        if (!prefs.contains("increaseVolumeOverTime")) {
            prefsEditor.putBoolean("increaseVolumeOverTime", true);
        }
        if (!prefs.contains("powernapIncreaseVolumeOverTime")) {
            prefsEditor.putBoolean("powernapIncreaseVolumeOverTime", true);
        }

        //Powernap and Alarm increaseTime
        if (!prefs.contains("increaseTime")) {
            prefsEditor.putInt("increaseTime", 30);
        }
        if (!prefs.contains("powernapIncreaseTime")) {
            prefsEditor.putInt("powernapIncreaseTime", 30);
        }

        //Initial stream
        if (!prefs.contains("streamLabel")) {
            String streamLabel = "Radio Swiss Classic";
            prefsEditor.putString("streamLabel", streamLabel);
            // Also sets PlayerActivity's current label, so the running session matches the newly
            // stored default.
            PlayerActivity.currentStreamLabel = streamLabel;
        }

        if (!prefs.contains("primaryStream")) {
            prefsEditor.putString("primaryStream", defaultStreamUrl);
            // Same for the stream URL.
            PlayerActivity.currentStreamUrl = defaultStreamUrl;
        }

        if (!prefs.contains("timerStream")) {
            prefsEditor.putString("timerStream", defaultStreamUrl);
        }
        if (!prefs.contains("timerLabel")) {
            prefsEditor.putString("timerLabel", "Radio Swiss Classic");
        }

        // saved audioFile --- initially set to "nocturne"
        if (!prefs.contains("audioFile")) {
            int audioFile = R.raw.nocturne;
            prefsEditor.putInt("audioFile", audioFile);
        }


        // vibration setting normal setting alarm
        if (!prefs.contains("vibrationMode")) {
            prefsEditor.putBoolean("vibrationMode", false);
        }
        // vibration setting powernap
        if (!prefs.contains("vibrationModePowernap")) {
            prefsEditor.putBoolean("vibrationModePowernap", false);
        }

        //Powernap timer time real
        if (!prefs.contains("nextPowernap")) {
            // A time of 1 ms since the epoch always lies in the past, so the seek bar code below
            // treats the one-time alarm as off.
            prefsEditor.putLong("nextPowernap", 1);
        }


        // powernap self kill pref
        if (!prefs.contains("powernapKillByPlayerActivity")) {
            prefsEditor.putBoolean("powernapKillByPlayerActivity", false);
        }

        //Color Theme preference
        if (!prefs.contains("colorTheme")) {
            prefsEditor.putString("colorTheme", "whiteOnBlock");
        }
        //Alarm screen safety option
        if (!prefs.contains("safetyOption")) {
            prefsEditor.putBoolean("safetyOption", true);
        }
        if (!prefs.contains("autoOffVal")) {
            prefsEditor.putInt("autoOffVal", 0);
        }
        if (!prefs.contains("sortByTime")) {
            prefsEditor.putBoolean("sortByTime", true);
        }
        if (!prefs.contains("sortWeeklyFirst")) {
            prefsEditor.putBoolean("sortWeeklyFirst", true);
        }
        if (!prefs.contains("sortDeactivatedToBottom")) {
            prefsEditor.putBoolean("sortDeactivatedToBottom", true);
        }
        if (!prefs.contains("darkerAlarmScreen")) {
            prefsEditor.putBoolean("darkerAlarmScreen", false);
        }

        if (!prefs.contains(WRITE_LOG)) {
            prefsEditor.putString(WRITE_LOG, "***** LOG START *****" + "\n\n");
        }

        if (!prefs.contains("listSize")) {
            prefsEditor.putInt("listSize", -1);
        }
        if (!prefs.contains("stationsInList")) {
            prefsEditor.putInt("stationsInList", 0);
        }
        if (!prefs.contains("currentTimeZone")) {
            // Stores the display name of the device's default time zone at the time the key is
            // first written.
            prefsEditor.putString("currentTimeZone", TimeZone.getDefault().getDisplayName());
        }


        if (!prefs.contains("termsAccepted")) {
            prefsEditor.putBoolean("termsAccepted", false);
        }

        if (!prefs.contains("helpClicked")) {
            prefsEditor.putBoolean("helpClicked", false);
        }


        //Coloured buttons
        if (!prefs.contains("useColouredButtons")) {
            prefsEditor.putBoolean("useColouredButtons", true);
        }


        // apply preferences
        prefsEditor.commit();

        //Check if terms accepted
        boolean termsAccepted = prefs.getBoolean("termsAccepted", false);
        // Not accepted and not declined opens the terms screen; declined closes this activity. The
        // rest of onResume still runs in both cases.
        if (!termsAccepted) {
            if (!termsDeclined) {
                Intent i = new Intent(this, TermsOfUseActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            } else {
                finish();
            }
        }

        //Shorten too long log
        String log = prefs.getString(WRITE_LOG, "");
        // Keeps only the newest 24976 characters behind a marker. The stored result is 21 + 2 +
        // 24976 + 1 = 25000 characters, so it is trimmed again only once the log has grown.
        if (log.length() > 25000) {
            log = "*** LOG_SHORTENED ***" + "\n\n" + log.substring(log.length() - 24976) +
                    "\n";
            prefsEditor.putString(WRITE_LOG, log);
            prefsEditor.apply();
        }

        //check settings dot
        SETTINGS_NEW_DOT_COUNTER = SETTINGS_ADVANCED_DOT_COUNTER;
        // With no counter above zero, the dot is removed from layout (GONE) rather than just
        // hidden.
        findViewById(R.id.dot_Main).setVisibility(SETTINGS_NEW_DOT_COUNTER > 0 ? View.VISIBLE : View.GONE);


        Button btTerms = findViewById(R.id.button_Terms);
        ActivityClickListener listener = new ActivityClickListener(this, btTerms, 3);
        btTerms.setOnClickListener(listener);

        //Favs + Alarm + Prefs button animations
        boolean findStationVisited = prefs.getBoolean("findStationVisited", false);
        boolean alarmCreationVisited = prefs.getBoolean("alarmCreationVisited", false);
        boolean alarmPrefsVisited = prefs.getBoolean("alarmPrefsVisited", false);
        boolean advancedPrefsVisited = prefs.getBoolean("advancedPrefsVisited", false);
        boolean permissionsVisited = prefs.getBoolean("permissionsVisited", false);

        // Button wiggles guide the user step by step. Favourites wiggles until station search has
        // been visited. Alarms wiggles once that is done and until alarm creation is visited.
        // Settings wiggles after both, until all three settings pages have been visited. Each
        // wiggle is one second long, starts after a one-second delay and repeats forever.
        favsButtonAnimator = ObjectAnimator.ofFloat(findViewById(R.id.buttonFavs_Main), "rotation", 0, -10, 10, 0);
        if (!findStationVisited) {
            favsButtonAnimator.setStartDelay(1000);
            favsButtonAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            favsButtonAnimator.setDuration(1000);
            favsButtonAnimator.start();
        } else {
            favsButtonAnimator.cancel();
        }

        alarmsButtonAnimator = ObjectAnimator.ofFloat(findViewById(R.id.button_Alarms), "rotation", 0, -25, 25, 0);
        if (findStationVisited && !alarmCreationVisited) {
            alarmsButtonAnimator.setStartDelay(1000);
            alarmsButtonAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            alarmsButtonAnimator.setDuration(1000);
            alarmsButtonAnimator.start();
        } else {
            alarmsButtonAnimator.cancel();
        }

        prefsButtonAnimator = ObjectAnimator.ofFloat(findViewById(R.id.button_Prefs_2), "rotation", 0, -25, 25, 0);
        // The negation of the settings step condition: any earlier step still open, or all three
        // pages already seen, stops the wiggle.
        if (!findStationVisited || !alarmCreationVisited || (alarmPrefsVisited && advancedPrefsVisited && permissionsVisited)) {
            prefsButtonAnimator.cancel();
        } else {
            prefsButtonAnimator.setStartDelay(1000);
            prefsButtonAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            prefsButtonAnimator.setDuration(1000);
            prefsButtonAnimator.start();
        }

        //Promotion text and notification (create notification)
        TextView tv = findViewById(R.id.tv_promo);
        String promoTextHtml;
        // Only date and time fields are set on instances taken from the current moment, so seconds
        // and milliseconds keep their current values. The fields are read in the Berlin time zone
        // set just before them.
        Calendar calPromotionStart = Calendar.getInstance();
        Calendar calPromotionEnd = Calendar.getInstance();
        calPromotionStart.setTimeZone(TimeZone.getTimeZone("Europe/Berlin"));
        calPromotionStart.set(Calendar.YEAR, 2019);
        calPromotionStart.set(Calendar.MONTH, 7 - 1);
        calPromotionStart.set(Calendar.DAY_OF_MONTH, 29);
        calPromotionStart.set(Calendar.HOUR_OF_DAY, 1);
        calPromotionStart.set(Calendar.MINUTE, 0);
        calPromotionEnd.setTimeZone(TimeZone.getTimeZone("Europe/Berlin"));
        calPromotionEnd.set(Calendar.YEAR, 2019);
        calPromotionEnd.set(Calendar.MONTH, 8 - 1);
        calPromotionEnd.set(Calendar.DAY_OF_MONTH, 6);
        calPromotionEnd.set(Calendar.HOUR_OF_DAY, 1);
        calPromotionEnd.set(Calendar.MINUTE, 0);
        Calendar now = Calendar.getInstance();
        promoTextHtml = getText(R.string.promotext1).toString() +
                getText(R.string.promotext2).toString() +
                getText(R.string.promotext3).toString() +
                getText(R.string.promotext4).toString() +
                getText(R.string.promotext5).toString();
        //NO PROMO
        if (!now.before(calPromotionEnd) || !now.after(calPromotionStart)) {
            tv.setText(getText(R.string.resttext2));
        }

        //PROMO
        else {

            // 1. Try: COLOR - STRIKE THROUGH
            try {
                // Html.fromHtml removes the markup, so the indexes found below refer to the
                // visible text that the spans are applied to.
                Spannable spannable = new SpannableString(Html.fromHtml(promoTextHtml));
                String spannableString = spannable.toString();

                // 2. Check for Euro Price
                int startIndexPriceTag = -1;
                int endIndexPriceTag = -1;
                // Looks for the price with either decimal separator. The end is one past the first
                // "]" anywhere in the text, not necessarily one after the price.
                if (spannableString.contains("1,99")) {
                    startIndexPriceTag = spannableString.indexOf("1,99");
                    endIndexPriceTag = spannableString.indexOf("]") + 1;
                } else if (spannableString.contains("1.99")) {
                    startIndexPriceTag = spannableString.indexOf("1.99");
                    endIndexPriceTag = spannableString.indexOf("]") + 1;
                }


                // 3. Apply only if valid tag found
                if (startIndexPriceTag <= 0 ||
                        endIndexPriceTag <= 0 ||
                        endIndexPriceTag >= spannable.length()) {
                    tv.setText(Html.fromHtml(promoTextHtml));
                }


                else {

                    spannable.setSpan(
                            new BackgroundColorSpan(Color.WHITE),
                            startIndexPriceTag,
                            endIndexPriceTag,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    spannable.setSpan(
                            new StrikethroughSpan(),
                            startIndexPriceTag,
                            startIndexPriceTag + 5,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    tv.setText(spannable);
                }


            }


            // 2. Catch: Show Tv without strike through
            catch (Exception e) {
                // Any failure while building the spans still shows the formatted promotion text
                // and writes an entry to the app log.
                tv.setText(Html.fromHtml(promoTextHtml));
                String etwasFehler = "ERROR Spannable in Main";
                Z_HelperClass.writeToLog(this, etwasFehler);
            }

            // 3. Create Notification: 1st promo start
            if (!prefs.contains("summer2019promo")) {
                // Posted only while the promotion marker key is absent from preferences.
                Z_HelperClass.createPromoNoti(this);

            }
        }


        //Background
        final RelativeLayout rl = findViewById(R.id.rlMain);
        Z_HelperClass.setBackgroundResource(this, rl);


        //convert old FavItems ids to new ids
        if (!prefs.contains("FAVS_CONVERTED_TO_USE_ID")) {
            Z_HelperClass.convertOldFavsToNewFormat(this);
            prefsEditor.putBoolean("FAVS_CONVERTED_TO_USE_ID", true);
            prefsEditor.commit();
            //... to file
            Z_HelperClass.exportFavs(this, true);
        }

        //favs to file
        if (!prefs.contains("favsInFile")) {
            //write favs to file
            Z_HelperClass.favsFromPrefsToFile(this);
            prefsEditor.putBoolean("favsInFile", true);
            prefsEditor.commit();
        }

        // The terms flag is read again from preferences, and the update dialog is offered only to
        // users who have accepted the terms.
        if (prefs.getBoolean("termsAccepted", false)) {
            //if terms accepted check for update
            UpdateDialogService updateDialogService = new UpdateDialogService(this);
            updateDialogService.showUpdateDialogIfNeeded();
        }


        //SEEKBAR
        sbPn = findViewById(R.id.seekBarNights);
        // Progress 0 to 30 means that many minutes, and each step above 30 adds five. The maximum
        // of 48 therefore means 30 + 18 × 5 = 120 minutes.
        sbPn.setMax(48); //30 single minutes, then 5-minute steps
        sbPn.getProgressDrawable().setColorFilter(Color.WHITE, android.graphics.PorterDuff.Mode.SRC_IN);
        sbPn.getThumb().setColorFilter(Color.WHITE, android.graphics.PorterDuff.Mode.SRC_IN);


        long nowLong = System.currentTimeMillis();
        long saveNextPowernap = prefs.getLong("nextPowernap", 1);

        // A past or placeholder "nextPowernap" gives a value of zero or less, so saveMinutes stays
        // 0 and the bar shows the alarm as off.
        long timeUntilRealPowernap = saveNextPowernap - nowLong;
        long saveMinutes = 0;
        if (timeUntilRealPowernap > 0) {
            saveMinutes = (timeUntilRealPowernap / 1000) / 60;
        }

        if (saveMinutes <= 30) {
            sbPn.setProgress((int) saveMinutes);
        } else {
            // Maps minutes back onto the bar with integer division. For 47 minutes: (47 − 30) / 5
            // = 3, so progress is 33.
            sbPn.setProgress((((int) saveMinutes - 30) / 5) + 30);
        }


        String text = getString(R.string.next_oneTimeAlarm) + " ";

        // A future alarm with progress 0 means less than a whole minute is left; for 40 seconds,
        // saveMinutes is 0.
        if (timeUntilRealPowernap > 0 && sbPn.getProgress() == 0) {


            //FOR LESS THAN ONE MINUTE
            String textSet = text + "< 1m";
            oneTimeAlarmText.setText(textSet);

        } else if (sbPn.getProgress() == 0) {
            oneTimeAlarmText.setText(text + this.getString(R.string.one_time_alarm_off));
        } else {

            // Shows the exact remaining minutes, such as 47m, not the five-minute value the bar
            // position stands for.
            String minutes = saveMinutes + "m";

            oneTimeAlarmText.setText(text + minutes);
        }
        // The listener gets the same label prefix, so dragging the bar shows text in the same
        // form.
        sbPn.setOnSeekBarChangeListener(new SeekBarChangeListener(this, text));


        // The superclass onResume runs only after all views and state above are ready.
        super.onResume();
    }

    /**
     * alarmTime is a duration in milliseconds from now, not a clock time. The method re-reads
     * preferences so it also works when called before this instance's onCreate has stored them.
     */
    public void createAlarmIntentAndNotification(final long alarmTime) {
        //Set Alarm

        final int id = TIMER_ID;

        //Preferences
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefsEditor = prefs.edit();


        final AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        final Intent i = new Intent(this, AlarmReceiver.class);
        i.putExtra("label", getText(R.string.timer).toString());
        i.putExtra("id", id);
        i.putExtra("streamLabel", prefs.getString("timerLabel", "Radio Swiss Classic"));
        i.putExtra("streamUrl", prefs.getString("timerStream", "http://stream.srg-ssr.ch/m/rsc_de/mp3_128"));


        // FLAG_UPDATE_CURRENT with the fixed TIMER_ID code updates any earlier timer PendingIntent
        // in place, so at most one of these timers is pending.
        final PendingIntent finalPi = PendingIntentHelperKt.getCorrectPendingIntent(this, id, i, PendingIntent.FLAG_UPDATE_CURRENT, PendingIntentCategory.BROADCAST);

        //Save Time --> shared Pref
        long now = System.currentTimeMillis();
        // For alarmTime 1800000, the alarm fires 30 minutes from now. That absolute time is stored
        // so onResume can rebuild the seek bar from it.
        long alarmAt = now + alarmTime;


        prefsEditor.putLong("nextPowernap", alarmAt);
        prefsEditor.commit();

        //SET DUAL ALARM
        //Set Alarmclock
        int currentapiVersion = android.os.Build.VERSION.SDK_INT;

        // On Android 12 and later without exact-alarm permission, only the inexact set is used.
        // API 23 and later fires exactly even in Doze, API 19 to 22 uses setExact, and older
        // versions use plain set.
        if (currentapiVersion >= Build.VERSION_CODES.S && !((AlarmManager) getSystemService(ALARM_SERVICE)).canScheduleExactAlarms()) {
            am.set(AlarmManager.RTC_WAKEUP, alarmAt, finalPi);
        } else if (currentapiVersion >= Build.VERSION_CODES.M) {
            am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarmAt, finalPi);
        }
        //Compatibility for aligned time
        else if (currentapiVersion >= Build.VERSION_CODES.KITKAT) {
            am.setExact(AlarmManager.RTC_WAKEUP, alarmAt, finalPi);
        } else {
            am.set(AlarmManager.RTC_WAKEUP, alarmAt, finalPi);
        }
        //Alarmclock
        // setAlarmClock is an exact setter too, so it needs the same permission.
        if (am != null && currentapiVersion >= Build.VERSION_CODES.LOLLIPOP && (currentapiVersion < Build.VERSION_CODES.S || am.canScheduleExactAlarms())) {
            // The alarm-clock entry uses its own receiver and offset request code, so it does not
            // replace the timer's PendingIntent. The same PendingIntent serves as both the
            // displayed-alarm intent and the operation.
            int fakeAlarmId = getFakeAlarmId(id);
            Intent fakeAlarm = new Intent(this, FakeAlarmReceiver.class);
            final PendingIntent fakePi = PendingIntentHelperKt.getCorrectPendingIntent(this, fakeAlarmId, fakeAlarm, PendingIntent.FLAG_UPDATE_CURRENT, PendingIntentCategory.BROADCAST);
            AlarmManager.AlarmClockInfo info = new AlarmManager.AlarmClockInfo(alarmAt, fakePi);
            am.setAlarmClock(info, fakePi);
        }

        //get correct for notification
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss:S");
        DateFormat df = new DateFormat();
        SimpleDateFormat formatterShort = null;
        // The notification time follows the device's 12- or 24-hour setting: "hh:mm a" or "HH:mm".
        boolean is24hour = DateFormat.is24HourFormat(this);
        if (!is24hour) {
            formatterShort = new SimpleDateFormat("hh:mm a");
        } else {
            formatterShort = new SimpleDateFormat("HH:mm");
        }
        // format accepts the long as a Number and treats it as epoch milliseconds.
        String nextAlarmAt = formatterShort.format(alarmAt);

        //intent to call PowernapKiller on notification click
        final Intent powernapKillerIntent = new Intent(this, PowernapKiller.class);
        powernapKillerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);


        // Uses the same request code as the broadcast, but it targets an activity, so it is a
        // separate PendingIntent.
        final PendingIntent pkiller = PendingIntentHelperKt.getCorrectPendingIntent(this, id, powernapKillerIntent, PendingIntent.FLAG_UPDATE_CURRENT, PendingIntentCategory.ACTIVITY);

        //Create notification + intent to call PowernapKiller on click
        Notification.Builder mBuilder =
                new Notification.Builder(getApplicationContext())
                        .setSmallIcon(R.drawable.noti_small)
                        .setContentTitle(getText(R.string.alarm_at) + " " + nextAlarmAt + (is24hour ? getText(R.string.oclock) : ""))
                        .setContentText(getText(R.string.click_to_cancel))
                        .setOngoing(true)
                        .setContentIntent(pkiller)
                        .setAutoCancel(true);
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Android 8 and later need a channel. Creating an existing channel again only updates it,
        // and the null sound keeps the notification silent.
        if (currentapiVersion >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel("alarm_channel", getText(R.string.alarm_channel), importance);
            channel.setSound(null, null);
            mNotificationManager.createNotificationChannel(channel);
            mBuilder.setChannelId("alarm_channel");
        }
        Notification n = mBuilder.build();
        // The fixed TIMER_ID replaces any earlier timer notification instead of stacking a new
        // one.
        mNotificationManager.notify(id, n);


        //OPTIONAL text
        String alarmmessage = getString(R.string.powernapSetFor) + " " + alarmTime / ONE_MINUTE_INTERVAL + getString(
                R.string.MinutesFromNowText);


        Z_HelperClass.centerToast(this, alarmmessage, Toast.LENGTH_LONG).show();
    }


    // popup on text click
    public void onTextClick(final View v) {
        // The dialog text is the eight string resources joined in order with no separator.
        CharSequence message = getString(R.string.dear_text_0) + getString(R.string.dear_text_1) +
                getString(R.string.dear_text_2) + getString(R.string.dear_text_3) +
                getString(R.string.dear_text_4) + getString(R.string.dear_text_5) +
                getString(R.string.dear_text_6) + getString(R.string.dear_text_7);
        KotlinHelpersKt.createPopUpDialog(this, message.toString(), null);


    }


    /**
     * Create alert window permission dialog.
     */
    public void createAlertWindowPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        CharSequence message = getText(R.string.alertWindowPermissionDialog);

        builder.setMessage(message.toString()).setCancelable(true)
                .setPositiveButton(getString(R.string.ok), new PositiveButtonListener(1, this))
                .setNegativeButton(getText(R.string.cancel).toString(), new NegativeButtonListener(this));

        // Kept in a field so onPause can dismiss the dialog when the activity leaves the
        // foreground.
        alertWindowDialog = builder.create();
        alertWindowDialog.show();
    }


    /**
     * Static, so code outside this activity can compute the same alarm-clock request code.
     */
    public static int getFakeAlarmId(int id) {
        return id + FAKE_ALARM_START_ID;
    }


}
