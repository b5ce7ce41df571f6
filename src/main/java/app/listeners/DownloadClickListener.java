/*
 * Starts a DownloadTask for one answer's fileUrl. It uses the application context held by the
 * AnswerAdapterListener passed in as tab.
 */
package app.listeners;

import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;

import app.question.Question;
import app.task.DownloadTask;

import com.evvono.askascholar.R;

/**
 * On click, greys the download button and downloads the answer's file. The seek bar and buttons are
 * passed to the download task.
 */
public class DownloadClickListener implements View.OnClickListener {

    public final ImageButton downloadButton;
    public final SeekBar seekBar;
    public final ImageButton playButton;
    public final Question answer;
    public final AnswerAdapterListener tab;

    public DownloadClickListener(
            AnswerAdapterListener tab,
            ImageButton downloadButton,
            SeekBar seekBar,
            ImageButton playButton,
            final Question answer
    ) {
        this.tab = tab;
        this.downloadButton = downloadButton;
        this.seekBar = seekBar;
        this.playButton = playButton;
        this.answer = answer;
    }

    @Override
    public void onClick(View v) {

        // The button is greyed before the task is created, so the change shows at once. Nothing
        // here restores the original background.
        downloadButton.setBackground(tab.context.getResources().getDrawable(R.drawable.round_button_grey));

        // Each click builds a new task, so repeated taps each start a download of the same URL.
        // The clicked view, seek bar and both buttons are handed to the task.
        new DownloadTask(
                v,
                tab.context,
                seekBar,
                playButton,
                downloadButton
        ).execute(new String[] { answer.fileUrl });
    }
}
