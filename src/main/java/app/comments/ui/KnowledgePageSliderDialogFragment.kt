/*
 * Shows a full-screen transparent dialog that pages through the knowledge-page configs passed in
 * its arguments, one child page per config, with dot indicators only when there are several pages.
 * Each page reports user actions through the DialogConfig.Callbacks methods, and onAction carries
 * out the link, navigation, login or preference step. Afterwards it closes the dialog, except for
 * the two login actions and for link or ooi actions missing their argument. Login actions record a
 * request state on a LoginViewModel, and the user observer registered in onActivityCreated later
 * closes the dialog, opening the community section for the redirect variant.
 */
package app.comments.ui

import android.os.Bundle
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import com.zendelix.showcase.AnalyticsFacade
import com.zendelix.showcase.IntentFactory
import com.zendelix.showcase.framework.BaseFragment
import com.zendelix.showcase.modules.OoiDetailFragment
import com.zendelix.showcase.settings.LaunchCounter
import app.menu.MenuAction
import app.navigation.LoginSource
import app.navigation.OoiNavigation
import app.viewmodel.LoginViewModel
import app.viewmodel.LoginViewModel.LoginRequestState
import de.alpstein.alpregio.HochschwarzwaldAndroid.R
import kotlinx.coroutines.launch
import app.device.HuaweiSettings
import dialogs.ActionDialogs
import dialogs.AlertDialogData

/**
 * A dialog that shows knowledge pages in a [ViewPager].
 *
 * Dot indicators are shown when there is more than one page.
 */
class KnowledgePageSliderDialogFragment : AlertDialogData(), DialogConfig.Callbacks {

    companion object {
        @JvmStatic
        fun newInstance(knowledgePageConfigs: List<DialogConfig.ContentRightsArgs>): KnowledgePageSliderDialogFragment {
            return KnowledgePageSliderDialogFragment().apply {
                arguments = Bundle().apply {
                    putParcelableArrayList(ARG_KNOWLEDGE_PAGE_CONFIGS, ArrayList(knowledgePageConfigs))
                }
            }
        }

        private const val ARG_KNOWLEDGE_PAGE_CONFIGS = "knowledge_page_configs"
        /**
         * Key under which onSaveInstanceState stores the selected page index for onCreateView to
         * restore.
         */
        private const val STATE_CURRENT_PAGE = "current_page"
    }

    /**
     * onDismissed is only called from onDismissRequest, while onOpenList serves both OPEN_FEATURE
     * and OPEN_LIST.
     */
    interface Listener {
        fun onDismissed(dialog: KnowledgePageSliderDialogFragment)
        fun onOpenList(dialog: KnowledgePageSliderDialogFragment)
    }

    /**
     * Nullable, so actions that report to the listener do nothing when none is set.
     */
    @BaseFragment.InjectField
    var listener: Listener? = null

    // All pages to display
    private lateinit var knowledgePageConfigs: List<DialogConfig.ContentRightsArgs>

    private var pager: ViewPager? = null
    private var dotsTabLayout: TabLayout? = null
    /**
     * Mirrors the pager's selected page through the page listener so it can be saved without
     * reading the view.
     */
    private var currentPage: Int = 0

    private var pagerAdapter: KnowledgePagerAdapter? = null

    /**
     * Scoped to this fragment with ViewModelProvider(this), so loginState outlives configuration
     * changes together with the fragment.
     */
    private lateinit var viewModel: LoginViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style must be set here, before the dialog is created, to take effect.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.AppTheme_Dialog_FullscreenTransparent)
        viewModel = ViewModelProvider(this).get(LoginViewModel::class.java)
        // Missing arguments yield an empty list, so the adapter then reports zero pages.
        knowledgePageConfigs = arguments?.getParcelableArrayList<DialogConfig.ContentRightsArgs>(ARG_KNOWLEDGE_PAGE_CONFIGS)
                ?.toList() ?: listOf()
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        AnalyticsFacade.trackFragment(null, this)
        return inflater.inflate(R.layout.fragment_knowledge_page_slider, container, false)?.apply {
            pager = findViewById(R.id.knowledge_page_view_pager)
            pagerAdapter = KnowledgePagerAdapter(childFragmentManager, knowledgePageConfigs)

            // With a single page the dots are never looked up and dotsTabLayout stays null.
            if (knowledgePageConfigs.size > 1) {
                dotsTabLayout = findViewById(R.id.knowledge_page_view_pager_dots)
                // With autoRefresh true the tabs follow adapter changes, so assigning the adapter
                // afterwards still builds one dot per page.
                dotsTabLayout?.setupWithViewPager(pager, true)
            }

            pager?.adapter = pagerAdapter
            // Keeps up to ten pages on each side alive, while the adapter's behavior resumes only
            // the current page.
            pager?.offscreenPageLimit = 10
            // Restoring sets both fields: a saved 2 selects the third page and keeps currentPage
            // at 2, so saving again without scrolling stores 2.
            savedInstanceState?.apply {
                val page = getInt(STATE_CURRENT_PAGE, 0)
                currentPage = page
                pager?.currentItem = page
            }
            pager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
                override fun onPageScrollStateChanged(state: Int) {}

                override fun onPageSelected(position: Int) {
                    currentPage = position
                }
            })
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Observes with the fragment itself as owner, so updates arrive across view recreation
        // until the fragment is destroyed.
        viewModel.user.observe(this) {
            val state = viewModel.loginState
            // LoginRequestState.NONE means no login was started from this dialog, so a user update alone
            // does not close it.
            if (state != LoginRequestState.NONE && it != null) {
                // repeatOnLifecycle runs the dismissal only while the dialog is resumed, for
                // example after returning from the login screen, and dismissWithCommunity again
                // refuses when state is already saved.
                lifecycleScope.launch {
                    lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                        dismissWithCommunity(state == LoginRequestState.REQUESTED_WITH_REDIRECT)
                    }
                }
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(STATE_CURRENT_PAGE, currentPage)
    }

    /**
     * Does nothing once detached or after state is saved; with openCommunitySection true it
     * navigates to the community login source before closing.
     */
    private fun dismissWithCommunity(openCommunitySection: Boolean) {
        if (!isDetached && !isStateSaved) {
            if (openCommunitySection) {
                requireOoiNavigationDelegate().navigateToLoginSource(LoginSource.COMMUNITY)
            }
            dismissAllowingStateLoss()
        }
    }

    override fun onAction(dialog: DialogConfig, action: DialogConfig.Action) {
        when (action) {
            // The early return when the url is missing skips the dismiss at the end of this
            // method.
            DialogConfig.Action.OPEN_LINK, DialogConfig.Action.OPEN_SURVEY -> {
                if (action == DialogConfig.Action.OPEN_SURVEY) {
                    // Records that the survey dialog was shown before any url handling, even when
                    // no url follows.
                    LaunchCounter(requireContext()).markShown("survey_dialog")
                }

                // Without a url the dialog stays open
                dialog.config.args?.getString("url")?.also { url ->
                    IntentFactory.createUrlIntent(requireContext(), url)?.let { startActivity(it) };
                } ?: return
            }
            DialogConfig.Action.OPEN_OOI -> {
                // Without an ooi id the dialog stays open
                dialog.config.args?.getString("ooi_id")?.also { id ->
                    val type = dialog.config.args?.getSerializable("ooi_type") as? OoiType
                    requireOoiNavigationDelegate().openFragment(OoiDetailFragment.fromType(id, type), null)
                } ?: return
            }
            DialogConfig.Action.OPEN_TOUR_PLANNER -> {
                OoiNavigation.openMidaLor(dialog)
            }
            DialogConfig.Action.LOGIN -> {
                // When the callback reports true the dialog closes right away; otherwise
                // loginState is set before the login opens so the user observer can close it
                // later.
                ActionDialogs.requireLogin(this) {
                    if (it) {
                        dismissWithCommunity(false)
                    } else {
                        viewModel.loginState = LoginRequestState.REQUESTED
                        OoiNavigation.showLogin(this, true, null);
                    }
                }
            }
            DialogConfig.Action.LOGIN_WITH_REDIRECT -> {
                ActionDialogs.requireLogin(this) {
                    if (it) {
                        dismissWithCommunity(true)
                    } else {
                        // The dialog closes before the login opens, so its user observer is gone
                        // and the login itself opens the community section once it succeeds.
                        dismiss()
                        // The state is set after dismiss, so it is recorded on the view model, not
                        // acted on by this dialog's observer.
                        viewModel.loginState = LoginRequestState.REQUESTED_WITH_REDIRECT
                        OoiNavigation.showLogin(this, false, LoginSource.COMMUNITY);
                    }
                }
            }
            DialogConfig.Action.OPEN_PLANS -> {
                MenuAction.openPlans(requireOoiNavigationDelegate(), requireContext())
            }
            DialogConfig.Action.OPEN_HUAWEI_SETTINGS -> {
                // A null intent starts nothing; a SecurityException from starting it is shown as a
                // short error toast.
                HuaweiSettings.intentFor(requireContext())?.apply {
                    try {
                        startActivity(this)
                    } catch (e: SecurityException) {
                        Toast.makeText(requireContext(), com.zendelix.navigation.R.string.unknown_error, Toast.LENGTH_SHORT).show()
                    }
                }
            }
            DialogConfig.Action.OPEN_FEATURE -> {
                listener?.onOpenList(this)
            }
            DialogConfig.Action.BECOME_PRO -> {
                OoiNavigation.openBecomePro(this)
            }
            DialogConfig.Action.OPEN_LIST -> {
                listener?.onOpenList(this)
            }
            DialogConfig.Action.MAP_LOCK -> {
                // Stores true under the map lock preference key; nothing here reads it.
                val prefs = PreferenceManager.getDefaultSharedPreferences(context)
                prefs.edit()
                        .putBoolean(requireContext().getString(com.zendelix.navigation.R.string.preference_key_app_general_map_lock), true)
                        .apply()
            }
            // Notifies the listener through onDismissRequest, then the shared dismiss below also
            // runs.
            DialogConfig.Action.DISMISS -> onDismissRequest(dialog)
            DialogConfig.Action.CLOSE -> dismiss()
            else -> {
                // do nothing
            }
        }
        // Every action other than the two logins, and the two early returns, ends with the dialog
        // closed.
        if (action != DialogConfig.Action.LOGIN && action != DialogConfig.Action.LOGIN_WITH_REDIRECT) {
            dismiss();
        }
    }

    /**
     * Same guard as dismissWithCommunity, so the listener is told only when the dialog can still
     * be dismissed.
     */
    override fun onDismissRequest(dialog: DialogConfig) {
        if (!isDetached && !isStateSaved) {
            listener?.onDismissed(this)
            dismiss()
        }
    }

    override fun onOoiClick(dialog: DialogConfig, ooiId: String) {
        // Ooi clicks inside a page always open a knowledge page detail, and the dialog stays open.
        requireOoiNavigationDelegate().openFragment(OoiDetailFragment.fromType(ooiId, OoiType.KNOWLEDGE_PAGE), null)
    }

    override fun onNextPage(dialog: DialogConfig) {
        // ViewPager clamps an index past the last page, and the adapter hides the next button
        // there anyway.
        pager?.apply { currentItem = currentItem + 1 }
    }

    /**
     * Throws ClassCastException if the hosting activity does not implement FragmentActionHandler.
     */
    private fun requireOoiNavigationDelegate() = requireActivity() as BaseFragment.FragmentActionHandler

    /**
     * Pager adapter that creates one page per knowledge page config, in sequence.
     * The next button is hidden on the last page.
     */
    private class KnowledgePagerAdapter constructor(
            fragmentManager: FragmentManager,
            knowledgePages: List<DialogConfig.ContentRightsArgs>
    ) : FragmentPagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        private val knowledgePages: List<DialogConfig.ContentRightsArgs>

        override fun getItem(position: Int): Fragment {
            // For three pages, positions 0 and 1 get VISIBLE and position 2 gets GONE; a single
            // page gets GONE.
            val buttonVisibility = if(position < knowledgePages.size - 1) View.VISIBLE else View.GONE
            return DialogConfig.newInstance(knowledgePages[position], buttonVisibility)
        }

        override fun getCount(): Int {
            // The count follows the list given at construction, so the page set is fixed for this
            // adapter.
            return knowledgePages.size
        }

        init {
            this.knowledgePages = knowledgePages
        }
    }
}
