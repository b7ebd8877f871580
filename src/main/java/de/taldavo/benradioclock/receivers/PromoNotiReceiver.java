/*
 * Builds and posts the promotion notification: a tap opens ShowAdvantagesActivity through a
 * PendingIntent, the text is five string resources joined and parsed as HTML, and on Android O and
 * later the notification goes to its own channel. Afterwards it sets the posted flag in the
 * default prefs.
 */
package de.taldavo.benradioclock.receivers;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.Html;

import androidx.preference.PreferenceManager;

import de.taldavo.benradioclock.R;
import de.taldavo.benradioclock.activities.MainActivity;
import de.taldavo.benradioclock.activities.ShowAdvantagesActivity;
import de.taldavo.benradioclock.helper.PendingIntentCategory;
import de.taldavo.benradioclock.helper.PendingIntentHelperKt;

/**
 * Posts the promotion notification once; summer2019promo marks it as posted.
 */
public class PromoNotiReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent showAdvantages = new Intent(context, ShowAdvantagesActivity.class);
        // Needed because the activity is started from a notification, outside any activity task.
        showAdvantages.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code PROMO_NOTI_ALARM_ID with FLAG_UPDATE_CURRENT: a later post reuses the same
        // PendingIntent and updates its extras.
        PendingIntent pi = PendingIntentHelperKt.getCorrectPendingIntent(context, MainActivity.PROMO_NOTI_ALARM_ID, showAdvantages, PendingIntent.FLAG_UPDATE_CURRENT, PendingIntentCategory.ACTIVITY);

        // Joined before parsing, so HTML markup that spans two resource strings is read as one.
        CharSequence promoText = Html.fromHtml(context.getText(R.string.promotext1).toString() +
                context.getText(R.string.promotext2).toString() +
                context.getText(R.string.promotext3).toString() +
                context.getText(R.string.promotext4).toString() +
                context.getText(R.string.promotext5).toString());

        Notification.Builder mBuilder = new Notification.Builder(context)
                .setSmallIcon(R.drawable.noti_small)
                .setContentTitle(context.getText(R.string.app_name))
                .setContentText(promoText)
                .setStyle(new Notification.BigTextStyle().bigText(promoText))
                .setContentIntent(pi)
                .setAutoCancel(true);
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists changes nothing, so this runs on every post.
            NotificationChannel channel = new NotificationChannel("promo_channel", context.getText(R.string.promo_channel), NotificationManager.IMPORTANCE_DEFAULT);
            mNotificationManager.createNotificationChannel(channel);
            mBuilder.setChannelId("promo_channel");
        }
        // Posted under the fixed PROMO_NOTI_ID, so a new post replaces a shown one rather than
        // adding another.
        mNotificationManager.notify(MainActivity.PROMO_NOTI_ID, mBuilder.build());

        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("summer2019promo", true).apply();
    }
}
