/*
 * Shows the about screen with the app's shared background.
 */
package de.taldavo.benradioclock.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import de.taldavo.benradioclock.R;
import de.taldavo.benradioclock.helper.Z_HelperClass;

/**
 * Shows what the app is and who made it.
 */
public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // The background is applied after setContentView, since the root view only exists once the
        // layout is inflated.
        Z_HelperClass.setBackgroundResource(this, findViewById(R.id.rlAbout));
    }
}
