package de.taldavo.benradioclock.database;

import android.content.Context;

import androidx.room.Room;

public class AppDbProvider {
    public static volatile AppDatabase INSTANCE;

    /**
     * Creates the Room database on first call and returns the same instance after that.
     */
    public static AppDatabase getDatabase(Context context) {
        if (INSTANCE == null) {
            // Synchronized so multiple threads won't create more than one instance at the same time
            synchronized (AppDbProvider.class) {
                if (INSTANCE == null) {
                    INSTANCE =
                            Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, "app_db").build();
                }
            }
        }
        return INSTANCE;
    }
}
