/*
 * Hands the playing answer and its player to NotificationService once bound, and stores the binder
 * on the player so later starts skip binding.
 */
package app.question;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.evvono.askascholar.services.NotificationService;

import app.contract.PlaybackBinder;

public class AnswerPlayerConnection implements ServiceConnection {
    public final AnswerPlayer player;
    public AnswerPlayerConnection(AnswerPlayer player) { this.player = player; }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The same IBinder is cast to PlaybackBinder and to NotificationService.LocalBinder, so
        // the service's binder must be both or a ClassCastException follows.
        player.binder = (PlaybackBinder) service;
        NotificationService.LocalBinder binder = (NotificationService.LocalBinder)service;
        binder.setCurrentTrack(player.getAnswer().answer);
        binder.setForegroundId(player.getAnswer().answer.id);
        binder.setAnswerPlayer(player);
        binder.refresh();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }
}
