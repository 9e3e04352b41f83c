/*
 * Opens an editor for a new team activity on one tour. newInstance stores the tour id as an
 * argument, and the editor's save button checks the title and the start text. save builds the
 * TeamActivity and hands it to the team activities repository asynchronously. Once it is stored,
 * save requests a sync of that repository and navigates back.
 */
package com.zendelix.showcase.modules

import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import com.zendelix.navigation.R
import com.zendelix.sdk.api.sync.Repository
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.objects.ooi.RelatedOoi
import com.zendelix.sdk.objects.ooi.Texts
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import com.zendelix.sdk.objects.ooi.verbose.TeamActivity
import com.zendelix.showcase.framework.AppFragment

/**
 * Plans a team activity on a tour: its title, start (date and time, "2026-07-01 09:30") and a text;
 * saving stores it in the user's team activities for the sync (private until shared) and goes back.
 */
object TeamActivityFragmentFactory {

    private const val ARG_TOUR_ID = "ooi_id"

    @JvmStatic
    fun newInstance(tourId: String): AppFragment = TeamActivityEditorFragment().apply {
        arguments = Bundle().apply { putString(ARG_TOUR_ID, tourId) }
    }

    class TeamActivityEditorFragment : AppFragment() {

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
            val context = requireContext()
            val title = EditText(context).apply { setHint(R.string.contribution_title_hint) }
            val start = EditText(context).apply {
                setHint(R.string.team_activity_start_hint)
                inputType = InputType.TYPE_CLASS_DATETIME
            }
            val text = EditText(context).apply { setHint(R.string.contribution_text_hint) }
            val save = Button(context).apply { setText(R.string.contribution_save) }
            save.setOnClickListener {
                val startTime = start.text.toString().trim()
                // A blank title, or a start text that does not match START_FORMAT as a whole, puts
                // the error on the start field and saves nothing; the text field may stay empty.
                if (title.text.isBlank() || !START_FORMAT.matches(startTime)) {
                    start.error = getString(R.string.team_activity_start_hint)
                    return@setOnClickListener
                }
                // The start is turned into a date-time with a T and seconds: "2026-07-01 09:30"
                // becomes "2026-07-01T09:30:00".
                save(title.text.toString().trim(), startTime.replace(' ', 'T') + ":00", text.text.toString().trim())
            }
            return LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                listOf(title, start, text, save).forEach { addView(it) }
            }
        }

        private fun save(title: String, startTime: String, text: String) {
            // Without a tour id in the arguments, nothing is saved.
            val tourId = requireArguments().getString(ARG_TOUR_ID) ?: return
            val activity = TeamActivity.builder()
                .title(title)
                .type(OoiType.TEAM_ACTIVITY)
                .timeOfStartActivity(startTime)
                .targetContent(RelatedOoi.builder().id(tourId).type(OoiType.TOUR).build())
                .visibility(TeamActivity.Visibility.PRIVATE)
                .texts(Texts.builder().title(title).longText(text).build())
                .build()
            val repositories = RepositoryManager.instance(requireContext())
            // A null result, or a fragment that is no longer added, ends here: nothing is synced
            // and the editor stays. Otherwise the sync is requested before the screen is left.
            repositories.teamActivities.create(activity).async { stored ->
                if (stored == null || !isAdded) return@async
                repositories.requestSync(Repository.Type.TEAM_ACTIVITIES)
                navigator.navigateBack()
            }
        }

        private companion object {
            /**
             * Four-digit year, then two-digit month, day, hour and minute, with a space between
             * date and time.
             */
            val START_FORMAT = Regex("""\d{4}-\d{2}-\d{2} \d{2}:\d{2}""")
        }
    }
}
