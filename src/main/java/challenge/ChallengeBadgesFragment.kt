/*
 * Shows the challenges linked to one content item as badges above a divider line. The snippet is
 * stored in the arguments by newInstance, read in onCreate, and passed to the view model in
 * onActivityCreated. Each non-null list the view model emits goes to addChallengeBadges. With
 * several challenges, only round badge images are laid out in a wrapping flexbox. With exactly
 * one, a row holds its badge, its title and either a done button or a progress indicator. A click
 * anywhere on the root layout opens that challenge's detail page or a list of challenges.
 */
package challenge

import android.os.Bundle
import android.text.TextUtils
import android.util.TypedValue
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.list.decor.SnippetListFragment
import app.ui.ContentListFactory
import app.viewmodel.ChallengesViewModel
import dimensions.DimensionUtils
import com.bumptech.glide.Priority
import com.google.android.flexbox.AlignItems
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayout
import com.google.android.flexbox.JustifyContent
import com.zendelix.navigation.R
import com.zendelix.sdk.OAGlide
import com.zendelix.sdk.OAImage
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.sdk.objects.ooi.verbose.Challenge
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed
import com.zendelix.sdk.utils.BundleUtils
import com.zendelix.showcase.framework.BaseFragment
import com.zendelix.showcase.framework.views.ProgressIndicatorButton
import com.zendelix.showcase.framework.views.StandardButton
import com.zendelix.showcase.modules.OoiDetailFragment
import kotlin.math.roundToInt

/**
 * The fragment is its own observer, so every list emitted by the LiveData from loadChallenges
 * arrives in onChanged.
 */
class ChallengeBadgesFragment : BaseFragment(), Observer<List<OoiDetailed>?> {

    private lateinit var viewModel: ChallengesViewModel
    private lateinit var ooiSnippet: OoiSnippet
    /**
     * Root layout built in onCreateView; until then it is null and the safe calls below add
     * nothing.
     */
    private var container: LinearLayout? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing or unreadable "ooi_snippet" argument throws, so the fragment has to be created
        // through newInstance or given a bundle under that key.
        ooiSnippet = BundleUtils.getOoiSnippet(arguments, "ooi_snippet")
                ?: throw IllegalArgumentException("Must not be started without ooiId argument")

        // The provider is scoped to this fragment, so the view model lives as long as the fragment
        // does.
        viewModel = ViewModelProvider(this).get(ChallengesViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setHorizontalGravity(Gravity.CENTER_HORIZONTAL)
            // The qualified this is needed because the onCreateView parameter named container
            // hides the field.
            this@ChallengeBadgesFragment.container = this
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Observing starts here rather than in onCreate because emitted lists build views into
        // container, which exists only after onCreateView.
        viewModel.loadChallenges(ooiSnippet)
            .observe(lifecycleOwner(), this)
    }

    /**
     * A null emission is ignored.
     */
    override fun onChanged(challenges: List<OoiDetailed>?) {
        challenges?.let {
            addChallengeBadges(challenges)
        }
    }

    private fun addChallengeBadges(challenges: List<OoiDetailed>) {
        // Only Challenge items are kept, and other OoiDetailed types are dropped; if none remain,
        // no layout, divider or click listener is added.
        val challengeList = challenges.mapNotNull { it as? Challenge }
        if (challengeList.isEmpty()) return

        val paddingHorizontal = DimensionUtils.dpToPx(requireContext(), 16f)
        val paddingVertical = DimensionUtils.dpToPx(requireContext(), 12f)

        // The count picks the layout: three challenges give a flexbox of badges, while exactly one
        // gives the detailed row.
        if (challengeList.size > 1) {
            // Flexbox layout with only the badges, a click onto them opens an ooi list
            val layout = FlexboxLayout(context).apply {
                flexWrap = FlexWrap.WRAP
                flexDirection = FlexDirection.ROW
                justifyContent = JustifyContent.CENTER
                // Badges are aligned on their baseline and centred in rows that wrap when the
                // width runs out.
                alignItems = AlignItems.BASELINE
                setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical)
            }

            for (ch in challengeList) {
                // A challenge without a first profile badge image is skipped entirely and adds no
                // view.
                val imageId = ch.profileBadges?.firstOrNull()?.primaryImage?.id ?: continue
                val iconSize = DimensionUtils.dpToPx(requireContext(), 36f)

                val badge = ImageView(context).apply {
                    layoutParams = FlexboxLayout.LayoutParams(iconSize, iconSize).apply {
                        // The gap after each badge reuses the 12dp vertical padding value.
                        rightMargin = paddingVertical
                        topMargin = DimensionUtils.dpToPx(requireContext(), 6f)
                        bottomMargin = DimensionUtils.dpToPx(requireContext(), 6f)
                    }
                }
                layout.addView(badge)

                // The image is loaded at low priority and cropped to a circle, and the default
                // badge is shown while loading and on error.
                OAGlide.with(requireContext()).load(OAImage.builder(imageId).build())
                    .placeholder(de.alpstein.alpregio.HochschwarzwaldAndroid.R.drawable.ic_badge_default)

                    .error(de.alpstein.alpregio.HochschwarzwaldAndroid.R.drawable.ic_badge_default)
                    .circleCrop()
                    .priority(Priority.LOW)
                    .into(badge)
            }

            container?.addView(layout, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)

        } else {
            // This branch handles exactly one challenge, so the loop below runs at most once.
            val layout = LinearLayout(context).apply {
                orientation = LinearLayout.HORIZONTAL
                setVerticalGravity(Gravity.CENTER_VERTICAL)
                setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical)
            }

            for (ch in challengeList) {
                val imageId = ch.profileBadges?.firstOrNull()?.primaryImage?.id ?: continue
                val iconSize = DimensionUtils.dpToPx(requireContext(), 36f)

                val image = ImageView(context).apply {
                    layoutParams = LinearLayout.LayoutParams(iconSize, iconSize)
                }
                // The explicit width and height passed here replace the layout params set just
                // above.
                layout.addView(image, iconSize, iconSize)

                OAGlide.with(requireContext()).load(OAImage.builder(imageId).build())
                    .placeholder(de.alpstein.alpregio.HochschwarzwaldAndroid.R.drawable.ic_badge_default)
                    .circleCrop()
                    .priority(Priority.LOW)
                    .into(image)

                val titleView = TextView(context).apply {
                    text = ch.title
                    setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)

                    val paddingStart = DimensionUtils.dpToPx(context, 20f)
                    val paddingEnd = DimensionUtils.dpToPx(context, 4f)
                    val paddingY = 0
                    setPadding(paddingStart, paddingY, paddingEnd, paddingY)

                    ellipsize = TextUtils.TruncateAt.END
                    maxLines = 1
                }
                // The title gets weight 1 with MATCH_PARENT, so it takes the width left over after
                // the badge and button, and long titles are cut to one line with an ellipsis.
                layout.addView(titleView, LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT).also { it.weight = 1f })

                // If the participant, its progress or its percentage is missing, the row ends
                // after the title and shows no button.
                val currentChallenge = ch.challengeParticipant ?: continue
                val progress = currentChallenge.progress ?: continue
                val percentageCompleted = progress.percentageCompleted ?: continue

                // The value is rounded first, so 99.5 counts as done while 99.4 still shows the
                // progress indicator.
                if (percentageCompleted.roundToInt() >= 100) {
                    // The theme comes from a ContextThemeWrapper. The button is added to the row
                    // before its text and icon are set.
                    StandardButton(ContextThemeWrapper(context, de.alpstein.alpregio.HochschwarzwaldAndroid.R.style.AppTheme_Base_BlueGrayButton), null).apply {
                        layout.addView(this, LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT))

                        gravity = Gravity.CENTER
                        textAlignment = View.TEXT_ALIGNMENT_CENTER

                        // "done" label for a completed challenge
                        text = resources.getString(R.string.done)
                        setCompoundDrawablesRelative(
                            AppCompatResources.getDrawable(context, de.alpstein.alpregio.HochschwarzwaldAndroid.R.drawable.ic_checkmark_white_24dp),
                            null,
                            null,
                            null,
                        )
                    }
                    // A completed challenge shows only the done button, so the progress indicator
                    // is skipped.
                    continue
                }

                // The progress indicator has a fixed size of 80 by 30 dp at the end of the row.
                ProgressIndicatorButton(requireContext()).let { progressButton ->
                    val parentWidth = DimensionUtils.dpToPx(requireContext(), 80f)
                    val parentHeight = DimensionUtils.dpToPx(requireContext(), 30f)
                    layout.addView(progressButton, LinearLayout.LayoutParams(parentWidth, parentHeight))

                    // The percentage is rounded to an int, so 42.6 is shown as 43.
                    progressButton.setPercentage(ch.challengeParticipant?.progress?.percentageCompleted?.let {
                        it.roundToInt()
                    } ?: 0)
                }
            }

            container?.addView(layout, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        }

        // The divider is inflated directly into container, so it becomes the last child, below the
        // badges.
        View.inflate(context, de.alpstein.alpregio.HochschwarzwaldAndroid.R.layout.view_divider_line, container)
        // The listener sits on the whole root layout, so a tap on the badges, the title or the
        // divider all navigate; the filtered list is captured for that call.
        container?.setOnClickListener { onBadgesClicked(challengeList, it) }
    }

    /**
     * With one challenge, the detail page opens for its id and type. Otherwise a list titled with
     * the challenges string opens, built from the same snippet this fragment was given.
     */
    private fun onBadgesClicked(challenges: List<Challenge>, view: View) {
        if (challenges.size == 1) {
            navigator.openFragment(
                    OoiDetailFragment.fromType(
                            challenges[0].id,
                            challenges[0].type), null)
        } else {
            navigator.openFragment(ContentListFactory.createList(
                    R.string.challenges,

                    SnippetListFragment.newBuilder().setSnippet(ooiSnippet).setClickable(true, false)
            ), null)
        }
    }

    companion object {

        /**
         * Stores the snippet under the same key that onCreate reads.
         */
        fun newInstance(ooiSnippet: OoiSnippet) = ChallengeBadgesFragment().apply {
            val args = Bundle()
            BundleUtils.put(args, "ooi_snippet", ooiSnippet)
            arguments = args
        }

    }

}
