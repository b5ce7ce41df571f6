/*
 * Shows the settings screen. onCreate inflates a layout, places a new SettingsFragment in its
 * settings container through a fragment transaction, and enables the action bar's up arrow.
 */
package com.evvono.askascholar.activities;

import android.os.Bundle;

import app.base.SettingsFragment;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.evvono.askascholar.R;

public class SettingsActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.settings, new SettingsFragment());
        transaction.commit();
        androidx.appcompat.app.ActionBar ab = getSupportActionBar();
        // getSupportActionBar returns null when the theme supplies no action bar.
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }
    }
}
