/*
 * Binds a task list item. It adds a last-modified row and a teaser to the base handler, which
 * binds nothing for tasks, and it applies the line limit from arrangeLines to the teaser.
 */
package app.ui.snippet;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.zendelix.sdk.objects.ooi.snippet.TaskSnippet;

import de.alpstein.alpregio.HochschwarzwaldAndroid.R;

public class TaskSnippetViewHolder extends SnippetViewHolder {

    public final TextView updatedAtView;
    public final TextView teaserView;

    public TaskSnippetViewHolder(ConstraintLayout view) {
        super(view);

        updatedAtView = view.findViewById(R.id.text_updated_at);
        teaserView = view.findViewById(R.id.text_teaser);
    }

    @Override
    public void handle(@NonNull TaskSnippet ooiSnippet) {
        super.handle(ooiSnippet);

        // Meta and its timestamp may be absent; the row is then hidden and no line is counted.
        String updatedAt = null;
        if (ooiSnippet.getMeta() != null && ooiSnippet.getMeta().getTimestamp() != null) {
            updatedAt = ooiSnippet.getMeta().getTimestamp().getLastModifiedAt();
        }

        if (updatedAt != null) {
            updatedAtView.setVisibility(View.VISIBLE);
            updatedAtView.setText(dateFormatter.parse(updatedAt).format(131092));
            // This line is counted before the teaser, so bindTeaser's assignment replaces it when
            // a teaser is shown.
            visibleLineCount++;
        } else {
            updatedAtView.setVisibility(View.GONE);
        }

        bindTeaser(teaserView, ooiSnippet.getTeaserText());
    }

    @Override
    public void setMaxLines(int maxLines) {
        // Applies the limit worked out in arrangeLines, one line less when a rating is shown.
        teaserView.setMaxLines(maxLines);
    }

}
