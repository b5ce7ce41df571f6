package app.section;

import android.content.Context;

import b.k.a.j;
import b.k.a.q;

import com.evvono.askascholar.R;

/**
 * A {@link q} with one page per tab title.
 */
public class SectionsPagerAdapter extends q {

    /**
     * The page count comes from the length of this array, so adding a title adds a page.
     */
    public static final int[] tabTitles = { R.string.tab_text_1, R.string.tab_text_2 };

    public final Context context;

    public SectionsPagerAdapter(Context context, j fm) {
        super(fm);
        this.context = context;
    }

    @Override
    public int a() {
        //Show 2 total pages.
        return tabTitles.length;
    }
}
