/*
 * Runs a foreground service that shows a custom playback notification for a Question and handles
 * that notification's buttons. A bound client uses LocalBinder to set the current track, the
 * foreground id and the two players, then calls refresh, which rebuilds and reposts the
 * notification through showForegroundNotification. Button taps come back to this same service as
 * intents, dispatched in onStartCommand by action string. currentTrack must be set before any
 * refresh, since its fields supply the notification text and id.
 */
package com.evvono.askascholar.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import app.contract.PlaybackBinder;
import app.question.AnswerPlayer;
import app.question.AudioPlayer;
import app.question.Question;

import com.evvono.askascholar.R;
import com.evvono.askascholar.activities.MainActivity;

public class NotificationService extends Service {
    public NotificationManager notificationManager;
    public Notification notification;
    /**
     * Read for the question, scholar and language text, and its id is the id passed to notify.
     */
    public Question currentTrack;
    /**
     * Supplied through the binder; onStartCommand checks the player and its MediaPlayer for null
     * before calling play.
     */
    public AudioPlayer audioPlayer;
    public AnswerPlayer answerPlayer;
    /**
     * The id used by startForeground, set independently of currentTrack.id.
     */
    public int foregroundId = 0;
    public RemoteViews statusBarView;
    public RemoteViews expandedStatusBarView;
    /**
     * Created once in the constructor, so every onBind hands out the same LocalBinder tied to this
     * instance.
     */
    public IBinder binder;

    public NotificationService() {
        binder = new LocalBinder();
    }

    /**
     * Each call builds fresh RemoteViews and a new notification from the current fields, so
     * changes to the track appear only after another call.
     */
    public final void showForegroundNotification() {
        // Remote Views
        statusBarView = new RemoteViews(getPackageName(), R.layout.status_bar);
        expandedStatusBarView = new RemoteViews(getPackageName(), R.layout.status_bar_expanded);
        // Status bar icon
        statusBarView.setViewVisibility(R.id.status_bar_icon, View.VISIBLE);
        // The compact layout shows the app icon and hides the album art view.
        statusBarView.setViewVisibility(R.id.status_bar_album_art, View.GONE);
        // Open the app

        Intent notificationIntent = new Intent(this, MainActivity.class);
        notificationIntent.setAction("com.evvono.askascholar.action.main");
        // Tapping the notification body opens MainActivity in a new task, clearing any existing
        // one.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
        // Previous Action
        Intent prevIntent = new Intent(this, NotificationService.class);
        prevIntent.setAction("com.evvono.askascholar.action.prev");
        // Prev, play and next target this service, so a tap reaches onStartCommand with its
        // action; the intents differ only by action, which keeps their PendingIntents distinct
        // even though each uses request code 0.
        expandedStatusBarView.setOnClickPendingIntent(R.id.status_bar_prev,
                PendingIntent.getService(this, 0, prevIntent, 0));
        // Play Action
        Intent playIntent = new Intent(this, NotificationService.class);
        playIntent.setAction("com.evvono.askascholar.action.play");
        expandedStatusBarView.setOnClickPendingIntent(R.id.status_bar_play,
                PendingIntent.getService(this, 0, playIntent, 0));
        // Next Action
        Intent nextIntent = new Intent(this, NotificationService.class);
        nextIntent.setAction("com.evvono.askascholar.action.next");
        expandedStatusBarView.setOnClickPendingIntent(R.id.status_bar_next,
                PendingIntent.getService(this, 0, nextIntent, 0));
        // Collapse/Exit Action
        Intent collapseIntent = new Intent(this, NotificationService.class);
        collapseIntent.setAction("com.evvono.askascholar.action.stopforeground");
        PendingIntent pcollapseIntent = PendingIntent.getService(this, 0, collapseIntent, 0);
        // The collapse button is wired in both layouts to the same stopforeground PendingIntent.
        statusBarView.setOnClickPendingIntent(R.id.status_bar_collapse, pcollapseIntent);
        expandedStatusBarView.setOnClickPendingIntent(R.id.status_bar_collapse, pcollapseIntent);
        // Both layouts show the question as the track name and the scholar as the artist; only the
        // expanded one gets the language line, for example "Urdu Language".
        statusBarView.setTextViewText(R.id.status_bar_track_name, currentTrack.question);
        expandedStatusBarView.setTextViewText(R.id.status_bar_track_name, currentTrack.question);
        statusBarView.setTextViewText(R.id.status_bar_artist_name, currentTrack.scholar);
        expandedStatusBarView.setTextViewText(R.id.status_bar_artist_name, currentTrack.scholar);
        expandedStatusBarView.setTextViewText(R.id.status_bar_album_name, currentTrack.language + " Language");

        // "notify_001" must match the channel created and set below on API 26 and later.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "notify_001");
        notificationBuilder.setDefaults(NotificationCompat.DEFAULT_ALL);

        // Set Notification Title
        long when = System.currentTimeMillis();
        notificationBuilder.setWhen(when);
        notificationBuilder.setContentTitle(currentTrack.scholar);
        notificationBuilder.setContentText(currentTrack.question);
        notificationBuilder.setContentIntent(pendingIntent);
        // The expanded layout is the custom content view passed to the builder.
        notificationBuilder.setContent(expandedStatusBarView);
        notificationBuilder.setOngoing(true);
        notificationBuilder.setSmallIcon(R.mipmap.ic_launcher_round);

        notificationBuilder.setPriority(NotificationCompat.PRIORITY_MAX);

        // Replaces the DEFAULT_ALL set above; this later value is the one the notification is built
        // with.
        notificationBuilder.setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_LIGHTS);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist only from API 26; creating a channel with an existing id updates it
        // instead of failing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create or update.
            NotificationChannel channel = new NotificationChannel("notify_001", "Ask a Scholar Channel", NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
            notificationBuilder.setChannelId("notify_001");
        }
        notification = notificationBuilder.build();
        notification.flags = notification.flags | Notification.FLAG_ONGOING_EVENT;
        // notify posts under currentTrack.id while startForeground uses foregroundId, so the two
        // ids are chosen separately by the binder's caller.
        notificationManager.notify(currentTrack.id, notification);
        startForeground(foregroundId, notification);

    }

    /**
     * The startforeground action does nothing here, prev and next only show a toast, and play and
     * stopforeground both call play on each player whose MediaPlayer is playing and then leave the
     * foreground state. START_NOT_STICKY tells the system not to recreate the service after it is
     * killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent.getAction().equals("com.evvono.askascholar.action.startforeground")) {

        } else if (intent.getAction().equals("com.evvono.askascholar.action.prev")) {
            Toast.makeText(this, "Previous: Feature is not available", Toast.LENGTH_SHORT).show();
        } else if (intent.getAction().equals("com.evvono.askascholar.action.play")) {
            if (answerPlayer != null) {
                if ((answerPlayer.mediaPlayer != null) && (answerPlayer.mediaPlayer.isPlaying())) {
                    answerPlayer.play();
                }
            }
            if (audioPlayer != null) {
                if ((audioPlayer.mediaPlayer != null) && (audioPlayer.mediaPlayer.isPlaying())) {
                    audioPlayer.play();
                }
            }
            // Passing true also removes the notification that startForeground posted.
            stopForeground(true);
        } else if (intent.getAction().equals("com.evvono.askascholar.action.next")) {
            Toast.makeText(this, "Next: Feature is not available", Toast.LENGTH_SHORT).show();
        } else if (intent.getAction().equals("com.evvono.askascholar.action.stopforeground")) {
            if (answerPlayer != null) {
                if ((answerPlayer.mediaPlayer != null) && (answerPlayer.mediaPlayer.isPlaying())) {
                    answerPlayer.play();
                }
            }
            if (audioPlayer != null) {
                if ((audioPlayer.mediaPlayer != null) && (audioPlayer.mediaPlayer.isPlaying())) {
                    audioPlayer.play();
                }
            }
            stopForeground(true);
        }
        return START_NOT_STICKY;
    }

    /**
     * Static setters write into the given instance and return the value passed in; LocalBinder
     * uses them for its own service.
     */
    public static int setForegroundId(NotificationService service, int foregroundId) {
        service.foregroundId = foregroundId;
        return foregroundId;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public static Question setCurrentTrack(NotificationService service, Question currentTrack) {
        service.currentTrack = currentTrack;
        return currentTrack;
    }

    /**
     * Rebuilds and reposts the notification; the service's currentTrack must already be non-null.
     */
    public static void refreshForegroundNotification(NotificationService service) {
        service.showForegroundNotification();
    }

    /**
     * Binder returned from onBind; each method writes straight into the enclosing service's
     * fields, so the bound caller and the service share that state in the same process.
     */
    public class LocalBinder extends Binder implements PlaybackBinder {
        public void setCurrentTrack(Question currentTrack) {
            NotificationService.setCurrentTrack(NotificationService.this, currentTrack);
        }

        public void setForegroundId(int foregroundId) {
            NotificationService.setForegroundId(NotificationService.this, foregroundId);
        }

        public void setAudioPlayer(AudioPlayer player) {
            audioPlayer = player;
        }

        public void setAnswerPlayer(AnswerPlayer player) {
            answerPlayer = player;
        }

        public void refresh() {
            refreshForegroundNotification(NotificationService.this);
        }
    }
}
