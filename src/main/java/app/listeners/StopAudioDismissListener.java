/*
 * On click, stops and releases the AudioPlayer's MediaPlayer if one exists, then dismisses the
 * dialog.
 */
package app.listeners;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import app.question.AudioPlayer;

public class StopAudioDismissListener implements View.OnClickListener {

    public AudioPlayer audioHolder;
    public Dialog dialog;

    public StopAudioDismissListener(Activity activity, AudioPlayer audioHolder, Dialog dialog) {

        this.audioHolder = audioHolder;
        this.dialog = dialog;

        return;
    }

    @Override
    public void onClick(View v) {

        if( audioHolder.mediaPlayer != null ) {
            audioHolder.mediaPlayer.pause();
            audioHolder.mediaPlayer.stop();
            audioHolder.mediaPlayer.release();
            // Clearing the field marks the player as released. A later click skips the
            // null-checked block instead of calling stop or release again.
            audioHolder.mediaPlayer = null;
        }

        dialog.dismiss();

        return;
    }
}
