/*
 * Passes a swipe-to-refresh gesture to the LoadAnswersTask given at construction by calling its
 * reload method.
 */
package app.listeners;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.task.LoadAnswersTask;

public class AnswersRefreshListener implements SwipeRefreshLayout.OnRefreshListener {

    public LoadAnswersTask task;

    public AnswersRefreshListener(LoadAnswersTask task) {
        this.task = task;
    }

    @Override
    public void onRefresh() {

        this.task.reload();

        return;
    }
}
