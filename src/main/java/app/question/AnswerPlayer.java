/*
 * Streams one answer's audio into a MediaPlayer and drives the play button, seek bar and time
 * label of its list row. A click runs play(), which checks the network, prepares the player once,
 * then calls togglePlayback() to start or pause it and updateProgress() to refresh the bar and
 * label, reposting itself each second while playback runs. Starting playback also binds
 * NotificationService through an AnswerPlayerConnection, which stores the service binder back in
 * binder. prepare() must succeed before updateProgress, updateTime or the seek bar callbacks run,
 * since they read mediaPlayer and duration.
 */
package app.question;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evvono.askascholar.R;
import com.evvono.askascholar.services.NotificationService;

import app.contract.PlaybackBinder;
import app.ui.list.AnswerAdapter;
import app.util.AppUtils;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class AnswerPlayer implements View.OnClickListener,
        View.OnTouchListener,
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnBufferingUpdateListener,
        SeekBar.OnSeekBarChangeListener {

    /**
     * The row holder; its answer.fileUrl is the stream source and answer.id becomes the
     * notification's foreground id.
     */
    public AnswerAdapter.AnswerViewHolder answer;
    public SeekBar seekBar;
    public TextView timeView;
    public ImageButton playButton;
    public MediaPlayer mediaPlayer = null;
    /**
     * Built with no Looper argument, so it posts to the looper of the thread that created this
     * object; it carries the one-second progress loop.
     */
    public final Handler handler = new Handler();
    public boolean prepared = false;
    /**
     * Track length in milliseconds, cached once prepare() succeeds; updateProgress and updateTime
     * divide and format by it.
     */
    public int duration;
    public Context context;
    /**
     * Stays null until the first service connection fills it; togglePlayback then reuses it
     * instead of binding again.
     */
    public PlaybackBinder binder;

    /**
     * Only wires the row's widgets and click listener; no MediaPlayer exists until the first click
     * reaches prepare().
     */
    public AnswerPlayer(Context context, AnswerAdapter.AnswerViewHolder answer) {
        this.context = context;
        this.playButton = answer.startButton;
        this.seekBar = answer.progressBar;
        this.timeView = answer.durationText;
        this.playButton.setOnClickListener(this);
        this.playButton.setImageResource(R.drawable.ic_play_arrow);
        this.answer = answer;
    }

    /**
     * Does its work once per instance, unless the stream fails. It configures a streaming player,
     * then blocks in prepare() until the duration is known.
     */
    public final void prepare() {

        if (!prepared) {
            seekBar.setMax(99);
            seekBar.setOnSeekBarChangeListener(this);

            if (mediaPlayer == null)
                mediaPlayer = new MediaPlayer();
            else {
                mediaPlayer.pause();
                mediaPlayer.stop();
            }

            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnBufferingUpdateListener(this);

            try{
                mediaPlayer.setDataSource(Uri.parse(answer.answer.fileUrl).toString());
                mediaPlayer.prepare();
            } catch (IOException e) {
                // The failed player is dropped and prepared stays false, so the next play tries
                // again; play() reports the error.
                mediaPlayer.release();
                mediaPlayer = null;
                throw new IllegalStateException(e);
            }

            prepared = true;
            duration = mediaPlayer.getDuration();
            playButton.setImageResource(R.drawable.ic_play_arrow);
        }
    }

    public AnswerAdapter.AnswerViewHolder getAnswer() {
        return answer;
    }

    public void play() {
        // Offline, a player that already exists is still toggled, so a playing answer can be
        // paused without a connection; if there is none yet, only the toast shows. Online, any
        // exception from preparing or starting ends in the error toast, including the
        // IllegalStateException that wraps a stream IOException.
        if (AppUtils.isNetworkConnected(context)) {
            try {
                prepare();
                togglePlayback();
                updateProgress();
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(context, "Error while playing the answer!", Toast.LENGTH_SHORT).show();
            }
        }
        else {
                Toast.makeText(context, "No Internet Connection", Toast.LENGTH_SHORT).show();
                if (mediaPlayer != null) {
                    togglePlayback();
                    updateProgress();
                }
        }
    }

    @Override
    public void onClick(View v) {
        play();
    }

    public final void updateProgress() {
        updateTime();
        // Progress is the position as a percentage of duration; the float cast keeps the division
        // from truncating to 0. Example: 45,000 ms of 180,000 ms gives 0.25 * 100 = 25.
        seekBar.setProgress((int) (mediaPlayer.getCurrentPosition() / (float) duration * 100));
        // Only a playing track reschedules, so after a pause or completion the next tick updates
        // once and the loop ends.
        if (mediaPlayer.isPlaying()) {
            Runnable notification = new Runnable() {
                public void run() {
                    updateProgress();
                }
            };
            // One loop at a time: a pause and play within the second would otherwise add another.
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(notification, 1000);
        }
    }

    /** Method which updates the SeekBar secondary progress by current song buffering progress */
    public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
        seekBar.setSecondaryProgress(percent);
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // Only the icon resets here; the pending progress tick sees the player stopped and does
        // not repost.
        playButton.setImageResource(R.drawable.ic_play_arrow);
    }

    /** Called by a SeekBar during a progress update */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // setProgress from updateProgress also lands here with fromUser false, so only a drag
        // seeks. Example: progress 50 of 180,000 ms seeks to 0.5 * 180,000 = 90,000 ms.
        if (fromUser) {
            double duration = mediaPlayer.getDuration();
                double position = (double) progress / 100 * duration;
                mediaPlayer.seekTo((int) position);
                updateTime();
        }

        if (mediaPlayer.isPlaying())
            playButton.setImageResource(R.drawable.ic_pause);
    }

    public final void updateTime() {
        // Minutes come from toMinutes, and seconds are what remains after subtracting whole
        // minutes. Example: 125,000 ms at a 180,000 ms duration gives 2 minutes and 125 - 120 = 5
        // seconds, so the label reads 02:05/03:00; it is shown only while playing.
        int currentPos = mediaPlayer.getCurrentPosition();

        @SuppressLint("DefaultLocale") String displayable = String.format("%02d:%02d/%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(currentPos),
                TimeUnit.MILLISECONDS.toSeconds(currentPos) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(currentPos)),
                TimeUnit.MILLISECONDS.toMinutes(duration),
                TimeUnit.MILLISECONDS.toSeconds(duration) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration))
        );

        timeView.setText(displayable);
        timeView.setVisibility(mediaPlayer.isPlaying() ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Requires a non-null mediaPlayer, which play() ensures through prepare() or its offline null
     * check.
     */
    public final void togglePlayback()
    {
        // The first start binds the service; later starts hand its binder to a new
        // AnswerPlayerConnection, so one binding serves every start. Each start also starts
        // NotificationService with the foreground action.
        if (!mediaPlayer.isPlaying()) {
            mediaPlayer.start();
            AnswerPlayerConnection connection = new AnswerPlayerConnection(this);
            Intent intent = new Intent(context.getApplicationContext(), NotificationService.class);
            // The same Intent, with this action, serves both the binding and the start command.
            intent.setAction("com.evvono.askascholar.action.startforeground");

            if (binder == null)
                context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
            else
                connection.onServiceConnected(null, (IBinder) binder);
            context.startService(intent);

            playButton.setImageResource(R.drawable.ic_pause);

        } else {
            mediaPlayer.pause();
            playButton.setImageResource(R.drawable.ic_play_arrow);
        }
    }

    /** Required callback method used by OnTouchListener */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    /** Required method by OnSeekBarChangeListener */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) { }

    /** Required method by OnSeekBarChangeListener */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) { }
}
