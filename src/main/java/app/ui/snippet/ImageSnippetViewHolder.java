/*
 * Binds an image snippet to its list row. After the shared binding in the superclass, it shows the
 * snippet's creation date or hides that row, and gives the title a generic image caption when the
 * title is still blank.
 */
package app.ui.snippet;

import android.text.format.DateUtils;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zendelix.sdk.objects.ooi.snippet.ImageSnippet;

import de.alpstein.alpregio.HochschwarzwaldAndroid.R;

public class ImageSnippetViewHolder extends SnippetViewHolder {

    public final TextView createdAt;

    public ImageSnippetViewHolder(ConstraintLayout container) {
        super(container);

        createdAt = container.findViewById(R.id.text_created_at);
    }

    @Override
    public void handle(final ImageSnippet snippet) {
        super.handle(snippet);

        // Stays null unless both meta and its timestamp exist, so a snippet without meta hides the
        // date row instead of throwing.
        String createdAtTimestamp = null;

        // The displayed date is the meta's created-at timestamp.
        if (snippet.getMeta() != null && snippet.getMeta().getTimestamp() != null) {
            createdAtTimestamp = snippet.getMeta().getTimestamp().getCreatedAt();
        }

        if (createdAtTimestamp != null) {
            createdAt.setVisibility(View.VISIBLE);
            // Shows the date only, numeric and with year, with no time of day. visibleLineCount
            // grows by one only when this row is shown.
            createdAt.setText(dateFormatter.parse(createdAtTimestamp).format(DateUtils.FORMAT_NUMERIC_DATE | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR));

            visibleLineCount++;
        } else {
            createdAt.setVisibility(View.GONE);
        }

        // Checked after super.handle, so the caption replaces only a title that is still null or
        // empty at this point.
        if (titleView.getText() == null || titleView.getText().length() == 0) {
            titleView.setText(com.zendelix.navigation.R.string.image);
        }
    }
}
