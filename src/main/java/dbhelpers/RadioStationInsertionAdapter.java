/*
 * Room insert adapter for RadioStation rows. createQuery gives the statement with seven
 * placeholders, and bind fills them from one entity in column order.
 */
package dbhelpers;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import de.taldavo.benradioclock.helper.RadioStation;

/**
 * Insert adapter for radioStations. A row whose id already exists replaces the stored one.
 */
public final class RadioStationInsertionAdapter extends EntityInsertionAdapter<RadioStation> {

    public RadioStationInsertionAdapter(RoomDatabase database) {
        super(database);
    }

    @Override
    protected String createQuery() {
        // Placeholder positions 1 to 7 follow the column list and must match the indexes used in
        // bind.
        return "INSERT OR REPLACE INTO `radioStations` (`id`,`country`,`name`,`url`,`genres`,`bitrate`,`keywords`) VALUES (?,?,?,?,?,?,?)";
    }

    @Override
    protected void bind(SupportSQLiteStatement statement, RadioStation entity) {
        // id is NOT NULL in the table schema, so a station with a null id makes the insert fail.
        bindString(statement, 1, entity.id);
        bindString(statement, 2, entity.country);
        bindString(statement, 3, entity.name);
        bindString(statement, 4, entity.url);
        bindString(statement, 5, entity.genres);
        bindString(statement, 6, entity.bitrate);
        bindString(statement, 7, entity.keywords);
    }

    /**
     * A null field is bound as SQL NULL instead of being passed to bindString.
     */
    private static void bindString(SupportSQLiteStatement statement, int index, String value) {
        if (value == null) {
            statement.bindNull(index);
        } else {
            statement.bindString(index, value);
        }
    }
}
