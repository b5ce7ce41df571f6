package com.evvono.askascholar;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.tabs.AnswersTab;
import app.task.LoadAnswersTask;

import com.evvono.askascholar.activities.MainActivity;
import com.evvono.askascholar.services.NotificationService;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Plays the phone's part for the app under Robolectric: the user allows the storage permission,
 * Android hands NotificationService's binder to bindService, and the device knows how long each
 * audio source is (a minute). AsyncTasks run on the calling thread, so a load is over once the
 * main looper has run.
 */
public final class Host {

    public static final int AUDIO_MILLIS = 60000;

    /** The service whose binder bindService hands over. */
    public static NotificationService service;

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The app's static list state starts afresh, as in a new process, and the clock is today's. */
    public static void reset() {
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(AUDIO_MILLIS, 0));
        LoadAnswersTask.page = 1;
        LoadAnswersTask.query = "";
        LoadAnswersTask.loadingMore = false;
        AnswersTab.loading = false;
        service = Robolectric.setupService(NotificationService.class);
        shadowOf(app()).setComponentNameAndServiceForBindService(
                new ComponentName(app(), NotificationService.class), service.onBind(null));
    }

    /** Launches MainActivity, with a VIEW intent for the link when one is given, and lets it load. */
    public static MainActivity launch(String link) {
        reset();
        Intent intent = new Intent(app(), MainActivity.class);
        if (link != null)
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).setClass(app(), MainActivity.class);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        String asked = shadowOf(activity).getLastRequestedPermission() == null ? null
                : shadowOf(activity).getLastRequestedPermission().requestedPermissions[0];
        if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(asked)) {
            shadowOf(app()).grantPermissions(asked);
            activity.onRequestPermissionsResult(2, new String[] { asked },
                    new int[] { PackageManager.PERMISSION_GRANTED });
        }
        settle();
        return activity;
    }

    /** Runs the main looper for what is due within the next second. */
    public static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    public static void offline(boolean offline) {
        ConnectivityManager manager = app().getSystemService(ConnectivityManager.class);
        shadowOf(manager).setActiveNetworkInfo(offline ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** The texts of a view tree, one line per TextView that shows. */
    public static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE)
            return "";
        if (view instanceof TextView)
            return ((TextView) view).getText() + "\n";
        StringBuilder texts = new StringBuilder();
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts.append(texts(((ViewGroup) view).getChildAt(i)));
        return texts.toString();
    }
}
