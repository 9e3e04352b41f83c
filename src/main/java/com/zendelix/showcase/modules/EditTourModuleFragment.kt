/*
 * Builds the tour editor on OoiEditBaseFragment. onCreateView finds three form views: the two text
 * fields write each change into the tour builder through bindForm, and the category button opens a
 * picker whose answer arrives in onCategoriesSelected. onDataChanged writes the view model's tour
 * back into those views. The Origin argument decides whether the route button shows.
 */
package com.zendelix.showcase.modules

import android.os.Bundle
import android.text.Editable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.lifecycle.ViewModelProvider
import app.categories.CategoryPickerFragment
import app.detail.CategoryTreeLiveData
import app.extensions.MetaBuilderHelper
import app.viewmodel.EditOoiViewModel
import app.viewmodel.TourViewModel
import com.zendelix.framework.views.SelectionButton
import com.zendelix.navigation.R
import com.zendelix.sdk.objects.category.CategoryTree
import com.zendelix.sdk.objects.ooi.verbose.Tour
import utils.TextViewUtils
import utils.TextWatcherAdapter

/**
 * Edits one of the user's tours: its title, texts and category, and (from the tour's own editor)
 * its route in the route planner. Saving stores the tour and closes the screen.
 */
class EditTourModuleFragment : OoiEditBaseFragment<Tour, Tour.Builder>(), CategoryPickerFragment.Listener {

    /** Where the editor was opened from. */
    enum class Origin { TOUR_PLANNER, IMPORT }

    /**
     * Null until onCreateView finds them in the layout.
     */
    private var shortDescriptionEdit: EditText? = null
    private var descriptionEdit: EditText? = null
    private var categoryButton: SelectionButton? = null

    override val layoutRes: Int
        get() = R.layout.layout_edit_tour

    override fun createViewModel(): EditOoiViewModel<Tour, Tour.Builder> = ViewModelProvider(this)[TourViewModel::class.java]

    /**
     * The base inflates layoutRes; when it returns null, none of the views below are looked up.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState) ?: return null
        // Each change builds new texts from a builder seeded with the tour's current texts,
        // replacing only the short text; the long field does the same for the long text.
        shortDescriptionEdit = view.findViewById<EditText>(R.id.edit_tour_short_description).also { edit ->
            addTextWatcher(edit, watcher { text -> bindForm { tour -> texts(MetaBuilderHelper.textsBuilder(tour.texts).shortText(text).build()) } })
        }
        descriptionEdit = view.findViewById<EditText>(R.id.edit_tour_description).also { edit ->
            addTextWatcher(edit, watcher { text -> bindForm { tour -> texts(MetaBuilderHelper.textsBuilder(tour.texts).longText(text).build()) } })
        }
        categoryButton = view.findViewById<SelectionButton>(R.id.selection_button_category).also { button ->
            button.setOnClickListener { onCategoryClicked() }
        }
        // The route is edited in the route planner; from there the editor was opened already.
        secondaryButton()?.apply {
            // Hidden when opened from the tour planner; shown for IMPORT, and also when no origin
            // was stored, because origin() is then null.
            visibility = if (origin() == Origin.TOUR_PLANNER) View.GONE else View.VISIBLE
            setText(R.string.edit_tour_route)
            setOnClickListener {
                // Without a tour id in the arguments the click does nothing; otherwise it opens
                // MidaLorModuleFragment.forTour for that id.
                arguments?.getString(ARG_OOI_ID)?.let { id -> navigator.openFragment(MidaLorModuleFragment.forTour(id, false), null) }
            }
        }
        return view
    }

    override fun onDataChanged(data: Tour?) {
        // A null tour leaves the form as it is.
        data ?: return
        TextViewUtils.setText(shortDescriptionEdit, data.texts?.short)
        TextViewUtils.setText(descriptionEdit, data.texts?.long)
        categoryButton?.setSubText(data.category?.title)
        updateToolbar()
        updateActions()
    }

    override fun onCategoriesSelected(selectedCategories: List<CategoryTree>) {
        // Only the first selected category is used; an empty selection changes nothing.
        val category = selectedCategories.firstOrNull() ?: return
        bindForm { category(category) }
    }

    private fun onCategoryClicked() {
        // The tour's current category id preselects the picker, or an empty set when the tour has
        // none.
        val selected = setOfNotNull(editViewModel().ooiData.value?.category?.id)
        openSubModule(
            CategoryPickerFragment.newBuilder()
                .treeType(CategoryTreeLiveData.CategoryTreeType.ROUTING_TOUR_TREE)
                .title(getString(R.string.category))
                .selectedIds(selected)
                .options(true, true)
                .build()
        )
    }

    /**
     * Null when no origin was passed or the stored value is not an Origin.
     */
    private fun origin() = arguments?.getSerializable(ARG_ORIGIN) as? Origin

    /**
     * Lets callers write builder calls as a receiver lambda, with the current tour as its
     * argument.
     */
    private fun bindForm(block: Tour.Builder.(Tour) -> Unit) = editViewModel().bindForm { builder, tour -> builder.block(tour) }

    private fun watcher(onText: (String) -> Unit) = object : TextWatcherAdapter() {
        // Hands on the field's full text after each change.
        override fun onAfterTextChanged(editable: Editable) = onText(editable.toString())
    }

    companion object {
        private const val ARG_ORIGIN = "edit_tour_origin"

        @JvmStatic
        @JvmOverloads
        fun newInstance(tourId: String, origin: Origin, title: String? = null) = EditTourModuleFragment().apply {
            arguments = Bundle().apply {
                putString(ARG_OOI_ID, tourId)
                putSerializable(ARG_ORIGIN, origin)
                // A null title is stored as null.
                putString(ARG_TITLE, title)
            }
        }
    }
}
