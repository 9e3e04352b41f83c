package search

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ProgressBar
import androidx.annotation.MenuRes
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import com.zendelix.navigation.R
import com.zendelix.showcase.framework.BaseFragment

/**
 * The search bar of the map screens: a menu (or back) button, the query field, a loading
 * indicator and the screen's menu. Focusing the field opens the search (suggestions), typing
 * reports the query for suggestions, the keyboard's search key applies it. The listener is the
 * parent fragment (or target fragment or activity).
 */
class SearchBarFragment : BaseFragment() {

    enum class Action { MENU, OPEN, CLOSE, COLLAPSED, EXPANDED }

    interface Listener {
        fun onSearchBarAction(fragment: SearchBarFragment, action: Action)

        /** The typed text changed while the search is open. */
        fun onSuggestQueryChanged(fragment: SearchBarFragment, query: String)

        /** The keyboard's search key was pressed. */
        fun applyQuery(fragment: SearchBarFragment, query: String?) {}
    }

    private var input: EditText? = null
    private var menuButton: ImageButton? = null
    private var progress: ProgressBar? = null
    private var toolbar: Toolbar? = null
    private var backVisible = false
    private var collapsed = true
    private var silent = false

    private val listener: Listener? get() = findCallback(this, Listener::class.java)

    val menu: Menu? get() = toolbar?.menu

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_search_bar, container, false)
        val args = requireArguments()
        backVisible = args.getBoolean(ARG_SHOW_BACK)
        input = view.findViewById<EditText>(R.id.search_bar_input).apply {
            hint = args.getString(ARG_HINT)
            if (savedInstanceState == null) setText(args.getString(ARG_QUERY))
            setOnFocusChangeListener { _, hasFocus -> if (hasFocus && collapsed) expand() }
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable?) {
                    if (!silent) listener?.onSuggestQueryChanged(this@SearchBarFragment, s.toString())
                }
            })
            setOnEditorActionListener { field, actionId, _ ->
                if (actionId != EditorInfo.IME_ACTION_SEARCH) return@setOnEditorActionListener false
                listener?.applyQuery(this@SearchBarFragment, field.text.toString())
                collapse()
                true
            }
        }
        menuButton = view.findViewById<ImageButton>(R.id.search_bar_menu_button).apply {
            setOnClickListener { if (collapsed) listener?.onSearchBarAction(this@SearchBarFragment, Action.MENU) else collapse() }
        }
        progress = view.findViewById(R.id.search_bar_progress)
        toolbar = view.findViewById(R.id.search_bar_toolbar)
        updateButton()
        return view
    }

    /** Opens the search: the field takes the focus and the keyboard shows. */
    fun openSearch() {
        input?.requestFocus()
        if (collapsed) expand()
        input?.let { ContextCompat.getSystemService(it.context, InputMethodManager::class.java)?.showSoftInput(it, 0) }
    }

    private fun expand() {
        collapsed = false
        updateButton()
        listener?.onSearchBarAction(this, Action.EXPANDED)
        listener?.onSearchBarAction(this, Action.OPEN)
    }

    /** Leaves the search: the field loses the focus, the keyboard hides and the suggestions close. */
    fun collapse() {
        input?.clearFocus()
        hideKeyboard()
        if (collapsed) return
        collapsed = true
        updateButton()
        listener?.onSearchBarAction(this, Action.COLLAPSED)
        listener?.onSearchBarAction(this, Action.CLOSE)
    }

    fun isCollapsed() = collapsed

    /** Shows [query] without asking for suggestions. */
    fun setQuery(query: String?) {
        silent = true
        input?.setText(query)
        silent = false
    }

    fun clearQuery() = setQuery(null)

    fun isQueryEmptyOrHidden() = input?.text.isNullOrEmpty() || view?.visibility != View.VISIBLE

    /** Shows the bar's loading state (the map search's busy state or loading suggestions). */
    fun setSearchBarVisible(visible: Boolean) = setLoading(visible)

    fun setBackVisible(visible: Boolean) {
        backVisible = visible
        updateButton()
    }

    fun setLoading(loading: Boolean) {
        progress?.visibility = if (loading) View.VISIBLE else View.GONE
    }

    fun setMaxWidth(width: Int) {
        view?.layoutParams = view?.layoutParams?.apply { this.width = width }
    }

    fun inflateMenu(@MenuRes menuId: Int) {
        toolbar?.menu?.clear()
        toolbar?.inflateMenu(menuId)
    }

    fun hasMenu() = toolbar?.menu?.hasVisibleItems() == true

    fun clearMenu() {
        toolbar?.menu?.clear()
    }

    fun setOnMenuItemClickListener(listener: Toolbar.OnMenuItemClickListener?) {
        toolbar?.setOnMenuItemClickListener(listener)
    }

    private fun updateButton() {
        menuButton?.setImageResource(if (backVisible || !collapsed) R.drawable.ic_search_back_24dp else R.drawable.ic_menu_24dp)
    }

    companion object {
        private const val ARG_HINT = "hint"
        private const val ARG_QUERY = "query"
        private const val ARG_SHOW_BACK = "show_back"

        /**
         * [showBack] shows a back arrow instead of the menu button; [expanded] is the bar of the
         * route planner and the point picker, which opens its suggestions on focus like any bar
         * (it starts closed, so the focus opens them); [direct] is the My page's bar, whose
         * suggestions are its text alone (the suggest list's direct mode), and which works alike.
         */
        @JvmStatic
        fun newInstance(hint: String?, query: String?, showBack: Boolean, expanded: Boolean, direct: Boolean) =
            SearchBarFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_HINT, hint)
                    putString(ARG_QUERY, query)
                    putBoolean(ARG_SHOW_BACK, showBack)
                }
            }
    }
}
