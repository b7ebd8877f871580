package de.taldavo.benradioclock.stations;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import de.taldavo.benradioclock.database.AppDao;
import de.taldavo.benradioclock.database.AppDbProvider;

import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.ExecutorService;
import java.util.function.BooleanSupplier;

/** Shared steps of the station tests. */
final class StationsTestSupport {
    private StationsTestSupport() {
    }

    /** The database instance is static: each test starts and ends without one. */
    static void dropDatabase() {
        if (AppDbProvider.INSTANCE != null) {
            AppDbProvider.INSTANCE.close();
            AppDbProvider.INSTANCE = null;
        }
    }

    /** Runs a blocking DAO call off the main thread, where Room refuses it. */
    static <T> T offMain(Context context, DaoCall<T> call) throws Exception {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            AppDao dao = AppDbProvider.getDatabase(context).appDao();
            Callable<T> callable = () -> call.run(dao);
            return executor.submit(callable).get();
        } finally {
            executor.shutdown();
        }
    }

    /** Lets the main looper run until the condition holds, or fails after ten seconds. */
    static void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting for " + what);
            }
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(getMainLooper()).idle();
    }

    interface DaoCall<T> {
        T run(AppDao dao) throws Exception;
    }
}
