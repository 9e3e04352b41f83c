package com.zendelix.showcase.modules

import android.os.Bundle
import com.zendelix.navigation.R
import com.zendelix.sdk.OAX
import com.zendelix.showcase.framework.IdListPageFragment

/** The page of all challenges: the platform's challenges as a list under a titled toolbar. */
class ModuleFactory : IdListPageFragment() {

    override fun loadIds(api: OAX, show: (List<String>) -> Unit) {
        api.community().challenges().loadAllChallengeIds().async { response -> show(response?.ids.orEmpty()) }
    }

    companion object {
        @JvmStatic
        fun newInstance(): ModuleFactory = ModuleFactory().apply {
            arguments = Bundle().apply { putInt(ARG_TITLE_ID, R.string.challenges_all_title) }
        }

        @JvmStatic
        fun createChallenges(): ModuleFactory = newInstance()
    }
}
