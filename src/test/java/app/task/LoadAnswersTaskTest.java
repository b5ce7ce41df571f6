/*
 * Checks LoadAnswersTask's paging and its handling of placeholder settings against AnswersTab's
 * static list, after a launch has loaded page one.
 */
package app.task;

import static app.tabs.AnswersTab.*;
import static com.evvono.askascholar.Host.*;
import static org.junit.Assert.assertEquals;

import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoadAnswersTaskTest {

    @Test
    public void pagesFollowOnAndPlaceholderSettingsAreSentBlank() {
        launch(null);
        // Two calls in a row, before the looper runs, must still give pages two and three in
        // order: ids 12 down to 1, each with an index equal to its position.
        answersTask.loadNextPage();
        answersTask.loadNextPage();
        settle();
        assertEquals(12, answers.size());
        for (int i = 0; i < 12; i++) {
            assertEquals(12 - i, answers.get(i).id);
            assertEquals(i, answers.get(i).index);
        }
        // The placeholder values must load the same as no filter, five answers starting at 12;
        // deleting the stored first page makes the reload fetch it and not read the copy.
        PreferenceManager.getDefaultSharedPreferences(app()).edit()
                .putString("answer_scholar", "No Preference").putString("answer_language", "Not set").commit();
        app().deleteFile("1-answers.json");
        answersTask.reload();
        settle();
        assertEquals(5, answers.size());
        assertEquals(12, answers.get(0).id);
        // A page joins the list that the adapter shows only in onPostExecute, on the UI thread.
        LoadAnswersTask.page = 2;
        // With page set to 2, running the two steps by hand adds the second five only at the post
        // step: 5, then 10.
        Object page = answersTask.doInBackground(null);
        assertEquals(5, answers.size());
        answersTask.onPostExecute(page);
        assertEquals(10, answers.size());
    }
}
