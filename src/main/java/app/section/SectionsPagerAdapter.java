/*
 * Supplies the main screen's pages. Each position becomes a new SectionFragment whose
 * "section_number" argument is the position plus one. Titles are looked up through the stored
 * context from the tabTitles string resources. The page count is the length of tabTitles, so
 * adding a title adds a page.
 */
package app.section;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.evvono.askascholar.R;

/**
 * A {@link FragmentPagerAdapter} with one page per tab title.
 */
public class SectionsPagerAdapter extends FragmentPagerAdapter {

    public static final int[] tabTitles = { R.string.tab_text_1, R.string.tab_text_2 };

    public final Context context;

    public SectionsPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        this.context = context;
    }

    /**
     * section_number counts from 1: page 0 gets 1 (answers), page 1 gets 2 (scholars).
     */
    @Override
    public Fragment getItem(int position) {
        Bundle args = new Bundle();
        args.putInt("section_number", position + 1);
        SectionFragment fragment = new SectionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Positions run from 0 to getCount() minus one, so they index tabTitles directly.
        return context.getString(tabTitles[position]);
    }

    @Override
    public int getCount() {
        //Show 2 total pages.
        return tabTitles.length;
    }
}
