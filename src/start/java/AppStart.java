import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import app.tabs.AnswersTab;
import app.task.LoadAnswersTask;

import com.evvono.askascholar.Host;
import com.evvono.askascholar.R;
import com.evvono.askascholar.activities.MainActivity;
import com.google.android.material.snackbar.Snackbar;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start, not a test: `mvn -Pstart test [-Dlink=URL]` launches MainActivity under Robolectric
 * as Android would (a VIEW intent for the link when one is given), with Host playing the phone's
 * part, lets the first tab load, prints what the screen shows and saves it as target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1200dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        MainActivity activity = Host.launch(System.getProperty("link"));
        StringBuilder screen = new StringBuilder("== " + activity.getTitle() + " ==\n");
        screen.append(Host.texts(activity.findViewById(R.id.tabs))).append("--\n");
        for (int i = 0; i < AnswersTab.answersHolder.getChildCount(); i++)
            screen.append(Host.texts(AnswersTab.answersHolder.getChildAt(i)).replace('\n', '|')).append('\n');
        for (Snackbar snackbar : new Snackbar[] { activity.offlineSnackbar, LoadAnswersTask.loadingSnackbar })
            if (snackbar != null && snackbar.isShown())
                screen.append("snackbar: ").append(Host.texts(snackbar.getView()));
        System.out.println(screen);

        View window = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("window saved as target/start.png");
    }
}
