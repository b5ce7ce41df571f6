/*
 * Checks that answers play from the popup and from the list rows, with the play and pause icons, a
 * notification for each answer, the time label and the seek bar kept in step. Each test starts
 * from Host, which runs AsyncTasks on the calling thread and gives every audio source one minute
 * (60000 ms), so the expected times follow from that length. The play helper asserts the icon and
 * notification after every start.
 */
package app.question;

import static app.tabs.AnswersTab.answers;
import static app.tabs.AnswersTab.answersHolder;
import static app.tabs.AnswersTabTest.popup;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import app.ui.list.AnswerAdapter.AnswerViewHolder;

import com.evvono.askascholar.Host;
import com.evvono.askascholar.R;

import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNotification;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AudioPlayerTest {

    /**
     * Yields the resource id that Robolectric records for the button's drawable, so icons can be
     * compared with R.drawable constants.
     */
    static int icon(ImageButton button) {
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    /** Plays, then checks the pause icon and the notification for the answer in row. */
    static void play(ImageButton button, int row) {
        // Clearing every notification first means the one looked up below must come from this
        // click, and the answer's id serves as the notification id.
        NotificationManager manager = Host.app().getSystemService(NotificationManager.class);
        manager.cancelAll();
        assertTrue(button.isShown());
        button.performClick();
        // settle runs the main looper for one second, so the player has started and moved on
        // before the icon is read.
        Host.settle();
        assertEquals(R.drawable.ic_pause, icon(button));
        Question answer = answers.get(row);
        ShadowNotification notification = shadowOf(shadowOf(manager).getNotification(answer.id));
        assertEquals(answer.scholar, notification.getContentTitle());
        assertEquals(answer.question, notification.getContentText());
    }

    @Test
    public void playingAnAnswerShowsItsProgressAndNotifiesIt() throws Exception {
        Host.launch(null);
        Application app = Host.app();
        // Writes one byte to 12.mp3, the file name the download stores for answer 12, which is row
        // 0 of the loaded list.
        try (FileOutputStream out = app.openFileOutput("12.mp3", 0)) {
            out.write(1);
        }
        Dialog dialog = popup(0);
        ImageButton button = dialog.findViewById(R.id.popup_answer_play_start);
        play(button, 0);
        // The first start also starts NotificationService with its start-foreground action.
        assertEquals("com.evvono.askascholar.action.startforeground", shadowOf(app).getNextStartedService().getAction());
        TextView time = dialog.findViewById(R.id.popup_answer_play_duration);
        // One second into the one-minute audio reads 00:01 played of 01:00.
        assertEquals("00:01/01:00", time.getText().toString());
        SeekBar bar = dialog.findViewById(R.id.popup_answer_play_audio_progressbar);
        // Moving the bar to 50 as a user change seeks to half the length: 50 of 100 times 60000 ms
        // gives 30000 ms.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 50, true);
        shadowOf(getMainLooper()).idle();
        assertEquals(30000, ((AudioPlayer) shadowOf(button).getOnClickListener()).mediaPlayer.getCurrentPosition());
        // A second click pauses and brings back the play icon; playing again must reuse the
        // existing binding, so only one connection is counted.
        button.performClick();
        assertEquals(R.drawable.ic_play_arrow, icon(button));
        play(button, 0);
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());

        // With answer_stream on, row 1, for which this test stored no file, and row 0's button in
        // the list are played the same way.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("answer_stream", true).commit();
        play(popup(1).findViewById(R.id.popup_answer_play_start), 1);
        play(((AnswerViewHolder) answersHolder.findViewHolderForAdapterPosition(0)).startButton, 0);
    }

    @Test
    public void aFailedStreamIsReportedAndTriedAgain() {
        Host.launch(null);
        PreferenceManager.getDefaultSharedPreferences(Host.app()).edit().putBoolean("answer_stream", true).commit();
        // Every answer's file URL now throws an IOException when set as a source, so each stream
        // attempt fails.
        for (Question answer : answers)
            ShadowMediaPlayer.addException(DataSource.toDataSource(answer.fileUrl), new IOException("dropped"));
        ImageButton popupButton = popup(1).findViewById(R.id.popup_answer_play_start);
        AnswerViewHolder row = (AnswerViewHolder) answersHolder.findViewHolderForAdapterPosition(0);
        // Both the popup's button and the list row's button must report the failure with a toast
        // and fall back to the play icon.
        for (ImageButton button : new ImageButton[] { popupButton, row.startButton }) {
            button.performClick();
            assertEquals("Error while playing the answer!", ShadowToast.getTextOfLatestToast());
            assertEquals(R.drawable.ic_play_arrow, icon(button));
        }
        // Clearing the shadow's static state drops the exceptions, and Host.reset puts back the
        // one-minute media info; the same buttons must then play without anything being reopened.
        ShadowMediaPlayer.resetStaticState();
        Host.reset();
        play(popupButton, 1);
        assertTrue(((AudioPlayer) shadowOf(popupButton).getOnClickListener()).mediaPlayer.isPlaying());
        play(row.startButton, 0);
        assertTrue(row.player.mediaPlayer.isPlaying());
    }

    @Test
    public void timeLabelKeepsMinutesPastAnHourAndShowsOnlyWhilePlaying() throws Exception {
        Host.reset();
        // 3725000 ms is 62 min 5 s and the seek to 3600000 ms is 60 min, so the label must read
        // 60:00/62:05 and not roll minutes into hours.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3725000, 0));
        Application app = Host.app();
        TextView time = new TextView(app);
        AudioPlayer player = new AudioPlayer(app, new Question(QuestionTest.record(QuestionTest.ANSWER, "")),
                new ImageButton(app), new SeekBar(app), time, true);
        // The player is built directly, without launching the activity, from a record whose every
        // value is "7".
        player.play();
        player.mediaPlayer.seekTo(3600000);
        shadowOf(getMainLooper()).idle();
        player.updateTime();
        assertEquals("60:00/62:05", time.getText().toString());
        assertEquals(View.VISIBLE, time.getVisibility());
        // Calling play while playing pauses, and the label is then hidden with INVISIBLE, which
        // keeps its space in the layout.
        player.play();
        assertEquals(View.INVISIBLE, time.getVisibility());
    }
}
