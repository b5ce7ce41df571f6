package com.evvono.askascholar.activities;

import android.os.Bundle;

import app.base.AnswersBase;

import b.b.k.l;
import b.k.a.s;

import com.evvono.askascholar.R;

/**
 * Opened from MainActivity's settings menu item. Its layout supplies the R.id.settings container
 * used below.
 */
public class SettingsActivity extends l {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);

        s transaction = g().a();
        transaction.a(R.id.settings, new AnswersBase(), null, 2);
        transaction.a();
        b.b.k.a_2 ab = l();
        if (ab != null) {
            ab.c(true);
        }
    }
}
