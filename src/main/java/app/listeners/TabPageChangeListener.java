/*
 * Links the ViewPager's current page to the visibility of a floating action button and a menu
 * item. Only page selection acts; the two scroll callbacks are empty.
 */
package app.listeners;

import android.app.Activity;
import android.content.Context;
import android.view.MenuItem;

import androidx.viewpager.widget.ViewPager;

import app.util.AppUtils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class TabPageChangeListener implements ViewPager.OnPageChangeListener {

    public Context context;
    public FloatingActionButton button;
    public MenuItem menuItem;

    public TabPageChangeListener(Activity activity, FloatingActionButton button, MenuItem menuItem) {
        // The application context is kept for the AppUtils.isNetworkConnected check when page 0 is
        // selected.
        this.context = activity.getApplicationContext();
        this.button = button;
        this.menuItem = menuItem;
    }

    @Override
    public void onPageScrollStateChanged(int state) { }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

    @Override
    public void onPageSelected(int position) {
        // Page 0 shows the menu item and calls show() on the button only if
        // AppUtils.isNetworkConnected passes. Page 1 calls hide() and hides the item. Any other
        // position changes nothing.
        switch(position) {
            case 0:
                // With no network, returning to page 0 leaves the button and item as page 1 left
                // them, which is hidden.
                if (AppUtils.isNetworkConnected(this.context)) {
                    this.menuItem.setVisible(true);
                    this.button.show();
                }
                break;
            case 1:
                this.button.hide();
                this.menuItem.setVisible(false);
                break;
        }
        return;
    }
}
