package com.zendelix.showcase.modules

import app.list.decor.SnippetListFragment
import com.zendelix.navigation.R
import com.zendelix.sdk.api.sync.query.SocialGroupsRepositoryQuery
import com.zendelix.showcase.framework.AppFragment

/** The user's social groups: the groups of the local repository as a list screen. */
object SocialGroupsFragment {

    @JvmStatic
    fun newInstance(): AppFragment = ContentListFragmentFactory.create(
        null, false,
        builder = SnippetListFragment.newBuilder().setRepositoryQuery(SocialGroupsRepositoryQuery.builder().build()),
    ).apply { requireArguments().putInt(AppFragment.ARG_TITLE_ID, R.string.social_groups_title) }
}
