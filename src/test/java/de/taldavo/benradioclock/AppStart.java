/*
 * Drives one launch of the app against local servers and prints the visible screen as text. Both
 * servers are started first, and their base URLs are stored in the default preferences. Only then
 * is the launcher activity built, so the app's first requests go to these servers. If the launcher
 * at once starts another activity, that one is built and printed too.
 */
package de.taldavo.benradioclock;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import de.taldavo.benradioclock.services.StationUpdaterKt;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.StationServer;
import stubs.StreamServer;

/**
 * The start (README): runs the app in its host here, Robolectric. Starts the stand-ins of stubs/
 * on loopback, points the app's settings at them, launches the manifest's launcher activity with
 * its real lifecycle and prints what the screen shows. Not part of the test run (pom excludes it).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        StreamServer streams = new StreamServer(0);
        StationServer stations = new StationServer(new File("stubs/stations.csv"), 0);
        // The try begins only after both servers exist; finally stops both whether the launch
        // passes or throws.
        try {
            Application app = RuntimeEnvironment.getApplication();
            // commit rather than apply stores the values at once, so they are in place before the
            // activity below reads them.
            PreferenceManager.getDefaultSharedPreferences(app).edit()
                    .putString(StationUpdaterKt.PRIMARY_STATION_SERVER, stations.getBaseUrl())
                    .putString(StationUpdaterKt.SECONDARY_STATION_SERVER, stations.getBaseUrl())
                    .putString("timerStream", streams.getBaseUrl() + "/powernap")
                    .commit();
            System.out.println("station server: " + stations.getBaseUrl() + ", streams: " + streams.getBaseUrl());

            // The launcher component is taken from the package manager instead of a named class,
            // so whichever activity the manifest marks as launcher is the one started.
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity main = Robolectric.buildActivity(
                    Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                    .setup().get();
            // Runs the work left queued on the main looper, such as posted UI updates, before the
            // screen is read.
            shadowOf(Looper.getMainLooper()).idle();
            print(main);

            // Only the first activity the launcher started is followed, and only one level deep.
            Intent next = shadowOf(main).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                Activity opened = Robolectric.buildActivity(
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                        .setup().get();
                shadowOf(Looper.getMainLooper()).idle();
                print(opened);
            }
        } finally {
            stations.stop();
            streams.stop();
        }
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName() + " ==");
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // A hidden view is left out together with its whole subtree.
        if (!view.isShown()) return;
        // Only ids in the app's own resource range pass this check. Framework views print nothing,
        // but their children are still walked.
        if (view.getId() != View.NO_ID && view.getId() > 0x7f000000) {
            String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
            System.out.println(view.getResources().getResourceEntryName(view.getId()) + text);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i));
        }
    }
}
