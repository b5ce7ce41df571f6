/*
 * Binds a list of Question answers to RecyclerView rows, each showing scholar, language, upload
 * date, city and a one-line question. Styling alternates between accent and blue by position. Each
 * holder keeps one AnswerPlayer across recycling, and binding stops any audio the reused player
 * still had going. Tapping a row builds a popup with the full question, its own AudioPlayer, a
 * share link and a download button. The popup is wired through the listener field, which must be
 * an AnswerAdapterListener because onClick casts it.
 */
package app.ui.list;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import app.listeners.AnswerAdapterListener;
import app.listeners.DownloadClickListener;
import app.listeners.ShareClickListener;
import app.listeners.StopAudioDismissListener;
import app.question.AnswerPlayer;
import app.question.AudioPlayer;
import app.question.Question;
import app.util.AppUtils;

import com.evvono.askascholar.R;

import java.io.File;
import java.text.Normalizer;
import java.util.List;
import java.util.Locale;

public class AnswerAdapter extends RecyclerView.Adapter<AnswerAdapter.AnswerViewHolder> {

    /**
     * Created once from the constructor's context and reused for every row inflation.
     */
    public LayoutInflater inflater;

    /**
     * Kept by reference, not copied; getItemCount and onBindViewHolder read it directly, so list
     * changes show only after the adapter is notified.
     */
    public List<Question> answers;

    /**
     * Declares no methods; it only gives the listener field a type.
     */
    public interface AnswerClickListener {
    }

    /**
     * Null by default, and then row taps do nothing; when set, onClick casts it to
     * AnswerAdapterListener and uses that object's adapter, activity and context.
     */
    public AnswerClickListener listener;

    public Context context;

    /**
     * Holds one row's views, the answer last bound to it and an AnswerPlayer that is kept when the
     * holder is recycled.
     */
    public class AnswerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView scholarText,languageText,uploadedText,cityText,questionText,durationText;
        public SeekBar progressBar;
        public ImageButton startButton;
        public View languageSymbol,answerColor;
        public Question answer;
        /**
         * Created on the holder's first bind and reused afterwards, so each holder owns at most
         * one player.
         */
        public AnswerPlayer player = null;


        public AnswerViewHolder(View itemView) {
            super(itemView);
            scholarText = itemView.findViewById(R.id.scholar);
            languageText = itemView.findViewById(R.id.language);
            languageSymbol = itemView.findViewById(R.id.language_symbol);
            answerColor = itemView.findViewById(R.id.answer_color);
            startButton = itemView.findViewById(R.id.start);
            progressBar = itemView.findViewById(R.id.play_audio_progressbar);
            uploadedText = itemView.findViewById(R.id.uploaded);
            cityText = itemView.findViewById(R.id.city);
            questionText = itemView.findViewById(R.id.question);
            durationText = itemView.findViewById(R.id.player_duration);
            itemView.setOnClickListener(this);
        }

        /**
         * Builds the popup for the tapped row: text, play or download controls, close, share and
         * download listeners.
         */
        @Override
        public void onClick(View v) {
            if (listener != null) {
                // The answer is looked up through the listener's adapter at the holder's current
                // position, not through this adapter's own list.
                int position = getAdapterPosition();
                AnswerAdapterListener clickListener = (AnswerAdapterListener) listener;
                Question selected = clickListener.adapter.answers.get(position);
                Dialog dialog = AppUtils.createDialogWithClose(clickListener.activity, R.layout.popup_answer,
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false, true,
                        R.id.popup_window_close_img);
                Button cancelButton = dialog.findViewById(R.id.popup_answer_btn_cancel);
                Button shareButton = dialog.findViewById(R.id.popup_answer_btn_share);
                TextView numberText = dialog.findViewById(R.id.popup_answer_number);
                numberText.setText("Answer #" + selected.id);
                numberText.setTextIsSelectable(true);
                TextView questionView = dialog.findViewById(R.id.popup_answer_question);
                questionView.setText(Html.fromHtml("<p><strong>Question:</strong> " + selected.question
                        + "<br><br><strong>Scholar:</strong> " + selected.scholar
                        + "<br><strong>Language:</strong> " + selected.language + "</p>"));
                ImageButton playButton = dialog.findViewById(R.id.popup_answer_play_start);
                ImageButton downloadButton = dialog.findViewById(R.id.popup_answer_download_btn);
                SeekBar seekBar = dialog.findViewById(R.id.popup_answer_play_audio_progressbar);
                TextView durationView = dialog.findViewById(R.id.popup_answer_play_duration);
                // The "answer_stream" preference, false when unset, decides whether audio may play
                // without a local copy.
                Boolean stream = PreferenceManager.getDefaultSharedPreferences(clickListener.context)
                        .getBoolean("answer_stream", false);
                File filesDir = clickListener.context.getFilesDir();
                // A local copy is looked for in the app's files directory, under the name AppUtils
                // derives from fileUrl.
                String fileName = AppUtils.getFileName(selected.fileUrl);
                // audio can be played right away when it is stored locally or streamed
                if (new File(filesDir, fileName).exists() || stream) {
                    playButton.setVisibility(View.VISIBLE);
                    downloadButton.setVisibility(View.GONE);
                }
                // The player gets this dialog's play button, seek bar, duration view and the
                // stream flag; the cancel listener receives the same player instance.
                AudioPlayer audioPlayer = new AudioPlayer(clickListener.context, selected, playButton, seekBar,
                        durationView, stream);
                cancelButton.setOnClickListener(new StopAudioDismissListener(clickListener.activity, audioPlayer, dialog));
                String shareTitle = "Answer #" + selected.id;
                // url slug built from the question text
                String normalized = Normalizer.normalize(AppUtils.WHITESPACE_PATTERN.matcher(selected.question).replaceAll("-"),
                        Normalizer.Form.NFD);
                // Whitespace-pattern matches become hyphens. NFD splits accented letters into a
                // base letter plus a combining mark, then INVALID_CHARS_PATTERN matches are
                // removed. Lowercasing with Locale.ENGLISH keeps the slug independent of the
                // device locale, for example the Turkish dotted i.
                String slug = AppUtils.INVALID_CHARS_PATTERN.matcher(normalized).replaceAll("").toLowerCase(Locale.ENGLISH);
                // The share text is the question, a blank line, then the site base followed by
                // /answer/<id>/<slug>/. For id 42 the path starts /answer/42/ and ends with the
                // slug and a trailing slash.
                String shareText = String.format("Question: %s. \n\n%s/answer/%d/%s/", selected.question,
                        "https://www.qa-portal.example", selected.id, slug);
                shareButton.setOnClickListener(new ShareClickListener(clickListener.activity, shareTitle, shareText));
                // The download listener receives the adapter listener, this dialog's download and
                // play buttons, its seek bar and the selected answer.
                downloadButton.setOnClickListener(new DownloadClickListener(clickListener, downloadButton, seekBar,
                        playButton, selected));
            }
        }
    }

    /**
     * The context is stored because onBindViewHolder needs it for colors, drawables and creating
     * each AnswerPlayer.
     */
    public AnswerAdapter(Context context, List<Question> answers) {
        inflater = LayoutInflater.from(context);
        this.answers = answers;
        this.context = context;
    }


    @Override
    public AnswerAdapter.AnswerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent only
        // supplies layout params.
        View view = inflater.inflate(R.layout.answer, parent, false);
        return new AnswerAdapter.AnswerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AnswerAdapter.AnswerViewHolder holder, final int position) {

        final Question answer = answers.get(position);
        holder.scholarText.setText(answer.scholar);
        holder.languageText.setText(answer.getLanguage());
        holder.uploadedText.setText(answer.createdAt);
        holder.cityText.setText(answer.city);

        final String title = answer.question;
        // Tabs and newlines become spaces, so a multi-line question shows as one run of text in
        // the row.
        final String question =  title.replaceAll("\t"," ").replaceAll("\n"," ");
        holder.questionText.setText(question);

        //set alternating colors
        if( ( position + 1 ) % 2 == 0) {
            // (position + 1) % 2 == 0 holds for odd positions. Position 0, the first row, gets
            // blue, position 1 gets accent, and position 2 gets blue again.
            holder.languageText.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
            holder.languageSymbol.setBackground(
                    ContextCompat.getDrawable(context, R.drawable.rectangle_accent)
            );

            holder.answerColor.setBackground(context.getResources().getDrawable(R.drawable.rectangle_accent));

        }else {

            holder.languageText.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
            holder.languageSymbol.setBackground(
                    ContextCompat.getDrawable(context, R.drawable.circle_blue)
            );

            holder.answerColor.setBackground(context.getResources().getDrawable(R.drawable.rectangle_blue));

        }

        // Replaced on every bind, while the player object on the holder stays the same.
        holder.answer = answer;
        if(holder.player == null) {
            holder.player = new AnswerPlayer(context, holder);
        }else {

            // A recycled holder may still be playing the previous row's audio. It is paused,
            // stopped, marked unprepared and its button reset to the play icon, so the new row
            // starts idle.
            if (holder.player.mediaPlayer != null) {
                holder.player.mediaPlayer.pause();
                holder.player.mediaPlayer.stop();
                holder.player.prepared = false;
                holder.player.playButton.setImageResource(R.drawable.ic_play_arrow);
            }
        }

    }

    @Override
    public int getItemCount() {
        // The count follows the list size; an empty list shows no rows.
        return answers.size();
    }

}
