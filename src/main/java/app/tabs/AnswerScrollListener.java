/*
 * Asks AnswersTab's task for the next page when a downward scroll reaches the last answer. The
 * static AnswersTab.loading flag stops one gesture from requesting several pages.
 */
package app.tabs;

import androidx.recyclerview.widget.RecyclerView;

public class AnswerScrollListener extends RecyclerView.OnScrollListener {

    /**
     * The tab argument is ignored. Everything is read from AnswersTab's static fields, so an
     * AnswersTab must be built before scrolling starts.
     */
    public AnswerScrollListener(AnswersTab tab) {
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // The flag is cleared as soon as scrolling stops, not when the page finishes loading. A
        // later scroll can therefore request again.
        if (newState == RecyclerView.SCROLL_STATE_IDLE)
            AnswersTab.loading = false;
        return;
    }
    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

        int lastItem = AnswersTab.layoutManager.findLastVisibleItemPosition();

        // Example: with 20 answers, the last visible position must be 19 while the list is moving
        // and dy is positive. Only then, with loading false, does the next page load.
        if (recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE &&
                dy > 0 &&
                lastItem == AnswersTab.answers.size() - 1 &&
                !AnswersTab.loading) {

            AnswersTab.loading = true;
            AnswersTab.answersTask.loadNextPage();
        }
        return;
    }
}
