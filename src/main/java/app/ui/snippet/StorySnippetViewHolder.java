/*
 * Binds a story list item. After the base rating and distance, it fills the category line, with
 * the story's last-modified date in the region slot through bindCategoryAndRegion, and the teaser.
 * The line limit from arrangeLines goes to the teaser through setMaxLines.
 */
package app.ui.snippet;

import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.zendelix.sdk.objects.ooi.snippet.StorySnippet;

import de.alpstein.alpregio.HochschwarzwaldAndroid.R;

public class StorySnippetViewHolder extends SnippetViewHolder {

    public final TextView categoryView;
    public final TextView separatorView;
    public final TextView regionView;
    public final TextView teaserView;

    public StorySnippetViewHolder(ConstraintLayout view) {
        super(view);

        categoryView = view.findViewById(R.id.text_category);
        separatorView = view.findViewById(R.id.text_separator);
        regionView = view.findViewById(R.id.text_region);
        teaserView = view.findViewById(R.id.text_teaser);
    }

    @Override
    public void handle(@NonNull StorySnippet ooiSnippet) {
        // super.handle binds distance and rating first; bindTeaser below then replaces their line
        // count when a teaser is shown.
        super.handle(ooiSnippet);

        bindCategoryAndRegion(categoryView, separatorView, regionView, ooiSnippet);
        bindTeaser(teaserView, ooiSnippet.getTeaserText());
    }

    @Override
    public void setMaxLines(int maxLines) {
        teaserView.setMaxLines(maxLines);
    }
}
