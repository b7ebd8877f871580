/*
 * Static helpers shared across the app: they build the media notification, format times and
 * durations, style toasts and backgrounds, and store favourites and alarms. Favourites exist in
 * three forms. The main one is Base64 text of id/name/url lines in the internal file f_data.bin.
 * The others are a name/url string in the "favs" preference and a Base64 backup in the external
 * "settings" folder, and the conversion, import and export methods move lists between these forms.
 * Alarms are stored as plain 18-line records in a_data.bin, and saving them can start a service
 * that works out the next alarm. The static metaData string is the one piece of shared state; it
 * is set from outside and read whenever the notification is built.
 */
package de.taldavo.benradioclock.helper;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Environment;
import android.text.format.DateFormat;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.NotificationCompat;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.preference.PreferenceManager;

import de.taldavo.benradioclock.R;
import de.taldavo.benradioclock.activities.FavPlayerActivity;
import de.taldavo.benradioclock.activities.MainActivity;
import de.taldavo.benradioclock.receivers.PromoNotiReceiver;
import de.taldavo.benradioclock.services.CalcNextAlarmService;
import de.taldavo.benradioclock.services.CalcNextAlarmServiceBACKGROUND;
import de.taldavo.benradioclock.services.StreamServiceFavs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Holds only static members, so callers never create an instance; every method takes the Context
 * it needs as a parameter.
 */
public class Z_HelperClass {


    /**
     * Text shown as the notification's expanded body; createNotification treats an empty value as
     * "no text", so callers must not set null, or isEmpty() throws there.
     */
    public static String metaData = "";

    /**
     * The intent names PromoNotiReceiver directly and is limited to this app's package, so only
     * that receiver gets the broadcast.
     */
    public static void createPromoNoti(Context context) {
        context.sendBroadcast(new Intent(context, PromoNotiReceiver.class)
                .setPackage(context.getPackageName()));
    }


    public static Notification createNotification(Context ctx,
                                                  int requestCode,
                                                  String appName,
                                                  String pause,
                                                  String play,
                                                  String stop,
                                                  boolean isOngoing,
                                                  int smallIcon){

        /* NOTIFICATION part ==================================================================== */
        Intent intent1 = new Intent(ctx, FavPlayerActivity.class);
        // The flag lets the activity start from outside an activity context, as happens when the
        // notification is tapped.
        intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Tapping the notification body opens FavPlayerActivity; requestCode separates this
        // PendingIntent from others that target the same activity.
        PendingIntent contentIntent = PendingIntentHelperKt.getCorrectPendingIntent(ctx,
                                                              requestCode,
                                                              intent1,
                                                              PendingIntent.FLAG_UPDATE_CURRENT, PendingIntentCategory.ACTIVITY);

        //--- add Pause/Play/Stop buttons
        // pause
        Intent notiButtonPause = new Intent(ctx, StreamServiceFavs.class);
        // Each button sends a start intent to StreamServiceFavs with one boolean extra ("PAUSE",
        // "PLAY" or "killSelf") that tells the service which action was pressed.
        notiButtonPause.putExtra("PAUSE", true);
        PendingIntent notiButtonPausePI = PendingIntentHelperKt.getCorrectPendingIntent(ctx,
                                                                  MainActivity.RADIO_PAUSE_INTENT_ID,
                                                                  notiButtonPause,
                                                                  PendingIntent.FLAG_UPDATE_CURRENT, PendingIntentCategory.SERVICE);
        // play
        Intent notiButtonPlay = new Intent(ctx, StreamServiceFavs.class);
        notiButtonPlay.putExtra("PLAY", true);
        PendingIntent notiButtonPlayPI = PendingIntentHelperKt.getCorrectPendingIntent(ctx,
                                                                 MainActivity.RADIO_PLAY_INTENT_ID,
                                                                 notiButtonPlay,
                                                                 PendingIntent.FLAG_UPDATE_CURRENT, PendingIntentCategory.SERVICE);
        // stop
        Intent notiButtonStop = new Intent(ctx, StreamServiceFavs.class);
        // The stop button reuses the caller's requestCode; the pause and play buttons use fixed
        // ids from MainActivity instead.
        notiButtonStop.putExtra("killSelf", true);
        PendingIntent notiButtonStopPI = PendingIntentHelperKt.getCorrectPendingIntent(ctx, requestCode,
                                                                 notiButtonStop,
                                                                 PendingIntent.FLAG_UPDATE_CURRENT, PendingIntentCategory.SERVICE);


        // Build the notification
        NotificationCompat.Builder notificationBuilder;
        // The two branches differ only in the BigTextStyle: an empty metaData gives a title-only
        // notification, and any other text is shown expanded under the title.
        if (getMetaData().isEmpty()) {
            notificationBuilder = new NotificationCompat.Builder(ctx, "radio_channel")
                    .setSmallIcon(smallIcon)

                    .setContentTitle(appName)

                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                    .setOnlyAlertOnce(true)
                    .setShowWhen(false)
                    .setOngoing(isOngoing)

                    // add the buttons
                    .addAction(R.drawable.ic_rec_btn_pause,pause,notiButtonPausePI)
                    .addAction(R.drawable.ic_rec_btn_play,play,notiButtonPlayPI)
                    .addAction(R.drawable.ic_rec_btn_stop,stop,notiButtonStopPI)

                    .setContentIntent(contentIntent);
        } else {
            notificationBuilder = new NotificationCompat.Builder(ctx, "radio_channel")
                    .setSmallIcon(smallIcon)

                    .setContentTitle(appName)

                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                    .setStyle(new NotificationCompat.BigTextStyle()
                            .bigText(getMetaData().isEmpty() ? "" : getMetaData()))
                    .setOnlyAlertOnce(true)
                    .setShowWhen(false)
                    .setOngoing(isOngoing)

                    // add the buttons
                    .addAction(R.drawable.ic_rec_btn_pause,pause,notiButtonPausePI)
                    .addAction(R.drawable.ic_rec_btn_play,play,notiButtonPlayPI)
                    .addAction(R.drawable.ic_rec_btn_stop,stop,notiButtonStopPI)

                    .setContentIntent(contentIntent);
        }

        // Build the notification
        Notification note = notificationBuilder.build();

        // provide notification options ===================================================
        NotificationManager mNotificationManager = (NotificationManager) ctx
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist only from API 26 on. The builder already names "radio_channel", and
        // creating the channel here, with sound switched off, ensures the channel exists before
        // the notification is posted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationChannel channel = new NotificationChannel(
                    "radio_channel", "Radio", NotificationManager.IMPORTANCE_HIGH);

            channel.setImportance(NotificationManager.IMPORTANCE_HIGH);
            // A null sound keeps the high-importance channel from playing a tone on every update;
            // setOnlyAlertOnce covers repeated updates on older versions.
            channel.setSound(null, null);

            mNotificationManager.createNotificationChannel(channel);
            notificationBuilder.setChannelId("radio_channel");

        }

        return note;

    }


    // getExactLocalizedTimeFromMillis ---------------------------------------------------------------------------------
    public static String getExactLocalizedTimeFromMillis(Context context,long timeInMillis){

        DateFormat d = new DateFormat();
        // Follows the device's 12/24-hour setting, so the same instant formats differently on
        // different devices.
        boolean is24HoursFormat = d.is24HourFormat(context);

        StringBuilder builder = new StringBuilder();

        // For Hours - String
        String MyHours;
        String strAmPm = "";
        // The Calendar uses the default time zone, so the fields are local wall-clock values.
        final java.util.Calendar c = java.util.Calendar.getInstance();
        c.setTimeInMillis(timeInMillis);
        int HOUR_OF_DAY = c.get(java.util.Calendar.HOUR_OF_DAY);
        int MINUTE      = c.get(java.util.Calendar.MINUTE);
        int SECOND      = c.get(java.util.Calendar.SECOND);
        int MILLISEC    = c.get(java.util.Calendar.MILLISECOND);

        // get Ampm
        if(!is24HoursFormat){
            // In 12-hour mode, hours 12 to 23 become 0 to 11 with " pm", and hours 0 to 11 keep
            // their value with " am".
            if( HOUR_OF_DAY >= 12){
                strAmPm = " pm";
                HOUR_OF_DAY = HOUR_OF_DAY - 12;
            }else{
                strAmPm = " am";
            }
            // Maps midnight and noon to 12: hour 0 gives "12 am", and hour 12 first becomes 0 and
            // then "12 pm".
            if( HOUR_OF_DAY == 0){HOUR_OF_DAY = 12;}
        }

        // Hours, minutes and seconds are padded to two digits, and milliseconds to three. For
        // example, 13:05:09.045 in 12-hour mode yields " 01:05:09:045 pm", with the leading space
        // kept.
        String MyHoursZeroPadder = (HOUR_OF_DAY <10) ? "0" + HOUR_OF_DAY : "" + HOUR_OF_DAY;
        String MyMinutesZeroPadder = (MINUTE <10) ? "0" + MINUTE : "" + MINUTE;
        String MySecondsZeroPadder = (SECOND <10) ? "0" + SECOND : "" + SECOND;
        // Three cases for milliseconds: 5 becomes "005", 45 becomes "045", and 123 stays "123".
        String MyMillisZeroPadder = (MILLISEC <10) ? "00" + MILLISEC : (MILLISEC >= 100) ? "" + MILLISEC : "0" + MILLISEC;

        MyHours = " " + MyHoursZeroPadder + ":" + MyMinutesZeroPadder + ":" + MySecondsZeroPadder + ":" + MyMillisZeroPadder;

        builder.append(MyHours);
        builder.append((is24HoursFormat ? "" : strAmPm));

        return builder.toString();
    }


    /**
     * These four methods are Java entry points that pass their arguments unchanged to the Kotlin
     * ExoPlayerFactory companion object and return what it returns.
     */
    public static ExoPlayer createExoPlayer(Context ctx, String url){
        return ExoPlayerFactory.Companion.createExoPlayer(ctx, url);
    }

    public static ExoPlayer createExoPlayerAlarm(Context ctx, String url){
        return ExoPlayerFactory.Companion.createExoPlayerAlarm(ctx, url);
    }

    public static ExoPlayer createExoPlayerFavs(Context ctx, String url){
        return ExoPlayerFactory.Companion.getExoplayerFavs(ctx, url);
    }

    public static void createExoPlayerWithDialog(Context ctx, String url, String title){
        ExoPlayerFactory.Companion.createExoPlayerWithDialog(ctx, url, title);
    }


    /**
     * Returns the toast without showing it; callers chain show(). The y offset of 100 pixels moves
     * it below the exact centre.
     */
    public static Toast centerToast(Context ctx, String txt, int dur){

        Toast toast = Toast.makeText(ctx,txt,dur);
        toast.setGravity(Gravity.CENTER, 0, 100);

        // The styling needs the toast's default view to be a LinearLayout whose first child is a
        // TextView. When getView returns null or the layout differs, the exception is swallowed
        // and the toast keeps its default look.
        try {
            LinearLayout toastLayout = (LinearLayout) toast.getView();
            TextView toastTV = (TextView) toastLayout.getChildAt(0);

            toastTV.setTypeface(Typeface.MONOSPACE);
            // Large and extra-large screens get 24sp text; all others get 14sp.
            if(isLargeScreen(ctx)) {
                toastTV.setTextSize(24);
            }else{
                toastTV.setTextSize(14);
            }
        }catch(Exception e){
        }

        return toast;
    }


    /**
     * Same styling as centerToast, but anchored at the bottom centre and raised 100 pixels from
     * the edge.
     */
    public static Toast bottomToast(Context ctx, String txt, int dur){

        Toast toast = Toast.makeText(ctx,txt,dur);
        toast.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM, 0, 100);

        try {
            LinearLayout toastLayout = (LinearLayout) toast.getView();
            TextView toastTV = (TextView) toastLayout.getChildAt(0);

            toastTV.setTypeface(Typeface.MONOSPACE);
            if(isLargeScreen(ctx)) {
                toastTV.setTextSize(24);
            }else{
                toastTV.setTextSize(14);
            }
        }catch(Exception e){
        }


        return toast;
    }


    /**
     * Returns false for a null context, or if reading the configuration throws, so callers can use
     * it without checks.
     */
    public static boolean isLargeScreen(Context context)
    {

        boolean isLarge = false;

        if(context != null) {
            try {
                // screenLayout packs several attributes into one int; masking keeps only the size
                // bits before they are compared with LARGE and XLARGE.
                if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                        == Configuration.SCREENLAYOUT_SIZE_LARGE
                        || (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                        == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
                    isLarge = true;
                }
            } catch (Exception ignored) {
            }
        }
        return isLarge;
    }


    /**
     * Writes each station as three lines (id, name, url). Readers rebuild stations by counting
     * lines, so no field may contain a newline, or every later station shifts by a line.
     */
    public static void saveFavsToFile(Context con, ArrayList<RadioStation> favs){

        String data;
        StringBuilder builder = new StringBuilder();
        for(RadioStation station : favs){

            builder.append(station.getId());
            builder.append("\n");
            builder.append(station.getName());
            builder.append("\n");
            builder.append(station.getUrl());
            builder.append("\n");

        }

        data = builder.toString();

        try{

            // Encode the data to Base64
            byte[] toWrite = Base64.encode(data.getBytes(), Base64.NO_WRAP);

            // MODE_PRIVATE replaces the whole internal file, so the list passed in becomes the
            // complete set of favourites. On an IOException the old file may be left partly
            // written.
            FileOutputStream fOut = con.openFileOutput("f_data.bin", Context.MODE_PRIVATE);
            fOut.write(toWrite);
            fOut.close();


        }catch(IOException ioe){

            logd(ioe.getMessage());

        }
    }


    /**
     * Returns an empty list when the file is missing or cannot be read, because
     * FileNotFoundException is an IOException caught below. Only IOException is caught, so content
     * that Base64.decode rejects ends in an IllegalArgumentException thrown to the caller.
     */
    public static ArrayList<RadioStation> readFavsFromFile(Context con){

        String data;
        String id = "";
        String name = "";
        int i = 1;
        ArrayList<RadioStation> favs = new ArrayList<>();

        try{

            File file = new File(con.getFilesDir(), "f_data.bin");

            FileInputStream fis = new FileInputStream(file);
            // The buffer is sized to the whole file, and the file is read in one call.
            byte[] buffer = new byte[(int) file.length()];
            fis.read(buffer);
            fis.close();

            // Decode the Base64 data
            data = new String(Base64.decode(buffer, Base64.NO_WRAP));

            // Split the data by newline characters
            BufferedReader reader = new BufferedReader(new StringReader(data));

            String tmp;
            // The line counter cycles through id, name and url. For lines "7", "Jazz" and "u1",
            // i=1 stores the id, i=2 the name, and i=3 (3%3==0) adds the station. A trailing group
            // of one or two lines never reaches the third step and is dropped.
            while ((tmp = reader.readLine()) != null) {

                if(i%3 == 1)
                    id = tmp;
                else if(i%3 == 2)
                    name = tmp;
                else {
                    favs.add(new RadioStation(id, name, tmp));
                }

                i++;

            }

            reader.close();



        }catch(IOException ioe){

            logd(ioe.getMessage());

        }


    return favs;

    }

    /**
     * Reads the preference form, which holds name and url only and no id; an unset preference
     * gives "" and then an empty list.
     */
    public static ArrayList<RadioStation> favListGetFromPrefs(Context ctx){

        ArrayList<RadioStation> favList = new ArrayList<>();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        String fromPrefs=  prefs.getString("favs","");

        // Example: "Jazz_!ben!_u1,!ben!,Pop_!ben!_u2,!ben!," splits into two entries, and each
        // entry splits into name and url. String.split drops trailing empty strings, and the
        // isEmpty check skips the single "" that an empty preference yields.
        String [] splited = fromPrefs.split(",!ben!,");

        for (String entry : splited) {
            if (!entry.isEmpty()) {
                String[] fields = entry.split("_!ben!_");
                // An entry that does not split into exactly two fields, such as one whose name
                // contains the separator, is skipped without notice.
                if (fields.length == 2) {
                    favList.add(new RadioStation(fields[0], fields[1]));
                }
            }
        }

        if(!favList.isEmpty()){
            // Sorting uses RadioStation's own ordering, so the list comes back in that order
            // rather than in stored order.
            Collections.sort(favList);
        }

    return favList;
    }


    // favs stuff - put favlist to prefs -----------------------------------------------------

    public static void favListPutToPrefs(Context ctx, ArrayList<RadioStation> favList){

        // Writes the exact format that favListGetFromPrefs parses: name, "_!ben!_", url, ",!ben!,"
        // per station, with a trailing separator. Ids are not stored in this form.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor editor = prefs.edit();

        StringBuilder favSB = new StringBuilder();

        for(RadioStation station : favList){

            favSB.append(station.getName());
            favSB.append("_!ben!_");
            favSB.append(station.getUrl());
            favSB.append(",!ben!,");
        }

        String newFavsCSV = favSB.toString();

        ///put
        if(prefs.contains("favs")){
            // Removes the key and commits before the new value is written, so the stored list is
            // never a mix of old and new entries.
            editor.remove("favs");
            editor.commit();
        }

        editor.putString("favs", newFavsCSV);
        // commit() writes synchronously, so the new list is already saved when the method returns.
        editor.commit();

    }


    /**
     * Reads the older plain-text layout of f_data.bin, with name and url lines and no ids and no
     * Base64, and rewrites the same file in the Base64 triple layout.
     */
    public static void convertOldFavsToNewFormat(Context context) {
        ArrayList<RadioStation> oldFavs = new ArrayList<>();
        ArrayList<RadioStation> newFavs = new ArrayList<>();
        String name = "";
        int i = 1;

        try {
            // Open the old favorites file
            File file = new File(context.getFilesDir(), "f_data.bin");

            // A missing file means there is nothing to convert. The method must run only while the
            // file is still in the old layout: a converted file is one Base64 line with no
            // newline, which yields no pairs, so an empty list would be written over it.
            if (!file.exists()) {
                logd("Old favorites file does not exist. No conversion needed.");
                return;
            }

            // Read old favorites from the file
            BufferedReader reader = new BufferedReader(new FileReader(file));
            String tmp;
            while ((tmp = reader.readLine()) != null) {
                // Odd lines are names and even lines are urls; a trailing name without a url is
                // dropped.
                if (i % 2 == 1) {
                    name = tmp;
                } else {
                    oldFavs.add(new RadioStation(name, tmp));
                }
                i++;
            }
            reader.close();

            // Convert old favorites to new format
            for (int index = 0; index < oldFavs.size(); index++) {
                RadioStation old = oldFavs.get(index);
                // New ids are list positions as strings, "0", "1" and so on, so the ids follow the
                // order of the old file.
                RadioStation converted = new RadioStation(String.valueOf(index), old.getName(), old.getUrl());
                logd("_ben: converting favorite: " + converted.toString());
                newFavs.add(converted);
            }

            // Save the new favorites to the new file
            saveFavsToFile(context, newFavs);

            logd("Conversion completed: Old favorites have been converted to the new format.");

        } catch (Exception e) {
            logd("ERROR converting old favorites: " + e.getMessage());
        }
    }



    /**
     * Saves every alarm as 18 lines in a fixed order that getAlarmsFromFile reads back by
     * position: id, name, hours, minutes, stream name, stream url, the seven day flags, year,
     * month, day of month, weekly, active. Names and urls must not contain newlines.
     */
    public static void saveAlarmsToFile(Context con, ArrayList<Alarm> alarms, boolean updateAlarm){

        String fileContent;
        StringBuilder builder = new StringBuilder();
        int i = 0;
        for(Alarm alarm : alarms){

            // Calendar.MONTH is zero-based, and it is stored as is; the reader passes it back to
            // Calendar.set, which is also zero-based, so the round trip keeps the month.
            Calendar tmp = alarm.getDate();
            int year = tmp.get(Calendar.YEAR);
            int month = tmp.get(Calendar.MONTH);
            int dayOfMonth = tmp.get(Calendar.DAY_OF_MONTH);

            i++;

            builder.append(alarm.getId());
            builder.append("\n");
            builder.append(alarm.getName());
            builder.append("\n");
            builder.append(alarm.getHrs());
            builder.append("\n");
            builder.append(alarm.getMins());
            builder.append("\n");
            builder.append(alarm.getStreamName());
            builder.append("\n");
            builder.append(alarm.getStreamUrl());
            builder.append("\n");
            // send 1s instead of bools to file
            builder.append(((alarm.days[0])?1:0));
            builder.append("\n");
            builder.append(((alarm.days[1])?1:0));
            builder.append("\n");
            builder.append(((alarm.days[2])?1:0));
            builder.append("\n");
            builder.append(((alarm.days[3])?1:0));
            builder.append("\n");
            builder.append(((alarm.days[4])?1:0));
            builder.append("\n");
            builder.append(((alarm.days[5])?1:0));
            builder.append("\n");
            builder.append(((alarm.days[6])?1:0));
            builder.append("\n");
            builder.append(year);
            builder.append("\n");
            builder.append(month);
            builder.append("\n");
            builder.append(dayOfMonth);
            builder.append("\n");
            builder.append(((alarm.isWeekly())?1:0));
            builder.append("\n");
            builder.append(((alarm.isActive())?1:0));

            // Records are joined by newlines, with none after the last one, so the file has
            // exactly 18 lines per alarm. An empty list writes an empty file.
            if(i < alarms.size())
                builder.append("\n");

        }

        fileContent = builder.toString();

        try{

            // The file is replaced as a whole; the list passed in becomes the complete set of
            // stored alarms.
            FileOutputStream fOut = con.openFileOutput("a_data.bin", Context.MODE_PRIVATE);
            fOut.write(fileContent.getBytes());
            fOut.close();
            String filelocation = con.getFilesDir().toString();

        }catch(IOException ioe){

            logd(ioe.getMessage());

        }


        // check for next alarm
        if(updateAlarm){
            // Runs after the write, so the service reads the new file when it works out the next
            // alarm.
            con.startService(new Intent(con, CalcNextAlarmService.class));
        }
    }


    /**
     * Writes the same 18-line layout as the three-argument overload; the extra flag only chooses
     * which service recalculates the next alarm.
     */
    public static void saveAlarmsToFile(Context con, ArrayList<Alarm> alarms, boolean updateAlarm, boolean foreground){

        String fileContent;
        StringBuilder builder = new StringBuilder();
        int i = 0;
        for(Alarm alarm : alarms){

            Calendar tmp = alarm.getDate();
            int year = tmp.get(Calendar.YEAR);
            int month = tmp.get(Calendar.MONTH);
            int dayOfMonth = tmp.get(Calendar.DAY_OF_MONTH);

            i++;

            builder.append(alarm.getId());
            builder.append("\n");
            builder.append(alarm.getName());
            builder.append("\n");
            builder.append(alarm.getHrs());
            builder.append("\n");
            builder.append(alarm.getMins());
            builder.append("\n");
            builder.append(alarm.getStreamName());
            builder.append("\n");
            builder.append(alarm.getStreamUrl());
            builder.append("\n");
            // send 1s instead of bools to file
            builder.append(((alarm.days[0])?1:0));
            builder.append("\n");
            builder.append(((alarm.days[1])?1:0));
            builder.append("\n");
            builder.append(((alarm.days[2])?1:0));
            builder.append("\n");
            builder.append(((alarm.days[3])?1:0));
            builder.append("\n");
            builder.append(((alarm.days[4])?1:0));
            builder.append("\n");
            builder.append(((alarm.days[5])?1:0));
            builder.append("\n");
            builder.append(((alarm.days[6])?1:0));
            builder.append("\n");
            builder.append(year);
            builder.append("\n");
            builder.append(month);
            builder.append("\n");
            builder.append(dayOfMonth);
            builder.append("\n");
            builder.append(((alarm.isWeekly())?1:0));
            builder.append("\n");
            builder.append(((alarm.isActive())?1:0));

            if(i < alarms.size())
                builder.append("\n");

        }

        fileContent = builder.toString();

        try{

            FileOutputStream fOut = con.openFileOutput("a_data.bin", Context.MODE_PRIVATE);
            fOut.write(fileContent.getBytes());
            fOut.close();
            String filelocation = con.getFilesDir().toString();

        }catch(IOException ioe){

            logd(ioe.getMessage());

        }


        if(updateAlarm){

            // foreground starts CalcNextAlarmService, and any other value starts
            // CalcNextAlarmServiceBACKGROUND; nothing is started when updateAlarm is false.
            if(foreground){
                con.startService(new Intent(con, CalcNextAlarmService.class));
            }else{
                con.startService(new Intent(con, CalcNextAlarmServiceBACKGROUND.class));
            }

        }


    }


    /**
     * Copies the preference list into the internal file. Stations parsed from the preference
     * string are built without an id, so the saved ids come from whatever the two-argument
     * RadioStation constructor sets.
     */
    public static void favsFromPrefsToFile(Context ctx){
        ArrayList<RadioStation> favs = favListGetFromPrefs(ctx);
        saveFavsToFile(ctx, favs);
    }


    /**
     * Returns an empty list when a_data.bin does not exist; a non-numeric line in a numeric slot
     * throws NumberFormatException, which is not caught here and reaches the caller.
     */
    public static ArrayList<Alarm> getAlarmsFromFile(Context con){

        String dataName = "";
        int dataID = 0;
        int year = 0; // used to write date() object
        int month = 0; // used to write date() object
        int dayOfMonth = 0; // used to write date() object

        String streamName = "";
        String streamURL = "";
        int hrs = 0;
        int mins = 0;
        boolean isWeekly = false;
        boolean isActive = false;

        boolean isMonday = false; boolean isTuesday = false; boolean isWednesday = false; boolean isThursday = false;
        boolean isFriday = false; boolean isSaturday = false; boolean isSunday = false;

        Calendar calendar = null;

        int i = 1;
        ArrayList<Alarm> alarms = new ArrayList<>();

        BufferedReader reader = null;
        try
        {
            // throws if the alarms file does not exist
            con.openFileInput("a_data.bin").close();
            // openFileInput and new File(getFilesDir(), ...) point to the same file, so the
            // existence check above guards this reader.
            File file = new File(con.getFilesDir(), "a_data.bin");

            FileReader stream = new FileReader(file);
            reader = new BufferedReader( stream);

            String tmp;
            while ( (tmp = reader.readLine()) != null )
            {


                // i is the 1-based line position within the current record; each case fills one
                // local, and the locals are all reassigned for every record before they are used.
                switch(i) {

                    case 1: // alarm id
                        dataID = Integer.valueOf(tmp);
                        break;

                    case 2: // alarm name
                        dataName = tmp;
                        break;

                    case 3: // hours
                        hrs = Integer.valueOf(tmp);
                        break;

                    case 4: // miutes
                        mins = Integer.valueOf(tmp);
                        break;

                    case 5: // streamName name
                        streamName = tmp;
                        break;

                    case 6: // streamURL name
                        streamURL = tmp;
                        break;

                    case 7:
                        isMonday = (Integer.valueOf(tmp) == 1)?true:false;
                        break;

                    case 8:
                        isTuesday = (Integer.valueOf(tmp) == 1)?true:false;
                        break;

                    case 9:
                        isWednesday = (Integer.valueOf(tmp) == 1)?true:false;
                        break;

                    case 10:
                        isThursday = (Integer.valueOf(tmp) == 1)?true:false;
                        break;

                    case 11:
                        isFriday = (Integer.valueOf(tmp) == 1)?true:false;
                        break;

                    case 12:
                        isSaturday = (Integer.valueOf(tmp) == 1)?true:false;
                        break;

                    case 13:
                        isSunday = (Integer.valueOf(tmp) == 1)?true:false;
                        break;

                    case 14: // alarm year

                        // 1 main data - date
                        year = Integer.valueOf(tmp);

                        break;

                    case 15: // alarm month

                        // 1 main data - date
                        month = Integer.valueOf(tmp);

                        break;

                    case 16: // alarm day of month

                        // 1 main data - date
                        dayOfMonth = Integer.valueOf(tmp);

                        break;


                    case 17:

                        if(Integer.valueOf(tmp) == 1)
                            isWeekly = true;
                        else isWeekly = false;

                        break;

                    case 18:

                        if(Integer.valueOf(tmp) == 1)
                            isActive = true;
                        else isActive = false;

                        break;


                    default: break;

                }

                // On the 18th line the record is complete. For example, a file of 36 lines yields
                // two alarms, and a trailing partial record of fewer than 18 lines never gets here
                // and is dropped.
                if((i % 18) == 0)
                {

                    calendar = Calendar.getInstance();
                    // Date and time are rebuilt in the default time zone with seconds set to 0;
                    // the stored hours and minutes are also passed separately to the Alarm
                    // constructor.
                    calendar.set(year, month, dayOfMonth, hrs, mins, 0);
                    alarms.add(new Alarm(con, dataID, dataName, hrs,mins, streamName, streamURL, isMonday, isTuesday, isWednesday, isThursday, isFriday, isSaturday, isSunday, calendar, isWeekly, isActive));
                    // Setting i to 0 before the i++ below restarts the count at 1 for the next
                    // record.
                    i = 0;

                }

                i++;

            }

            stream.close();
            reader.close();

            // sort it
            Collections.sort(alarms);

        } catch (IOException ioe) {

            // Catching here keeps any alarms already parsed; the list returned is the sorted
            // prefix read so far only when no exception occurs, since sorting happens inside the
            // try block.
            logd( ioe.getMessage() );

        } finally {
            // Also closes the reader when a read or a parse fails.
            try { if (reader != null) reader.close(); } catch (IOException ignored) {}
        }

    return alarms;

    }


    /**
     * Measures from now to a fixed end instant and reports it in the largest whole unit that is
     * positive.
     */
    public static String getDiscountString(Context ctx){

        StringBuilder sb = new StringBuilder();
        Calendar end = Calendar.getInstance();
        Calendar start = Calendar.getInstance();

        // set
        end.setTimeZone(TimeZone.getTimeZone("Europe/Athens"));
        // The fields are set after the time zone, so they are read as wall-clock values in that
        // zone. Seconds and milliseconds keep the current values of getInstance().
        end.set(Calendar.YEAR, 2018);
        end.set(Calendar.MONTH, Calendar.SEPTEMBER);
        end.set(Calendar.DATE, 5);
        end.set(Calendar.HOUR_OF_DAY, 0);
        end.set(Calendar.MINUTE, 59);

        // calculate
        long difference = end.getTimeInMillis() - start.getTimeInMillis();

        // Integer division truncates at each step. For example, 90,000,000 ms gives 90,000 s,
        // 1,500 min, 25 h and 1 day, so the result is "1" plus the days string.
        long y = difference / 1000;
        long x = y / 60;
        long minutes = x;
        long hours = (minutes / 60);
        long days = hours / 24;

        // Only one unit is reported: 25 hours shows as 1 day, and 59 minutes shows as minutes
        // because hours is 0.
        if (days > 0){

            sb.append(days);
            sb.append(ctx.getText(R.string.days).toString());

        } else if (hours > 0){

            sb.append(hours);
            sb.append(ctx.getText(R.string.hours).toString());

        } else if (minutes > 0){

            sb.append(minutes);
            sb.append(ctx.getText(R.string.minutes).toString());

        } else {

            // A negative difference, or one under a minute, truncates to 0 minutes or less and
            // gives "-".
            return "-";

        }

        return sb.toString();

    }


    /**
     * Splits millis into days plus the remainders of hours, minutes and seconds, then picks a
     * format from the largest unit that is not zero.
     */
    public static String millisToReadableTime(Context context, long millis, boolean seconds){

        String ReadableTime;

        //-days
        long daysR = TimeUnit.MILLISECONDS.toDays(millis);
        // The modulo keeps only the part within the next larger unit. For example, 93,784,000 ms
        // gives 1 day, 2 h, 3 min and 4 s.
        long hrsR = TimeUnit.MILLISECONDS.toHours(millis) % 24;

        // - minutes
        long minsR = TimeUnit.MILLISECONDS.toMinutes(millis) % 60;

        // seconds
        long secondsR = TimeUnit.MILLISECONDS.toSeconds(millis) % 60;

        // Each format shows the leading unit and every smaller one, including zeros. With seconds,
        // 3,605,000 ms gives "1h 0min 5s" in the units of the string resources. Resource text is
        // joined into the format pattern, so a '%' in a translation would be read as a format
        // specifier.
        if(seconds){

            // -000
            if (daysR == 0 && hrsR == 0 && minsR == 0) {

                // write ONLY seconds
                ReadableTime = String.format("%d" + context.getText(R.string.seconds), secondsR);

                // - 00,00,59
            } else if (daysR == 0 && hrsR == 0) {

                // write minutes AND seconds
                ReadableTime = String.format("%d" + context.getText(R.string.minutes) + " %d" + context.getText(R.string.seconds), minsR, secondsR);

                // -00,22,59
            } else if (daysR == 0) {

                // write hours AND minutes AND seconds
                ReadableTime = String.format("%d" + context.getText(R.string.hours) + " %d" + context.getText(R.string.minutes) + " %d" + context.getText(R.string.seconds), hrsR, minsR, secondsR);

            } else {

                // -22,10,09,34
                // write days AND hours AND minutes AND seconds
                ReadableTime = String.format("%d" + context.getText(R.string.days) + " %d" + context.getText(R.string.hours) + " %d" + context.getText(R.string.minutes) + " %d" + context.getText(R.string.seconds), daysR, hrsR, minsR, secondsR);

            }

        }else{

            // -000
            if (daysR == 0 && hrsR == 0) {

                // write ONLY minutes
                ReadableTime = String.format("%d" + context.getText(R.string.minutes), minsR);

            } else if (daysR == 0) {

                // write hours AND minutes
                ReadableTime = String.format("%d" + context.getText(R.string.hours) + " %d" + context.getText(R.string.minutes), hrsR, minsR);

            } else {

                // -22,10,09
                // write days AND hours AND minutes
                ReadableTime = String.format("%d" + context.getText(R.string.days) + " %d" + context.getText(R.string.hours) + " %d" + context.getText(R.string.minutes), daysR, hrsR, minsR);

            }
        }

    // Without seconds, anything under a minute shows as "0" plus the minutes unit; for example,
    // 59,000 ms gives 0 minutes.
    return ReadableTime;

    }


    /**
     * Replaces the internal favourites with the backup in the "settings" folder of the app's
     * external files directory. This also proceeds on read-only media. A missing file, a read
     * error or content that is not Base64 shows an error toast and leaves the internal favourites
     * unchanged.
     */
    public static void importFavs(Context ctx){

        // Stations are collected here and saved only after the whole backup has been parsed, so a
        // failure part way through leaves the internal file unchanged.
        ArrayList<RadioStation> favs = new ArrayList<>();

        // Reading is allowed on read-only media; any other state returns without a message.
        String state = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(state) && !Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return;
        }

        // "settings" directory in the app's external files dir
        File file = new File(ctx.getExternalFilesDir(null), "settings");
        if (!file.mkdirs()) {
            Log.e(LOG_TAG, "Directory not created");
        }

        // Reads the same Base64 triple layout that exportFavs writes. An empty backup file decodes
        // to no lines, so the internal favourites are replaced by an empty list.
        file = new File(file, "f_data.bin");

        try{

            FileInputStream fis = new FileInputStream(file);
            byte[] buffer = new byte[(int) file.length()];
            fis.read(buffer);
            fis.close();

            String data = new String(android.util.Base64.decode(buffer, android.util.Base64.NO_WRAP));

            // Split the data by newline characters
            BufferedReader bufferedReader = new BufferedReader(new StringReader(data));

            String tmp;
            String id = "";
            String name = "";
            int i = 1;

            while ((tmp = bufferedReader.readLine()) != null) {

                // Same id, name and url cycle as readFavsFromFile; a trailing group of one or two
                // lines is dropped.
                if(i%3 == 1) {

                    id = tmp;

                }else if(i%3 == 2){

                    name = tmp;

                }else {

                    RadioStation station = new RadioStation(id, name, tmp);
                    logd("_ben: favs import: " + station);
                    favs.add(station);

                }

                i++;

            }

            bufferedReader.close();

            // Overwrites the internal f_data.bin with the imported list; the preference form is
            // not touched.
            saveFavsToFile(ctx, favs);

            // The dialog shows the success text followed by the full path that was read.
            KotlinHelpersKt.createPopUpDialog(ctx, ctx.getText(R.string.favs_imported).toString() + "\n" + file.toString(), null);

        }catch(IOException | IllegalArgumentException ioe){

            centerToast(ctx, ctx.getText(R.string.toast_error).toString(), Toast.LENGTH_LONG).show();
            logd(ioe.getMessage());

        }


    }

    /**
     * Copies the internal favourites to the backup file in the external "settings" folder;
     * autoExport runs without dialogs or toasts.
     */
    public static void exportFavs(Context ctx, boolean autoExport){

        String state = Environment.getExternalStorageState();
        // Writing needs writable media, so a read-only or missing volume skips the export without
        // any message.
        if(Environment.MEDIA_MOUNTED.equals(state)){

            // "settings" directory in the app's external files dir
            File directory = new File(ctx.getExternalFilesDir(null), "settings");
            if (!directory.mkdirs()) {
                Log.e(LOG_TAG, "Directory not created");
            }

            File file = new File(directory, "f_data.bin");
            // A silent export only refreshes an existing backup; the first backup has to come from
            // a manual export.
            if(autoExport && !file.exists()){
                logd("Silent export skipped: Export file does not exist.");
                return;
            }

            // Re-encodes the internal list in the same triple layout. If the internal file cannot
            // be read, this list is empty and the backup is overwritten with empty content.
            ArrayList<RadioStation> favList = readFavsFromFile(ctx);
            StringBuilder recList = new StringBuilder();
            for(RadioStation station : favList){
                recList.append(station.getId())
                        .append("\n")
                        .append(station.getName())
                        .append("\n")
                        .append(station.getUrl())
                        .append("\n");
            }

            try{

                String dataToWrite = recList.toString();
                logd("_ben: favs export: " + dataToWrite);

                // NO_WRAP keeps the Base64 on one line, matching the NO_WRAP decode in importFavs.
                byte[] base64Data = android.util.Base64.encode(dataToWrite.getBytes(), android.util.Base64.NO_WRAP);
                FileOutputStream outputStream = new FileOutputStream(file);
                outputStream.write(base64Data);
                outputStream.close();

                // Asks the media scanner to index the new file so that other apps, and a computer
                // over USB, can see it without a rescan.
                MediaScannerConnection.scanFile(ctx, new String[] {file.toString()}, null, null);

                if (!autoExport) {
                    String okText = ctx.getText(R.string.stream_backuper_export_ok).toString();
                    KotlinHelpersKt.createPopUpDialog(ctx, (okText + "\n" + file.toString()), null);
                }

            }catch(Exception ioe){
                // Failures are reported to the user only for a manual export; a silent one fails
                // quietly.
                if (!autoExport) {
                    centerToast(ctx, ctx.getText(R.string.toast_error).toString(), Toast.LENGTH_LONG).show();
                }
                logd(ioe.getMessage());
            }
        }
    }


    /**
     * Tag for the error lines written when a settings directory cannot be created.
     */
    private static final String LOG_TAG = "_ben";


    public static String getMetaData() {
        return metaData;
    }

    public static void setMetaData(String metaData) {
        Z_HelperClass.metaData = metaData;
    }


    /**
     * Only RelativeLayout and ConstraintLayout roots are coloured; any other object, including
     * null, is left unchanged.
     */
    public static void setBackgroundResource(Context context, Object view) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        if(view instanceof RelativeLayout || view instanceof ConstraintLayout) {
            // The preference is read again for each comparison. An unknown or missing
            // "colorTheme", including the default "whiteOnBlack", reaches the final else and gets
            // the fallback colour.
            if (prefs.getString("colorTheme", "whiteOnBlack").equals("whiteOnLightBlue")) {
                ((ViewGroup) view).setBackgroundColor(Color.parseColor("#4362FF"));
            } else if (prefs.getString("colorTheme", "whiteOnBlack").equals("whiteOnDarkBlue")) {
                ((ViewGroup) view).setBackgroundColor(Color.parseColor("#1F2E77"));
            } else if (prefs.getString("colorTheme", "whiteOnBlack").equals("whiteOnDarkGreen")) {
                ((ViewGroup) view).setBackgroundColor(Color.parseColor("#143E14"));
            } else if (prefs.getString("colorTheme", "whiteOnBlack").equals("whiteOnMint")) {
                ((ViewGroup) view).setBackgroundColor(Color.parseColor("#006666"));
            } else if (prefs.getString("colorTheme", "whiteOnBlack").equals("whiteOnSunset")) {
                ((ViewGroup) view).setBackgroundColor(Color.parseColor("#823D00"));
            } else if (prefs.getString("colorTheme", "whiteOnBlack").equals("whiteOnPurple")) {
                ((ViewGroup) view).setBackgroundColor(Color.parseColor("#4E0766"));
            } else if (prefs.getString("colorTheme", "whiteOnBlack").equals("whiteOnSoftRose")) {
                ((ViewGroup) view).setBackgroundColor(Color.parseColor("#D078CF"));
            } else if (prefs.getString("colorTheme", "whiteOnBlack").equals("whiteOnCherry")) {
                ((ViewGroup) view).setBackgroundColor(Color.parseColor("#560000"));
            } else {
                ((ViewGroup) view).setBackgroundColor(Color.parseColor("#252525"));
            }
        }


    }


    /**
     * Converts the older preference format, which used ",,," between entries and "___" between
     * name and url, into the current format written by favListPutToPrefs.
     */
    public static void updateVer030Favs(Context ctx){

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);

        ArrayList<RadioStation> favList = new ArrayList<>();
        String fromPrefs = prefs.getString("favs","");

        // This must only run while "favs" still holds the older format. Current-format text
        // contains neither separator, so every entry fails the two-field check and an empty list
        // would be written back.
        String [] splited = fromPrefs.split(",,,");

        for(String s: splited){

            // avoid creating a new object from an empty line
            if(s.isEmpty()) continue;

            // An entry that does not give exactly a name and a url is dropped.
            String [] fields = s.split("___");
            if(fields.length == 2) {
                favList.add(new RadioStation(fields[0], fields[1]));
            }
        }

        if(!favList.isEmpty())
            Collections.sort(favList);

        // Overwrites "favs" with the converted and sorted list, which the next favListGetFromPrefs
        // call will parse.
        favListPutToPrefs(ctx, favList);
    }


    /**
     * Appends one timestamped line to the "WRITE_LOG" preference; the text only grows and is never
     * trimmed here.
     */
    public static void writeToLog(Context ctx, String msg){

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor editor = prefs.edit();

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());

        // Each line is day.month.year, a comma, the time from getExactLocalizedTimeFromMillis
        // (which already starts with a space), a colon and the message. MONTH is zero-based, hence
        // the + 1.
        editor.putString("WRITE_LOG",  new StringBuilder(prefs.getString("WRITE_LOG", "")).append(calendar.get(Calendar.DATE))
                .append(".").append((calendar.get(Calendar.MONTH) + 1)).append(".")
                .append(calendar.get(Calendar.YEAR)).append(", ")
                .append(Z_HelperClass.getExactLocalizedTimeFromMillis(ctx, System.currentTimeMillis() )).append(": ").append(msg)
                .append("\n").toString() );

        // apply() saves asynchronously, so the line may not be on disk yet when the method
        // returns.
        editor.apply();

    }

    public static void logd(String message){
    }


}
