/*
 * Room query callable that maps every row of radioStations to a RadioStation list. call runs the
 * stored query on the dao's database and reads each row column by column. Whether the statement is
 * released after each call or only at finalization depends on the kind.
 */
package dbhelpers;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import de.taldavo.benradioclock.database.AppDao_Impl;
import de.taldavo.benradioclock.helper.RadioStation;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Reads every row of radioStations. Kind 1 (the suspend query) runs once and releases its
 * statement when done; kind 0 (the LiveData query) runs again on every change, so its statement is
 * only released when the callable is collected.
 */
public final class RadioStationsCallable implements Callable<List<RadioStation>> {
    private final AppDao_Impl dao;
    /**
     * For kind 0 this statement is shared by every run of the callable, so it must outlive each
     * single call.
     */
    private final RoomSQLiteQuery statement;
    private final int kind;

    public RadioStationsCallable(AppDao_Impl dao, RoomSQLiteQuery statement, int kind) {
        this.dao = dao;
        this.statement = statement;
        this.kind = kind;
    }

    @Override
    public List<RadioStation> call() throws Exception {
        // Runs the stored query with no cancellation signal.
        Cursor cursor = DBUtil.query(dao.__db, statement, false, null);
        try {
            // Column indexes are looked up once by name before the loop. A missing column throws
            // instead of reading a wrong index.
            int idxId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int idxCountry = CursorUtil.getColumnIndexOrThrow(cursor, "country");
            int idxName = CursorUtil.getColumnIndexOrThrow(cursor, "name");
            int idxUrl = CursorUtil.getColumnIndexOrThrow(cursor, "url");
            int idxGenres = CursorUtil.getColumnIndexOrThrow(cursor, "genres");
            int idxBitrate = CursorUtil.getColumnIndexOrThrow(cursor, "bitrate");
            int idxKeywords = CursorUtil.getColumnIndexOrThrow(cursor, "keywords");
            // The list is sized to the row count up front; an empty table gives an empty list, not
            // null.
            List<RadioStation> result = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                // A SQL NULL in any column becomes a null field. Arguments follow the RadioStation
                // constructor order id, country, name, url, genres, bitrate, keywords.
                result.add(new RadioStation(
                        cursor.isNull(idxId) ? null : cursor.getString(idxId),
                        cursor.isNull(idxCountry) ? null : cursor.getString(idxCountry),
                        cursor.isNull(idxName) ? null : cursor.getString(idxName),
                        cursor.isNull(idxUrl) ? null : cursor.getString(idxUrl),
                        cursor.isNull(idxGenres) ? null : cursor.getString(idxGenres),
                        cursor.isNull(idxBitrate) ? null : cursor.getString(idxBitrate),
                        cursor.isNull(idxKeywords) ? null : cursor.getString(idxKeywords)));
            }
            return result;
        } finally {
            // The cursor is closed even when reading a row throws.
            cursor.close();
            // Only the one-shot kind gives its statement back after use.
            if (kind == 1) {
                statement.release();
            }
        }
    }

    @Override
    protected void finalize() {
        // Kind 0 releases only here, since its statement is reused on every run.
        if (kind == 0) {
            statement.release();
        }
    }
}
