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
import app.util.AppUtils;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * Plays a question's answer either from a file in the app's files directory or by streaming its
 * URL. It drives a play button, a progress bar and a time label.
 */
public class AudioPlayer implements View.OnClickListener,
        View.OnTouchListener,
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnBufferingUpdateListener,
        SeekBar.OnSeekBarChangeListener {

    public Question question;
    public SeekBar seekBar;
    public TextView timeView;
    public ImageButton playButton;
    public MediaPlayer mediaPlayer = null;
    public final Handler handler = new Handler();
    public boolean prepared = false;
    public int duration;
    public Context context;
    public String fileUrl;
    public PlaybackBinder binder;

    public AudioPlayer(Context context, Question question, ImageButton playButton, SeekBar seekBar, TextView timeView,
                       boolean streaming) {
        this.question = question;
        fileUrl = question.fileUrl;
        this.context = context;
        this.playButton = playButton;
        this.seekBar = seekBar;
        this.timeView = timeView;

        this.streaming = streaming;
        this.playButton.setOnClickListener(this);
        this.playButton.setImageResource(R.drawable.ic_play_arrow);
    }

    /**
     * Does its work once per instance, because later calls return early while prepared is true;
     * a failed stream leaves it false.
     * MediaPlayer.create hands back an already prepared player, so only the streaming path calls
     * setDataSource and prepare.
     */
    public final void prepare() {

        if (!prepared) {
            seekBar.setMax(99);
            seekBar.setOnSeekBarChangeListener(this);

            if (mediaPlayer== null) {
                // The local copy is looked up by AppUtils.getFileName of the remote URL inside
                // getFilesDir.
                String url = context.getFilesDir().getPath() + "/"
                        + AppUtils.getFileName(fileUrl);
                mediaPlayer = streaming ? new MediaPlayer(): MediaPlayer.create(context, Uri.parse(url));
            }

            if (streaming) {
            	mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            	mediaPlayer.setOnBufferingUpdateListener(this);
            }
            mediaPlayer.setOnCompletionListener(this);
            if (streaming)
				try {
					mediaPlayer.setDataSource(Uri.parse(question.fileUrl).toString());
					// This call is synchronous and blocks the caller until enough of the stream is
					// loaded to know its duration.
					mediaPlayer.prepare();
				} catch (IOException e) {
					// The failed player is dropped and prepared stays false, so the next play
					// tries again; play() reports the error.
					mediaPlayer.release();
					mediaPlayer = null;
					throw new IllegalStateException(e);
				}

            prepared = true;
            // The duration is in milliseconds and is cached for the progress and time
            // calculations.
            duration = mediaPlayer.getDuration();
        }
    }

    public boolean streaming = false;
    public Question getQuestion() {
        return question;
    }

    public void play() {
        // Playing a local file needs no network, so only streaming is refused when offline.
        if (AppUtils.isNetworkConnected(context) || !streaming) {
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
                Toast.makeText(context, "No Internet Connection. Consider switching off answer streaming.",
                        Toast.LENGTH_LONG).show();
                // When offline, a player that was already loaded can still be paused or resumed.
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

    /**
     * Reposts itself every second only while playing, so the loop ends on pause or completion. For
     * example, 30000 ms into a 120000 ms track sets progress to 25.
     */
    public final void updateProgress() {
        if (mediaPlayer == null)
            return;
        updateTime();
        seekBar.setProgress((int) (mediaPlayer.getCurrentPosition() / (float) duration * 100));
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
        // After completion, the next start() replays from the beginning.
        playButton.setImageResource(R.drawable.ic_play_arrow);
    }

    /** Called by a SeekBar during a progress update */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only drags by the user seek, since the setProgress calls from updateProgress also arrive
        // here. A duration of 0 or below skips the seek. For example, progress 50 of a 200000 ms
        // track seeks to 100000 ms.
        if (fromUser) {
            double duration = mediaPlayer.getDuration();
            if (duration > 0) {
                double position = (double) progress / 100 * duration;
                mediaPlayer.seekTo((int) position);
                updateTime();
            }
        }
    }


    public void updateTime() {
       if (mediaPlayer == null) return;
       int currentPos = mediaPlayer.getCurrentPosition();

        // Minutes are not wrapped at 60, so 3725000 ms shows as 62:05.
        @SuppressLint("DefaultLocale") String displayable = String.format("%02d:%02d/%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(currentPos),
                TimeUnit.MILLISECONDS.toSeconds(currentPos) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(currentPos)),
                TimeUnit.MILLISECONDS.toMinutes(duration),
                TimeUnit.MILLISECONDS.toSeconds(duration) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration))
        );

        timeView.setText(displayable);
        // The label is shown only while playing.
        timeView.setVisibility(mediaPlayer.isPlaying() ? View.VISIBLE : View.INVISIBLE);
    }

    public final void togglePlayback()
    {
        // The first start binds the service; later starts hand its binder to a new
        // PlayerConnection, so one binding serves every start. startService keeps the service
        // running apart from the binding.
        if (!mediaPlayer.isPlaying()) {
            mediaPlayer.start();
            PlayerConnection connection = new PlayerConnection(this);
            Intent intent = new Intent(context.getApplicationContext(), NotificationService.class);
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
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /** Required method by OnSeekBarChangeListener */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

}
