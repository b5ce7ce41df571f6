/*
 * Loads the full scholar list in one request through AppUtils.downloadWithCache, cached as
 * "scholars.json", and appends it to a shared list shown by a ScholarAdapter. As in
 * LoadAnswersTask, the adapter, list, RecyclerView, refresh layout and snackbar are static and
 * replaced by each constructor call. A loading snackbar shows before the request. Once the list is
 * appended, the snackbar is either dismissed or turned into a "No more scholars!" message. The
 * refresh spinner is stopped either way.
 */
package app.task;

import android.app.Activity;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.question.Scholar;
import app.ui.list.ScholarAdapter;
import app.util.AppUtils;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadScholarsTask extends AsyncTask {

    public Activity activity;
    public View view;

    public boolean hasResults = false;

    public static Snackbar loadingSnackbar;
    /**
     * When true, a load that finds scholars scrolls to the second-to-last item.
     */
    public static boolean hasMore = false;

    public static RecyclerView recyclerView;
    public static SwipeRefreshLayout refreshLayout;

    public static ArrayList<Scholar> scholars;
    public static ScholarAdapter scholarAdapter;

    @Override
    public void onPreExecute() {
        super.onPreExecute();

        loadingSnackbar = Snackbar.make(view, "Loading scholars ...", Snackbar.LENGTH_INDEFINITE);
        loadingSnackbar.show();
    }

    @Override
    public Object doInBackground(Object[] objects) {
        String url = "https://api.example/api/v1/scholars/get/?key=YOUR_API_KEY";
        // The list is gathered here and joins the adapter's list in onPostExecute, on the UI
        // thread.
        ArrayList<Scholar> loaded = new ArrayList<>();

        // The cache file name is fixed because there is a single list. The call passes 30 and
        // false where the answers loader passes a zero and true.
        String result =
                AppUtils.downloadWithCache(activity.getApplicationContext(), url, "scholars.json", 30, false);

        if(result != null) {
            try {
                JSONObject jsonObject = new JSONObject(result);

                JSONArray elements = jsonObject.getJSONArray("scholars");

                hasResults = elements.length() > 0;

                // i counts from 1, so each scholar's id is its 1-based place in the response. The
                // first element, at index 0, gets id 1.
                for (int i = 1; i <= elements.length(); i++) {
                    JSONObject element = elements.getJSONObject(i - 1);

                    Scholar scholar = new Scholar(element);
                    int position = i;

                    if (position >= 0)
                        scholar.id = position;

                    loaded.add(scholar);
                }
            } catch(JSONException e) {
                //Fetch the file again if there is an internet connection
                if(AppUtils.isNetworkConnected(this.activity.getApplicationContext())) {
                    AppUtils.downloadWithCache(this.activity.getApplicationContext(), url, "scholars.json", 0, false);
                }

                e.printStackTrace();
            }
        }

        return loaded;
    }

    @Override
    public void onPostExecute(Object o) {
        super.onPostExecute(o);
        // Appending here, on the UI thread, keeps the worker thread away from the list the adapter
        // reads.
        scholars.addAll((ArrayList<Scholar>) o);

        recyclerView.setAdapter(scholarAdapter);

        if(hasResults) {
            scholarAdapter.notifyDataSetChanged();
            loadingSnackbar.dismiss();

            if(hasMore) {
                // Scrolls to the item count minus 2; with 12 scholars that is position 10.
                recyclerView.scrollToPosition((scholarAdapter.getItemCount() - 2));
            }
        }else{
            loadingSnackbar.setText("No more scholars!");
            loadingSnackbar.setTextColor(Color.RED);
            loadingSnackbar.setDuration(Snackbar.LENGTH_LONG);
            loadingSnackbar.show();
        }

        refreshLayout.setRefreshing(false);
    }

    /**
     * Empties the shared list and notifies the adapter at once, then a new task refills it.
     * hasMore is cleared so that load does not scroll.
     */
    public void refresh() {
        scholars.clear();

        hasMore = false;
        hasResults = false;

        new LoadScholarsTask(view, activity, scholarAdapter, scholars, recyclerView, refreshLayout).execute();

        scholarAdapter.notifyDataSetChanged();
        recyclerView.setAdapter(scholarAdapter);
    }

    /**
     * No application context is stored here. doInBackground takes it from activity each time it
     * needs one.
     */
    public LoadScholarsTask(View view, Activity act, ScholarAdapter adapter, ArrayList<Scholar> arr, RecyclerView rv, SwipeRefreshLayout srl) {
        this.view = view;
        activity = act;

        scholarAdapter = adapter;
        scholars = arr;
        recyclerView = rv;
        refreshLayout = srl;
    }
}
