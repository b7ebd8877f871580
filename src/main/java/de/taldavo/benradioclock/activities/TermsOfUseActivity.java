/*
 * Shows the terms of use. Accept stores termsAccepted with a synchronous commit and then finishes.
 * Decline hands this activity to TaskRunnable kind 3. declineTapped is static and public and is
 * reset in onCreate. hintView holds the terms_hint view and is public as well.
 */
package de.taldavo.benradioclock.activities;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import app.alarmlist.TaskRunnable;
import de.taldavo.benradioclock.R;
import de.taldavo.benradioclock.helper.Z_HelperClass;

/**
 * Shows the terms of use. Accepting stores termsAccepted; declining takes two taps
 * (TaskRunnable kind 3).
 */
public class TermsOfUseActivity extends AppCompatActivity {

    public static boolean declineTapped = false;

    public View hintView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_of_use);
        Z_HelperClass.setBackgroundResource(this, findViewById(R.id.rlTerms));

        // Reset on every creation, so taps made on an earlier instance do not count.
        declineTapped = false;
        hintView = findViewById(R.id.terms_hint);

        findViewById(R.id.button_accept_terms).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // commit writes the flag before finish runs.
                PreferenceManager.getDefaultSharedPreferences(TermsOfUseActivity.this).edit()
                        .putBoolean("termsAccepted", true).commit();
                finish();
            }
        });

        findViewById(R.id.button_decline_terms).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new TaskRunnable(3, TermsOfUseActivity.this).run();
            }
        });
    }
}
