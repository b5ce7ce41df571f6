/*
 * Fills a list preference with scholars read from a downloaded, cached JSON document. Each
 * constructor calls loadScholars, which rebuilds the parallel entries and entryValues arrays
 * through initEntries, and only then passes them to setEntries and setEntryValues, so that order
 * must hold. Slot 0 is set to "No Preference" with value "" on every path, whether the download
 * succeeds, returns null or fails to parse.
 */
package com.evvono.askascholar.preferences;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Toast;

import androidx.preference.ListPreference;

import app.util.AppUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScholarPreference extends ListPreference
{
    /**
     * Parallel arrays: index i holds the display name and the stored id of the same scholar, with
     * index 0 reserved for the default entry.
     */
    public CharSequence[] entries;
    public CharSequence[] entryValues;

    public ScholarPreference(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        loadScholars();
        setEntries(entries);
        setEntryValues(entryValues);
    }

    public ScholarPreference(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        loadScholars();
        setEntries(entries);
        setEntryValues(entryValues);
    }

    public ScholarPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        loadScholars();
        setEntries(entries);
        setEntryValues(entryValues);
    }

    public ScholarPreference(Context context)
    {
        super(context);
        loadScholars();
        setEntries(entries);
        setEntryValues(entryValues);
    }

    public final void loadScholars()
    {
        String urlScholars = "https://www.qa-portal.example/api/v1/scholars/get/?key=YOUR_API_KEY";
        String fileScholars = "scholars.json";
        // A null result skips parsing and leaves only the default entry; the same URL and file
        // name are reused on the error path below with 0 in place of 30.
        String data = AppUtils.downloadWithCache(getContext(), urlScholars, fileScholars, 30, false);
        int i;
        if(data != null)
        {
            try
            {
                JSONObject jsonObject = new JSONObject(data);
                JSONArray scholarsArray = jsonObject.getJSONArray("scholars");

                // One extra slot keeps index 0 for the default, so JSON element i-1 lands at index
                // i; with 3 scholars the arrays have length 4 and indexes 1 to 3 are filled.
                initEntries(scholarsArray.length()+1);
                for (i = 1; i <= scholarsArray.length(); i++) {
                    JSONObject singleScholar = scholarsArray.getJSONObject(i-1);
                    entries[i] = singleScholar.getString("name");
                    entryValues[i] = singleScholar.getString("id");
                }
            }
            catch (JSONException e)
            {
                // Resetting to a single entry discards arrays that may be half filled when a later
                // element is missing "name" or "id".
                initEntries(1);
                Toast.makeText(getContext(), "Error while processing scholars!", Toast.LENGTH_SHORT).show();
                if(AppUtils.isNetworkConnected(getContext()))
                {
                    // The result of this second download is ignored, so the list stays at the
                    // single default entry for this load.
                    AppUtils.downloadWithCache(getContext(),urlScholars, fileScholars, 0, false);
                }
            }

        } else {
            initEntries(1);
        }
    }

    /**
     * Allocates new arrays of length n and fills only slot 0; n must be at least 1, and callers
     * fill indexes 1 to n-1.
     */
    public final void initEntries(int n)
    {
        entries = new CharSequence[n];
        entryValues = new CharSequence[n];

        entries[0] = "No Preference";
        entryValues[0] = "";
    }
}
