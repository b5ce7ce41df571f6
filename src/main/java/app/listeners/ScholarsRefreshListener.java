/*
 * Passes a swipe-to-refresh gesture to the LoadScholarsTask given at construction by calling its
 * refresh method.
 */
package app.listeners;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.task.LoadScholarsTask;

public class ScholarsRefreshListener implements SwipeRefreshLayout.OnRefreshListener {

    public LoadScholarsTask task;

    public ScholarsRefreshListener(LoadScholarsTask task) {
        this.task = task;
    }

    @Override
    public void onRefresh() {

        this.task.refresh();

        return;
    }
}
