/*
 * Robolectric tests of the playback notification's buttons. tap inflates the first posted
 * notification's RemoteViews and clicks a button in it. It then hands the service intent this
 * starts straight to Host.service.onStartCommand, because Robolectric only records started
 * services and does not run them. pauses wraps tap with checks that the player was playing with
 * one notification and afterwards is stopped with none. Players started from a list row and from
 * the answer dialog with streaming on are both covered.
 */
package com.evvono.askascholar.services;

import static app.tabs.AnswersTab.answersHolder;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.media.MediaPlayer;
import android.widget.ImageButton;

import androidx.preference.PreferenceManager;

import app.question.AudioPlayer;
import app.ui.list.AnswerAdapter.AnswerViewHolder;

import com.evvono.askascholar.Host;
import com.evvono.askascholar.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {

    NotificationManager manager() {
        return Host.app().getSystemService(NotificationManager.class);
    }

    /** Taps the button in the notification and hands the intent that it sends to the service. */
    void tap(int button) {
        Application app = Host.app();
        Notification notification = shadowOf(manager()).getAllNotifications().get(0);
        // Clearing the recorded starts first makes getNextStartedService return the one this click
        // causes, not an earlier one.
        shadowOf(app).clearStartedServices();
        // apply inflates the RemoteViews into real views so the button's click can be performed.
        notification.contentView.apply(app, null).findViewById(button).performClick();
        Host.service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
    }

    /** Taps the button, then checks that the player stopped and the notification went away. */
    void pauses(int button, MediaPlayer player) {
        Host.settle();
        assertTrue(player.isPlaying());
        assertEquals(1, shadowOf(manager()).size());
        tap(button);
        assertFalse(player.isPlaying());
        assertEquals(0, shadowOf(manager()).size());
    }

    @Test
    public void actionsPausePlaybackOrSayTheyAreNotAvailable() {
        Host.launch(null);
        Application app = Host.app();
        // Row 0's start button plays through the row's own player, whose MediaPlayer pauses then
        // watches.
        AnswerViewHolder row = (AnswerViewHolder) answersHolder.findViewHolderForAdapterPosition(0);
        row.startButton.performClick();
        pauses(R.id.status_bar_collapse, row.player.mediaPlayer);

        // Turning answer_stream on before opening the second row's dialog covers the dialog's
        // player path. commit stores the value at once.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("answer_stream", true).commit();
        answersHolder.findViewHolderForAdapterPosition(1).itemView.performClick();
        ImageButton button = ShadowDialog.getLatestDialog().findViewById(R.id.popup_answer_play_start);
        button.performClick();
        // The play button's click listener is the AudioPlayer itself, which is how the test
        // reaches its MediaPlayer.
        AudioPlayer player = (AudioPlayer) shadowOf(button).getOnClickListener();
        Host.settle();
        // Previous and next only show a toast. The final pauses call expects playback to still be
        // running after them.
        tap(R.id.status_bar_prev);
        assertEquals("Previous: Feature is not available", ShadowToast.getTextOfLatestToast());
        tap(R.id.status_bar_next);
        assertEquals("Next: Feature is not available", ShadowToast.getTextOfLatestToast());
        pauses(R.id.status_bar_play, player.mediaPlayer);
    }
}
