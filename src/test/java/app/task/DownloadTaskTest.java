/*
 * Checks that a failed download leaves the buttons as they were and does not mark the task
 * downloaded.
 */
package app.task;

import static com.evvono.askascholar.Host.*;
import static org.junit.Assert.*;

import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DownloadTaskTest {

    @Test
    public void aMissingOrMalformedUrlIsNotMarkedDownloaded() {
        reset();
        ImageButton open = new ImageButton(app()), download = new ImageButton(app());
        open.setVisibility(View.GONE);
        // One URL points at a missing file and the other is not a URL at all; the download button
        // is passed both as the clicked view and as the button to swap, and the play button starts
        // hidden.
        for (String url : new String[] { "https://api.example/audio/99.mp3", "no url" }) {
            DownloadTask task = new DownloadTask(download, app(), new SeekBar(app()), open, download);
            task.execute(new String[] { url });
            settle();
            // Either way, downloaded stays false, play stays gone and download stays visible.
            assertFalse(url, task.downloaded);
            assertEquals(View.GONE, open.getVisibility());
            assertEquals(View.VISIBLE, download.getVisibility());
        }
    }
}
