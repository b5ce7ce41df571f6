package com.evvono.askascholar.services;

import static app.tabs.AnswersTab.answersHolder;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.ImageButton;

import androidx.preference.PreferenceManager;

import app.question.AudioPlayer;
import app.ui.list.AnswerAdapter.AnswerViewHolder;

import com.evvono.askascholar.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {

    /** The service the app binds to, as Android would give it. */
    NotificationService service;

    /** Sends the action, then checks that the player stopped and the notification went away. */
    void pauses(String action, MediaPlayer player) {
        Host.settle();
        NotificationManager manager = Host.app().getSystemService(NotificationManager.class);
        assertTrue(player.isPlaying());
        assertEquals(1, shadowOf(manager).size());
        command(action);
        assertFalse(player.isPlaying());
        assertEquals(0, shadowOf(manager).size());
    }

    void command(String action) {
        service.onStartCommand(new Intent("com.evvono.askascholar.action." + action), 0, 1);
    }

    @Test
    public void actionsPausePlaybackOrSayTheyAreNotAvailable() {
        Host.launch(null);
        Application app = Host.app();
        service = Robolectric.setupService(NotificationService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, NotificationService.class), service.onBind(null));
        AnswerViewHolder row = (AnswerViewHolder) answersHolder.findViewHolderForAdapterPosition(0);
        row.startButton.performClick();
        pauses("stopforeground", row.player.mediaPlayer);

        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("answer_stream", true).commit();
        answersHolder.findViewHolderForAdapterPosition(1).itemView.performClick();
        ImageButton button = ShadowDialog.getLatestDialog().findViewById(com.evvono.askascholar.R.id.popup_answer_play_start);
        button.performClick();
        pauses("play", ((AudioPlayer) shadowOf(button).getOnClickListener()).mediaPlayer);

        command("prev");
        assertEquals("Previous: Feature is not available", ShadowToast.getTextOfLatestToast());
        command("next");
        assertEquals("Next: Feature is not available", ShadowToast.getTextOfLatestToast());
    }
}
