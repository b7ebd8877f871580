/*
 * Room access for the radio_stations table. It offers a bulk insert that replaces on conflict, a
 * full delete, an atomic swap of all rows, an observable read, a suspend read and a row count.
 */
package de.taldavo.benradioclock.database

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import de.taldavo.benradioclock.helper.RadioStation

@Dao
interface AppDao {
    /**
     * REPLACE overwrites a row whose primary key already exists instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAllStations(radioStationList: List<RadioStation>)

    @Query("DELETE FROM radio_stations")
    fun deleteAllStations()

    /**
     * Both calls run in one transaction. Observers of getRadioStationsFromDb therefore never see
     * the table empty in between, and a failing insert rolls back the delete.
     */
    @Transaction
    fun deleteThenInsertAllStations(radioStationList: List<RadioStation>){
        deleteAllStations()
        insertAllStations(radioStationList)
    }

    @Query("SELECT * FROM radio_stations")
    fun getRadioStationsFromDb(): LiveData<List<RadioStation>>

    @Query("SELECT * FROM radio_stations")
    suspend fun getRadioStationsDirect(): List<RadioStation>

    /**
     * This is a blocking call, so it must run off the main thread unless the database allows
     * main-thread queries.
     */
    @Query("SELECT COUNT(*) FROM radio_stations")
    fun getRadioStationsCount(): Int

}
