/*
 * Checks the scholars tab, the second page of the view pager, after a launch. It covers each row's
 * name, qualification, country and flag, a refresh that restores the list, the load task's two
 * steps, and the popup with its share text and cancel button. ScholarsTab's static list, view,
 * refresh layout and task are read directly.
 */
package app.tabs;

import static com.evvono.askascholar.activities.MainActivityTest.shared;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.ui.list.ScholarAdapter.ScholarViewHolder;

import com.evvono.askascholar.Host;
import com.evvono.askascholar.R;
import com.evvono.askascholar.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ScholarsTabTest {

    static ScholarViewHolder row(int i) {
        return (ScholarViewHolder) ScholarsTab.scholarsHolder.findViewHolderForAdapterPosition(i);
    }

    static String rows() {
        StringBuilder s = new StringBuilder();
        // Expected icons by row: a flag for Nigeria and for Canada, and the launcher icon for the
        // United Kingdom; with three entries, rows covers at most three scholars.
        int[] flags = { R.drawable.ng, R.drawable.ca, R.mipmap.ic_launcher };
        for (int i = 0; i < ScholarsTab.scholars.size(); i++) {
            s.append(Host.texts(row(i).itemView));
            assertEquals(flags[i], shadowOf(row(i).flagView.getDrawable()).getCreatedFromResId());
        }
        return s.toString();
    }

    @Test
    public void scholarsTabListsAndRefreshesTheScholars() {
        MainActivity a = Host.launch(null);
        a.viewPager.setCurrentItem(1);
        Host.settle();
        String rows = "Musa Abdullahi\nPhD in Education\nNigeria\nClaire Tremblay\nMA in Family Studies\nCanada\n"
                + "David Morgan\nMSc in Psychology\nUnited Kingdom\n";
        assertEquals(rows, rows());
        // Removing the first scholar and then refreshing must bring back exactly the three, not
        // add them to the two left.
        ScholarsTab.scholars.remove(0);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(ScholarsTab.refreshLayout, "mListener")).onRefresh();
        Host.settle();
        assertEquals(rows, rows());
        // The list joins the adapter's list only in onPostExecute, on the UI thread.
        Object loaded = ScholarsTab.scholarsTask.doInBackground(null);
        // The background step alone leaves the list at three; the post step then appends its
        // three, giving six.
        assertEquals(3, ScholarsTab.scholars.size());
        ScholarsTab.scholarsTask.onPostExecute(loaded);
        assertEquals(6, ScholarsTab.scholars.size());
    }

    @Test
    public void scholarPopupShowsAndSharesTheProfile() {
        MainActivity a = Host.launch(null);
        a.viewPager.setCurrentItem(1);
        Host.settle();
        // Row 1 is Claire Tremblay; her popup lists her bio, her qualification and a city, state
        // and country location.
        row(1).itemView.performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        String t = Host.texts(d.getWindow().getDecorView());
        assertTrue(t, t.startsWith("Claire Tremblay\nBio: Advises families on balancing work and home life.\n\nQualification: MA in Family Studies\nLocation: Toronto, Ontario, Canada"));
        // The share text ends with an about link naming the scholar, with the space encoded as
        // %20.
        assertTrue(shared(a, d.findViewById(R.id.popup_scholar_btn_share))
                .endsWith("\n\nhttps://www.qa-portal.example/about/?scholar=Claire%20Tremblay"));
        // Cancel must dismiss the dialog.
        d.findViewById(R.id.popup_scholar_btn_cancel).performClick();
        assertFalse(d.isShowing());
    }
}
