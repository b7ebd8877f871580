/*
 * Checks two station servers for a newer station list, downloads it when it changed or a forced
 * update is requested, stores it in the database and then brings saved favorites, alarms and
 * current stream URLs in line with it. onStartCommand launches the work on an IO scope whose Job
 * is cancelled in onDestroy. shouldDownload tries each server's lastModified endpoint in order and
 * records the first server that answers in the companion fields lastServerUrl and
 * serverLastModified, which retrieveStreamFile then reads. Both the skip and the download paths
 * send an UPDATE_COMPLETE broadcast limited to this package, and repairStations expects the shared
 * view model to already hold the stored list.
 */
package de.taldavo.benradioclock.services

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder

import androidx.preference.PreferenceManager

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import de.taldavo.benradioclock.R
import de.taldavo.benradioclock.activities.FindStationActivity
import de.taldavo.benradioclock.database.AppDbProvider
import de.taldavo.benradioclock.helper.Alarm
import de.taldavo.benradioclock.helper.RadioStation
import de.taldavo.benradioclock.helper.Z_HelperClass
import de.taldavo.benradioclock.helper.saveToPrefs
import de.taldavo.benradioclock.viewModel.GlobalViewModelProvider
import de.taldavo.benradioclock.viewModel.SharedViewModel

import java.net.URL

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Action of the broadcast sent when an update run ends, whether or not a new list was stored.
 */
const val UPDATE_COMPLETE = "de.taldavo.benradioclock.UPDATE_COMPLETE"
/**
 * Matched as a substring of the start intent's action; when present, shouldDownload skips the
 * timestamp comparison and always asks for a download.
 */
const val FORCE_UPDATE = "FORCE_UPDATE"
/**
 * Keys in the default shared preferences for the base URLs of the two station servers.
 */
const val PRIMARY_STATION_SERVER = "primaryStationServer"
const val SECONDARY_STATION_SERVER = "secondaryStationServer"

class StationUpdater : Service() {

    /**
     * Parent of every coroutine launched on scope, so cancelling it in onDestroy also cancels a
     * check or download still running.
     */
    private val job = Job()
    private val scope = CoroutineScope(Dispatchers.IO + job)


    // Server found by shouldDownload() and its lastModified timestamp, used by retrieveStreamFile()
    companion object {
        // Empty until a server answers a lastModified request; held in the companion object, so it
        // keeps its value across service starts within the same process.
        var lastServerUrl = ""
        // Stays -1 until a server has returned a timestamp.
        var serverLastModified = -1L
        // Loads the stored stations on a new IO scope that is not tied to the service's job, so
        // onDestroy does not cancel it, and passes them to the view model.
        fun collectStationListInfo(ctx: Context, sharedViewModel: SharedViewModel) {
            CoroutineScope(Dispatchers.IO).launch {
                val stations = AppDbProvider.getDatabase(ctx).appDao().getRadioStationsDirect()
                sharedViewModel.setAllStations(stations)
            }
        }
    }


    /**
     * Returning null means the service can only be started, not bound.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onDestroy() {
        super.onDestroy()
        job.cancel()
    }


    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Z_HelperClass.logd("Starting Station UpdateService action=${intent?.action}")                                              // LOG
        Z_HelperClass.writeToLog(this@StationUpdater, "Starting Station UpdateService action=${intent?.action}")
        // Safely retrieve the action
        val action = intent?.action

        // Only an action without "FindStationActivity" clears the toast flag; a null action leaves
        // it as it was.
        if (action != null && !action.contains("FindStationActivity")) {
            FindStationActivity.showUpdatedToast = false
        }

        // Get reference to the global shared model
        val sharedViewModel = GlobalViewModelProvider.sharedViewModel
        val forceUpdate = action != null && action.contains(FORCE_UPDATE)
        scope.launch {
            if (shouldDownload(forceUpdate)) {
                // The last argument lets the "updated" toast be shown only for starts whose action
                // names FindStationActivity.
                retrieveStreamFile(lastServerUrl, serverLastModified, sharedViewModel, action != null && action.contains("FindStationActivity"))
            }
            // stopSelf(startId) stops the service only if no newer start command has arrived, so
            // an overlapping run is not cut short.
            stopSelf(startId)
        }

        // START_NOT_STICKY: if the system kills the service, it is not restarted until another
        // start intent is sent.
        return START_NOT_STICKY
    }


    private suspend fun shouldDownload(forceUpdate: Boolean): Boolean {

        if (forceUpdate) {
            Z_HelperClass.logd("Forced update requested.")                                          // LOG
            Z_HelperClass.writeToLog(this@StationUpdater, "Forced update requested.")
        }

        val pref = PreferenceManager.getDefaultSharedPreferences(this)
        // A default of -1 means no list has been saved yet, so any non-negative server timestamp
        // is newer.
        val savedLastModified = pref.getLong("lastModifiedTimestamp", -1L)

        // These defaults apply only when the preferences hold no server base URL.
        val primaryServer = pref.getString(PRIMARY_STATION_SERVER, "https://primary.example")
        val secondaryServer = pref.getString(SECONDARY_STATION_SERVER, "https://secondary.example")
        // Servers are tried in list order, primary first; each pair holds the timestamp endpoint
        // and the full-list endpoint of one server.
        val sourcesList = listOf(
            Pair("$primaryServer/alarmclock/v2/lastModified", "$primaryServer/alarmclock/v2/all"),
            Pair("$secondaryServer/alarmclock/v2/lastModified", "$secondaryServer/alarmclock/v2/all")
        )

        for ((lastModifiedUrl, serverUrl) in sourcesList) {
            val ServerName = try {
                val url = URL(serverUrl)
                "${url.protocol}://${url.host}"
            } catch (e: Exception) {
                when (serverUrl) {
                    "https://primary.example/alarmclock/v2/all" -> "remote"
                    "https://secondary.example/alarmclock/v2/all" -> "local"
                    else -> "unknown"
                }
            }

            try {
                Z_HelperClass.logd("Checking server: $ServerName")                     // LOG
                Z_HelperClass.writeToLog(this@StationUpdater, "Checking server: $ServerName")
                val lastModified = withContext(Dispatchers.IO) {
                    // The endpoint must return a bare number; any other text makes toLong throw,
                    // which is caught below and moves on to the next server.
                    URL(lastModifiedUrl).readText().trim().toLong()
                }
                // Set before the comparison, so a download later uses the same server whose
                // timestamp was read.
                lastServerUrl = serverUrl
                serverLastModified = lastModified
                // The first server that answers decides the result; later servers are not asked
                // even when no update is needed. With a saved value of 1000, a server value of
                // 1000 or 900 skips the download and 1001 requests it.
                Z_HelperClass.logd("Server lastModified: $serverLastModified, Saved lastModified: $savedLastModified")  // LOG

                // only download the list if timestamps differ (unless forced)
                if (!forceUpdate && serverLastModified <= savedLastModified) {
                    Z_HelperClass.logd("No update needed. Server and local timestamps match.")  // LOG
                    val completionIntent = Intent(UPDATE_COMPLETE).setPackage(packageName)
                    sendBroadcast(completionIntent)
                    // Returning false makes onStartCommand skip retrieveStreamFile and go straight
                    // to stopSelf.
                    return false
                }

                Z_HelperClass.logd("Download necessary: forceUpdate=$forceUpdate, changed=$serverLastModified > $savedLastModified")
                return true

            } catch (e: Exception) {
                // A network or parse failure on one server only logs and falls through to the next
                // entry in sourcesList.
                Z_HelperClass.logd("Could not check server $ServerName. Trying next. Message: ${e.message}")
            }
        }

        // Reached only when no server returned a usable timestamp.
        Z_HelperClass.logd("No servers reachable or check failed.")
        val completionIntent = Intent(UPDATE_COMPLETE).setPackage(packageName)
        FindStationActivity.showUpdatedToast = false
        sendBroadcast(completionIntent)
        return false
    }



    /**
     * Downloads the JSON station array, replaces the database contents, saves the count and
     * timestamp, refreshes the view model and then runs the repair, in that order.
     */
    private suspend fun retrieveStreamFile(serverUrl: String, serverModified: Long, sharedViewModel: SharedViewModel, showUpdatedToast: Boolean) {
        val db = AppDbProvider.getDatabase(this)
        val stationDao = db.appDao()

        val prefs = PreferenceManager.getDefaultSharedPreferences(this)

        // Guards against a run in which no server has ever answered; the broadcast is still sent
        // so listeners are not left waiting.
        if (serverUrl.isEmpty()) {
            Z_HelperClass.logd("retrieveStreamFile(): no server reachable...")           // LOG
            Z_HelperClass.writeToLog(this@StationUpdater, "retrieveStreamFile(): no server reachable...")
            val completionIntent = Intent(UPDATE_COMPLETE).setPackage(packageName)
            FindStationActivity.showUpdatedToast = false
            sendBroadcast(completionIntent)

            return
        }


        // Determine which source we're using
        val source = try {
            val url = URL(serverUrl)
            "${url.protocol}://${url.host}"
        } catch (e: Exception) {
            when (serverUrl) {
                "https://primary.example/alarmclock/v2/all" -> "remote"
                "https://secondary.example/alarmclock/v2/all" -> "local"
                else -> "unknown"
            }
        }
        Z_HelperClass.logd("StreamUpdater: retrieveStreamFile() from $source")
        Z_HelperClass.writeToLog(this@StationUpdater, "StreamUpdater: retrieveStreamFile() from $source")

        var updated = false
        try {
            // The TypeToken keeps the generic element type, so Gson builds RadioStation objects
            // rather than untyped maps.
            val AllStationsList = withContext(Dispatchers.IO) {
                val json = URL(serverUrl).readText()
                Gson().fromJson<ArrayList<RadioStation>>(json, object : TypeToken<ArrayList<RadioStation>>() {}.type)
            }

            // An empty list leaves the database and the saved timestamp unchanged, so the next run
            // downloads again.
            if (AllStationsList.isNotEmpty()) {
                stationDao.deleteThenInsertAllStations(AllStationsList)
                updated = true
                Z_HelperClass.logd("Inserted ${AllStationsList.size} stations into the database.")                          // LOG

                // A default of Int.MAX_VALUE means a first run never counts as growth. For
                // example, old 500 and new 520 gives "20" followed by the new-stations text, while
                // old 520 and new 510 gives the no-new text with the total of 510.
                val oldNumber = prefs.getInt("stationsInList", Int.MAX_VALUE)
                val newNumber = AllStationsList.size
                prefs.edit().putInt("stationsInList", newNumber).apply()
                // The timestamp is saved only after a successful insert, so a failed or empty
                // download is retried on the next check.
                prefs.edit().putLong("lastModifiedTimestamp", serverModified).apply()
                Z_HelperClass.logd("old: $oldNumber new: $newNumber")

                //check if the list got bigger
                val diffText = if (newNumber > oldNumber) {
                    "${newNumber - oldNumber}${getText(R.string.new_radio_stations)}"
                } else {
                    "${this.getText(R.string.no_new_radio_stations)}\n\n(${this.getText(R.string.there_are)} $newNumber ${this.getText(R.string.stations_in_list)})"
                }
                // diffText is written only to the log here.
                Z_HelperClass.writeToLog(this@StationUpdater, "retrieveStreamFile: LIST UPDATED: oldNumber = $oldNumber newNumber = $newNumber\n$diffText")

                // The repair reads the view model, so it must hold the stored list first.
                val storedStations = stationDao.getRadioStationsDirect()
                // The view model is updated on the main thread, and this call returns before
                // repairStations reads allStations.value.
                withContext(Dispatchers.Main) { sharedViewModel.setAllStations(storedStations) }

                // Repair favorites, alarms and StreamService.streamToBePlayed
                //(only necessary if new stations were downloaded):
                repairStations(sharedViewModel)

            } else {
                Z_HelperClass.logd("No valid stations to insert into the database.")                               // LOG
            }
        } catch (e: Exception) {
            Z_HelperClass.logd("COULD NOT DOWNLOAD FILE\n" + "message: ${e.message}\n")                           // LOG
            Z_HelperClass.writeToLog(this@StationUpdater, "COULD NOT DOWNLOAD FILE\n" + "message: ${e.message}\n")
        } finally {
            // Send broadcast to notify update is complete
            val completionIntent = Intent(UPDATE_COMPLETE).setPackage(packageName)
            // Runs after success, an empty list or an error alike, so listeners always get the
            // broadcast. The updated toast only follows a stored list.
            FindStationActivity.showUpdatedToast = showUpdatedToast && updated
            sendBroadcast(completionIntent)
        }
    }


    //(Background) function to replace favourites and alarm Urls with updated ones from the current station list
    fun repairStations(sharedViewModel: SharedViewModel) {
        // Any exception ends the whole repair in the catch below, so once a step throws, neither
        // the favorites file nor the alarms file is written.
        try {
            Z_HelperClass.logd("REPAIR FAVS / ALARMS!")                                        // LOG
            Z_HelperClass.writeToLog(this@StationUpdater, "*** TRYING STREAM AUTO REPAIR ***")

            val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(applicationContext)
            val editor = sharedPreferences.edit()

            val savedFavList = Z_HelperClass.readFavsFromFile(this)
            // If the view model holds no list, no favorite finds a match and every favorite is
            // kept as saved.
            val allStationsList: List<RadioStation>? = sharedViewModel.allStations.value
            val savedAlarmList: ArrayList<Alarm>? = Z_HelperClass.getAlarmsFromFile(this)
            val newFavList = ArrayList<RadioStation>()
            val newAlarmList = ArrayList<Alarm>()
            val lastPlayedFavName = sharedPreferences.getString("lastPlayedFavName", "")
            val lastPlayedFavURL = sharedPreferences.getString("lastPlayedFavURL", "")

            // Loop through savedFavList
            for (favorite in savedFavList.orEmpty()) {
                // Find the corresponding entry in allStationsList
                val matchedStation = allStationsList?.find { it.id == favorite.id }
                val idx = allStationsList?.indexOf(matchedStation)
                // CHECK if we're auto-repairing an ALARM
                val currentAlarmUrl = StreamService.alarmUrl
                // Favorites are matched by id. The alarm URL is replaced only when this favorite's
                // saved URL equals the current alarm URL and the matched station now has a
                // different URL.
                if (favorite.url == currentAlarmUrl) {
                    if (matchedStation != null && matchedStation.url != currentAlarmUrl) {
                        Z_HelperClass.logd("Replacing current alarm url: $currentAlarmUrl with: ${matchedStation?.url}")
                        Z_HelperClass.writeToLog(this@StationUpdater, "***AUTO_REPAIR*** Replacing current ALARM url: $currentAlarmUrl with: ${matchedStation?.url}")
                        StreamService.alarmUrl = matchedStation?.url
                    }
                }
                // CHECK if we're auto-repairing a POWERNAP
                val currentPowernapUrl = sharedPreferences.getString("timerStream", "")
                if (favorite.url == currentPowernapUrl) {
                    if (matchedStation != null && matchedStation.url != currentPowernapUrl) {
                        Z_HelperClass.writeToLog(this@StationUpdater, "***AUTO_REPAIR*** Replacing current POWERNAP url: $currentPowernapUrl with: ${matchedStation?.url}")
                        // Each changed power-nap URL is applied at once through the shared editor.
                        editor.putString("timerStream", matchedStation?.url).apply()
                    }
                }

                // Add the station to the new list (the matched one, or the original if no match)
                //and keep track of current radio station:
                newFavList.add(matchedStation ?: favorite)
                // CHECK if we if it's CURRENT RADIO STATION
                if (matchedStation?.name == lastPlayedFavName) {
                    // The currently playing station is found by name, unlike the id match above,
                    // and its URL is updated both in preferences and in StreamServiceFavs.
                    Z_HelperClass.writeToLog(this@StationUpdater, "***AUTO_REPAIR*** Replacing current RADIO_PLAYER url: $lastPlayedFavName with: ${matchedStation?.url}")
                    // commit writes synchronously, so the stored URL is on disk before the loop
                    // continues.
                    editor.putString("lastPlayedFavURL", matchedStation?.url).commit()
                    StreamServiceFavs.streamToBePlayed = matchedStation?.url
                }
            }

            // Repair alarms if needed
            var somethingchanged = false
            if (savedAlarmList != null) {
                // Alarms are matched by stream name, first against the full station list and then
                // against the repaired favorites, so a favorite missing from the server list can
                // still supply a URL.
                for (alarm in savedAlarmList) {
                    // look for the savedAlarmList station name with an allStationsList name...
                    var matchedStation = allStationsList?.find { it.name == alarm.streamName }
                    // ...and if we didn't find one, search the newFav lists
                    if (matchedStation == null) {
                        matchedStation = newFavList.find { it.name == alarm.streamName }
                    }

                    // if we have now an original with the comparable name find the actual alarm string and compare URL's
                    if (matchedStation?.name == alarm.streamName) {
                        // compare URL's and correct if necessary
                        if (matchedStation?.url != alarm.streamUrl) {
                            // For example, an alarm for "X" with an old URL takes station "X"'s
                            // current URL and marks the list as changed.
                            alarm.streamUrl = matchedStation?.url
                            somethingchanged = true
                        }
                    }
                    // Every alarm is kept, changed or not, so the new list has as many entries as
                    // the saved one.
                    newAlarmList.add(alarm)
                }
            }

            //=== D E B U G ===
            val oldFavSize = savedFavList?.size
            val newFavSize = newFavList.size
            val oldAlarmLSize = savedAlarmList?.size
            val newAlarmLSize = newAlarmList.size
            Z_HelperClass.logd("oldFavSize: $oldFavSize, newFavList.size: $newFavSize\noldAlarmList.size: $oldAlarmLSize, newAlarmList.size: $newAlarmLSize")
            Z_HelperClass.logd("oldfav:\n$savedFavList\nnewFav:\n$newFavList\noldAlarm:\n$savedAlarmList\nnewAlarm:\n$newAlarmList")

            // Save the new lists to file
            Z_HelperClass.saveFavsToFile(this, newFavList)
            // Saved on every repair that reaches this point, whether or not any URL changed.
            saveToPrefs(this, "LAST_STATIONS_FORCED_UPDATE", System.currentTimeMillis())

            // Favorites are always rewritten, but the alarms file is saved only when at least one
            // alarm URL changed, after the flag on CalcNextAlarmServiceBACKGROUND is cleared.
            if (somethingchanged) {
                CalcNextAlarmServiceBACKGROUND.showToast = false
                Z_HelperClass.saveAlarmsToFile(this, newAlarmList, true, false)
            }

        } catch (e: Exception) {
            Z_HelperClass.logd("error in StationUpdater repair function: ${e.message}")
            Z_HelperClass.writeToLog(this@StationUpdater, "error in StationUpdater repair function: ${e.message}")
        }
    }// END repairStations()

} // END STATIONUPDATER CLASS
