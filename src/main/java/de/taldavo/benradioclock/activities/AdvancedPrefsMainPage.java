/*
 * Settings hub with the shared background. Its three public methods each start one settings screen
 * and take a View, as an android:onClick handler requires.
 */
package de.taldavo.benradioclock.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import de.taldavo.benradioclock.R;
import de.taldavo.benradioclock.helper.Z_HelperClass;

/**
 * The settings hub: opens the alarm preferences, the advanced preferences and the permissions.
 */
public class AdvancedPrefsMainPage extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advanced_prefs_main_page);
        // Applied after setContentView so the root view exists.
        Z_HelperClass.setBackgroundResource(this, findViewById(R.id.rlPrefsMain));
    }

    /**
     * The View argument is unused; any caller reaches the same screen.
     */
    public void goAlarmPrefs(View v) {
        startActivity(new Intent(this, PrefsActivity.class));
    }

    public void goAdvancedPrefs(View v) {
        startActivity(new Intent(this, AdvancedPrefsActivity.class));
    }

    public void goPermissions(View v) {
        startActivity(new Intent(this, PermissionActivity.class));
    }
}
