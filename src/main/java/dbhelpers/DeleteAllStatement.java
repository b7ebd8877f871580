/*
 * Room shared statement that deletes every row of radioStations; SharedSQLiteStatement lets Room
 * reuse the compiled statement across calls.
 */
package dbhelpers;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

/**
 * The shared statement that empties radioStations.
 */
public final class DeleteAllStatement extends SharedSQLiteStatement {

    public DeleteAllStatement(RoomDatabase database) {
        super(database);
    }

    @Override
    protected String createQuery() {
        return "DELETE FROM radioStations";
    }
}
