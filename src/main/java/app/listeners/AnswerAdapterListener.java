/*
 * Click listener for AnswerAdapter rows. It keeps the activity, that activity's application
 * context and the adapter in public fields for code that reaches them through this object.
 */
package app.listeners;

import android.app.Activity;
import android.content.Context;

import app.ui.list.AnswerAdapter;

public class AnswerAdapterListener implements AnswerAdapter.AnswerClickListener {

    public Activity activity;
    public Context context;
    public AnswerAdapter adapter;

    public AnswerAdapterListener(Activity activity, AnswerAdapter adapter) {

        this.activity = activity;
        // DownloadClickListener reads this application context through its tab field to load
        // drawables and to build its DownloadTask.
        this.context = activity.getApplicationContext();
        this.adapter = adapter;
    }
}
