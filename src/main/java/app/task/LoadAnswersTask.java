/*
 * Loads answers five at a time through AppUtils.downloadWithCache and appends them to a shared
 * list shown by an AnswerAdapter. The adapter, list, RecyclerView, refresh layout, page number,
 * search text and loading snackbar are static. Every instance, including those started by
 * loadNextPage and reload, therefore works on the same state, and each constructor call replaces
 * it. doInBackground builds the request from the page, the search text and two preference filters,
 * then parses the response into Question objects. onPostExecute appends them, dismisses the
 * snackbar or shows a no-more message, and stops the refresh spinner.
 */
package app.task;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.View;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.question.Question;
import app.ui.list.AnswerAdapter;
import app.util.AppUtils;

public class LoadAnswersTask extends AsyncTask {

    public Activity activity;
    public Context context;
    public View view;

    public boolean hasResults = false;

    public static Snackbar loadingSnackbar;
    public static boolean loadingMore = false;
    public static int page = 1;

    public static RecyclerView recyclerView;
    public static SwipeRefreshLayout refreshLayout;

    public static ArrayList<Question> answers;
    public static AnswerAdapter answerAdapter;

    public static String query = "";

    @Override
    public void onPreExecute() {
        super.onPreExecute();

        loadingSnackbar = Snackbar.make(view, "Loading answers ...", Snackbar.LENGTH_INDEFINITE);
        loadingSnackbar.show();
    }

    @Override
    public Object doInBackground(Object[] objects) {
        // Offset of the page's first answer. For example, page 3 gives start 10, so answers 10 to
        // 14 are requested.
        int start = (page - 1) * 5;
        // This local shadows the static field. this.query still reads the static search text, and
        // the local holds its URL-encoded form.
        String query;
        // The page is gathered here and joins the adapter's list in onPostExecute, on the UI
        // thread.
        ArrayList<Question> loaded = new ArrayList<>();

        //Get shared preferences
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // Missing keys default to "-1", which filterPreference turns into an empty parameter.
        String scholar = prefs.getString("answer_scholar", "-1");
        String language = prefs.getString("answer_language", "-1");

        //Map unset preferences to an empty string
        scholar = filterPreference(scholar);
        language = filterPreference(language);

        try {
            query = URLEncoder.encode(this.query, "utf-8");
        } catch(UnsupportedEncodingException e) {
            e.printStackTrace();

            query = "";
        }

        String url =
                "https://api.example/api/v1/answers/get/?key=YOUR_API_KEY"
                +"&start="+start
                +"&length=5&orderType=DESC&search="+query
                +"&language="+language
                +"&scholar="+scholar;

        // Each page is cached under its own file name; page 2, for example, uses "2-answers.json".
        String result =
                AppUtils.downloadWithCache(activity.getApplicationContext(), url, String.format("%d-answers.json", page), 0, true);

        // A null result or a JSON error leaves hasResults false and returns an empty list, which
        // onPostExecute reports as no more answers.
        if(result != null) {
            try {
                JSONObject jsonObject = new JSONObject(result);

                JSONArray elements = jsonObject.getJSONArray("answers");

                hasResults = elements.length() > 0;

                for(int i = 0; i < elements.length(); i++) {
                    JSONObject element = elements.getJSONObject(i);

                    Question question = new Question(element);
                    // index records the answer's position across all pages. For example, the
                    // second answer of page 3 gets 10 + 1 = 11.
                    int position = start + i;

                    if(position >= 0)
                        question.index = position;

                    loaded.add(question);
                }
            } catch(JSONException e) {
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
        answers.addAll((ArrayList<Question>) o);

        recyclerView.setAdapter(answerAdapter);

        if(hasResults) {
            answerAdapter.notifyDataSetChanged();

            loadingSnackbar.dismiss();
        }else{
            loadingSnackbar.setText("No more answers!");
            loadingSnackbar.setTextColor(Color.RED);
            loadingSnackbar.setDuration(Snackbar.LENGTH_LONG);
            loadingSnackbar.show();
        }

        // After another page loads, scroll to the second-to-last item, so with 12 items to
        // position 10. The guard stops the position from going negative when there are fewer than
        // two items.
        if(loadingMore) {
            if (answerAdapter.getItemCount() >= 2) { //Make sure there are at least 2 items in adapter
                recyclerView.scrollToPosition((answerAdapter.getItemCount() - 2));
            }
        }

        refreshLayout.setRefreshing(false);
    }

    /**
     * Returns the preference unchanged unless it is null, empty or one of the three placeholder
     * values. All of those become an empty string, so that filter is sent empty.
     */
    public String filterPreference(String preference) {
        String[] filtered = new String[] { "No Preference", "-1", "Not set" };

        if (preference != null && !preference.isEmpty() && !Arrays.asList(filtered).contains(preference))
            return preference;

        return "";
    }

    /**
     * Advances the static page before starting the new task, so its doInBackground requests the
     * next five answers. loadingMore makes that task scroll toward the new items.
     */
    public void loadNextPage() {
        loadingMore = true;

        page++;

        //Start another load task
        new LoadAnswersTask(view, activity, answerAdapter, answers, recyclerView, refreshLayout).execute();
    }

    /**
     * Empties the shared list and resets to page 1 before a fresh task runs. The adapter is
     * notified at once, so the cleared list shows while the load is under way.
     */
    public void reload() {
        answers.clear();

        loadingMore = false;
        hasResults = false;
        page = 1;

        new LoadAnswersTask(view, activity, answerAdapter, answers, recyclerView, refreshLayout).execute();

        answerAdapter.notifyDataSetChanged();
        recyclerView.setAdapter(answerAdapter);
    }

    /**
     * Overwrites the static adapter, list, RecyclerView and refresh layout references, so the most
     * recently constructed task decides where every later load appends. page and query are left as
     * they were.
     */
    public LoadAnswersTask(View view, Activity act, AnswerAdapter adapter, ArrayList<Question> arr, RecyclerView rv, SwipeRefreshLayout sw) {
        this.view = view;
        activity = act;
        context = act.getApplicationContext();

        answerAdapter = adapter;
        answers = arr;
        recyclerView = rv;
        refreshLayout = sw;
    }
}
