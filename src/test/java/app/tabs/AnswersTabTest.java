/*
 * Drives the answers tab of a launched MainActivity: how rows look, paging on scroll,
 * pull-to-refresh, search, the scholar and language settings, the answer popup with its share and
 * close buttons, and downloading from it. The tests read AnswersTab's static answers list, adapter
 * and view after Host.launch has loaded them. Host.settle runs the main looper, so each load is
 * over before the asserts. The popup helper is public and is used by the audio tests as well.
 */
package app.tabs;

import static app.tabs.AnswersTab.*;
import static com.evvono.askascholar.Host.*;
import static com.evvono.askascholar.activities.MainActivityTest.shared;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.view.View;
import android.widget.SeekBar;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener;

import app.ui.list.AnswerAdapter.AnswerViewHolder;

import com.evvono.askascholar.R;
import com.evvono.askascholar.activities.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AnswersTabTest {

    /**
     * Lists the loaded ids in list order, so a page's contents compare as one string.
     */
    static String ids() {
        List<Integer> ids = new ArrayList<>();
        answers.forEach(a -> ids.add(a.id));
        return ids.toString();
    }

    /**
     * Returns null for a position that has no laid-out row, so callers only ask for rows that are
     * on screen.
     */
    static AnswerViewHolder row(int i) {
        return (AnswerViewHolder) answersHolder.findViewHolderForAdapterPosition(i);
    }

    /**
     * Calls the refresh listener that SwipeRefreshLayout keeps in its private mListener field,
     * which is the call a pull-down gesture ends in, then lets the reload finish.
     */
    static void refresh() {
        ((OnRefreshListener) ReflectionHelpers.getField(refreshLayout, "mListener")).onRefresh();
        settle();
    }

    static void scrollToEnd() {
        // Reaching the last loaded row is what asks for the next page.
        answersHolder.smoothScrollToPosition(answers.size() - 1);
        settle();
    }

    /**
     * Clicking a row's view opens its popup, so the newest dialog is that popup.
     */
    public static Dialog popup(int i) {
        row(i).itemView.performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void rowsShowTheAnswerOnOneLineInAlternatingColours() {
        launch(null);
        // The tab and the line break in the question must come out as spaces, which keeps the
        // row's question on one line.
        answers.get(0).question = "Be\tpatient\nat home";
        answersAdapter.notifyItemChanged(0);
        settle();
        assertTrue(texts(row(0).itemView).startsWith(
                "Be patient at home\nMusa Abdullahi\nEnglish\n2023-11-24 13:35:00\nKano\n"));
        // Language text colours alternate: row 0 uses colorPrimary and row 1 uses colorAccent.
        assertEquals(ContextCompat.getColor(app(), R.color.colorPrimary), row(0).languageText.getCurrentTextColor());
        assertEquals(ContextCompat.getColor(app(), R.color.colorAccent), row(1).languageText.getCurrentTextColor());
    }

    @Test
    public void scrollingToTheLastRowLoadsTheNextPage() {
        MainActivity activity = launch(null);
        scrollToEnd();
        // Pages hold five answers: the first scroll brings ids 12 down to 3, the next two bring
        // the last two and then nothing, so the list stops at 12 and the end message shows.
        assertEquals("[12, 11, 10, 9, 8, 7, 6, 5, 4, 3]", ids());
        scrollToEnd();
        scrollToEnd();
        assertEquals(12, answers.size());
        assertTrue(texts(activity.getWindow().getDecorView()).contains("No more answers!"));
    }

    @Test
    public void pullingDownReloadsTheFirstPage() {
        launch(null);
        scrollToEnd();
        refresh();
        // After scrolling has loaded ten, a refresh replaces them with the first page alone.
        assertEquals("[12, 11, 10, 9, 8]", ids());
    }

    @Test
    public void searchReloadsOnSubmitAndOnLeavingTheField() {
        MainActivity activity = launch(null);
        // Submitting the query reloads; the second query is not submitted, so losing focus on
        // SearchView's text field must reload the list instead.
        activity.searchView.setQuery("FAMILY", true);
        settle();
        assertEquals("[8, 2]", ids());
        activity.searchView.setQuery("work", false);
        View field = activity.searchView.findViewById(androidx.appcompat.R.id.search_src_text);
        field.getOnFocusChangeListener().onFocusChange(field, false);
        settle();
        assertEquals("[10, 7, 6, 1]", ids());
    }

    @Test
    public void settingsFilterByScholarAndLanguage() {
        launch(null);
        // Scholar 2 and English together narrow the refreshed list to two answers.
        PreferenceManager.getDefaultSharedPreferences(app()).edit()
                .putString("answer_scholar", "2").putString("answer_language", "English").commit();
        refresh();
        assertEquals("[9, 2]", ids());
    }

    @Test
    public void tappingARowOpensItsPopupWhichSharesAndCloses() {
        MainActivity activity = launch(null);
        Dialog dialog = popup(0);
        String question = "How do I stay patient with younger siblings at home?";
        assertTrue(texts(dialog.getWindow().getDecorView()).startsWith(
                "Answer #12\nQuestion: " + question + "\n\nScholar: Musa Abdullahi\nLanguage: English\n"));
        // The shared text carries the question and a link whose slug is the question in lower
        // case, with spaces turned into hyphens and the question mark dropped.
        String text = shared(activity, dialog.findViewById(R.id.popup_answer_btn_share));
        assertTrue(text, text.contains(question) && text.contains(
                "https://www.qa-portal.example/answer/12/how-do-i-stay-patient-with-younger-siblings-at-home/"));
        dialog.findViewById(R.id.popup_window_close_img).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void downloadingFromThePopupStoresTheAudioThenShowsPlay() throws Exception {
        launch(null);
        Dialog dialog = popup(0);
        List<Integer> progress = new ArrayList<>();
        SeekBar bar = dialog.findViewById(R.id.popup_answer_play_audio_progressbar);
        // Replaces the bar's listener to record each progress value that the download sets.
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar s, int p, boolean user) { progress.add(p); }
            public void onStartTrackingTouch(SeekBar s) { }
            public void onStopTrackingTouch(SeekBar s) { }
        });
        View download = dialog.findViewById(R.id.popup_answer_download_btn);
        download.performClick();
        settle();
        // The first value must lie strictly between 0 and 100, so progress comes in steps, and the
        // second to last must be 100.
        assertTrue(progress.toString(), progress.get(0) > 0 && progress.get(0) < 100
                && progress.get(progress.size() - 2) == 100);
        byte[] audio = app().openFileInput("12.mp3").readAllBytes();
        // The stored file must be 4864 bytes long and hold the expected byte at offset 4000, so a
        // file cut short fails.
        assertEquals(4864, audio.length);
        assertEquals((byte) (4000 * 31 + 12 * 17), audio[4000]);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.popup_answer_play_start).getVisibility());
        assertEquals(View.GONE, download.getVisibility());

        // Offline, a download from row 1's popup must show the no-connection message and leave its
        // button enabled for another try.
        offline(true);
        download = popup(1).findViewById(R.id.popup_answer_download_btn);
        download.performClick();
        settle();
        assertTrue(texts(download.getRootView()).contains("No Internet Connection"));
        assertTrue(download.isEnabled());
    }
}
