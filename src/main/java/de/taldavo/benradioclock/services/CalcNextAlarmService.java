/*
 * Works out when the next alarm should ring, schedules it with AlarmManager and shows it as a
 * notification. It loads the stored alarms and computes the next time each active one is due: each
 * chosen weekday for weekly alarms, the fixed date for one-time alarms. The earliest pending entry
 * is saved under "nextAlarm". Every alarm's earlier PendingIntents and notifications are cancelled
 * before the new launch, alarm-clock and notification intents are built and registered. All of
 * this runs inside onCreate: it runs in the foreground, shares intermediate values through the
 * public fields and then stops itself. onDestroy trims the shared-preference log and re-enables
 * the static toast flag.
 */
package de.taldavo.benradioclock.services;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.text.format.DateFormat;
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

import nextalarm.NextAlarmInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;

public class CalcNextAlarmService extends Service {
  public SharedPreferences prefs;
  public SharedPreferences.Editor prefsEditor;
  /**
   * Loaded from the alarm file in onCreate; one-time alarms found to be in the past are
   * deactivated in this same list before it is saved back.
   */
  public ArrayList<Alarm> alarms;
  /**
   * One entry per upcoming occurrence: one per chosen weekday of each active weekly alarm, plus
   * one for each active one-time alarm still in the future.
   */
  public ArrayList<NextAlarmInfo> pendingAlarms;
  public int hours;
  public int minutes;
  public int year;
  public int month;
  public int dayOfMonth;
  /**
   * Scratch value reused for every weekday and every alarm; only its last assignment inside each
   * iteration is added to pendingAlarms.
   */
  public long candidateTime;
  /**
   * Stays -1 when nothing is pending, so the day/hour/minute split below turns negative, but in
   * that case no notification or alarm is set.
   */
  public long nextAlarmTime;
  /**
   * Static, so a caller can set it to false before starting the service to suppress one toast;
   * onDestroy sets it back to true.
   */
  public static boolean showToast = true;
  public String nextLabel;
  public String nextStreamName;
  public String nextStreamUrl;
  public int notificationId;
  public int nextAlarmId;

  /**
   * The service is only started, never bound.
   */
  @Override
  public IBinder onBind(Intent intent) {
    // TODO: Return the communication channel to the service.
    throw new UnsupportedOperationException("Not yet implemented");
  }

  /**
   * Moves the old per-weekday settings (hour/minute keys per day plus an on flag) into seven
   * weekly alarm objects saved to the alarm file. The log lines only record the seven on flags.
   */
  public void copyAlarms(){
    Z_HelperClass.logd(prefs.getBoolean("mondayOn", false)+"");
    Z_HelperClass.logd(prefs.getBoolean("tuesdayOn", false)+"");
    Z_HelperClass.logd(prefs.getBoolean("wednesdayOn", false)+"");
    Z_HelperClass.logd(prefs.getBoolean("thursdayOn", false)+"");
    Z_HelperClass.logd(prefs.getBoolean("fridayOn", false)+"");
    Z_HelperClass.logd(prefs.getBoolean("saturdayOn", false)+"");
    Z_HelperClass.logd(prefs.getBoolean("sundayOn", false)+"");

    ArrayList<Alarm> tempAlarms = new ArrayList<Alarm>();
    Calendar date = Calendar.getInstance();
    // Weekly alarms never read this date in onCreate, so a calendar with year, month and day set
    // to zero serves all seven entries.
    date.set(0,0,0);
    // Ids 10001 to 10007 go Monday to Sunday. Exactly one of the seven day flags is true, in that
    // same position. Hours and minutes default to 7 and 30. The last argument carries that
    // weekday's old on flag.
    tempAlarms.add(new Alarm(CalcNextAlarmService.this, 10001, getText(R.string.mon).toString(), prefs.getInt("moH", 7), prefs.getInt("moM", 30), prefs.getString("streamLabel",""), prefs.getString("primaryStream",""), true,  false, false, false, false, false, false, date, true, prefs.getBoolean("mondayOn", false)));
    tempAlarms.add(new Alarm(CalcNextAlarmService.this, 10002, getText(R.string.tue).toString(), prefs.getInt("tuH", 7), prefs.getInt("tuM", 30),prefs.getString("streamLabel",""), prefs.getString("primaryStream",""), false, true, false, false, false, false, false, date, true, prefs.getBoolean("tuesdayOn", false)));
    tempAlarms.add(new Alarm(CalcNextAlarmService.this, 10003, getText(R.string.wed).toString(), prefs.getInt("weH", 7), prefs.getInt("weM", 30),prefs.getString("streamLabel",""), prefs.getString("primaryStream",""), false, false, true, false, false, false, false, date, true, prefs.getBoolean("wednesdayOn", false)));
    tempAlarms.add(new Alarm(CalcNextAlarmService.this, 10004, getText(R.string.thu).toString(), prefs.getInt("thH", 7), prefs.getInt("thM", 30),prefs.getString("streamLabel",""), prefs.getString("primaryStream",""), false, false, false, true, false, false, false, date, true, prefs.getBoolean("thursdayOn", false)));
    tempAlarms.add(new Alarm(CalcNextAlarmService.this, 10005, getText(R.string.fri).toString(), prefs.getInt("frH", 7), prefs.getInt("frM", 30),prefs.getString("streamLabel",""), prefs.getString("primaryStream",""), false, false, false, false, true, false, false, date, true, prefs.getBoolean("fridayOn", false)));
    tempAlarms.add(new Alarm(CalcNextAlarmService.this, 10006, getText(R.string.sat).toString(), prefs.getInt("saH", 7), prefs.getInt("saM", 30),prefs.getString("streamLabel",""), prefs.getString("primaryStream",""), false, false, false, false, false, true, false, date, true, prefs.getBoolean("saturdayOn", false)));
    tempAlarms.add(new Alarm(CalcNextAlarmService.this, 10007, getText(R.string.sun).toString(), prefs.getInt("suH", 7), prefs.getInt("suM", 30),prefs.getString("streamLabel",""), prefs.getString("primaryStream",""), false, false, false, false, false, false, true, date, true, prefs.getBoolean("sundayOn", false)));

    Z_HelperClass.saveAlarmsToFile(CalcNextAlarmService.this, tempAlarms, true);
    // Writing the marker makes the check in onCreate skip this migration on later runs.
    prefsEditor.putBoolean("alarmsCopied", true);
    prefsEditor.apply();

  }

  @Override
  public void onCreate() {

    prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    prefsEditor = prefs.edit();

    Z_HelperClass.writeToLog(CalcNextAlarmService.this, "calcNextService onCreate()");

    // Migration runs only once and only when old data exists, shown by the Monday hour key.
    if(!prefs.contains("alarmsCopied")){
      if(prefs.contains("moH")){
        copyAlarms();
      }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    //start for foreground
    ///////////////////////////////////////////////////////////////////////////////////////////////



    Notification.Builder notiForFJob = new Notification.Builder(getApplicationContext())
            .setSmallIcon(R.drawable.ic_alarm_white_24dp)
            .setContentTitle(getString(R.string.serviceNoti));

    NotificationManager myNotificationManager = null;
    myNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

    // Channels are required from Android O on. The notification must name the channel before it is
    // built.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      CharSequence name = getText(R.string.channellabel);
      int importance = NotificationManager.IMPORTANCE_HIGH;
      NotificationChannel alertChannel = new NotificationChannel("alarm_channel", name, importance);
      alertChannel.setSound(null, null);

      myNotificationManager.createNotificationChannel(alertChannel);

      notiForFJob.setChannelId("alarm_channel");
    }
    Notification notification = notiForFJob.build();

    // Shares the foreground id with nothing else here. The next-alarm notification below uses the
    // alarm id instead.
    startForeground(MainActivity.CALC_NEXT_FOREGROUND_ID, notification);


    ///////////////////////////////////////////////////////////////////////////////////////////////
    //end for foreground
    ///////////////////////////////////////////////////////////////////////////////////////////////



    //get
    alarms = new ArrayList<Alarm>();
    // A missing or unreadable file leaves the list empty, which leads to the "no alarm" branch.
    try{
      alarms = Z_HelperClass.getAlarmsFromFile(CalcNextAlarmService.this);
    }
    catch (Exception e){
      //no alarms yet
    }


    pendingAlarms = new ArrayList<NextAlarmInfo>();

    Calendar instanceNow = Calendar.getInstance();
    Calendar tempInstanceAlarm = Calendar.getInstance();
    for (Alarm alarm : alarms) {
      if(alarm.isActive()){

        hours = alarm.getHrs();
        minutes = alarm.getMins();

        if(alarm.isWeekly()) {

          boolean[] chosenWeekdayArray = alarm.getDays();

          // Taken once per weekly alarm, so every weekday candidate is compared against the same
          // moment.
          instanceNow = Calendar.getInstance();

          // Index 0 is Monday and index 6 is Sunday, matching the switch below and the day order
          // used in copyAlarms.
          for(int i = 0; i < 7; i++){

            if(chosenWeekdayArray[i]){

              tempInstanceAlarm.clear();

              tempInstanceAlarm = Calendar.getInstance();

              tempInstanceAlarm.set(Calendar.HOUR_OF_DAY, hours);
              tempInstanceAlarm.set(Calendar.MINUTE, minutes);
              // Zeroing seconds and milliseconds makes candidate times exact minute values, so the
              // equality test against the skipped time below can match.
              tempInstanceAlarm.set(Calendar.SECOND, 0);
              tempInstanceAlarm.set(Calendar.MILLISECOND, 0);

              //set day of week, e.g. i == 0 is monday
              switch (i) {
                case 0:
                  tempInstanceAlarm.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                  break;
                case 1:
                  tempInstanceAlarm.set(Calendar.DAY_OF_WEEK, Calendar.TUESDAY);
                  break;
                case 2:
                  tempInstanceAlarm.set(Calendar.DAY_OF_WEEK, Calendar.WEDNESDAY);
                  break;
                case 3:
                  tempInstanceAlarm.set(Calendar.DAY_OF_WEEK, Calendar.THURSDAY);
                  break;
                case 4:
                  tempInstanceAlarm.set(Calendar.DAY_OF_WEEK, Calendar.FRIDAY);
                  break;
                case 5:
                  tempInstanceAlarm.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
                  break;
                case 6:
                  tempInstanceAlarm.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
                  break;
              }

              // Setting DAY_OF_WEEK keeps the current week, so the result can lie before now, for
              // example Monday 07:00 computed on a Wednesday.
              candidateTime = tempInstanceAlarm.getTimeInMillis();

              long diff = candidateTime - instanceNow.getTimeInMillis();

              // A candidate equal to the current millisecond also counts as past and is moved a
              // week ahead.
              if (diff <= 0) {

                // 604,800,000 fits in an int, so the product does not overflow before being
                // widened.
                long delta = 7 * 24 * 60 * 60 * 1000;

                tempInstanceAlarm.setTimeInMillis(candidateTime + delta);
              }
              candidateTime = tempInstanceAlarm.getTimeInMillis();

              // Adding a fixed 168 hours can shift the wall clock across a daylight-saving change.
              // For example, 07:00 plus a week across the spring change reads 08:00, so hourDiff =
              // 7 - 8 = -1 and one hour is taken off to restore 07:00.
              long hourDiff = hours - tempInstanceAlarm.get(Calendar.HOUR_OF_DAY);
              // Next to midnight the shift also moves the day: 23 stands for -1 and -23 for +1.
              if (hourDiff > 12) hourDiff -= 24; else if (hourDiff < -12) hourDiff += 24;

              tempInstanceAlarm.setTimeInMillis(candidateTime + hourDiff * 60 * 60 * 1000);
              candidateTime = tempInstanceAlarm.getTimeInMillis();

              // An occurrence skipped from the notification (NotiUpdateReceiver) gives way to the
              // same weekday a week later.
              if (candidateTime == prefs.getLong("skippedAlarm" + alarm.getId(), -1)) {
                // Calendar.add keeps the wall-clock time, unlike the raw millisecond addition
                // above. Only one extra week is skipped.
                tempInstanceAlarm.add(Calendar.DAY_OF_MONTH, 7);
                candidateTime = tempInstanceAlarm.getTimeInMillis();
              }

              // Every chosen weekday yields its own entry, so a weekly alarm on five days adds
              // five candidates.
              pendingAlarms.add(new NextAlarmInfo(alarm.getId(), alarm.getName(), candidateTime, alarm.getStreamName(), alarm.getStreamUrl()));
            }
          }

        }

        else{

          // Only year, month and day come from the stored date. Hour and minute come from the
          // alarm's own fields, set above.
          Calendar tempCal = alarm.getDate();
          year = tempCal.get(Calendar.YEAR);
          month = tempCal.get(Calendar.MONTH);
          dayOfMonth = tempCal.get(Calendar.DAY_OF_MONTH);

          instanceNow = Calendar.getInstance();
          tempInstanceAlarm = Calendar.getInstance();

          tempInstanceAlarm.set(Calendar.HOUR_OF_DAY, hours);
          tempInstanceAlarm.set(Calendar.MINUTE, minutes);
          tempInstanceAlarm.set(Calendar.SECOND, 0);
          tempInstanceAlarm.set(Calendar.MILLISECOND, 0);

          tempInstanceAlarm.set(Calendar.YEAR, year);
          tempInstanceAlarm.set(Calendar.MONTH, month);
          tempInstanceAlarm.set(Calendar.DAY_OF_MONTH, dayOfMonth);
          candidateTime = tempInstanceAlarm.getTimeInMillis();

          // diff is compared with now taken just before, so a one-time alarm due this very minute
          // also counts as past.
          long diff = candidateTime - instanceNow.getTimeInMillis();
          //consider all once alarms in past as not existing
          if (diff <= 0) {
            // deleteList is the same list object as alarms, so the deactivation is visible to the
            // cancel loop below. The whole list is written back to the file.
            ArrayList<Alarm> deleteList = alarms;
            int position = deleteList.indexOf(alarm);
            deleteList.get(position).setActive(false);
            Z_HelperClass.saveAlarmsToFile(CalcNextAlarmService.this, deleteList, true);
          }
          else{
            pendingAlarms.add(new NextAlarmInfo(alarm.getId(), alarm.getName(), candidateTime, alarm.getStreamName(), alarm.getStreamUrl()));
          }

        }
      }
    }
    // After sorting, index 0 is taken as the next alarm. Ties keep no other tie-breaking than the
    // sort itself.
    Collections.sort(pendingAlarms);
    nextAlarmTime = -1;

    if( pendingAlarms.size() > 0 ) {
      nextAlarmTime = pendingAlarms.get(0).time;
      nextLabel = pendingAlarms.get(0).label;
      nextAlarmId = pendingAlarms.get(0).id;
      nextStreamName = pendingAlarms.get(0).streamName;
      nextStreamUrl = pendingAlarms.get(0).streamUrl;

      //set nextAlarmTime in Prefs
      prefsEditor.putLong("nextAlarm", nextAlarmTime);

      // commit writes synchronously, so "nextAlarm" is stored before the log line below reads it
      // back.
      prefsEditor.commit();
    }

    AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
    NotificationManager notificationManager = null;
    notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

    int alarmId;
    // Runs over every stored alarm, active or not, and must come before the new PendingIntents are
    // made. They share request codes and components with these, so cancelling afterwards would
    // remove the fresh ones.
    for (Alarm alarm : alarms) {
      alarmId = alarm.getId(); //is used as id for intents
      //delete fake alarms
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        Intent tempIntent = new Intent(CalcNextAlarmService.this, FakeAlarmReceiver.class);
        // The fake alarm uses a separate request code derived from the alarm id. It is the same
        // code used for setAlarmClock below, so this cancels the previous alarm-clock entry.
        PendingIntent filterFakeAlarm = PendingIntentHelperKt.getCorrectPendingIntent(this,MainActivity.getFakeAlarmId(alarmId), tempIntent, PendingIntent.FLAG_UPDATE_CURRENT, PendingIntentCategory.BROADCAST);
        alarmManager.cancel(filterFakeAlarm);
        filterFakeAlarm.cancel();

        notificationManager.cancel(MainActivity.getFakeAlarmId(alarmId)); //dismiss ready2sleep alarm noti
      }

      //delete actual alarms
      Intent tempIntent = new Intent(CalcNextAlarmService.this, AlarmReceiver.class);
      tempIntent.putExtra("id", alarmId);
      // FLAG_CANCEL_CURRENT replaces any existing intent with this request code. The extra does
      // not take part in matching, so cancelling the result removes whatever AlarmReceiver intent
      // was registered for the id.
      PendingIntent filterAlarm = PendingIntentHelperKt.getCorrectPendingIntent(this,alarmId, tempIntent, PendingIntent.FLAG_CANCEL_CURRENT, PendingIntentCategory.BROADCAST);
      alarmManager.cancel(filterAlarm);
      filterAlarm.cancel();

      // The next-alarm notification is posted under the alarm id, so this removes the previous one
      // as well.
      notificationManager.cancel(alarmId);

    }

    DateFormat.is24HourFormat(CalcNextAlarmService.this);

    // Example: 93,900,000 ms gives diffDays = 1, diffHours = 26 % 24 = 2, diffMinutes = 1565 % 60
    // = 5.
    long diff = nextAlarmTime - System.currentTimeMillis();
    long diffDays = diff / (24 * 60 * 60 * 1000);
    long diffHours = (diff / (60 * 60 * 1000) % 24);
    long diffMinutes = (diff / (60 * 1000) % 60);

    Calendar cal = Calendar.getInstance();
    cal.setTimeInMillis(nextAlarmTime);
    // Full date plus short time in the device locale; passed as the "date" extra and shown as the
    // notification text.
    java.text.DateFormat df = java.text.DateFormat.getDateTimeInstance(java.text.DateFormat.FULL, java.text.DateFormat.SHORT, Locale.getDefault());
    String formattedTime = df.format(cal.getTime());

    //Foreground Note:
    //get from settings whether its deletable or not
    String notiNextAlarm = prefs.getString("notiNextAlarm", "fixed");

    // Without a pending alarm the skip intent carries no extras.
    boolean hasAlarm = false;
    Intent notiUpdateIntent = new Intent(this, NotiUpdateReceiver.class);
    if( pendingAlarms.size() > 0 ) {
      hasAlarm = true;
      notiUpdateIntent.putExtra("nextAlarm", nextAlarmTime);
      notiUpdateIntent.putExtra("nextAlarmId", nextAlarmId);
      notiUpdateIntent.putExtra("label", nextLabel);
      notiUpdateIntent.putExtra("date", formattedTime);
    }
    // NotiUpdateReceiver uses these extras when the skip action is tapped. The "nextAlarm" value
    // is the exact millisecond that the skip check above compares against.
    PendingIntent pendingNotiUpdateIntent = PendingIntentHelperKt.getCorrectPendingIntent(this,MainActivity.ALARM_NOTI_UPDATE_ID, notiUpdateIntent, PendingIntent.FLAG_UPDATE_CURRENT, PendingIntentCategory.BROADCAST);

    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss:S");
    // Built even when nothing is pending. In that case label, stream values and id are unset, but
    // the intent is only handed to AlarmManager when hasAlarm is true.
    Intent launchIntent = new Intent(this, AlarmReceiver.class);
    launchIntent.putExtra("label", nextLabel);
    launchIntent.putExtra("id", nextAlarmId);
    launchIntent.putExtra("streamLabel", nextStreamName);
    launchIntent.putExtra("streamUrl", nextStreamUrl);

    PendingIntent launchPendingIntent = PendingIntentHelperKt.getCorrectPendingIntent(this,nextAlarmId, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT, PendingIntentCategory.BROADCAST);

    // Only the "fixed" setting makes the notification non-dismissible. "deletable" posts it but
    // lets the user swipe it away.
    boolean isOngoing = notiNextAlarm.equals("fixed");

    // Tapping the notification opens MainActivity; request code 0 is used only here.
    PendingIntent restartPendingIntent = PendingIntentHelperKt.getCorrectPendingIntent(this,0, new Intent(this, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT, PendingIntentCategory.ACTIVITY);

    String notificationText = getString(R.string.timeLeft);
    if(diffDays > 0) notificationText += diffDays+getString(R.string.days);
    if(diffDays > 0 || diffHours > 0) notificationText += " " +diffHours+getString(R.string.hours);
    notificationText += " " +diffMinutes+getString(R.string.minutes);


    // No alert sound repeats on updates because of setOnlyAlertOnce, and no timestamp is shown.
    NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), "alarm_channel")
            .setSmallIcon(R.drawable.ic_alarm_white_24dp)
            .setContentTitle(nextLabel)
            .setContentText(formattedTime)
            .setOnlyAlertOnce(true)
            .setShowWhen(false)
            .addAction(R.drawable.ic_alarm_off_black_24dp, getText(R.string.skipAlarm).toString(), pendingNotiUpdateIntent)
            .setContentIntent(restartPendingIntent)
            .setOngoing(isOngoing);

    Notification nextAlarmNotification = builder.build();

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      CharSequence name = getText(R.string.channellabel);
      int importance = NotificationManager.IMPORTANCE_HIGH;
      NotificationChannel alertChannel = new NotificationChannel("alarm_channel", name, importance);

      alertChannel.setSound(null, null);

      notificationManager.createNotificationChannel(alertChannel);

      builder.setChannelId("alarm_channel");
    }

            // Reusing the alarm id lets the cancel loop on a later run remove this notification.
            notificationId = nextAlarmId; //use nextAlarmId as notification id

    //SET ALARM

    if(hasAlarm) {

      if (alarmManager != null) {

        // Without exact-alarm permission on Android S and later, an inexact RTC_WAKEUP alarm is
        // set so the alarm still fires, possibly late. The other branches choose the most exact
        // setter each API level offers.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S  && !alarmManager.canScheduleExactAlarms()) {
          alarmManager.set(AlarmManager.RTC_WAKEUP, nextAlarmTime, launchPendingIntent);
        } else {
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, nextAlarmTime, launchPendingIntent);
          else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, nextAlarmTime, launchPendingIntent);
          else
            alarmManager.set(AlarmManager.RTC_WAKEUP, nextAlarmTime, launchPendingIntent);
        }

        // setAlarmClock is an exact setter too, so it needs the same permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || alarmManager.canScheduleExactAlarms())) {
          // The alarm-clock entry only shows the next alarm time to the system. It uses
          // FakeAlarmReceiver with the fake id, while the real launch goes through AlarmReceiver
          // above.
          Intent fakeIntent = new Intent(CalcNextAlarmService.this, FakeAlarmReceiver.class);

          PendingIntent filterFakeAlarm = PendingIntentHelperKt.getCorrectPendingIntent(this,MainActivity.getFakeAlarmId(nextAlarmId), fakeIntent, PendingIntent.FLAG_UPDATE_CURRENT, PendingIntentCategory.BROADCAST);
          // The same fake PendingIntent serves as both the show intent and the operation.
          alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(nextAlarmTime, filterFakeAlarm), filterFakeAlarm);
        }
      }

      // Any other setting value hides the next-alarm notification and removes an earlier one with
      // the same id.
      if (notiNextAlarm.equals("fixed") || notiNextAlarm.equals("deletable")) {
              notificationManager.notify(notificationId, nextAlarmNotification);
      } else {
        notificationManager.cancel(notificationId); //dismiss running alarm
      }

      try {
        // Toast failures are swallowed so that scheduling, already done above, is not affected.
        if (showToast) {
          Z_HelperClass.centerToast(CalcNextAlarmService.this, getString(R.string.alarmCreated) + "\n" + diffDays + getString(R.string.daysToast) + " " + diffHours + getString(R.string.hoursToast) + " " + diffMinutes + getString(R.string.minutesToast), Toast.LENGTH_LONG).show();
        }
      } catch (Exception e) {
      }

      Calendar c = Calendar.getInstance();
      c.setTimeInMillis(nextAlarmTime);
      try {
        // The logged date uses MONTH + 1 because Calendar months start at 0.
        Z_HelperClass.writeToLog(CalcNextAlarmService.this, "calcService: next alarm set to: "+c.get(Calendar.DAY_OF_MONTH)+"."+(c.get(Calendar.MONTH)+1)+"."+c.get(Calendar.YEAR)+", "+Z_HelperClass.getExactLocalizedTimeFromMillis(CalcNextAlarmService.this, prefs.getLong("nextAlarm", nextAlarmTime)));
      } catch (Exception e) {}
    }
    else{

      try {
        if (showToast) {
          // With nothing pending, only a short toast and a log line are produced; previous alarms
          // were already cancelled above.
          Z_HelperClass.centerToast(CalcNextAlarmService.this, getString(R.string.noAlarmCreated), Toast.LENGTH_SHORT).show();
        }

        Z_HelperClass.writeToLog(CalcNextAlarmService.this, "calcService: NO ALARM SET");
      } catch (Exception e) {
      }
    }

    // All work is finished synchronously in onCreate, so the service asks to stop right away and
    // onDestroy runs the cleanup.
    super.onCreate();

    stopSelf();

    stopSelf();

  }

  /**
   * Trims the stored log and resets the toast flag for the next start.
   */
  @Override
  public void onDestroy() {

    Z_HelperClass.writeToLog(CalcNextAlarmService.this, "calcNextService onDestroy()");
    //cleanup log
    if ( prefs != null && prefsEditor != null ) {
      String tempLog = prefs.getString("WRITE_LOG", "");
      String shortend = "*** LOG_SHORTENED ***" + "\n\n";
      // For example, a 30,000-character log keeps its last 25,000 characters, preceded by the
      // shortened marker and a blank line. Shorter logs are left untouched.
      if (tempLog.length() > 25000) {
        tempLog = tempLog.substring(tempLog.length() - 25000);
        shortend += tempLog + "\n";
        prefsEditor.putString("WRITE_LOG", shortend);
        prefsEditor.apply();
      }
    }
    // Restores the default so only the single run that disabled it stays silent.
    showToast = true;

    super.onDestroy();
  }
}
