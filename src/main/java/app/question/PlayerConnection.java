/*
 * Hands a playing question and its AudioPlayer to NotificationService through the service binder,
 * and caches that binder on the player so later starts skip binding.
 */
package app.question;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.evvono.askascholar.services.NotificationService;

import app.contract.PlaybackBinder;

public class PlayerConnection implements ServiceConnection {
    public final AudioPlayer player;
    public PlayerConnection(AudioPlayer player) { this.player = player; }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        player.binder = (PlaybackBinder) service;
        NotificationService.LocalBinder binder = (NotificationService.LocalBinder)service;
        // The question itself becomes the current track and its id the foreground id.
        binder.setCurrentTrack(player.getQuestion());
        binder.setForegroundId(player.getQuestion().id);
        binder.setAudioPlayer(player);
        binder.refresh();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }
}
