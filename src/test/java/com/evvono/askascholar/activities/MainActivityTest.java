/*
 * Robolectric tests that launch the main screen and drive it as a user would: tapping the ask
 * button, picking toolbar menu entries, opening links and switching tabs. They then read back the
 * visible text, the static answer list and the chooser intents the screen starts. Small helpers
 * make each step one call. menu fires a toolbar item and returns the newest dialog, shown collects
 * a window's text after Host.settle, and shared clicks a share button and unwraps the ACTION_SEND
 * text. Some tests swap JVM-wide state, namely the HTTP client and the default proxy selector, and
 * put each back in a finally block.
 */
package com.evvono.askascholar.activities;

import static android.os.Looper.getMainLooper;
import static com.evvono.askascholar.Host.launch;
import static com.evvono.askascholar.Host.texts;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;

import app.question.Question;
import app.question.QuestionSubmitter;
import app.tabs.AnswersTab;
import app.util.AppUtils;

import com.evvono.askascholar.Host;
import com.evvono.askascholar.R;
import com.google.android.material.tabs.TabLayout;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.time.Duration;

import okhttp3.OkHttpClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Joins the ids of AnswersTab.answers in list order with single spaces, and trim drops the
     * trailing one, so an empty list gives an empty string. Because the list is static, the result
     * reflects whatever last filled it, not a particular activity.
     */
    static String ids() {
        StringBuilder s = new StringBuilder();
        for (Question q : AnswersTab.answers)
            s.append(q.id).append(' ');
        return s.toString().trim();
    }

    static Dialog menu(MainActivity a, int id) {
        // Calls onOptionsItemSelected directly instead of clicking the item, then returns the
        // latest dialog shown. For an entry that starts a screen rather than a dialog, the
        // returned value may be an older dialog or null.
        a.onOptionsItemSelected(((Toolbar) a.findViewById(R.id.toolbar)).getMenu().findItem(id));
        return ShadowDialog.getLatestDialog();
    }

    /** Clicks share and returns the text of the ACTION_SEND in the chooser it starts. */
    public static String shared(Activity a, View share) {
        share.performClick();
        // getNextStartedActivity removes the intent from Robolectric's queue, so each share can be
        // read only once. The chooser carries the real send intent in EXTRA_INTENT.
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    static String shown(Window w) {
        // Host.settle runs first so work posted by the last action can update the views before
        // texts reads the decor view.
        Host.settle();
        return texts(w.getDecorView());
    }

    static void tenSeconds() {
        // Advances the main looper clock by ten seconds and runs every task due in that span,
        // including delayed ones.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
    }

    @Test
    public void startShowsTheNewestAnswers() {
        // null means the launching intent carries no link, so no search is applied.
        MainActivity a = launch(null);
        assertEquals("Ask a Scholar", ((Toolbar) a.findViewById(R.id.toolbar)).getTitle());
        TabLayout tabs = a.findViewById(R.id.tabs);
        assertEquals("Answers", tabs.getTabAt(0).getText().toString());
        assertEquals("Scholars", tabs.getTabAt(1).getText().toString());
        assertTrue(a.fab.isShown());
        assertSame(a.searchView, a.searchMenuItem.getActionView());
        assertTrue(a.searchMenuItem.isVisible());
        // The ids must come out in descending order, newest answer first.
        assertEquals("12 11 10 9 8", ids());
    }

    @Test
    public void askDialogSendsTheSavedQuestioner() {
        // commit writes synchronously, unlike apply, so both values are stored before launch
        // builds the dialog that reads them.
        PreferenceManager.getDefaultSharedPreferences(Host.app()).edit()
                .putString("question_questioner", "ann@example.org").putString("question_language", "Hausa").commit();
        MainActivity a = launch(null);
        a.fab.performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        EditText question = d.findViewById(R.id.question_question);
        assertEquals("ann@example.org", ((EditText) d.findViewById(R.id.question_questioner)).getText().toString());
        assertEquals("Hausa", ((Spinner) d.findViewById(R.id.question_language)).getSelectedItem());
        question.setText("How do I plan my week?");
        d.findViewById(R.id.btn1).performClick();
        assertTrue(shown(d.getWindow()).matches("(?s).*Thank you! Your question no\\. \\d+ \\(Hausa, 22 characters\\) was received\\..*"));
        // An empty question is still submitted, and the reply shown in the same dialog must name
        // question_question as missing.
        question.setText("");
        d.findViewById(R.id.btn1).performClick();
        assertTrue(shown(d.getWindow()).contains("Your question was not sent: question_question is missing."));
        // After btn2 the dialog must no longer be showing.
        d.findViewById(R.id.btn2).performClick();
        assertFalse(d.isShowing());
    }

    @Test
    public void askDialogDefaultsToEnglishAndReportsAFailedSend() {
        MainActivity a = launch(null);
        a.fab.performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("", ((EditText) d.findViewById(R.id.question_questioner)).getText().toString());
        assertEquals("English", ((Spinner) d.findViewById(R.id.question_language)).getSelectedItem());
        // QuestionSubmitter.client is static. The failing client would therefore leak into later
        // tests unless the original is restored in the finally block.
        OkHttpClient client = QuestionSubmitter.client;
        // The interceptor throws on every call before any request leaves, so the submit path sees
        // an IOException.
        QuestionSubmitter.client = client.newBuilder().addInterceptor(c -> { throw new IOException("down"); }).build();
        try {
            d.findViewById(R.id.btn1).performClick();
        } finally {
            QuestionSubmitter.client = client;
        }
        assertTrue(shown(d.getWindow()).contains("ERROR: Problem while submitting your question!"));
    }

    @Test
    public void aboutDialogShowsTheVersionAndShares() {
        MainActivity a = launch(null);
        Dialog d = menu(a, R.id.action_about);
        String t = shown(d.getWindow());
        assertTrue(t.contains(a.getString(R.string.app_about_desc)));
        assertTrue(t.contains("developed by Knowledge Desk Group for www.knowledge-desk.example"));
        assertTrue(t.contains("App Version: 2.0.0"));
        // Only the prefix of the shared text is checked, not what follows it.
        assertTrue(shared(a, d.findViewById(R.id.popup_default_btn_share)).startsWith("Download Knowledge Desk App from Play Store: "));
    }

    @Test
    public void contributorsDialogListsTheVolunteersAsText() {
        MainActivity a = launch(null);
        Dialog d = menu(a, R.id.action_contributors);
        String t = shown(d.getWindow());
        // t is passed as the failure message so a mismatch prints everything the dialog showed.
        assertTrue(t, t.contains("Ngozi Eze, Lagos, Nigeria."));
        assertTrue(t.contains("Liam O'Brien, Ontario, Canada."));
        assertTrue(t.contains("Zoë Clarke, Port of Spain, Trinidad & Tobago."));
        // The shared text lists each volunteer as name and email separated by blank lines. This
        // differs from the on-screen form of name, city and country.
        assertEquals("Knowledge Desk Volunteers \n\nNgozi Eze (ngozi@example.org)\n\nLiam O'Brien (liam@example.org)\n\nZoë Clarke (zoe@example.org)",
                shared(a, d.findViewById(R.id.popup_default_btn_share)));
    }

    @Test
    public void contributorsDialogEscapesAndReportsBadLists() {
        MainActivity a = launch(null);
        menu(a, R.id.action_contributors).dismiss(); // the cache gets the app's date stamp
        // Replaces the cached file with one entry whose name holds markup and which has no
        // location fields. The expected text shows the tags literally and null for each missing
        // field.
        AppUtils.writeInternalFile(a, "{'contributors':[{'id':'1','name':'<b>Al</b>'}]}", "contributors.json");
        assertTrue(shown(menu(a, R.id.action_contributors).getWindow()).contains("<b>Al</b>, null, null."));
        // Unparseable cache content must produce the error text. The next assertion then expects
        // the file to hold a freshly fetched list again.
        AppUtils.writeInternalFile(a, "not json", "contributors.json");
        assertTrue(shown(menu(a, R.id.action_contributors).getWindow()).contains("There was an error while loading volunteers."));
        assertTrue(AppUtils.readInternalFile(a, "contributors.json").contains("Liam O'Brien"));
        // With the cache gone, offline mode on and the proxy redirected, nothing can be loaded, so
        // the dialog must report the server failure.
        a.deleteFile("contributors.json");
        Host.offline(true);
        ProxySelector proxies = ProxySelector.getDefault(); // the server is out of reach too
        ProxySelector.setDefault(ProxySelector.of(new InetSocketAddress("127.0.0.1", 9)));
        try {
            assertTrue(shown(menu(a, R.id.action_contributors).getWindow()).contains("Volunteers could not be loaded from server."));
        } finally {
            // The default ProxySelector is JVM-wide, so it is restored even when the assertion
            // fails.
            ProxySelector.setDefault(proxies);
        }
    }

    @Test
    public void answerLinkShowsThatAnswer() {
        // A link of the form /answer/<id>/<slug>/ puts #<id> in the search box and narrows the
        // list to that single answer.
        MainActivity a = launch("https://www.qa-portal.example/answer/7/some-slug/");
        assertEquals("#7", a.searchView.getQuery().toString());
        assertEquals("7", ids());
    }

    @Test
    public void linksDispatchOnTheirPath() {
        // Each launch replaces the screen, and ids() reads the list left by the latest one. An
        // /about path opens the second tab (index 1). A single short segment becomes an
        // @shortener: search, which here resolves to answer 7. A #7 fragment becomes an id search.
        // Any other path leaves the search empty on the first tab with the default list.
        assertEquals(1, launch("https://www.qa-portal.example/about").viewPager.getCurrentItem());
        assertEquals("@shortener:t9v4", launch("https://www.qa-portal.example/t9v4").searchView.getQuery().toString());
        assertEquals("7", ids());
        assertEquals("#7", launch("https://www.qa-portal.example/a/b#7").searchView.getQuery().toString());
        assertEquals("7", ids());
        MainActivity a = launch("https://www.qa-portal.example/a/b");
        assertEquals("", a.searchView.getQuery().toString());
        assertEquals(0, a.viewPager.getCurrentItem());
        assertEquals("12 11 10 9 8", ids());
    }

    @Test
    public void offlineModeHidesAskAndSearch() {
        MainActivity a = launch(null);
        // Offline is switched after launch, and the banner is expected only after ten seconds of
        // looper time, so the change is noticed by delayed work rather than at once.
        Host.offline(true);
        tenSeconds();
        assertTrue(shown(a.getWindow()).contains(">> OFFLINE MODE ACTIVATED"));
        assertFalse(a.fab.isShown());
        assertFalse(a.searchMenuItem.isVisible());
        // Going back online must remove the banner and restore both controls after the same wait.
        Host.offline(false);
        tenSeconds();
        assertFalse(shown(a.getWindow()).contains(">> OFFLINE MODE ACTIVATED"));
        assertTrue(a.fab.isShown());
        assertTrue(a.searchMenuItem.isVisible());
    }

    @Test
    public void aClosedScreenChecksConnectivityNoMore() {
        // Host.reset precedes building the activity by hand instead of through launch. After
        // destroy, going offline must not hide the button.
        Host.reset();
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        screen.destroy();
        Host.offline(true);
        tenSeconds();
        // getVisibility is checked rather than isShown, which is false for a destroyed screen's
        // detached views anyway.
        assertEquals(View.VISIBLE, screen.get().fab.getVisibility());
    }

    @Test
    public void tabsHideAskAndSearchOnScholars() {
        MainActivity a = launch(null);
        // On the Scholars tab the ask button and search must be hidden. Host.settle lets the page
        // change take effect first.
        a.viewPager.setCurrentItem(1);
        Host.settle();
        assertFalse(a.fab.isShown());
        assertFalse(a.searchMenuItem.isVisible());
        a.viewPager.setCurrentItem(0);
        Host.settle();
        assertTrue(a.fab.isShown());
        assertTrue(a.searchMenuItem.isVisible());
        // Offline is set while on Scholars. Returning to Answers must keep both controls hidden,
        // with no ten-second wait, so the tab switch itself honours offline mode.
        a.viewPager.setCurrentItem(1);
        Host.offline(true);
        a.viewPager.setCurrentItem(0);
        Host.settle();
        assertFalse(a.fab.isShown());
        assertFalse(a.searchMenuItem.isVisible());
    }
}
