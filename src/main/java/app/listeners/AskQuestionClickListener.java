/*
 * Opens the question dialog when the view is clicked. The questioner field and the language
 * spinner are prefilled from the default shared preferences. The accept button builds a
 * QuestionSubmitter from the form as it stands at that moment and submits it. It then shows the
 * response's "message" text in a snackbar, or a generic error snackbar if the submit throws
 * IOException or the response is not valid JSON. The reject button only dismisses the dialog.
 * Accepting leaves the dialog open.
 */
package app.listeners;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import app.question.QuestionSubmitter;
import app.util.AppUtils;

import androidx.preference.PreferenceManager;

import com.google.android.material.snackbar.Snackbar;
import com.evvono.askascholar.R;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class AskQuestionClickListener implements View.OnClickListener {

    public Activity activity;
    public Context context;

    public AskQuestionClickListener(Activity activity) {
        this.activity = activity;
        this.context = activity.getApplicationContext();
    }

    @Override
    public void onClick(View v) {

        final Dialog dialog = AppUtils.createDialog(
                this.activity,
                R.layout.popup_askquestion,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                false,
                false
        );
        ((TextView) dialog.findViewById(R.id.text_dialog)).setText(context.getString(R.string.question_page_title));

        // Question form fields
        final EditText questionerField = dialog.findViewById( R.id.question_questioner );
        final EditText questionField = dialog.findViewById( R.id.question_question);
        final Spinner languageSpinner = dialog.findViewById( R.id.question_language );

        // The default shared preferences are the store the settings screen writes, so values
        // chosen there appear here as defaults.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        // Get preferred values (if any)
        String questioner = preferences.getString("question_questioner", "-1");
        // Each key falls back to "-1" when it was never set. The raw value goes through
        // AppUtils.normalizePreference before use.
        String language = preferences.getString("question_language", "-1");

        questionerField.setText(AppUtils.normalizePreference(questioner));

        ArrayAdapter<CharSequence> languageAdapter = ArrayAdapter.createFromResource(
                context,
                R.array.language_values,
                android.R.layout.simple_spinner_item
        );

        languageAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        languageSpinner.setAdapter(languageAdapter);

        // When the normalized language equals the empty-string literal, the spinner falls back to
        // English.
        if( AppUtils.normalizePreference(language) == "") {
            language = "English";
        }
        // getPosition matches by exact text, so a stored language has to equal one of the
        // language_values entries to be selected.
        languageSpinner.setSelection(languageAdapter.getPosition(language));

        // Alert_dialog buttons
        Button btn_reject = dialog.findViewById(R.id.btn2);
        Button btn_accept = dialog.findViewById(R.id.btn1);
        btn_reject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btn_accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The fields are read when accept is tapped, not when the dialog opened, so the
                // user's edits are what gets submitted.
                QuestionSubmitter submitter = new QuestionSubmitter(
                        questionerField.getText().toString(),
                        questionField.getText().toString(),
                        languageSpinner.getSelectedItem().toString()
                );

                try {
                    // submit is called directly inside the click handler, so the handler waits for
                    // it to return before any snackbar is shown.
                    String response = submitter.submit();

                    try {
                        // The response must be a JSON object with a string "message". That text
                        // becomes the snackbar text, and the action label has a null listener.
                        Snackbar mSnackbar = Snackbar.make(v, new JSONObject(response).getString("message"), Snackbar.LENGTH_LONG);
                        mSnackbar.setAction("Action", null);
                        mSnackbar.show();
                    } catch (JSONException e) {
                        // A reply that does not parse as JSON, or that lacks "message", shows the
                        // same error text as a network failure.
                        e.printStackTrace();

                        Snackbar mSnackbar = Snackbar.make(v, "ERROR: Problem while submitting your question!", Snackbar.LENGTH_LONG);
                        mSnackbar.setAction("Action", null);
                        mSnackbar.show();
                    }

                } catch (IOException e) {
                    // An IOException from submit ends here. Nothing is retried, and the form keeps
                    // its contents.
                    e.printStackTrace();

                    Snackbar mSnackbar = Snackbar.make(v, "ERROR: Problem while submitting your question!", Snackbar.LENGTH_LONG);
                    mSnackbar.setAction("Action", null);
                    mSnackbar.show();
                }
            }
        });

    }
}
