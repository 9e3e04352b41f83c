/*
 * Binds a challenge entry in a snippet list: handle passes the snippet to bindChallenge, which
 * fills the circular badge logo, the title and the teaser description. Once the title text is set,
 * it may get a sponsored marker through ellipsizeText. applyAfterLayout runs the base step first.
 * For snippets whose type is not CHALLENGE, it then replaces the description with the category
 * title, so challenge snippets keep the teaser set by bindChallenge.
 */
package app.ui.snippet

import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import app.list.decor.SnippetActionListener
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.zendelix.sdk.OAGlide
import com.zendelix.sdk.OAImage
import com.zendelix.sdk.objects.ooi.snippet.ChallengeSnippet
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import de.alpstein.alpregio.HochschwarzwaldAndroid.R
import challenge.ChallengeTextFormatter

internal class ChallengeSnippetHolder(contentView: ConstraintLayout) :
    SnippetViewHolder(contentView) {
    private var listener: SnippetActionListener? = null
    private val logoImage: ImageView? = contentView.findViewById(R.id.logo_image)
    private val descriptionText: TextView? = contentView.findViewById(R.id.description)

    override fun applyAfterLayout(ooiSnippet: OoiSnippet) {
        super.applyAfterLayout(ooiSnippet)
        if (descriptionText == null) return

        if (ooiSnippet.type != OoiType.CHALLENGE) {
            descriptionText.text = ooiSnippet.category?.title.orEmpty()
        }
    }

    private fun bindChallenge(challengeSnippet: ChallengeSnippet) {
        val challengeFormatter = ChallengeTextFormatter(context)

        // Logo
        val challengeId = challengeSnippet.profileBadges?.firstOrNull()?.primaryImage?.id
        // The logo comes from the primary image of the first profile badge. With no badges, an
        // empty list or no image id, the else branch shows the default badge instead.
        if (challengeId != null) {
            if (logoImage != null) {
                OAGlide.with(context)
                    .load(
                        OAImage.builder(challengeId).build()
                    )
                    .placeholder(R.drawable.ic_badge_default)
                    .error(R.drawable.ic_badge_default)
                    .circleCrop()
                    .priority(Priority.LOW)
                    .into(logoImage)
            }
        } else {
            // Clearing the Glide request first keeps a load still pending for this view from
            // putting an image back after it is emptied. The default badge is then set as the
            // background, not as the image.
            logoImage?.let {
                Glide.with(context).clear(it)
                it.setImageDrawable(null)
            }
            logoImage?.setBackgroundResource(R.drawable.ic_badge_default)
        }

        // A template title is formatted together with the goal; otherwise the plain title is used.
        titleView.text = if (challengeSnippet.templateTitle != null) {
            challengeFormatter.formatTemplateTitle(
                challengeSnippet.templateTitle,
                challengeSnippet.goal
            )
        } else {
            challengeSnippet.title
        }

        // Called with titleView after the title is assigned. A null or empty sponsoredBy leaves
        // the plain title.
        if (challengeSnippet.sponsoredBy?.isNotEmpty() == true) {
            SnippetViewHolder.ellipsizeText(
                context,
                titleView,
                context.getString(R.string.sponsored),
                ContextCompat.getColor(context, R.color.oa_premium_gold),
                ContextCompat.getColor(context, R.color.oa_gray_27)
            )
        }

        descriptionText?.text = challengeSnippet.teaserText.orEmpty()
    }

    /**
     * Binds without calling super.handle, so only the fields set in bindChallenge change here.
     */
    override fun handle(challengeSnippet: ChallengeSnippet) {
        bindChallenge(challengeSnippet)
    }

    override fun onBoundData(listener: SnippetActionListener?) {
        this.listener = listener
    }
}
