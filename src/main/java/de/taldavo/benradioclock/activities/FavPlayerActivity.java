/*
 * Shows the favourite stations and controls their playback. onResume reads the favourites from
 * file again and rebuilds the list. Tapping a favourite stores its name and url as the last played
 * station in the preferences and starts StreamServiceFavs with PLAY. The play button sends PAUSE
 * while StreamServiceFavs.isPlaying is set, and otherwise sends PLAY, but only if a last played
 * url is stored. onCreate starts a thread through TaskRunnable kind 1; onDestroy ends it through
 * endThread and clears the static views.
 */
package de.taldavo.benradioclock.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import java.util.ArrayList;

import app.alarmlist.TaskRunnable;
import de.taldavo.benradioclock.R;
import de.taldavo.benradioclock.helper.RadioStation;
import de.taldavo.benradioclock.helper.Z_HelperClass;
import de.taldavo.benradioclock.services.StreamServiceFavs;

/**
 * Lists the favourite stations of f_data.bin and plays them through StreamServiceFavs. The views
 * are kept static so that the service and the title thread can update them; they are null while
 * no player screen is open.
 */
public class FavPlayerActivity extends BaseActivity {
    public static boolean sleepTimerRunning;
    public static int metaFailures;
    public static boolean endThread;
    public static TextView metaText;
    public static Button playButton;

    public SharedPreferences prefs;
    public ArrayList<RadioStation> favs = new ArrayList<>();
    public ListView favList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fav_player);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        metaText = findViewById(R.id.favMetaText);
        playButton = findViewById(R.id.favPlayButton);
        favList = findViewById(R.id.favList);

        favList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position matches favs because onResume builds the adapter from favs in the
                // same order.
                playStation(favs.get(position));
            }
        });
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (StreamServiceFavs.isPlaying) {
                    startService(new Intent(FavPlayerActivity.this, StreamServiceFavs.class).putExtra("PAUSE", true));
                } else if (!prefs.getString("lastPlayedFavURL", "").isEmpty()) {
                    startService(new Intent(FavPlayerActivity.this, StreamServiceFavs.class).putExtra("PLAY", true));
                }
            }
        });
        findViewById(R.id.favFindStationButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(FavPlayerActivity.this, FindStationActivity.class));
            }
        });

        // The title thread polls until endThread is set in onDestroy.
        endThread = false;
        // endThread was cleared just above, so a value left true by an earlier onDestroy does not
        // stop the new thread at once.
        new Thread(new TaskRunnable(1, this)).start();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read again on every return, e.g. after favourites were added in FindStationActivity.
        favs = Z_HelperClass.readFavsFromFile(this);
        ArrayList<String> names = new ArrayList<>();
        for (RadioStation station : favs) {
            names.add(station.name);
        }
        favList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        // The service may have started or stopped while this screen was hidden, so the button text
        // is refreshed.
        setPlayButton();
    }

    @Override
    public void onDestroy() {
        // The flag is set before the views are cleared, in the same step.
        endThread = true;
        metaText = null;
        playButton = null;
        super.onDestroy();
    }

    public void playStation(RadioStation station) {
        // The intent carries no station. The name and url go through the preferences, under the
        // same url key the play button checks.
        prefs.edit()
                .putString("lastPlayedFavName", station.name)
                .putString("lastPlayedFavURL", station.url)
                .apply();
        startService(new Intent(this, StreamServiceFavs.class).putExtra("PLAY", true));
    }

    /**
     * Shows pause while the service plays and play otherwise. Does nothing while no player
     * screen is open.
     */
    public static void setPlayButton() {
        if (playButton == null) {
            return;
        }
        // The method is static, so it can be called without an activity instance.
        playButton.setText(StreamServiceFavs.isPlaying ? R.string.btn_pauseSound : R.string.btn_playSound);
    }
}
