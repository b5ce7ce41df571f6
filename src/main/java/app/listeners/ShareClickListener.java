package app.listeners;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

/**
 * On click, offers the text as plain text to the apps that can send it; the title is the subject
 * and the chooser's title.
 */
public class ShareClickListener implements View.OnClickListener {

    public Activity activity;
    public String title;
    public String text;

    public ShareClickListener(Activity activity, String title, String text) {
        this.activity = activity;
        this.title = title;
        this.text = text;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(intent, title));
    }
}
