/*
 * Supplies the concrete Room database: the SQLite open helper, an invalidation tracker for the
 * radioStations table, and one shared AppDao. createOpenHelper passes this instance to a
 * RoomOpenCallback, which lives outside the class. That callback uses the static accessors below
 * to reach the protected callback list and to store the opened database. appDao() builds its DAO
 * lazily with double-checked locking, so concurrent callers get the same instance. The database
 * declares no type converters, auto-migration specs or auto-migrations.
 */
package de.taldavo.benradioclock.database;

import dbhelpers.RoomOpenCallback;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class AppDatabase_Impl extends AppDatabase {
    /**
     * volatile so a DAO assigned under the lock is fully visible to threads that read it on the
     * unlocked fast path.
     */
    public volatile AppDao_Impl _appDao;

    // Accessors for the open helper callback, which lives outside this class
    public static List callbacksOf(AppDatabase_Impl impl) {
        return impl.mCallbacks;
    }

    /**
     * Returns the same list object as callbacksOf and callbacksFor.
     */
    public static List callbacksFrom(AppDatabase_Impl impl) {
        return impl.mCallbacks;
    }

    /**
     * Overwrites the protected mDatabase field from outside the class.
     */
    public static void assignDatabase(AppDatabase_Impl impl, SupportSQLiteDatabase database) {
        impl.mDatabase = database;
    }

    public static List callbacksFor(AppDatabase_Impl impl) {
        return impl.mCallbacks;
    }

    @Override // androidx.room.RoomDatabase
    public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The two strings fill RoomOpenHelper's identity-hash and legacy-hash parameters, which it
        // compares with the hash stored in an existing database file when opening.
        RoomOpenHelper _openHelper = new RoomOpenHelper(configuration, new RoomOpenCallback(this), "53510ec97faef2c6f13093b3f5df8786", "b4cc8d07feedc86be38f707be4de76dc");
        // The configured name becomes the database file name, and the open helper above becomes
        // the callback for create, upgrade and open events.
        SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openHelper).build();
        // The configuration's factory decides which concrete SQLite helper is built.
        return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    }

    @Override // androidx.room.RoomDatabase
    public InvalidationTracker createInvalidationTracker() {
        HashMap<String, String> _shadowTablesMap = new HashMap<>(0);
        HashMap<String, Set<String>> _viewTables = new HashMap<>(0);
        // There are no shadow tables or views, so radioStations is the only table observed; the
        // LiveData in AppDao_Impl registers on that same name.
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "radioStations");
    }

    @Override // androidx.room.RoomDatabase
    public void clearAllTables() {
        // Clearing runs blocking SQL, so this check rejects calls made on the main thread.
        super.assertNotMainThread();
        SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            _db.execSQL("DELETE FROM `radioStations`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // After the transaction ends, a full WAL checkpoint writes pending pages into the main
            // file. VACUUM runs only when no outer transaction is still open, because SQLite
            // refuses VACUUM inside a transaction.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override // de.taldavo.benradioclock.database.AppDatabase
    public AppDao appDao() {
        AppDao_Impl appDao_Impl;
        // Unlocked fast path once the DAO exists.
        if (this._appDao != null) {
            return this._appDao;
        }
        synchronized (this) {
            // Checked again under the lock, so two threads that both passed the first check still
            // create only one DAO.
            if (this._appDao == null) {
                this._appDao = new AppDao_Impl(this);
            }
            appDao_Impl = this._appDao;
        }
        return appDao_Impl;
    }

    @Override // androidx.room.RoomDatabase
    public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<>();
        // Maps the DAO interface to its converter list, which is empty.
        _typeConvertersMap.put(AppDao.class, AppDao_Impl.getRequiredConverters());
        return _typeConvertersMap;
    }

    @Override // androidx.room.RoomDatabase
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        // No auto-migration specs are required, and getAutoMigrations below returns none.
        return new HashSet();
    }

    @Override // androidx.room.RoomDatabase
    public List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
        return new ArrayList();
    }
}
