/*
 * Binds a list of Scholar entries to RecyclerView rows showing name, qualifications, country and a
 * flag image chosen from the country code. Tapping a row opens a popup with bio, qualifications
 * and location, a close button and a share button. The share text carries a profile link whose
 * scholar name is percent-encoded by rebuilding the URL through URI. As in the answer list, taps
 * work only once the listener field is set to a ScholarAdapterListener, which onClick casts it to.
 */
package app.ui.list;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.listeners.CloseDialogListener;
import app.listeners.ScholarAdapterListener;
import app.listeners.ShareClickListener;
import app.question.Scholar;
import app.util.AppUtils;

import com.mikhaellopez.circularimageview.CircularImageView;
import com.evvono.askascholar.R;

import java.net.IDN;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.List;

public class ScholarAdapter extends RecyclerView.Adapter<ScholarAdapter.ScholarViewHolder> {

    public LayoutInflater inflater;

    /**
     * Kept by reference; rows and the item count read it directly.
     */
    public List<Scholar> scholars;

    public interface ScholarClickListener {
    }

    /**
     * Null by default, which leaves row taps without effect; when set, it must be a
     * ScholarAdapterListener.
     */
    public ScholarClickListener listener;

    public class ScholarViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView nameText,qualificationText,countryText;
        public CircularImageView flagView;

        public ScholarViewHolder(View itemView) {
            super(itemView);
            flagView = itemView.findViewById(R.id.scholar_country_flag);
            nameText = itemView.findViewById(R.id.scholar_name);
            qualificationText = itemView.findViewById(R.id.scholar_qualification);
            countryText = itemView.findViewById(R.id.scholar_country);
            itemView.setOnClickListener(this);
        }

        /**
         * Looks up the tapped scholar through the listener's adapter at the holder's current
         * position, then fills and wires the popup.
         */
        @Override
        public void onClick(View v) {
            if (listener != null) {
                int position = getAdapterPosition();
                ScholarAdapterListener clickListener = (ScholarAdapterListener) listener;
                Scholar scholar = clickListener.adapter.scholars.get(position);
                // Uses createDialog, which, unlike the answer popup, is given no close image id.
                Dialog dialog = AppUtils.createDialog(clickListener.activity, R.layout.popup_scholar,
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false, true);
                Button cancelButton = dialog.findViewById(R.id.popup_scholar_btn_cancel);
                Button shareButton = dialog.findViewById(R.id.popup_scholar_btn_share);
                TextView nameView = dialog.findViewById(R.id.popup_scholar_name);
                nameView.setText(scholar.name);
                nameView.setTextIsSelectable(true);
                TextView contentView = dialog.findViewById(R.id.popup_scholar_content);
                contentView.setText(Html.fromHtml("<p><strong>Bio:</strong> " + scholar.bio
                        + "<br><br><strong>Qualification:</strong> " + scholar.qualifications
                        + "<br><strong>Location:</strong> " + scholar.city + ", " + scholar.state + ", "
                        + scholar.country + "</p>"));
                // Cancel only closes the dialog, as this popup has no audio to stop.
                cancelButton.setOnClickListener(new CloseDialogListener(clickListener.activity, dialog));
                String name = scholar.name;
                String profileUrl;
                try {
                    // The name is inserted raw here; for a name like "Ali Musa" the URI rebuild
                    // turns the space into %20, giving a query of scholar=Ali%20Musa.
                    String rawUrl = String.format("%s/about/?scholar=%s", "https://www.qa-portal.example", name);
                    URL url = new URL(rawUrl);
                    // rebuild through URI so the name gets percent-encoded
                    profileUrl = new URI(url.getProtocol(), url.getUserInfo(), IDN.toASCII(url.getHost()),
                            url.getPort(), url.getPath(), url.getQuery(), url.getRef()).toASCIIString();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    // On either parse failure the link becomes empty, and sharing still works with
                    // text that ends after the blank line.
                    profileUrl = "";
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                    profileUrl = "";
                }
                // Format is the name, a colon, the bio, a blank line, then the profile link; the
                // share title is the scholar's name.
                String shareText = String.format("%s: %s. \n\n%s", scholar.name, scholar.bio, profileUrl);
                shareButton.setOnClickListener(new ShareClickListener(clickListener.activity, name, shareText));
            }
        }
    }

    /**
     * Unlike AnswerAdapter, the context is used only for the inflater and is not kept.
     */
    public ScholarAdapter(Context context, List<Scholar> scholars) {
        inflater = LayoutInflater.from(context);
        this.scholars = scholars;
    }


    @Override
    public ScholarAdapter.ScholarViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = inflater.inflate(R.layout.scholar, parent, false);
        return new ScholarAdapter.ScholarViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ScholarAdapter.ScholarViewHolder holder, int position) {

        final Scholar scholar = scholars.get(position);
        holder.nameText.setText(scholar.name);
        holder.qualificationText.setText(scholar.qualifications);
        holder.countryText.setText(scholar.country);

        // Only "NG" and "CA" have flag drawables; any other code shows the launcher icon instead,
        // so adding a country needs a new case and drawable.
        switch(scholar.countryCode) {
            case "NG": holder.flagView.setImageResource(R.drawable.ng); break;
            case "CA": holder.flagView.setImageResource(R.drawable.ca);  break;
            default:
                holder.flagView.setImageResource(R.mipmap.ic_launcher);
                break;
        }
    }

    @Override
    public int getItemCount() {
        // The count follows the list size; an empty list shows no rows.
        return scholars.size();
    }

}
