package c.c.a;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

import com.mikhaellopez.circularimageview.CircularImageView;

public final class b_2 extends ViewOutlineProvider {

    public final CircularImageView a;

    public b_2(final CircularImageView view) {
        this.a = view;
    }

    /**
     * a.h is used as both width and height, so the outline is a circle at 0,0 even if the view is
     * not square; a null outline is ignored.
     */
    @Override
    public void getOutline(final View view, final Outline outline) {
        if (outline != null) {
            final int size = this.a.h;
            outline.setOval(0, 0, size, size);
        }
    }
}
