/*
 * Implements the AppDao reads and writes on the radioStations table of a Room database. Each write
 * runs in a begin, mark-successful, end transaction block, so a thrown exception rolls the whole
 * write back. Pooled statements are acquired and then released in finally blocks, so they go back
 * to their pool even on error. Reads come in three forms: a blocking count, a coroutine read that
 * can be cancelled, and a LiveData list that runs its query again whenever the radioStations table
 * is invalidated. All members share the one database passed to the constructor.
 */
package de.taldavo.benradioclock.database;

import dbhelpers.RadioStationInsertionAdapter;
import dbhelpers.DeleteAllStatement;
import dbhelpers.RadioStationsCallable;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.lifecycle.LiveData;
import androidx.room.CoroutinesRoom;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import de.taldavo.benradioclock.helper.RadioStation;

import java.util.Collections;
import java.util.List;

import kotlin.coroutines.Continuation;

public final class AppDao_Impl implements AppDao {
    /**
     * Every query and transaction in this DAO goes through this database.
     */
    public final RoomDatabase __db;
    public final RadioStationInsertionAdapter __insertionAdapterOfRadioStation;
    public final DeleteAllStatement __preparedStmtOfDeleteAllStations;

    public AppDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        // Built once per DAO instance, so every insert and delete call reuses the same adapter and
        // statement holder.
        this.__insertionAdapterOfRadioStation = new RadioStationInsertionAdapter(__db);
        this.__preparedStmtOfDeleteAllStations = new DeleteAllStatement(__db);
    }

    @Override
    public void deleteAllStations() {
        // Fails fast if called inside a suspending (coroutine) transaction, where this blocking
        // call is not allowed.
        this.__db.assertNotSuspendingTransaction();
        SupportSQLiteStatement _stmt = this.__preparedStmtOfDeleteAllStations.acquire();
        try {
            this.__db.beginTransaction();
            try {
                // If this throws, setTransactionSuccessful is skipped and endTransaction rolls the
                // delete back.
                _stmt.executeUpdateDelete();
                this.__db.setTransactionSuccessful();
            } finally {
                this.__db.endTransaction();
            }
        } finally {
            // In the outer finally, so the statement is returned even when beginTransaction itself
            // fails.
            this.__preparedStmtOfDeleteAllStations.release(_stmt);
        }
    }

    @Override
    public void deleteThenInsertAllStations(List<? extends RadioStation> stations) {
        this.__db.beginTransaction();
        try {
            // The interface's default body runs inside this single transaction, so if it throws,
            // the success mark is skipped and nothing it wrote is committed.
            AppDao.DefaultImpls.deleteThenInsertAllStations(this, stations);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public int getRadioStationsCount() {
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM radioStations", 0);
        this.__db.assertNotSuspendingTransaction();
        Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);
        try {
            // COUNT(*) gives one row, so three stored stations read as 3 from column 0; an empty
            // cursor still returns 0.
            return _cursor.moveToFirst() ? _cursor.getInt(0) : 0;
        } finally {
            // Cursor closed before the query object goes back to the pool; both happen even if
            // reading throws.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void insertAllStations(final List<? extends RadioStation> stations) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // The whole list goes in under one transaction, so a failure on any element rolls back
            // the entire batch.
            this.__insertionAdapterOfRadioStation.insert(stations);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    /**
     * Returns Object because this is the Java form of a Kotlin suspend function: either the list
     * or the coroutine suspension marker.
     */
    @Override
    public Object getRadioStationsDirect(Continuation<? super List<? extends RadioStation>> continuation) {
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM radioStations", 0);
        // Cancelling the calling coroutine triggers this signal so the running query can be
        // aborted.
        CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
        RadioStationsCallable _callable = new RadioStationsCallable(this, _statement, 1);
        // The false argument runs the query without wrapping it in a transaction.
        return CoroutinesRoom.execute(this.__db, false, _cancellationSignal, _callable, continuation);
    }

    @Override
    public LiveData<List<RadioStation>> getRadioStationsFromDb() {
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM radioStations", 0);
        // The LiveData watches only radioStations: after a write invalidates that table, it runs
        // the callable again while it has active observers.
        return this.__db.getInvalidationTracker().createLiveData(new String[]{"radioStations"}, false, new RadioStationsCallable(this, _statement, 0));
    }

    /**
     * AppDatabase_Impl reports this empty list as the converters AppDao needs.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
