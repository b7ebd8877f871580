/*
 * Recomputes and schedules the single next alarm each time the service is started, then stops
 * itself. onStartCommand loads the saved alarms and turns each active one into one or more
 * upcoming occurrences. Weekly alarms give one occurrence per chosen weekday, and one-time alarms
 * give their stored date. It sorts these, takes the first, cancels the pending intents and
 * notifications of every loaded alarm, and schedules the chosen one with AlarmManager. It also
 * posts its notification and shows a countdown toast. The fields carry working values between
 * these steps within one run, and onDestroy trims the shared log and resets the toast switch.
 */
package de.taldavo.benradioclock.services;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.preference.PreferenceManager;

import de.taldavo.benradioclock.R;
import de.taldavo.benradioclock.activities.MainActivity;
import de.taldavo.benradioclock.helper.Alarm;
import de.taldavo.benradioclock.helper.PendingIntentCategory;
import de.taldavo.benradioclock.helper.PendingIntentHelperKt;
import de.taldavo.benradioclock.helper.Z_HelperClass;
import de.taldavo.benradioclock.receivers.AlarmReceiver;
import de.taldavo.benradioclock.receivers.FakeAlarmReceiver;
import de.taldavo.benradioclock.receivers.NotiUpdateReceiver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;

import nextalarm.NextAlarmEntry;

public class CalcNextAlarmServiceBACKGROUND extends Service {


    /**
     * Scratch values reused for each alarm in the loop; hours and minutes are set per alarm, and
     * year, month and day only for one-time alarms.
     */
    public int year;
    public int month;
    public int day;
    public int hours;
    public int minutes;
    /**
     * Holds the occurrence currently being computed; it is overwritten for every weekday and every
     * alarm, so only its use inside one iteration is meaningful.
     */
    public long candidateMillis;
    /**
     * Stays -1 when no active alarm lies in the future; the later countdown and date text are then
     * built from -1 but shown only when an alarm exists.
     */
    public long nextAlarmMillis;

    public int nextAlarmId;
    public String nextAlarmLabel;
    public String nextStreamLabel;
    public String nextStreamUrl;

    /**
     * Notification id used to post or cancel the next-alarm notification; it equals nextAlarmId,
     * the same id the cancel loop clears.
     */
    public int notifiedAlarmId;
    public ArrayList<Alarm> alarms;
    public ArrayList<NextAlarmEntry> upcomingAlarms;

    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;

    /**
     * Static, so it outlives a single service instance; it is checked before each toast, and
     * onDestroy sets it back to true.
     */
    public static boolean showToast = true;

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service does its work only when started, through
        // onStartCommand.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onDestroy() {

        Z_HelperClass.writeToLog(this, "calcNextServiceBG onDestroy()");

        // prefs and prefsEditor are assigned only in onStartCommand, so a service destroyed before
        // any start skips the trimming.
        if (prefs != null && prefsEditor != null) {
            String logString = prefs.getString("WRITE_LOG", "");
            //keep only the last 25000 characters of the log
            if (logString.length() > 25000) {
                // Keeps the tail, the newest part of the log. For example, a 30000-character log
                // keeps characters 5000 to 29999, behind the marker line.
                logString = "*** LOG_SHORTENED ***\n\n"
                        + logString.substring(logString.length() - 25000) + "\n";
                prefsEditor.putString("WRITE_LOG", logString);
                prefsEditor.apply();
            }
        }

        showToast = true;
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // These must be set before anything else because the skip check, the nextAlarm value and
        // onDestroy all read them.
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        prefsEditor = prefs.edit();

        Z_HelperClass.writeToLog(this, "calcNextServiceBG onCreate()");

        //load all given alarms from file

        alarms = new ArrayList<>();
        // If loading throws, alarms stays the empty list, so nothing is scheduled, nothing is
        // cancelled and the "no alarm" branch runs.
        try {
            alarms = Z_HelperClass.getAlarmsFromFile(this);
        } catch (Exception e) {
        }


        //calculate which will be set next AND active
        upcomingAlarms = new ArrayList<>();
        for (Alarm a : alarms) {
            if (a.isActive()) {

                hours = a.getHrs();
                minutes = a.getMins();

                if (a.isWeekly()) {

                    // Index 0 is Monday through index 6 Sunday, matching the switch below.
                    boolean[] daysBool = a.getDays();
                    Calendar c;
                    Calendar now = Calendar.getInstance();

                    for (int i = 0; i < 7; i++) {
                        if (daysBool[i]) {

                            c = Calendar.getInstance();
                            c = Calendar.getInstance();
                            c.clear();
                            c = Calendar.getInstance();
                            // c starts at the current moment, gets the alarm's time with zero
                            // seconds, and the switch then moves it to the chosen weekday within
                            // the Calendar's current week.
                            c.set(Calendar.HOUR_OF_DAY, hours);
                            c.set(Calendar.MINUTE, minutes);
                            c.set(Calendar.SECOND, 0);
                            c.set(Calendar.MILLISECOND, 0);

                            switch (i) {
                                case 0:
                                    c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                                    break;
                                case 1:
                                    c.set(Calendar.DAY_OF_WEEK, Calendar.TUESDAY);
                                    break;
                                case 2:
                                    c.set(Calendar.DAY_OF_WEEK, Calendar.WEDNESDAY);
                                    break;
                                case 3:
                                    c.set(Calendar.DAY_OF_WEEK, Calendar.THURSDAY);
                                    break;
                                case 4:
                                    c.set(Calendar.DAY_OF_WEEK, Calendar.FRIDAY);
                                    break;
                                case 5:
                                    c.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
                                    break;
                                case 6:
                                    c.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
                                    break;
                            }

                            candidateMillis = c.getTimeInMillis();

                            // A weekday already past in this week, or exactly now, moves one week
                            // on. For example, on Wednesday 10:00 a Monday 07:00 alarm first lands
                            // on this week's Monday and then moves to next Monday.
                            if (candidateMillis - now.getTimeInMillis() <= 0) {
                                //add 1 week
                                c.setTimeInMillis(candidateMillis + DateUtils.WEEK_IN_MILLIS);
                            }

                            candidateMillis = c.getTimeInMillis();
                            //correct a shifted hour of day (e.g. after a daylight saving change)
                            int hourDifference = hours - c.get(Calendar.HOUR_OF_DAY);
                            // Next to midnight the shift also moves the day: 23 stands for -1 and
                            // -23 for +1.
                            if (hourDifference > 12) hourDifference -= 24; else if (hourDifference < -12) hourDifference += 24;

                            // Adding a fixed number of milliseconds across a daylight saving
                            // change moves the wall-clock hour. For example, a 07:00 alarm pushed
                            // a week over the spring change reads 08:00, so hourDifference is -1
                            // and one hour is subtracted. The product is at most 12 × 3600000,
                            // which fits in an int.
                            c.setTimeInMillis(candidateMillis + (hourDifference * 60 * 60 * 1000));
                            candidateMillis = c.getTimeInMillis();

                            // An occurrence skipped from the notification (NotiUpdateReceiver)
                            // gives way to the same weekday a week later.
                            if (candidateMillis == prefs.getLong("skippedAlarm" + a.getId(), -1)) {
                                // Adding calendar days keeps the wall-clock time, unlike the
                                // millisecond addition above. The skip key is compared by exact
                                // millis, and its -1 default never equals a real occurrence.
                                c.add(Calendar.DAY_OF_MONTH, 7);
                                candidateMillis = c.getTimeInMillis();
                            }

                            // Each selected weekday adds its own entry, so one weekly alarm can
                            // contribute up to seven candidates, and only the earliest across all
                            // alarms is used.
                            upcomingAlarms.add(new NextAlarmEntry(
                                    a.getId(),
                                    a.getName(),
                                    candidateMillis,
                                    a.getStreamName(),
                                    a.getStreamUrl()));

                        }
                    }

                } else {

                    //one-time alarm on the date saved in the alarm object

                    //get date
                    Calendar c = a.getDate();
                    // Only the date is taken from the stored calendar; the time comes from the
                    // alarm's hours and minutes set above.
                    year = c.get(Calendar.YEAR);
                    month = c.get(Calendar.MONTH);
                    day = c.get(Calendar.DAY_OF_MONTH);

                    //determine exact date for next alarm
                    Calendar alarmCal = Calendar.getInstance();
                    Calendar now = Calendar.getInstance();
                    alarmCal.set(Calendar.HOUR_OF_DAY, hours);
                    alarmCal.set(Calendar.MINUTE, minutes);
                    alarmCal.set(Calendar.SECOND, 0);
                    alarmCal.set(Calendar.MILLISECOND, 0);
                    alarmCal.set(Calendar.YEAR, year);
                    alarmCal.set(Calendar.MONTH, month);
                    alarmCal.set(Calendar.DAY_OF_MONTH, day);
                    // The time fields are set before the date fields. The resulting instant is
                    // read only afterwards, once all fields are in place.
                    candidateMillis = alarmCal.getTimeInMillis();


                    //if it is in the past, deactivate it
                    if (candidateMillis - now.getTimeInMillis() <= 0) {

                        // A past one-time alarm is switched off and saved but stays in alarms, so
                        // the cancel loop below still clears its old pending intent and
                        // notification.
                        this.alarms.get(alarms.indexOf(a)).setActive(false);
                        Z_HelperClass.saveAlarmsToFile(this, alarms, true, false);


                    } else {

                        //add to list of next active alarms
                        upcomingAlarms.add(new NextAlarmEntry(
                                a.getId(),
                                a.getName(),
                                candidateMillis,
                                a.getStreamName(),
                                a.getStreamUrl()));


                    }
                }


            }
        }

        // Uses NextAlarmEntry's own ordering; the first entry after sorting is treated as the next
        // alarm.
        Collections.sort(upcomingAlarms);
        // The -1 marker is what the later branches fall back on when no candidate exists.
        nextAlarmMillis = -1;
        if (upcomingAlarms.size() > 0) {

            //get next alarm to set
            nextAlarmMillis = upcomingAlarms.get(0).millis;
            nextAlarmLabel = upcomingAlarms.get(0).label;
            nextAlarmId = upcomingAlarms.get(0).id;
            nextStreamLabel = upcomingAlarms.get(0).streamLabel;
            nextStreamUrl = upcomingAlarms.get(0).streamUrl;

            prefsEditor.putLong("nextAlarm", nextAlarmMillis);
            // commit writes synchronously, so the logging below reads this value back from the
            // preferences already updated.
            prefsEditor.commit();

        }


        //cancel all active alarms to set them new
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        PendingIntent alarmIntent, fakeAlarmIntent;
        NotificationManager nManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        int id;
        // Every loaded alarm is cleared, including inactive ones, so no older schedule survives;
        // only the chosen alarm is set again afterwards.
        for (Alarm a : this.alarms) {


            id = a.getId();

            //cancel fake alarms on android>=21
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                // The request code from getFakeAlarmId must match the one used when the
                // alarm-clock entry is set below, otherwise this cancel would not find it.
                Intent intent1 = new Intent(this, FakeAlarmReceiver.class);
                fakeAlarmIntent = PendingIntentHelperKt.getCorrectPendingIntent(
                        this, MainActivity.getFakeAlarmId(id),
                        intent1,
                        PendingIntent.FLAG_UPDATE_CURRENT,
                        PendingIntentCategory.BROADCAST
                );

                alarmManager.cancel(fakeAlarmIntent);
                // Cancelling the PendingIntent itself, besides the AlarmManager entry, keeps a
                // later lookup with the same request code from reusing it.
                fakeAlarmIntent.cancel();
                nManager.cancel(MainActivity.getFakeAlarmId(id));

            }

            //cancel real alarms
            Intent intent1 = new Intent(this, AlarmReceiver.class);
            // PendingIntent matching ignores extras, so the request code id and the receiver class
            // are what identify the earlier alarm.
            intent1.putExtra("id", id);
            alarmIntent = PendingIntentHelperKt.getCorrectPendingIntent(
                    this, id,
                    intent1,
                    PendingIntent.FLAG_CANCEL_CURRENT,
                    PendingIntentCategory.BROADCAST
            );

            alarmManager.cancel(alarmIntent);
            alarmIntent.cancel();

            // Removes any next-alarm notification posted under this id, so after the run at most
            // the new alarm's notification remains.
            nManager.cancel(id);

        }


        //SET NEXT ALARM

        DateFormat dateformat = new DateFormat();
        Boolean is24h = dateformat.is24HourFormat(this);

        // display in Toast (and log/debug):
        long diffInMs = nextAlarmMillis - System.currentTimeMillis();
        // For example, 98,700,000 ms left gives 98,700,000 / 86,400,000 = 1 day, 27 % 24 = 3 hours
        // and 1645 % 60 = 25 minutes.
        long daysLeft = diffInMs / DateUtils.DAY_IN_MILLIS;
        long hoursLeft = diffInMs / DateUtils.HOUR_IN_MILLIS % 24;
        long minutesLeft = diffInMs / DateUtils.MINUTE_IN_MILLIS % 60;

        //build Notification and create AlarmIntent and pendingNotiUpdateIntent
        Calendar nextAlarmCal = Calendar.getInstance();
        nextAlarmCal.setTimeInMillis(nextAlarmMillis);
        String dateTime = java.text.DateFormat.getDateTimeInstance(java.text.DateFormat.FULL,
                java.text.DateFormat.SHORT, Locale.getDefault()).format(nextAlarmCal.getTime());

        // A missing setting counts as "fixed", the ongoing notification.
        String notiType = prefs.getString("notiNextAlarm", "fixed");

        PendingIntent pendingNotiUpdateIntent;
        boolean showNoti = false;
        Intent notiupdateintent = new Intent(this, NotiUpdateReceiver.class);

        // Extras are only attached when an alarm exists; the intent is still wrapped below, but
        // the notification using it is posted only in that case.
        if (upcomingAlarms.size() > 0) {

            notiupdateintent.putExtra("nextAlarm", nextAlarmMillis);
            notiupdateintent.putExtra("nextAlarmId", nextAlarmId);
            notiupdateintent.putExtra("label", nextAlarmLabel);
            notiupdateintent.putExtra("date", dateTime);
            showNoti = true;
        }

        // A fixed request code with FLAG_UPDATE_CURRENT replaces the extras of the earlier pending
        // intent, so the notification button always carries the latest next alarm.
        pendingNotiUpdateIntent = PendingIntentHelperKt.getCorrectPendingIntent(
                this,
                MainActivity.ALARM_NOTI_UPDATE_ID, notiupdateintent,
                PendingIntent.FLAG_UPDATE_CURRENT,
                PendingIntentCategory.BROADCAST
        );

        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss:S");


        //intent for the next real alarm
        Intent NextAlarmReceiverIntent = new Intent(this, AlarmReceiver.class);
        NextAlarmReceiverIntent.putExtra("label", nextAlarmLabel);
        NextAlarmReceiverIntent.putExtra("id", nextAlarmId);
        NextAlarmReceiverIntent.putExtra("streamLabel", nextStreamLabel);
        NextAlarmReceiverIntent.putExtra("streamUrl", nextStreamUrl);

        // Uses nextAlarmId and AlarmReceiver, the same pair the cancel loop uses, so the next run
        // can find and cancel this alarm.
        alarmIntent = PendingIntentHelperKt.getCorrectPendingIntent(
                this,
                nextAlarmId,
                NextAlarmReceiverIntent,
                PendingIntent.FLAG_UPDATE_CURRENT,
                PendingIntentCategory.BROADCAST
        );


        // "fixed" makes the notification ongoing; "deletable" leaves it swipeable.
        boolean isOngoing = notiType.equals("fixed");

        PendingIntent contentIntent = PendingIntentHelperKt.getCorrectPendingIntent(
                this, 0, new Intent(this, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT, PendingIntentCategory.ACTIVITY);


        //define notification text
        String notifyText = getString(R.string.next_alarm_in);
        // Days appear only when at least one is left, and hours when days or hours are nonzero, so
        // 0 days 0 hours 25 minutes shows just the minutes, while 1 day 0 hours still shows "0"
        // hours.
        if (daysLeft > 0) {
            notifyText += (" " + daysLeft + getString(R.string.days));
        }
        if (daysLeft > 0 || hoursLeft > 0) {
            notifyText += (" " + hoursLeft + getString(R.string.hours));
        }
        notifyText += (" " + minutesLeft + getString(R.string.minutes));

        //build a notification
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(getApplicationContext(), "alarm_channel")
                        .setSmallIcon(R.drawable.ic_launcher_notification)
                        .setContentTitle(nextAlarmLabel)
                        .setContentText(dateTime)
                        .setOnlyAlertOnce(true)
                        .addAction(R.drawable.ic_close_black_24dp, getText(R.string.delete_alarm).toString(), pendingNotiUpdateIntent)
                        .setContentIntent(contentIntent)
                        .setOngoing(isOngoing);

        Notification notification = mBuilder.build();

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getText(R.string.channelname);
            int importance = NotificationManager.IMPORTANCE_HIGH;
            // The channel id matches the one given to the builder; its sound is removed so the
            // notification itself stays silent.
            NotificationChannel mChannel = new NotificationChannel("alarm_channel", name, importance);

            mChannel.setSound(null, null);
            nManager.createNotificationChannel(mChannel);

            mBuilder.setChannelId("alarm_channel");
        }


        notifiedAlarmId = nextAlarmId;
        if (showNoti) {

            //SET ALARM AND SHOW NOTIFICATION WITH BUTTON TO DELETE IT AGAIN
            if (alarmManager != null) {

                // On Android 12 and later without the exact-alarm permission, only an inexact
                // alarm is set, and the alarm-clock entry below is skipped.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !((AlarmManager) this.getSystemService(Context.ALARM_SERVICE)).canScheduleExactAlarms()) {

                    alarmManager.set(AlarmManager.RTC_WAKEUP, nextAlarmMillis, alarmIntent);

                } else {

                    //exact alarm per android version
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // This variant also fires while the device is in Doze.
                        alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, nextAlarmMillis, alarmIntent);
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        alarmManager.setExact(AlarmManager.RTC_WAKEUP, nextAlarmMillis, alarmIntent);
                    } else {
                        alarmManager.set(AlarmManager.RTC_WAKEUP, nextAlarmMillis, alarmIntent);
                    }

                }

                // setAlarmClock is an exact setter too, so it needs the same permission.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || alarmManager.canScheduleExactAlarms())) {
                    // The alarm-clock entry uses the fake receiver and id, kept apart from the
                    // real AlarmReceiver intent; the cancel loop clears it through the same fake
                    // id.
                    Intent fake_i = new Intent(this, FakeAlarmReceiver.class);
                    PendingIntent pending_fake_i = PendingIntentHelperKt.getCorrectPendingIntent(
                            this,
                            MainActivity.getFakeAlarmId(nextAlarmId),
                            fake_i,
                            PendingIntent.FLAG_UPDATE_CURRENT,
                            PendingIntentCategory.BROADCAST
                    );
                    // The same pending intent serves as the alarm-clock show intent and as the
                    // operation, so FakeAlarmReceiver is also triggered at nextAlarmMillis.
                    alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(nextAlarmMillis, pending_fake_i), pending_fake_i);
                }

            }

            // Only "fixed" and "deletable" post the notification. Any other value removes a
            // notification already shown for this id. "fixed" also makes it ongoing, see
            // isOngoing.
            if (notiType.equals("fixed") || notiType.equals("deletable")){
                //fixed or deletable
                nManager.notify(notifiedAlarmId, notification);

            }else{
                //none
                nManager.cancel(notifiedAlarmId);
            }

            //TOAST WITH CONTENT ***********************************************
            try {
                // Toast failures are caught and ignored so they cannot stop logging or the
                // stopSelf below.
                if (showToast) {

                    String CountdownText = getString(R.string.next_alarm_in_toast) + "\n"
                            + daysLeft + getString(R.string.days_toast) + " "
                            + hoursLeft + getString(R.string.hours_toast) + " "
                            + minutesLeft + getString(R.string.minutes_toast);


                    Z_HelperClass.centerToast(this, CountdownText, Toast.LENGTH_LONG).show();

                }
            } catch (Exception e) {
            }

            //LOG to file and debug
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(nextAlarmMillis);

            try {
                // Calendar months start at 0, hence the +1. The time part reads the value just
                // committed to preferences, with nextAlarmMillis as fallback.
                Z_HelperClass.writeToLog(this, "calcService: next alarm set to: " +
                        cal.get(Calendar.DAY_OF_MONTH) +
                        "." + (cal.get(Calendar.MONTH) + 1) +
                        "." + cal.get(Calendar.YEAR) +
                        ", " + Z_HelperClass.getExactLocalizedTimeFromMillis(this, prefs.getLong("nextAlarm", nextAlarmMillis)));

            } catch (Exception e) {
            }

        } else {

            //alarm not set
            try {
                // Reached when no active alarm lies in the future; the cancel loop has already
                // cleared earlier schedules.
                if (showToast) {
                    String CountdownText = getString(R.string.alarm_not_set_dialog);
                    Z_HelperClass.centerToast(this, CountdownText, Toast.LENGTH_SHORT).show();
                }
                Z_HelperClass.writeToLog(this, "calcService: NO ALARM SET");

            } catch (Exception e) {
            }

        }


        super.onCreate();
        // The service finishes after this single pass, which leads to onDestroy trimming the log
        // and resetting showToast.
        stopSelf();
        stopSelf();

        // Returns the default start mode from Service; the work above does not depend on that
        // value.
        return super.onStartCommand(intent, flags, startId);

    }

}
