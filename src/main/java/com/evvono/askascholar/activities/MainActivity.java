/*
 * Hosts the tabbed main screen: a pager with tabs, a toolbar search backed by a search view, a
 * floating ask button and an offline snackbar. onCreate builds the views, keeps the launch URI and
 * starts a connectivity loop that re-posts itself every ten seconds on a main-thread handler until
 * onDestroy clears it. onCreateOptionsMenu runs later: it moves the search view into the menu item
 * and turns the saved URI into a tab switch or a search query. The menu handler opens settings or
 * builds the about and credits dialogs, the credits from a cached contributors download.
 */
package com.evvono.askascholar.activities;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.listeners.DismissDialogListener;
import app.listeners.AskQuestionClickListener;
import app.listeners.ShareClickListener;
import app.listeners.TabPageChangeListener;
import app.section.SectionsPagerAdapter;
import app.util.AppUtils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.evvono.askascholar.R;
import com.evvono.askascholar.models.AnswerSearchView;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    /**
     * Launch URI, replaced in onCreate by a re-encoded parse and read only once the menu exists,
     * because the search item it drives is created there.
     */
    public Uri dataUri   = null;
    public ViewPager viewPager;
    public MenuItem searchMenuItem;
    /**
     * Inflated from the activity layout in onCreate and later set as the search menu item's action
     * view, so it is the same object the URI handler reads back through getActionView.
     */
    public AnswerSearchView searchView;
    public Snackbar offlineSnackbar;
    public FloatingActionButton fab;
    /**
     * Bound to the main looper so the periodic connectivity checks touch views on the UI thread;
     * onDestroy empties it.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // initialize tabs/fragments
        SectionsPagerAdapter sectionsPagerAdapter = new SectionsPagerAdapter(this, getSupportFragmentManager());

        viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(sectionsPagerAdapter);

        TabLayout tabs = findViewById(R.id.tabs);
        tabs.setupWithViewPager(viewPager);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        fab = findViewById(R.id.fab);
        // When the intent has no data, getDataString and Uri.encode give null, the parse below is
        // skipped and this stays null.
        dataUri = getIntent().getData();

        // the intent data may contain characters that Uri cannot parse, so encode them first
        // while keeping the URL delimiters and the escapes already there
        String encodedUriStr = Uri.encode(getIntent().getDataString(), "/:?&=#%");
        // then parse the encoded URI string
        if (encodedUriStr != null)
            dataUri = Uri.parse(encodedUriStr);

        // request the storage permission and allow network access on the main thread
        AppUtils.requestStoragePermission(this);

        fab.setOnClickListener(new AskQuestionClickListener(this));
        // Must be set here rather than in onCreateOptionsMenu: checkConnectivity, started below,
        // calls clearFocus and setQuery on it before the menu exists.
        searchView = findViewById(R.id.search_view);
        searchView.setQueryHint(getString(R.string.search_hint));
        searchView.setInputType(InputType.TYPE_CLASS_TEXT);

        // setup snackbar
        offlineSnackbar = Snackbar.make(viewPager, ">> OFFLINE MODE ACTIVATED", Snackbar.LENGTH_INDEFINITE);

        // start the periodic connectivity check
        checkConnectivity();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Must equal the request code that AppUtils.requestStoragePermission passes. The grant is
        // not stored, since downloadWithCache checks the permission itself on every call.
        final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 2;

        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE: {

                if (grantResults.length > 0) {
                    int grantResult = grantResults[0];
                }
                return;
            }
        }
    }

    /**
     * Settings and both dialogs finish with true; any other item goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // Nothing to do here: the item's action view handles the search, and true marks the
            // click as consumed.
            case R.id.action_search:
                return true;

            case R.id.action_settings: {
                Intent intent = new Intent(this, SettingsActivity.class);
                startActivity(intent);
                return true;
            }

            case R.id.action_about:
            {
                // createDialog already shows the dialog, so the views added below appear in it.
                // With cancelable false the back key does not close it, and the cancel button is
                // the way out.
                final Dialog dialog = AppUtils.createDialog(this, R.layout.popup_default, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false, true);
                Button btnCancel = dialog.findViewById(R.id.popup_default_btn_cancel);
                Button btnShare  = dialog.findViewById(R.id.popup_default_btn_share);

                String shareText;
                TextView subTitle = dialog.findViewById(R.id.popup_default_title);
                subTitle.setText(R.string.app_about_desc);
                subTitle.setTextIsSelectable(true);

                LinearLayout mainContent = dialog.findViewById(R.id.popup_default_main_content);

                // One LayoutParams instance serves both added text views; each spans the dialog
                // width and wraps its height.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                TextView linkTextView = new TextView(this.getApplicationContext());
                linkTextView.setLayoutParams(params);
                linkTextView.setText(Html.fromHtml("<p>This mobile app was developed by <strong>Knowledge Desk Group</strong> for <a href=\"https://www.knowledge-desk.example\">www.knowledge-desk.example</a></p>"));
                linkTextView.setTextColor( ContextCompat.getColor(getApplicationContext(), R.color.black));
                linkTextView.setTextSize(16);

                // make each link underlined and clickable
                linkTextView.setMovementMethod(LinkMovementMethod.getInstance());
                linkTextView.setLinksClickable(true);

                // = = = app version
                TextView versionTV = new TextView(this.getApplicationContext());
                versionTV.setLayoutParams(params);
                // A fixed string, not read from the package info.
                versionTV.setText("App Version: 2.0.0");
                versionTV.setGravity(Gravity.CENTER_HORIZONTAL);
                versionTV.setTextSize(16);

                mainContent.addView(linkTextView);
                mainContent.addView(versionTV);
                btnCancel.setOnClickListener(new DismissDialogListener(this, dialog));

                shareText  = "Download Knowledge Desk App from Play Store: https://play.google.com/store/apps/details?id=YOUR_PACKAGE_NAME";
                btnShare.setOnClickListener(new ShareClickListener(this, getString(R.string.app_about_desc), shareText));
                break;
            }

            case R.id.action_contributors:
            {
                // Same non-cancelable, transparent popup as the about dialog; only its content
                // differs.
                final Dialog dialog = AppUtils.createDialog(this, R.layout.popup_default, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false, true);
                Button btnCancel = dialog.findViewById(R.id.popup_default_btn_cancel);
                Button btnShare  = dialog.findViewById(R.id.popup_default_btn_share);

                String shareText;
                TextView subTitle = dialog.findViewById(R.id.popup_default_title);
                subTitle.setText("Credits");
                subTitle.setTextIsSelectable(true);

                LinearLayout mainContent = dialog.findViewById(R.id.popup_default_main_content);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                TextView linkTextView = new TextView(this.getApplicationContext());
                linkTextView.setLayoutParams(params);

                // The download below runs synchronously on the UI thread, which works because
                // onCreate's requestStoragePermission set a permit-all StrictMode policy. With a
                // 30-day limit, a cache stamped 10 days ago is returned without network use; at 30
                // days or more the list is fetched, and if it arrives and storage permission is
                // granted, the file and its date stamp are rewritten. Without the permission the
                // age counts as 10000000, so it always downloads and caches nothing.
                String volunteersUrl = "https://www.knowledge-desk.example/api/v1/contributors/get/?key=YOUR_API_KEY";

                // download the volunteer list (with caching)
                String jsonStr = AppUtils.downloadWithCache(this.getApplicationContext(), volunteersUrl, "contributors.json", 30, false);

                // The list is built as HTML and gets its closing tag when msg is assembled.
                // shareText grows in step, one name and email pair per entry.
                String volunteerList = "<ul>";
                shareText      = "Knowledge Desk Volunteers ";

                // downloadWithCache returns null when a download was needed and failed. A fresh
                // cache or a successful download gives text, and empty or malformed text lands in
                // the JSONException branch below.
                if (jsonStr != null) {
                    try {

                        JSONObject rootObject = new JSONObject(jsonStr);
                        JSONArray jsonArray = rootObject.getJSONArray("contributors");

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject o = jsonArray.getJSONObject(i);

                            // read the fields of one volunteer
                            String name = null, email = null, country = null, state = null;

                            // All fields are read in one try. The first missing key among id and
                            // the shown ones stops the reads and leaves later fields null, but the
                            // entry is still listed; the unused ones may be missing.
                            try {

                                int id = Integer.parseInt(o.getString("id"));
                                name    = o.getString("name");
                                String phone   = o.optString("phone");
                                email   = o.getString("email");
                                country = o.getString("country");
                                state   = o.getString("state");
                                String city    = o.optString("city");
                                String lecturer = o.optString("lecturer");
                                String created_at = o.optString("created_at");
                                String updated_at = o.optString("updated_at");
                                String status     = o.optString("status");

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // htmlText escapes each value, and String.valueOf turns a field left
                            // null into the text "null". For example, an entry missing email shows
                            // "null" as the mailto target and ", null, null." after its name.
                            volunteerList = String.format("%s<li><a href=\"mailto:%s\">%s</a>, %s, %s.</li>", volunteerList, htmlText(email), htmlText(name), htmlText(state), htmlText(country));
                            // The raw values go into the share text, so fields left null appear
                            // here as "null" too.
                            shareText += String.format("\n\n%s (%s)", name, email);
                        }
                    } catch (JSONException e) {

                        // if an error occurred while loading volunteers, we need to append this to msg
                        volunteerList += "There was an error while loading volunteers.";

                        // and refresh the cached file if we are online
                        if (AppUtils.isNetworkConnected(this.getApplicationContext())) {
                            // Passing 0 days makes the cache count as expired at any non-negative
                            // age, so this forces a download and, on success with storage
                            // permission, overwrites the bad cached copy. The result is discarded,
                            // so the corrected list shows the next time the dialog opens.
                            AppUtils.downloadWithCache(this.getApplicationContext(), volunteersUrl, "contributors.json", 0, false);
                        }
                        e.printStackTrace();
                    }
                } else if (!AppUtils.isNetworkConnected(this.getApplicationContext()))
                    volunteerList += "<p><small>Volunteers could not be loaded from server. Please check your internet connection.<small></p>";

                // Heading plus the list. When jsonStr was null but a connection is reported, no
                // message was added above and the list shows empty.
                String msg = "<h4>Special thanks to these volunteers:</h4>";
                msg += volunteerList + "</ul>";

                // Html.fromHtml turns the mailto anchors into link spans, which the movement
                // method below makes tappable.
                linkTextView.setText(Html.fromHtml(msg));
                linkTextView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black));
                linkTextView.setTextSize(14);

                // make each link underlined and clickable
                linkTextView.setMovementMethod(LinkMovementMethod.getInstance());
                linkTextView.setLinksClickable(true);

                mainContent.addView(linkTextView);
                btnCancel.setOnClickListener(new DismissDialogListener(this, dialog));

                btnShare.setOnClickListener(new ShareClickListener(this, "Knowledge Desk Volunteers", shareText));
                break;
            }

            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    /**
     * String.valueOf maps null to "null" before escaping, so htmlEncode always receives a string.
     */
    private static String htmlText(String value) {
        return TextUtils.htmlEncode(String.valueOf(value));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);

        // attach the search view to the search menu item
        searchMenuItem = menu.findItem(R.id.action_search);
        // Moves the view found in onCreate into the toolbar, which is why it is read back through
        // getActionView below.
        searchMenuItem.setActionView(searchView);

        // Registered here, not in onCreate, because the listener needs the search menu item, which
        // exists only now.
        viewPager.addOnPageChangeListener(new TabPageChangeListener(this, fab, searchMenuItem));

        // the search menu exists now, so the intent URI can be handled
        final Uri dataUri_copy       = this.dataUri ;
        final MenuItem searchMenuItem_copy = this.searchMenuItem;
        final ViewPager viewPager_copy   = this.viewPager;
        final AnswerSearchView searchView_copy = (AnswerSearchView) this.searchMenuItem.getActionView();

        // The segment count chooses the action. "/about" switches to the second tab, "/abc"
        // searches "@shortener:abc", "/q/42/title" searches "#42", and any other count searches
        // the encoded fragment, if there is one.
        if (dataUri_copy != null) {

            List<String> pathSegments = dataUri_copy.getPathSegments();

            String qid, query;
            switch (pathSegments.size()) {

                case 1: // a single segment: 'about' opens the second tab, anything else is searched as a shortener
                    String path = pathSegments.get(0);
                    switch (path){
                        case "about":
                            // Returns early with the search item left collapsed; returning true
                            // still shows the menu.
                            viewPager_copy.setCurrentItem(1);
                            return true;
                        default:
                        {
                            query = path;
                            searchMenuItem_copy.expandActionView();
                            searchView_copy.setQuery("@shortener:" + query, false);
                        }
                    }
                    break;

                case 3: // three segments: the second one is a question id
                    qid = pathSegments.get(1);

                    searchMenuItem_copy.expandActionView();
                    searchView_copy.setQuery("#" + qid, false);
                    break;

                default: // otherwise the encoded fragment is searched
                    // The encoded form is taken, so escapes such as %20 reach the query as written
                    // rather than decoded.
                    String dataUriFragment = dataUri_copy.getEncodedFragment();
                    // With no fragment there is nothing to search; the menu is still shown.
                    if (dataUriFragment == null)
                        return true;

                    searchMenuItem_copy.expandActionView();
                    searchView_copy.setQuery("#" + dataUriFragment, false);
            }
        }
        return true;
    }

    @Override
    public void onDestroy() {
        // Drops the pending connectivity check. Without this the ten-second loop would keep
        // running and keep a reference to this activity after it is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * First called at the end of onCreate, before the menu exists, so every use of searchMenuItem
     * is null-checked; searchView and fab are already set by then.
     */
    public void checkConnectivity() {
        if (!AppUtils.isNetworkConnected(this.getApplicationContext())) {

            // offline: show the snackbar and hide the search
            offlineSnackbar.setDuration(Snackbar.LENGTH_INDEFINITE);
            // Shown again on every offline tick; the indefinite duration keeps it up until an
            // online check dismisses it.
            offlineSnackbar.show();

            fab.hide();
            // Each offline tick clears and collapses the search, so a query typed while offline is
            // wiped within ten seconds.
            searchView.clearFocus();

            // clear the search query
            searchView.setQuery("", false);

            // hide the search menu while offline
            if (searchMenuItem != null) {
                searchMenuItem.setVisible(false);
                searchMenuItem.collapseActionView();
            }
        } else {
            // Dismiss and show run on every online tick, whether or not the state changed.
            offlineSnackbar.dismiss();
            fab.show();

            // show the search menu again
            if (searchMenuItem != null)
                searchMenuItem.setVisible(true);
        }

        // Check connectivity after every 10s, until onDestroy removes the pending check.
        // Posting to the main looper keeps the view changes above on the UI thread.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkConnectivity();
            }
        }, 10000);
    }
}
