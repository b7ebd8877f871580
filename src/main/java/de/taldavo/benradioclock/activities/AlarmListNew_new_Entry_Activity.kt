/*
 * Lets the user create or edit one alarm, working on the whole alarm list. onCreate loads the
 * list, sorts it and picks the alarm at alarmListPos, then fills the views from that alarm; for a
 * new alarm it only ticks active. The station spinner is built from the stations list in the same
 * order, so a spinner position is also an index into stations. saveAlarm builds an Alarm from the
 * views, replaces the edited entry or appends the new one, sorts the list again and writes it to
 * file. The save button and the save dialog both call saveAlarm and then finish.
 */
package de.taldavo.benradioclock.activities

import android.os.Bundle
import android.text.format.DateFormat
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.DatePicker
import android.widget.EditText
import android.widget.Spinner
import android.widget.TimePicker
import androidx.preference.PreferenceManager
import app.alarmlist.ActivityClickListener
import app.alarmlist.TaskRunnable
import de.taldavo.benradioclock.R
import de.taldavo.benradioclock.helper.Alarm
import de.taldavo.benradioclock.helper.RadioStation
import de.taldavo.benradioclock.helper.Z_HelperClass
import de.taldavo.benradioclock.helper.createAlertDialog
import de.taldavo.benradioclock.viewModel.GlobalViewModelProvider
import java.util.Calendar

/**
 * Creates a new alarm, or edits the one at alarmListPos in the sorted alarm list. Back asks
 * whether to save.
 */
class AlarmListNew_new_Entry_Activity : BaseActivity() {

    /**
     * Read only in onCreate, so it must be set before this activity is created.
     */
    companion object {
        /** Position of the edited alarm in the sorted list; -1 (or any other missing position) makes a new one. */
        @JvmField
        var alarmListPos = -1
    }

    /**
     * The whole list, kept sorted. alarm is one of its elements, so saveAlarm can find the entry's
     * slot with indexOf.
     */
    private lateinit var alarms: ArrayList<Alarm>
    private var alarm: Alarm? = null
    /**
     * Kept in the same order as the spinner entries, so spinner position i is stations[i].
     */
    private val stations = ArrayList<RadioStation>()

    private lateinit var nameEdit: EditText
    private lateinit var timePicker: TimePicker
    private lateinit var weeklyCheck: CheckBox
    private lateinit var daysLayout: View
    private lateinit var dayChecks: List<CheckBox>
    private lateinit var datePicker: DatePicker
    private lateinit var stationSpinner: Spinner
    private lateinit var activeCheck: CheckBox

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_alarm_list_new_entry)
        nameEdit = findViewById<EditText>(R.id.alarm_name_edit)!!
        timePicker = findViewById<TimePicker>(R.id.alarm_time_picker)!!
        weeklyCheck = findViewById<CheckBox>(R.id.weekly_check)!!
        daysLayout = findViewById<View>(R.id.days_layout)!!
        // Index 0 is Monday and 6 is Sunday. onCreate reads current.days by this index and
        // saveAlarm passes the boxes to Alarm in this order, so the two must agree.
        dayChecks = listOf(R.id.check_mon, R.id.check_tue, R.id.check_wed, R.id.check_thu, R.id.check_fri, R.id.check_sat, R.id.check_sun)
            .map { findViewById<CheckBox>(it)!! }
        datePicker = findViewById<DatePicker>(R.id.alarm_date_picker)!!
        stationSpinner = findViewById<Spinner>(R.id.station_spinner)!!
        activeCheck = findViewById<CheckBox>(R.id.active_check)!!
        val premiumCheck = findViewById<CheckBox>(R.id.premium_check)!!

        alarms = Z_HelperClass.getAlarmsFromFile(this)
        // The list is sorted before the lookup, so alarmListPos counts in sorted order. getOrNull
        // gives null for -1 or any position past the end, which makes this a new alarm.
        alarms.sort()
        alarm = alarms.getOrNull(alarmListPos)

        // favourites first, then the station list
        stations.addAll(Z_HelperClass.readFavsFromFile(this))
        // If allStations holds no value yet, only the favourites are offered.
        GlobalViewModelProvider.getSharedViewModel().allStations.value?.filterNotNull()?.let { stations.addAll(it) }
        val current = alarm
        // If the alarm's stream is in neither the favourites nor the station list, it is put
        // first. It can then still be selected, and it is kept when saved unchanged.
        if (current != null && stations.none { it.url == current.streamUrl }) {
            stations.add(0, RadioStation(current.streamName, current.streamUrl))
        }
        stationSpinner.adapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, stations.map { it.name })

        timePicker.setIs24HourView(DateFormat.is24HourFormat(this))
        if (current != null) {
            nameEdit.setText(current.name)
            timePicker.currentHour = current.hrs
            timePicker.currentMinute = current.mins
            weeklyCheck.isChecked = current.isWeekly
            for (i in 0..6) dayChecks[i].isChecked = current.days[i]
            datePicker.updateDate(current.date[Calendar.YEAR], current.date[Calendar.MONTH], current.date[Calendar.DAY_OF_MONTH])
            // The step above makes sure the url is present, so indexOfFirst finds a position and
            // does not return -1.
            stationSpinner.setSelection(stations.indexOfFirst { it.url == current.streamUrl })
            activeCheck.isChecked = current.isActive
        } else {
            // A new alarm starts active; its other views keep their layout defaults.
            activeCheck.isChecked = true
        }
        // Called once to match the initial state of the weekly box, then again on every change.
        showDaysOrDate()
        weeklyCheck.setOnCheckedChangeListener { _, _ -> showDaysOrDate() }

        premiumCheck.setOnClickListener(ActivityClickListener(this, premiumCheck, 2))
        findViewById<Button>(R.id.save_alarm_button)!!.setOnClickListener {
            saveAlarm()
            finish()
        }
        setCustomOnBackPressed(TaskRunnable(0, this))
    }

    private fun showDaysOrDate() {
        daysLayout.visibility = if (weeklyCheck.isChecked) View.VISIBLE else View.GONE
        datePicker.visibility = if (weeklyCheck.isChecked) View.GONE else View.VISIBLE
    }

    /**
     * Writes the edited or new alarm into the list and saves it, which starts the next-alarm
     * calculation.
     */
    private fun saveAlarm() {
        val hrs = timePicker.currentHour
        val mins = timePicker.currentMinute
        val date = Calendar.getInstance()
        // The picker's date is stored even for a weekly alarm. Seconds are set to 0 so the alarm
        // falls on the full minute.
        date.set(datePicker.year, datePicker.month, datePicker.dayOfMonth, hrs, mins, 0)
        // With an empty list the selection is -1, so getOrNull gives null and the alarm is saved
        // with an empty station name and url.
        val station = stations.getOrNull(stationSpinner.selectedItemPosition)
        val days = dayChecks.map { it.isChecked }
        val old = alarm
        // An edited alarm keeps its id; only a new alarm asks Alarm.getNewId for one.
        val saved = Alarm(
            this, old?.id ?: Alarm.getNewId(this), nameEdit.text.toString(), hrs, mins,
            station?.name ?: "", station?.url ?: "", days[0], days[1], days[2], days[3], days[4], days[5], days[6],
            date, weeklyCheck.isChecked, activeCheck.isChecked
        )
        // old is the same element that was taken from the list in onCreate, so indexOf finds its
        // slot.
        if (old != null) alarms[alarms.indexOf(old)] = saved else alarms.add(saved)
        // Sorted again because the edited name or time may change the alarm's place in the list.
        alarms.sort()
        Z_HelperClass.saveAlarmsToFile(this, alarms, true)
        // Marks the alarm editor as visited.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("alarmCreationVisited", true).apply()
    }

    /**
     * Save stores the alarm and closes; discard closes without saving.
     */
    fun createSaveDialog() {
        createAlertDialog(
            this,
            msg = getString(R.string.save_changes_question),
            cancelable = true,
            okayText = getString(R.string.save),
            onOkayClickCallback = {
                saveAlarm()
                finish()
            },
            cancelText = getString(R.string.discard),
            onCancelClickCallback = { finish() }
        )
    }

    /** Only informs: nothing is bought or unlocked here. */
    fun createPurchaseDialog() {
        // With no okay callback and no cancel text, closing this dialog does nothing more.
        createAlertDialog(this, msg = getString(R.string.premium_only_info), cancelable = true, onOkayClickCallback = null, cancelText = null)
    }
}
