/*
 * Dismisses the dialog passed at construction when clicked. The activity argument is accepted but
 * never stored.
 */
package app.listeners;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

public class CloseDialogListener implements View.OnClickListener {

    public Dialog dialog;

    public CloseDialogListener(Activity activity, Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();

        return;
    }
}
