/*
 * Shows one help page inside the knowledge page slider. newInstance parcels a ContentRightsArgs
 * into the arguments, onCreate reads it into config, and onCreateView builds the buttons and fills
 * the title and text from the carried snippet or from a page loaded by name. Each button forwards
 * to Callbacks, looked up on the parent fragment and otherwise on the activity. ContentRightsArgs
 * writes and reads its fields in one fixed order and keeps the snippet in a Bundle so that it can
 * travel through the parcel.
 */
package app.comments.ui

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.navigation.OoiNavigation
import app.viewmodel.KnowledgePageViewModel
import com.zendelix.sdk.objects.ooi.snippet.KnowledgePageSnippet
import com.zendelix.sdk.utils.BundleUtils
import de.alpstein.alpregio.HochschwarzwaldAndroid.R

/**
 * One help (knowledge) page of [KnowledgePageSliderDialogFragment]: its title and text, loaded by
 * the page's name or given as a snippet, an action button, a next button and a close button. The
 * buttons report to the hosting fragment's [Callbacks].
 */
class DialogConfig : Fragment() {

    /** What the page's action button does. */
    enum class Action {
        /**
         * Actions travel through a parcel by ordinal, so reordering or inserting constants changes
         * what an already parceled config restores to.
         */
        OPEN_LINK,
        OPEN_SURVEY,
        OPEN_OOI,
        OPEN_TOUR_PLANNER,
        LOGIN,
        LOGIN_WITH_REDIRECT,
        OPEN_PLANS,
        OPEN_HUAWEI_SETTINGS,
        OPEN_FEATURE,
        BECOME_PRO,
        OPEN_LIST,
        MAP_LOCK,
        DISMISS,
        CLOSE,
    }

    /** Receives the page's button presses; the slider dialog that hosts the pages. */
    interface Callbacks {
        fun onAction(dialog: DialogConfig, action: Action)
        fun onDismissRequest(dialog: DialogConfig)
        fun onOoiClick(dialog: DialogConfig, ooiId: String)
        fun onNextPage(dialog: DialogConfig)
    }

    /**
     * A help page to show: the knowledge page's name, the action of its button (none: no action
     * button), an optional title, extra values for the action (for example "url" or "ooi_id") and
     * the page's content when it is not loaded by name.
     */
    class ContentRightsArgs @JvmOverloads constructor(
        val page: String,
        val action: Action? = null,
        val title: String? = null,
        val args: Bundle? = null,
        snippet: KnowledgePageSnippet? = null,
    ) : Parcelable {

        /**
         * The snippet is kept in a Bundle, which writeToParcel writes as is and the snippet getter
         * reads back on every access.
         */
        private val content: Bundle = Bundle().also { BundleUtils.put(it, KEY_SNIPPET, snippet) }

        @JvmOverloads
        constructor(page: OoiNavigation.HelpPage, action: Action? = null, title: String? = null, args: Bundle? = null, snippet: KnowledgePageSnippet? = null) :
            this(pageName(page), action, title, args, snippet)

        val snippet: KnowledgePageSnippet?
            get() = BundleUtils.getOoiSnippet(content, KEY_SNIPPET) as? KnowledgePageSnippet

        /**
         * The write order (page, action, title, args, content) must match the read order in
         * createFromParcel.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(page)
            // A null action is written as -1, which createFromParcel turns back into null; any
            // other action is written as its ordinal.
            dest.writeInt(action?.ordinal ?: -1)
            dest.writeString(title)
            dest.writeBundle(args)
            dest.writeBundle(content)
        }

        override fun describeContents(): Int = 0

        companion object {
            private const val KEY_SNIPPET = "snippet"

            /** The knowledge page name of a help page, e.g. SAVE_OFFLINE → "save_offline". */
            @JvmStatic
            fun pageName(page: OoiNavigation.HelpPage): String = page.name.lowercase()

            @JvmField
            val CREATOR: Parcelable.Creator<ContentRightsArgs> = object : Parcelable.Creator<ContentRightsArgs> {
                override fun createFromParcel(source: Parcel): ContentRightsArgs {
                    // A missing page name becomes an empty string.
                    val page = source.readString().orEmpty()
                    val action = source.readInt().takeIf { it >= 0 }?.let { Action.values()[it] }
                    val title = source.readString()
                    val args = source.readBundle(ContentRightsArgs::class.java.classLoader)
                    val content = source.readBundle(ContentRightsArgs::class.java.classLoader)
                    // The snippet is taken out of the content Bundle and passed back to the
                    // constructor, which wraps it in a new Bundle.
                    val snippet = content?.let { BundleUtils.getOoiSnippet(it, KEY_SNIPPET) as? KnowledgePageSnippet }
                    return ContentRightsArgs(page, action, title, args, snippet)
                }

                override fun newArray(size: Int): Array<ContentRightsArgs?> = arrayOfNulls(size)
            }
        }
    }

    lateinit var config: ContentRightsArgs
        private set

    /**
     * Looked up on each press: the parent fragment first, then the activity; if neither implements
     * Callbacks, the buttons do nothing.
     */
    private val callbacks: Callbacks?
        get() = (parentFragment as? Callbacks) ?: (activity as? Callbacks)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A fragment without a config argument fails here, during creation.
        config = requireArguments().getParcelable(ARG_CONFIG) ?: throw IllegalArgumentException("Must not be started without a page config")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_knowledge_page, container, false)
        val titleView = view.findViewById<TextView>(R.id.knowledge_page_title)
        val textView = view.findViewById<TextView>(R.id.knowledge_page_text)

        val actionButton = view.findViewById<Button>(R.id.knowledge_page_action_button)
        val action = config.action
        if (action == null) {
            actionButton.visibility = View.GONE
        } else {
            // The button label comes from the constant's name: LOGIN_WITH_REDIRECT becomes "Login
            // with redirect".
            actionButton.text = action.name.replace('_', ' ').lowercase().replaceFirstChar { it.uppercase() }
            actionButton.setOnClickListener { callbacks?.onAction(this, action) }
        }
        view.findViewById<Button>(R.id.knowledge_page_next_button).apply {
            // This is the visibility passed to newInstance; without it the next button is hidden.
            visibility = requireArguments().getInt(ARG_NEXT_VISIBILITY, View.GONE)
            setOnClickListener { callbacks?.onNextPage(this@DialogConfig) }
        }
        view.findViewById<Button>(R.id.knowledge_page_close_button).setOnClickListener { callbacks?.onDismissRequest(this) }

        // A carried snippet is shown directly; the page is loaded by its name only when there is
        // no snippet.
        val snippet = config.snippet
        if (snippet != null) {
            bind(titleView, textView, snippet)
        } else {
            // Only the first element of the loaded result is used; while it is null, the title and
            // text stay as inflated.
            ViewModelProvider(this).get(KnowledgePageViewModel::class.java).loadKnowledgePage(config.page)
                .observe(viewLifecycleOwner) { result -> result.first?.let { bind(titleView, textView, it) } }
        }
        return view
    }

    private fun bind(titleView: TextView, textView: TextView, snippet: KnowledgePageSnippet) {
        // The config's title wins over the snippet's teaser title, which wins over its plain
        // title.
        titleView.text = config.title ?: snippet.teaserTitle ?: snippet.title
        textView.text = snippet.teaserText
    }

    companion object {
        private const val ARG_CONFIG = "config"
        private const val ARG_NEXT_VISIBILITY = "next_button_visibility"

        /** A page for [config]; [nextButtonVisibility] is the next button's View visibility. */
        @JvmStatic
        fun newInstance(config: ContentRightsArgs, nextButtonVisibility: Int) = DialogConfig().apply {
            arguments = Bundle().apply {
                putParcelable(ARG_CONFIG, config)
                putInt(ARG_NEXT_VISIBILITY, nextButtonVisibility)
            }
        }
    }
}
