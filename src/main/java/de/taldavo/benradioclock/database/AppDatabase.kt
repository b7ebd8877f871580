/*
 * Room database that holds only RadioStation rows, stores unsupported column types through
 * Converters, and exposes AppDao as its one DAO.
 */
package de.taldavo.benradioclock.database

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import de.taldavo.benradioclock.helper.RadioStation

@Database(entities = [RadioStation::class],
    version = 329)
@TypeConverters(Converters::class)
abstract class AppDatabase: RoomDatabase() {
    abstract fun appDao(): AppDao
}
