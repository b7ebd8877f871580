/*
 * Runs one of five dialog-button actions, chosen by kind when the listener is built; the which
 * argument is not read. Kind 0 swaps the current dialog for a delete/cancel dialog, and kind 1
 * hides the battery warning for good. Kind 2 unschedules and deletes every alarm, kind 3 opens the
 * app's store page, and any other kind opens a URL from resources. The branches work through state
 * held on the activity: alertDialog, prefsEditor, alarms and binding.
 */
package app.alarmlist

import android.app.AlarmManager
import android.app.AlertDialog
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.view.View

import de.taldavo.benradioclock.R
import de.taldavo.benradioclock.activities.AlarmListNewActivity
import de.taldavo.benradioclock.activities.MainActivity
import de.taldavo.benradioclock.helper.PendingIntentCategory
import de.taldavo.benradioclock.helper.Z_HelperClass
import de.taldavo.benradioclock.helper.getCorrectPendingIntent
import de.taldavo.benradioclock.receivers.AlarmReceiver
import de.taldavo.benradioclock.receivers.FakeAlarmReceiver

class AlarmListActionListener(private val activity: AlarmListNewActivity, private val kind: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        when (this.kind) {
            0 -> {
                activity.alertDialog?.dismiss()
                val dialogBuilder = AlertDialog.Builder(activity)
                // Both buttons get the same DialogClickListener(0), so any difference in their
                // effect depends on how that listener handles which. The new dialog is stored in
                // activity.alertDialog so that a later dismiss reaches it.
                dialogBuilder
                    .setPositiveButton(
                        activity.getString(R.string.delete),
                        DialogClickListener(0)
                    )
                    .setNeutralButton(
                        activity.getString(R.string.cancel),
                        DialogClickListener(0)
                    )
                activity.alertDialog = dialogBuilder.create()
                activity.alertDialog?.show()
            }
            1 -> {
                activity.binding.batteryInfoLayout.visibility = View.GONE
                // commit writes the flag synchronously. If prefsEditor is null, the layout is
                // still hidden but the choice is not saved.
                activity.prefsEditor?.putBoolean("DO_NOT_SHOW_BATTERY_WARNING", true)?.commit()
            }
            2 -> {
                // cancel every scheduled alarm with its notification, then clear and save the list
                val alarmManager = activity.getSystemService(Context.ALARM_SERVICE) as AlarmManager
                val mNotificationManager = activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                for (ai in activity.alarms!!) {
                    val id = ai.id
                    // From Lollipop on, each alarm also has an entry under
                    // MainActivity.getFakeAlarmId(id) for FakeAlarmReceiver. Its scheduled alarm,
                    // PendingIntent and notification are removed the same way as the main ones.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        val intentFake = Intent(activity, FakeAlarmReceiver::class.java)
                        val piFake = getCorrectPendingIntent(
                            activity,
                            MainActivity.getFakeAlarmId(id),
                            intentFake,
                            PendingIntent.FLAG_CANCEL_CURRENT,
                            PendingIntentCategory.BROADCAST
                        )
                        alarmManager.cancel(piFake)
                        piFake.cancel()
                        mNotificationManager.cancel(MainActivity.getFakeAlarmId(id))
                    }
                    // The PendingIntent is rebuilt with AlarmReceiver and the alarm id as request
                    // code. alarmManager.cancel removes the matching scheduled alarm, and
                    // pi.cancel drops the PendingIntent itself.
                    val intent = Intent(activity, AlarmReceiver::class.java)
                    intent.putExtra("id", id)
                    val pi = getCorrectPendingIntent(
                        activity,
                        id,
                        intent,
                        PendingIntent.FLAG_CANCEL_CURRENT,
                        PendingIntentCategory.BROADCAST
                    )
                    alarmManager.cancel(pi)
                    pi.cancel()

                    mNotificationManager.cancel(id)
                }
                activity.alarms!!.clear()
                Z_HelperClass.saveAlarmsToFile(activity, activity.alarms, true)
                // recreate rebuilds the activity after the empty list has been saved.
                activity.recreate()
            }
            3 -> try {
                activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.packageName)))
            } catch (anfe: ActivityNotFoundException) {
                activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + activity.packageName)))
            }
            else -> {
                // Any failure to open the link, such as no app being able to handle it, is
                // swallowed, so the click then does nothing more.
                try {
                    activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.dont_remember_url))))
                } catch (e: Exception) {
                    //just ignore it
                }
            }
        }
    }
}
