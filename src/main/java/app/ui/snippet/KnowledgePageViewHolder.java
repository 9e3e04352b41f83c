/*
 * Binds a knowledge page snippet. It adds an optional teaser on top of the superclass binding,
 * lets the caller cap the teaser's line count, and always reports no community rating, whatever
 * the snippet holds.
 */
package app.ui.snippet;

import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zendelix.sdk.objects.ooi.snippet.KnowledgePageSnippet;
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet;

import de.alpstein.alpregio.HochschwarzwaldAndroid.R;

public class KnowledgePageViewHolder extends SnippetViewHolder {

    public final TextView teaser;

    public KnowledgePageViewHolder(ConstraintLayout container) {
        super(container);

        teaser = container.findViewById(R.id.text_teaser);
    }

    @Override
    public void setMaxLines(final int maxLinesForCollapsingText) {
        // The layout may lack text_teaser, so both the line cap and the teaser binding are skipped
        // when the lookup returned null.
        if (teaser != null) {
            teaser.setMaxLines(maxLinesForCollapsingText);
        }
    }

    @Override
    public void handle(final KnowledgePageSnippet snippet) {
        super.handle(snippet);

        if (teaser != null) {
            bindTeaser(teaser, snippet.getTeaserText());
        }
    }

    @Override
    public boolean hasCommunityRating(OoiSnippet snippet) {
        return false;
    }
}
