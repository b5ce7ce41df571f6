/*
 * Builds the answers list for one tab view: a RecyclerView with a linear layout, an AnswerAdapter
 * over a shared list, and a LoadAnswersTask. It wires that task to the swipe refresh, the
 * activity's search view and an infinite-scroll listener. Every collaborator is kept in a static
 * field, which is how AnswerScrollListener reaches the list, layout manager, flag and task.
 * Building another AnswersTab replaces them all. run shows the refresh spinner and executes the
 * task.
 */
package app.tabs;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.contract.Refreshable;
import app.listeners.AnswerAdapterListener;
import app.listeners.AnswersRefreshListener;
import app.question.Question;
import app.task.LoadAnswersTask;
import app.ui.list.AnswerAdapter;

import com.evvono.askascholar.R;
import com.evvono.askascholar.models.AnswerSearchView;

import java.util.ArrayList;

public class AnswersTab implements Refreshable {
    public Activity activity;
    public Context context;
    public View view;
    /**
     * Static, so one instance of each field is shared by every user of AnswersTab. The latest
     * constructor call wins.
     */
    public static SwipeRefreshLayout refreshLayout;

    public static AnswerAdapter answersAdapter;
    public static LinearLayoutManager layoutManager;
    public static ArrayList<Question> answers;
    public static RecyclerView answersHolder;
    public static AnswerSearchView searchView;

    /**
     * Set by AnswerScrollListener when it requests a page, and cleared there when scrolling goes
     * idle.
     */
    public static boolean loading = false;
    public static LoadAnswersTask answersTask;

    public AnswersTab(Activity activity, View view) {

        this.activity = activity;
        this.context = activity.getApplicationContext();
        this.view = view;

        // Setting up the layoutManager
        AnswersTab.layoutManager = new LinearLayoutManager(this.context);
        // The same list instance is later given to both the adapter and the task, so both work on
        // one collection.
        AnswersTab.answers = new ArrayList<>();

        // The search view is looked up in the activity, not in this tab's view. It may be absent,
        // which is why it is null-checked before use.
        AnswersTab.searchView = activity.findViewById(R.id.search_view);

        // Setting up the answersHolder to show replies
        AnswersTab.answersHolder = view.findViewById(R.id.answers_holder);
        // setHasFixedSize tells the RecyclerView that item changes do not alter its own size, so
        // it can skip relayout of itself.
        AnswersTab.answersHolder.setHasFixedSize(true);
        AnswersTab.answersHolder.setLayoutManager(AnswersTab.layoutManager);

        // define refreshLayout
        refreshLayout = view.findViewById(R.id.constraintLayout);

        // defining refresh layout colours
        refreshLayout.setColorSchemeResources(
                R.color.colorAccent,
                R.color.colorPrimary,
                android.R.color.holo_blue_bright,
                android.R.color.holo_red_light
        );

        // Setting up the adapter
        AnswersTab.answersAdapter = new AnswerAdapter(
                this.context,
                AnswersTab.answers
        );

        // Setting adapter to the recycler
        AnswersTab.answersHolder.setAdapter(AnswersTab.answersAdapter);

        // Task to load answers
        AnswersTab.answersTask = new LoadAnswersTask(
                this.view,
                this.activity,
                AnswersTab.answersAdapter,
                AnswersTab.answers,
                AnswersTab.answersHolder,
                refreshLayout
        );

        // Assign task to searchView
        if(AnswersTab.searchView != null)
            AnswersTab.searchView.setGetAnswersTask( AnswersTab.answersTask );

        // Managing on Refresh
        refreshLayout.setOnRefreshListener(
                new AnswersRefreshListener(AnswersTab.answersTask)
        );

        // Set click listeners
        AnswersTab.answersAdapter.listener = new AnswerAdapterListener(this.activity, AnswersTab.answersAdapter);

        // Load more data on scroll down
        AnswersTab.answersHolder.addOnScrollListener( new AnswerScrollListener(this) );

        return;
    }

    /**
     * Turns the spinner on, then starts the task built in the constructor. The task also holds
     * refreshLayout.
     */
    @Override
    public void run() {

        AnswersTab.refreshLayout.setRefreshing(true);
        AnswersTab.answersTask.execute();
        return;
    }
}
