package app.listeners;

import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;

import app.question.Question;
import app.task.DownloadTask;

import com.evvono.askascholar.R;

/**
 * On click, greys the like button and downloads the answer's file. The seek bar and buttons are
 * passed to the download task.
 */
public class ReplyClickListener implements View.OnClickListener {

    public final ImageButton likeButton;
    public final SeekBar seekBar;
    public final ImageButton shareButton;
    public final Question answer;
    public final AnswerAdapterListener tab;

    public ReplyClickListener(
            AnswerAdapterListener tab,
            ImageButton likeButton,
            SeekBar seekBar,
            ImageButton shareButton,
            final Question answer
    ) {
        this.tab = tab;
        this.likeButton = likeButton;
        this.seekBar = seekBar;
        this.shareButton = shareButton;
        this.answer = answer;
    }

    @Override
    public void onClick(View v) {

        // The grey background is set before the download starts.
        likeButton.setBackground(tab.context.getResources().getDrawable(R.drawable.round_button_grey));

        // Every click builds a new task for answer.fileUrl.
        new DownloadTask(
                v,
                tab.context,
                seekBar,
                shareButton,
                likeButton
        ).execute(new String[] { answer.fileUrl });
    }
}
