/*
 * Click listener for ScholarAdapter rows. It stores the activity and the adapter in public fields
 * for code that uses this object.
 */
package app.listeners;

import android.app.Activity;

import app.ui.list.ScholarAdapter;

public class ScholarAdapterListener implements ScholarAdapter.ScholarClickListener {

    public Activity activity;
    public ScholarAdapter adapter;

    public ScholarAdapterListener(Activity activity, ScholarAdapter adapter) {

        this.activity = activity;
        this.adapter = adapter;
    }
}
