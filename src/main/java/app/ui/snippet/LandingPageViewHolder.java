/*
 * Binds a landing page snippet like a knowledge page: the superclass binding plus a teaser whose
 * line count the caller can cap, and no community rating for any snippet.
 */
package app.ui.snippet;

import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zendelix.sdk.objects.ooi.snippet.LandingPageSnippet;
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet;

import de.alpstein.alpregio.HochschwarzwaldAndroid.R;

public class LandingPageViewHolder extends SnippetViewHolder {

    public final TextView teaser;

    public LandingPageViewHolder(ConstraintLayout container) {
        super(container);

        teaser = container.findViewById(R.id.text_teaser);
    }

    @Override
    public void handle(final LandingPageSnippet snippet) {
        super.handle(snippet);

        // Here and in setMaxLines teaser is used without a null check, so the row layout must
        // contain text_teaser.
        bindTeaser(teaser, snippet.getTeaserText());
    }

    @Override
    public void setMaxLines(final int maxLinesForCollapsingText) {
        teaser.setMaxLines(maxLinesForCollapsingText);
    }

    @Override
    public boolean hasCommunityRating(OoiSnippet snippet) {
        return false;
    }
}
