/*
 * Room open-helper delegate for AppDatabase_Impl. It creates and drops the radioStations table and
 * forwards create, open and destructive-migration events to the database's callback lists. It also
 * checks the stored table against the expected columns. onOpen first binds the opened database to
 * AppDatabase_Impl, then sets up invalidation tracking, and only then runs the open callbacks.
 */
package dbhelpers;

import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;

import de.taldavo.benradioclock.database.AppDatabase_Impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Creates, checks and opens the version 329 schema of AppDatabase_Impl.
 */
public final class RoomOpenCallback extends RoomOpenHelper.Delegate {
    private final AppDatabase_Impl database;

    public RoomOpenCallback(AppDatabase_Impl database) {
        // The number passed to the superclass is the schema version this delegate creates and
        // validates.
        super(329);
        this.database = database;
    }

    @Override
    public void createAllTables(SupportSQLiteDatabase db) {
        // id is the non-null text primary key; every other column is nullable text.
        db.execSQL("CREATE TABLE IF NOT EXISTS `radioStations` (`id` TEXT NOT NULL, `country` TEXT, `name` TEXT, `url` TEXT, `genres` TEXT, `bitrate` TEXT, `keywords` TEXT, PRIMARY KEY(`id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Room compares this stored identity hash on later opens to detect a schema that no longer
        // matches.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '53510ec97faef2c6f13093b3f5df8786')");
    }

    @Override
    public void dropAllTables(SupportSQLiteDatabase db) {
        // The table is dropped before the callbacks hear about the destructive migration, so they
        // see the emptied database.
        db.execSQL("DROP TABLE IF EXISTS `radioStations`");
        // The list may be null, in which case no callback is run.
        List callbacks = AppDatabase_Impl.callbacksFrom(database);
        if (callbacks != null) {
            for (Object callback : callbacks) {
                ((RoomDatabase.Callback) callback).onDestructiveMigration(db);
            }
        }
    }

    @Override
    public void onCreate(SupportSQLiteDatabase db) {
        List callbacks = AppDatabase_Impl.callbacksOf(database);
        if (callbacks != null) {
            for (Object callback : callbacks) {
                ((RoomDatabase.Callback) callback).onCreate(db);
            }
        }
    }

    @Override
    public void onOpen(SupportSQLiteDatabase db) {
        // The database is assigned before the tracker and callbacks run, so they work on the
        // opened instance.
        AppDatabase_Impl.assignDatabase(database, db);
        // Starts invalidation tracking on this connection so queries that observe changes learn of
        // writes.
        database.getInvalidationTracker().internalInit$room_runtime_release(db);
        List callbacks = AppDatabase_Impl.callbacksFor(database);
        if (callbacks != null) {
            for (Object callback : callbacks) {
                ((RoomDatabase.Callback) callback).onOpen(db);
            }
        }
    }

    @Override
    public void onPreMigrate(SupportSQLiteDatabase db) {
        // FTS sync triggers are dropped before a migration runs.
        DBUtil.dropFtsSyncTriggers(db);
    }

    @Override
    public void onPostMigrate(SupportSQLiteDatabase db) {
    }

    @Override
    public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
        // Expected columns: id is not null with primary-key position 1, and the rest are nullable
        // with position 0, outside the key.
        HashMap<String, TableInfo.Column> columns = new HashMap<>(7);
        columns.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        columns.put("country", new TableInfo.Column("country", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        columns.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        columns.put("url", new TableInfo.Column("url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        columns.put("genres", new TableInfo.Column("genres", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        columns.put("bitrate", new TableInfo.Column("bitrate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        columns.put("keywords", new TableInfo.Column("keywords", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // No foreign keys and no indices are expected.
        TableInfo expected = new TableInfo("radioStations", columns, new HashSet<>(0), new HashSet<>(0));
        TableInfo existing = TableInfo.read(db, "radioStations");
        // Any difference in columns, keys or indices fails validation with a message that shows
        // both the expected and the found table.
        if (!expected.equals(existing)) {
            return new RoomOpenHelper.ValidationResult(false, "radioStations(de.taldavo.benradioclock.helper.RadioStation).\n Expected:\n" + expected + "\n Found:\n" + existing);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
    }
}
