package de.taldavo.benradioclock.helper

import android.content.Context
import de.taldavo.benradioclock.R
import de.taldavo.benradioclock.database.AppDbProvider
import de.taldavo.benradioclock.viewModel.SharedViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Name of the TmpScopesHolder field that keeps the tags of the offline station list.
 */
const val FIELD_NAME_OFFLINE_STATIONS_TAGS = "offlineStationsTags"

/**
 * Values shared for the life of the process, read and written by field name through
 * getVariableValue and setVariableValue.
 */
object TmpScopesHolder {
    @Volatile
    var isStartObserving = false
    @Volatile
    var isFirstOfflineStationTagsListLoadDone = false
    @Volatile
    var offlineStationsTags: List<String>? = null
}

var tmpScopesHolder = TmpScopesHolder

/**
 * Throws NoSuchFieldException for a name that TmpScopesHolder does not have.
 */
fun getVariableValue(name: String): Any? =
    TmpScopesHolder::class.java.getDeclaredField(name).apply { isAccessible = true }.get(TmpScopesHolder)

fun setVariableValue(name: String, value: Any?, callerTag: String, line: Int) {
    TmpScopesHolder::class.java.getDeclaredField(name).apply { isAccessible = true }.set(TmpScopesHolder, value)
    Z_HelperClass.logd("setVariableValue: $name set by $callerTag ($line)")
}

class OfflineStationsLoader(private val context: Context, private val sharedViewModel: SharedViewModel) {

    /**
     * Puts the offline station list into the database only while the database is empty, serves the
     * database's LiveData through the view model, posts the stored list to it and returns the genre
     * tags of the offline list. Must not run on the main thread.
     */
    suspend fun addStationsToDbAndGetLiveData(): List<String>? {
        val offlineStations = context.resources.openRawResource(R.raw.offline_stations).bufferedReader().useLines { lines ->
            lines.filter { it.isNotBlank() }.mapNotNull { parseCSVLine(it) }.toList()
        }
        val db = AppDbProvider.getDatabase(context)
        val dao = db.appDao()
        // Checked and filled in one transaction, so a list written meanwhile is never mixed in.
        db.runInTransaction(Runnable {
            if (dao.getRadioStationsCount() == 0) {
                dao.insertAllStations(offlineStations)
                Z_HelperClass.logd("Inserted ${offlineStations.size} offline stations into the database.")
            }
        })
        withContext(Dispatchers.Main) {
            sharedViewModel.serveDatabaseStations(dao.getRadioStationsFromDb())
        }
        sharedViewModel.setAllStations(dao.getRadioStationsDirect())
        return offlineStations.flatMap { it.genres.split(",") }.map { it.trim() }.filter { it.isNotEmpty() }.distinct().sorted()
    }
}
