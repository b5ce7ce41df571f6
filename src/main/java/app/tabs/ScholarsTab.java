/*
 * Builds the scholars list for one tab view: a RecyclerView with a linear layout, a ScholarAdapter
 * over a shared list, and a LoadScholarsTask tied to swipe-to-refresh. Unlike AnswersTab, it has
 * no search view or scroll paging. All collaborators sit in static fields, so a new ScholarsTab
 * replaces the previous ones. run shows the spinner and executes the task.
 */
package app.tabs;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.contract.Refreshable;
import app.listeners.ScholarAdapterListener;
import app.listeners.ScholarsRefreshListener;
import app.question.Scholar;
import app.task.LoadScholarsTask;
import app.ui.list.ScholarAdapter;

import com.evvono.askascholar.R;

import java.util.ArrayList;

public class ScholarsTab implements Refreshable {
    public Activity activity;
    public Context context;
    public View view;
    /**
     * Static like the other fields, so every ScholarsTab shares one refresh layout and the latest
     * constructor's views win.
     */
    public static SwipeRefreshLayout refreshLayout;

    public static ScholarAdapter scholarsAdapter;
    public static LinearLayoutManager layoutManager;
    public static ArrayList<Scholar> scholars;
    public static RecyclerView scholarsHolder;

    public static LoadScholarsTask scholarsTask;

    public ScholarsTab(Activity activity, View view) {

        this.activity = activity;
        this.context = activity.getApplicationContext();
        this.view = view;

        // Setting up the layoutManager
        ScholarsTab.layoutManager = new LinearLayoutManager(this.context);
        // This single list is passed to both the adapter and the task, so they share one
        // collection.
        ScholarsTab.scholars = new ArrayList<>();

        // Setting up the scholarsHolder to show scholars
        ScholarsTab.scholarsHolder = view.findViewById(R.id.scholars_holder);
        // The RecyclerView's own size is declared independent of its item changes, which lets it
        // skip relayout of itself.
        ScholarsTab.scholarsHolder.setHasFixedSize(true);
        ScholarsTab.scholarsHolder.setLayoutManager(ScholarsTab.layoutManager);

        // define refreshLayout
        refreshLayout = view.findViewById(R.id.scholarSwipeLayout);

        // defining refresh layout colours
        refreshLayout.setColorSchemeResources(
                R.color.colorAccent,
                R.color.colorPrimary,
                android.R.color.holo_blue_bright,
                android.R.color.holo_red_light
        );

        // Setting up the adapter
        ScholarsTab.scholarsAdapter = new ScholarAdapter(this.context, ScholarsTab.scholars);

        // Setting adapter to the recycler
        ScholarsTab.scholarsHolder.setAdapter(ScholarsTab.scholarsAdapter);

        // Task to load scholars
        ScholarsTab.scholarsTask = new LoadScholarsTask(
                this.view,
                this.activity,
                ScholarsTab.scholarsAdapter,
                ScholarsTab.scholars,
                ScholarsTab.scholarsHolder,
                refreshLayout
        );

        // Set click listeners
        ScholarsTab.scholarsAdapter.listener = new ScholarAdapterListener(this.activity, ScholarsTab.scholarsAdapter);

        // Managing on Refresh
        refreshLayout.setOnRefreshListener(
                new ScholarsRefreshListener(ScholarsTab.scholarsTask)
        );

        return;
    }

    /**
     * Shows the refresh spinner and executes the task created in the constructor. A later swipe
     * calls the task's refresh instead.
     */
    @Override
    public void run() {

        ScholarsTab.refreshLayout.setRefreshing(true);
        ScholarsTab.scholarsTask.execute();
        return;
    }
}
