/*
 * Shows the saved alarms in a RecyclerView and lets rows open, toggle or delete them. onResume
 * reloads the alarm file each time with the sort switches from the prefs, so edits made elsewhere
 * show on return. reallyDeleteNow cancels both the pending intents and the notifications for an
 * alarm and its fake id. Only after that does it save and resubmit the list.
 */
package de.taldavo.benradioclock.activities

import android.app.AlarmManager
import android.app.AlertDialog
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.LinearLayoutManager
import app.alarmlist.AlarmItemClickHandler
import app.alarmlist.AlarmListActionListener
import app.alarmlist.AlarmListScrollRunnable
import app.alarmlist.ShowDeleteAlarmDialog
import de.taldavo.benradioclock.R
import de.taldavo.benradioclock.databinding.ActivityAlarmListNewBinding
import de.taldavo.benradioclock.helper.Alarm
import de.taldavo.benradioclock.helper.AlarmListAdapter
import de.taldavo.benradioclock.helper.PendingIntentCategory
import de.taldavo.benradioclock.helper.Z_HelperClass
import de.taldavo.benradioclock.helper.getCorrectPendingIntent
import de.taldavo.benradioclock.receivers.AlarmReceiver
import de.taldavo.benradioclock.receivers.FakeAlarmReceiver

/**
 * Lists the saved alarms in the order of Alarm.compareTo, with the sort switches taken from the
 * prefs. Rows open the editor, toggle or delete their alarm.
 */
class AlarmListNewActivity : BaseActivity() {

    /**
     * Only one dialog is kept; each button dismisses the previous one before showing its own.
     */
    var alertDialog: AlertDialog? = null
    lateinit var binding: ActivityAlarmListNewBinding
    /**
     * Set in onCreate; later code uses it with !!, so it must not run before onCreate.
     */
    var prefs: SharedPreferences? = null
    var prefsEditor: SharedPreferences.Editor? = null
    var alarms: ArrayList<Alarm>? = null
    var alarmsAdapter: AlarmListAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        prefs = PreferenceManager.getDefaultSharedPreferences(this)
        prefsEditor = prefs?.edit()
        binding = ActivityAlarmListNewBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The battery hint stays hidden once the user asks not to see it again.
        if (prefs!!.getBoolean("DO_NOT_SHOW_BATTERY_WARNING", false)) {
            binding.batteryInfoLayout.visibility = View.GONE
        }
        binding.batteryInfoButton.setOnClickListener {
            alertDialog?.dismiss()
            alertDialog = AlertDialog.Builder(this)
                .setMessage(R.string.battery_hint_hide_question)
                .setPositiveButton(R.string.do_not_show_again, AlarmListActionListener(this, 1))
                .setNeutralButton(R.string.more_info, AlarmListActionListener(this, 4))
                .setNegativeButton(R.string.cancel, null)
                .show()
        }
        binding.newAlarmButton.setOnClickListener {
            // The editor is started without extras, so its static position is set before starting
            // it.
            AlarmListNew_new_Entry_Activity.alarmListPos = -1
            startActivity(Intent(this, AlarmListNew_new_Entry_Activity::class.java))
        }
        binding.deleteAllButton.setOnClickListener {
            alertDialog?.dismiss()
            alertDialog = AlertDialog.Builder(this)
                .setMessage(R.string.delete_all_alarms_question)
                .setPositiveButton(R.string.delete, AlarmListActionListener(this, 2))
                .setNegativeButton(R.string.cancel, null)
                .show()
        }

        // Row click handlers use kinds 0 and 1; deletion goes through ShowDeleteAlarmDialog.
        alarmsAdapter = AlarmListAdapter(AlarmItemClickHandler(this, 0), ShowDeleteAlarmDialog(this), AlarmItemClickHandler(this, 1))
        binding.alarmsView.layoutManager = LinearLayoutManager(this)
        binding.alarmsView.adapter = alarmsAdapter
    }

    override fun onResume() {
        super.onResume()
        // getAlarmsFromFile sorts with these switches.
        Alarm.BY_TIME = prefs!!.getBoolean("sortByTime", true)
        Alarm.WEEKLY_FIRST = prefs!!.getBoolean("sortWeeklyFirst", true)
        Alarm.DEACTIVATED_TO_BOTTOM = prefs!!.getBoolean("sortDeactivatedToBottom", true)
        // Reloaded on every resume so alarms added or changed in the editor appear.
        alarms = Z_HelperClass.getAlarmsFromFile(this)
        alarmsAdapter?.submitList(alarms, AlarmListScrollRunnable(this, 0))
    }

    /**
     * Cancels the alarm's scheduled alarms and notifications, then saves the list without it.
     */
    fun reallyDeleteNow(alarm: Alarm) {
        val alarmManager = getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Each alarm has a second id for its fake alarm, and both are cleared.
        val fakeId = MainActivity.getFakeAlarmId(alarm.id)
        // The same request code and receiver class match the pending intent scheduled earlier. It
        // is cancelled with AlarmManager, then itself, and its notification is removed.
        val piFake = getCorrectPendingIntent(this, fakeId, Intent(this, FakeAlarmReceiver::class.java), PendingIntent.FLAG_CANCEL_CURRENT, PendingIntentCategory.BROADCAST)
        alarmManager.cancel(piFake)
        piFake.cancel()
        notificationManager.cancel(fakeId)
        // The real alarm is cleared the same way, using the alarm's own id.
        val pi = getCorrectPendingIntent(this, alarm.id, Intent(this, AlarmReceiver::class.java), PendingIntent.FLAG_CANCEL_CURRENT, PendingIntentCategory.BROADCAST)
        alarmManager.cancel(pi)
        pi.cancel()
        notificationManager.cancel(alarm.id)

        // The list is changed only after the scheduled alarms are cancelled, so a removed alarm
        // leaves nothing pending.
        alarms?.remove(alarm)
        // Saves the list with the deleted alarm already removed.
        Z_HelperClass.saveAlarmsToFile(this, alarms, true)
        // A fresh copy is submitted so the adapter gets a list other than the one it already
        // holds.
        alarmsAdapter?.submitList(ArrayList(alarms!!), AlarmListScrollRunnable(this, 1))
    }
}
