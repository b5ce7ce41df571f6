/*
 * Robolectric tests of the settings screen. It is reached through the main screen's settings menu
 * entry and built from the intent that entry starts, and its preference fragment is then
 * inspected. The tests check which keys the screen offers and the scholar list it fills from
 * scholars.json. They also check that picking a scholar stores its id in default shared
 * preferences, and that an unparseable cached list is reported, leaves only the empty choice and
 * is fetched again.
 */
package com.evvono.askascholar.activities;

import static com.evvono.askascholar.activities.MainActivityTest.menu;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import app.util.AppUtils;

import com.evvono.askascholar.Host;
import com.evvono.askascholar.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * Builds and sets up a new SettingsActivity for the intent, which may be null, and then
     * settles. This way the fragment in R.id.settings has created its preferences before callers
     * look them up.
     */
    static PreferenceFragmentCompat settings(Intent intent) {
        SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        Host.settle();
        return (PreferenceFragmentCompat) s.getSupportFragmentManager().findFragmentById(R.id.settings);
    }

    @Test
    public void settingsListTheScholarsAndKeepTheChoice() {
        MainActivity m = Host.launch(null);
        menu(m, R.id.action_settings);
        // The dialog menu returns is ignored here. The settings entry starts an activity instead,
        // which getNextStartedActivity returns and consumes.
        Intent intent = shadowOf(m).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        PreferenceFragmentCompat f = settings(intent);
        assertTrue(Host.texts(f.getView()).contains("Answers by scholar"));
        for (String key : new String[] { "answer_language", "answer_stream", "question_questioner", "question_language" })
            assertNotNull(f.findPreference(key));
        ListPreference scholar = f.findPreference("answer_scholar");
        assertEquals("[No Preference, Musa Abdullahi, Claire Tremblay, David Morgan]", Arrays.toString(scholar.getEntries()));
        // Entries and values line up by index: the empty first value stands for no preference, and
        // the others are scholar ids.
        assertEquals("[, 1, 2, 3]", Arrays.toString(scholar.getEntryValues()));
        scholar.performClick();
        Host.settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
        Host.settle();
        assertEquals("2", PreferenceManager.getDefaultSharedPreferences(Host.app()).getString("answer_scholar", null));
    }

    @Test
    public void aBadScholarListLeavesNoPreferenceAndIsFetchedAgain() {
        Host.launch(null);
        // The first screen loads the list once. The file is then overwritten with unparseable text
        // before a second screen reads it.
        settings(null);
        AppUtils.writeInternalFile(Host.app(), "not json", "scholars.json");
        ListPreference scholar = settings(null).findPreference("answer_scholar");
        // The failure must show as a toast, the list must fall back to the single empty choice,
        // and the file must afterwards hold a fetched list again.
        assertEquals("Error while processing scholars!", ShadowToast.getTextOfLatestToast());
        assertEquals("[No Preference]", Arrays.toString(scholar.getEntries()));
        assertTrue(AppUtils.readInternalFile(Host.app(), "scholars.json").contains("Musa Abdullahi"));
    }
}
