/*
 * Fills a comment list item: the base snippet binding, a last-modified date line, the teaser and a
 * community rating. Each optional line that becomes visible adds one to visibleLineCount, and
 * setMaxLines takes one line from the teaser while the rating is showing.
 */
package app.ui.snippet

import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.zendelix.sdk.objects.ooi.snippet.CommentSnippet
import de.alpstein.alpregio.HochschwarzwaldAndroid.R

/** Comment */
class CommentViewHolder(contentView: ConstraintLayout) : SnippetViewHolder(contentView) {

    private val createdAtView: TextView? = contentView.findViewById(R.id.text_created_at)
    private val teaserView: TextView? = contentView.findViewById(R.id.text_teaser)

    /**
     * Example: maxLines 4 with the rating visible gives the teaser 3 lines.
     */
    override fun setMaxLines(maxLines: Int) {
        var maxLinesToUse = maxLines
        if (communityRatingView.visibility == View.VISIBLE) {
            maxLinesToUse--
        }
        teaserView?.setMaxLines(maxLinesToUse)
    }

    override fun handle(snippet: CommentSnippet) {
        super.handle(snippet)

        // The date line shows the last-modified time, not a creation time, and is hidden when
        // there is no timestamp.
        val lastModifiedAt = snippet.meta?.timestamp?.lastModifiedAt
        if (lastModifiedAt != null) {
            createdAtView?.visibility = View.VISIBLE
            createdAtView?.text = dateFormatter.parse(lastModifiedAt).format(131092)
            visibleLineCount++
        } else {
            createdAtView?.visibility = View.GONE
        }

        bindTeaser(teaserView, snippet.teaserText)

        if (communityRatingView != null) {
            // Only a positive assessment shows the rating; zero hides it and adds no line.
            if (snippet.assessment > 0.0) {
                communityRatingView.visibility = View.VISIBLE
                communityRatingView.setRating(snippet.assessment)
                visibleLineCount++
            } else {
                communityRatingView.visibility = View.GONE
            }
        }
    }
}
