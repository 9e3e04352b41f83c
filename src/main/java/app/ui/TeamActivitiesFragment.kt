package app.ui

import app.list.decor.SnippetListFragment
import com.zendelix.navigation.R
import com.zendelix.sdk.api.sync.query.TeamActivitiesRepositoryQuery
import com.zendelix.showcase.framework.AppFragment
import com.zendelix.showcase.modules.ContentListFragmentFactory

/** The user's team activities: the activities of the local repository as a list screen. */
object TeamActivitiesFragment {

    @JvmStatic
    fun newInstance(): AppFragment = ContentListFragmentFactory.create(
        null, false,
        builder = SnippetListFragment.newBuilder().setRepositoryQuery(TeamActivitiesRepositoryQuery.builder().build()),
    ).apply { requireArguments().putInt(AppFragment.ARG_TITLE_ID, R.string.team_activities_title) }
}
