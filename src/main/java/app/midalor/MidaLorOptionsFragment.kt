/*
 * Shows a settings screen with three switches that read and write route planner options, plus an
 * info icon that opens the routing options help page. The settings object is created in onCreate,
 * and onCreateView reads it to set each switch's starting state. Each switch gets its stored value
 * before the fragment registers as its listener, so filling in the screen writes nothing back.
 * After that, every toggle goes to onCheckedChanged, which works out which switch fired and saves
 * that one value at once.
 */
package app.midalor

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ImageView
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import binding.LayoutBinding
import com.zendelix.showcase.framework.AppFragment
import com.zendelix.showcase.settings.RoutePlannerSettings
import app.comments.ui.DialogConfig
import app.navigation.OoiNavigation
import de.alpstein.alpregio.HochschwarzwaldAndroid.R
import app.annotation.Exposed

class MidaLorOptionsFragment : AppFragment(), CompoundButton.OnCheckedChangeListener {

    /**
     * Assigned in onCreate; onCreateView reads it, so it must not run earlier or the lateinit
     * access throws.
     */
    private lateinit var routePlannerSettings: RoutePlannerSettings

    /**
     * The switch references are kept only so onCheckedChanged can tell which switch fired; they
     * are nullable and used through safe calls.
     */
    private var switchIgnoreClosures: SwitchCompat? = null
    private var switchIncludeFerries: SwitchCompat? = null
    private var switchIncludeLifts: SwitchCompat? = null

    private var infoIcon: ImageView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        routePlannerSettings = RoutePlannerSettings(requireContext())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val binding = LayoutBinding.inflate(R.layout.fragment_tour_planner_options, inflater, container)

        val toolbar = binding.findView<Toolbar>(R.id.toolbar)
        setupToolbar(toolbar)
        // The layout must contain R.id.toolbar, otherwise the !! throws a NullPointerException.
        toolbar!!.setTitle(getString(com.zendelix.navigation.R.string.routeplanner_routingoptions_title))

        switchIgnoreClosures = binding.findView<SwitchCompat>(R.id.switch_ignore_closures)
        // setChecked comes before the listener is attached; the other order would fire
        // onCheckedChanged and write the stored value straight back.
        switchIgnoreClosures?.setChecked(routePlannerSettings.isIgnoringClosures)
        switchIgnoreClosures?.setOnCheckedChangeListener(this)

        switchIncludeFerries = binding.findView<SwitchCompat>(R.id.switch_include_ferries)
        switchIncludeFerries?.setChecked(routePlannerSettings.isIncludingFerries)
        switchIncludeFerries?.setOnCheckedChangeListener(this)

        switchIncludeLifts = binding.findView<SwitchCompat>(R.id.switch_include_lifts)
        switchIncludeLifts?.setChecked(routePlannerSettings.isIncludingLifts)
        switchIncludeLifts?.setOnCheckedChangeListener(this)

        infoIcon = binding.findView<ImageView>(R.id.info_icon)
        // The click argument is ignored; the help page is opened with this fragment as the host.
        infoIcon?.setOnClickListener { v: View? -> OoiNavigation.openPage(this, DialogConfig.ContentRightsArgs(OoiNavigation.HelpPage.ROUTING_OPTIONS)) }

        val view = binding.root
        setupRootView(view)
        return view
    }

    /**
     * Compares the button with the stored switch references. A button that matches none of them is
     * ignored. There is no batching: each toggle is saved as soon as it happens.
     */
    override fun onCheckedChanged(compoundButton: CompoundButton, isChecked: Boolean) {
        if (compoundButton == switchIgnoreClosures) {
            routePlannerSettings.setIgnoreClosures(isChecked)
        } else if (compoundButton == switchIncludeFerries) {
            routePlannerSettings.setIncludeFerries(isChecked)
        } else if (compoundButton == switchIncludeLifts) {
            routePlannerSettings.setIncludeLifts(isChecked)
        }
    }

    companion object {

        /**
         * Takes no arguments, because the fragment reads all its state from RoutePlannerSettings.
         */
        @Exposed
        fun newInstance(): MidaLorOptionsFragment {
            return MidaLorOptionsFragment()
        }
    }

}
