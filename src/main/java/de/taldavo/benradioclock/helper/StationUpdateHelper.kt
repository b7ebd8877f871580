package de.taldavo.benradioclock.helper

import android.content.Context
import android.content.Intent
import de.taldavo.benradioclock.database.AppDbProvider
import de.taldavo.benradioclock.services.FORCE_UPDATE
import de.taldavo.benradioclock.services.StationUpdater
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class StationUpdateHelper(private val context: Context) {

    /**
     * A check is due when the last forced update (written by StationUpdater after a downloaded
     * list) is older than TEN_DAYS_MINUS_FOUR_HOURS or was never made, and then it is forced; or
     * when the database holds no stations. Runs off the main thread, where Room refuses queries.
     */
    fun checkAndTriggerIfNeeded(origin: String) {
        val appContext = context.applicationContext
        CoroutineScope(Dispatchers.IO).launch {
            val lastForcedUpdate = getFromPrefs(appContext, LAST_STATIONS_FORCED_UPDATE, 0L) as Long
            val forceUpdate = System.currentTimeMillis() - lastForcedUpdate > TEN_DAYS_MINUS_FOUR_HOURS
            val noStations = AppDbProvider.getDatabase(appContext).appDao().getRadioStationsCount() == 0
            Z_HelperClass.logd("StationUpdateHelper $origin: forceUpdate=$forceUpdate noStations=$noStations")
            if (forceUpdate || noStations) {
                val action = if (forceUpdate) "$origin $FORCE_UPDATE" else origin
                appContext.startService(Intent(appContext, StationUpdater::class.java).setAction(action))
            }
        }
    }
}
