/*
 * Binds a webcam snippet. After the superclass binding it fills category, separator, region and a
 * teaser; setMaxLines caps only the teaser.
 */
package app.ui.snippet;

import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zendelix.sdk.objects.ooi.snippet.WebcamSnippet;

import de.alpstein.alpregio.HochschwarzwaldAndroid.R;

public class WebcamSnippetViewHolder extends SnippetViewHolder {

    public final TextView teaser;
    public final TextView category;
    public final TextView separator;
    public final TextView region;

    public WebcamSnippetViewHolder(ConstraintLayout container) {
        super(container);

        // These three views are looked up inside the container itself, whereas the tour and track
        // holders search the container's root view for the same ids.
        category = container.findViewById(R.id.text_category);
        separator = container.findViewById(R.id.text_separator);
        region = container.findViewById(R.id.text_region);

        teaser = container.findViewById(R.id.text_teaser);
    }

    @Override
    public void handle(final WebcamSnippet snippet) {
        super.handle(snippet);

        bindCategoryAndRegion(category, separator, region, snippet);
        bindTeaser(teaser, snippet.getTeaserText());
    }

    @Override
    public void setMaxLines(final int maxLinesForCollapsingText) {
        // Has no null check, so the layout must supply text_teaser for this call to work.
        teaser.setMaxLines(maxLinesForCollapsingText);
    }
}
