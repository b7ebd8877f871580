/*
 * Tests StationUpdateHelper's choice of whether to start the StationUpdater service, which depends
 * on whether the database holds stations and on the time of the last forced update stored in
 * prefs. The check runs asynchronously, so tests wait for a service start or sleep to give it
 * time. The started intent's action carries the caller's label, with FORCE_UPDATE added only when
 * the update is forced.
 */
package de.taldavo.benradioclock.stations;

import static de.taldavo.benradioclock.stations.StationsTestSupport.offMain;
import static de.taldavo.benradioclock.stations.StationsTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import de.taldavo.benradioclock.helper.ConstantsKt;
import de.taldavo.benradioclock.helper.PrefsExtKt;
import de.taldavo.benradioclock.helper.RadioStation;
import de.taldavo.benradioclock.helper.StationUpdateHelper;
import de.taldavo.benradioclock.services.StationUpdater;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class StationsUpdateHelperTest {
    private Application context;
    private ShadowApplication shadowApp;

    @Before
    public void setUp() {
        StationsTestSupport.dropDatabase();
        context = RuntimeEnvironment.getApplication();
        shadowApp = shadowOf(context);
    }

    @After
    public void tearDown() {
        StationsTestSupport.dropDatabase();
    }

    /**
     * One stored station, so the database counts as filled.
     */
    private void fillDatabase() throws Exception {
        offMain(context, dao -> {
            dao.insertAllStations(Collections.singletonList(
                    new RadioStation("kept-1", "Germany", "Kept Radio", "http://kept.example/live.mp3", "pop", "128", "kept")));
            return null;
        });
    }

    @Test
    public void recentUpdateWithStationsIsNotDueButOldOneIsForced() throws Exception {
        fillDatabase();
        // A forced update one day ago with stations present is not due; the sleep gives the
        // asynchronous check time to start a service if it wrongly would.
        PrefsExtKt.saveToPrefs(context, ConstantsKt.LAST_STATIONS_FORCED_UPDATE, System.currentTimeMillis() - ConstantsKt.ONE_DAY);
        new StationUpdateHelper(context).checkAndTriggerIfNeeded("(from NotDue)");
        Thread.sleep(1000);

        // Ten days back makes the forced update due.
        PrefsExtKt.saveToPrefs(context, ConstantsKt.LAST_STATIONS_FORCED_UPDATE, System.currentTimeMillis() - ConstantsKt.TEN_DAYS);
        new StationUpdateHelper(context).checkAndTriggerIfNeeded("(from MainActivity onCreate())");
        // peekNextStartedService leaves the intent queued and getNextStartedService removes it.
        waitUntil("a service start", () -> shadowApp.peekNextStartedService() != null);
        Intent started = shadowApp.getNextStartedService();
        assertEquals(StationUpdater.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getAction().startsWith("(from MainActivity onCreate())"));
        assertTrue(started.getAction().contains("FORCE_UPDATE"));
        // The check that was not due started nothing, before or after.
        Thread.sleep(300);
        // With the forced start consumed, an empty queue shows the first check started nothing.
        assertNull(shadowApp.peekNextStartedService());
    }

    @Test
    public void emptyDatabaseIsDueUnforced() throws Exception {
        // Same one-day timestamp as the not-due case, but the empty database alone makes the
        // update due, and the action equals the label exactly, with no FORCE_UPDATE.
        PrefsExtKt.saveToPrefs(context, ConstantsKt.LAST_STATIONS_FORCED_UPDATE, System.currentTimeMillis() - ConstantsKt.ONE_DAY);
        new StationUpdateHelper(context).checkAndTriggerIfNeeded("(from FindStationActivity onCreate())");
        waitUntil("a service start", () -> shadowApp.peekNextStartedService() != null);
        Intent started = shadowApp.getNextStartedService();
        assertEquals("(from FindStationActivity onCreate())", started.getAction());
    }
}
