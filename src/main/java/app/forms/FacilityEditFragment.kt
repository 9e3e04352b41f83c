/*
 * Builds an edit screen for a facility's long text and its activity categories, seeded from
 * arguments that newInstance or fromFacility pack into a Bundle. onCreateView reads those
 * arguments back, fills the long-text field and decides whether the activities button is shown.
 * Each text edit goes to listener.onTextChanged. Tapping the button hides the keyboard and opens a
 * multi-select CategoryPickerFragment as a child fragment. The picker's result arrives in
 * onCategoriesSelected, which updates the button's subtext and forwards the list to
 * listener.onActivitiesSelected. The listener is injected, so callbacks are dropped while it is
 * null.
 */
package app.forms

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import app.categories.CategoryPickerFragment
import app.detail.CategoryTreeLiveData
import app.extensions.isFragmentUsable
import binding.LayoutBinding
import com.zendelix.framework.views.SelectionButton
import com.zendelix.navigation.R
import com.zendelix.sdk.objects.IdObject
import com.zendelix.sdk.objects.category.Category
import com.zendelix.sdk.objects.category.CategoryTree
import com.zendelix.sdk.objects.ooi.Texts
import com.zendelix.sdk.objects.ooi.verbose.Facility
import com.zendelix.sdk.utils.BundleUtils
import com.zendelix.sdk.utils.UriBuilder
import com.zendelix.showcase.framework.AppFragment
import com.zendelix.showcase.framework.BaseFragment
import de.alpstein.alpregio.HochschwarzwaldAndroid.R as AppR
import utils.TextViewUtils
import utils.TextWatcherAdapter

internal class FacilityEditFragment : AppFragment(), CategoryPickerFragment.Listener {

	/**
	 * Receives every change made on this screen; the host owns the facility data and applies each
	 * reported edit.
	 */
	interface Listener {
		fun onTextChanged(textKey: FacilityText, text: String)
		fun onActivitiesSelected(categories: List<Category>)
	}

	@BaseFragment.InjectField
	var listener: Listener? = null

	/**
	 * Kept as a field so onCategoriesSelected can update its subtext after the picker returns;
	 * null before onCreateView runs.
	 */
	private var activitiesButton: SelectionButton? = null

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		val layoutBinding = LayoutBinding.inflate(AppR.layout.fragment_edit_facility_details_module, inflater, container)

		setupToolbar(layoutBinding.findView(AppR.id.toolbar))

		val longTextEditText = layoutBinding.findView<EditText>(AppR.id.edit_text_long)
		// The argument key is the enum constant's name, matching what newInstance writes; a
		// missing key yields null here.
		TextViewUtils.setText(longTextEditText, arguments?.getString(FacilityText.LONG.name))
		// The watcher is attached after the initial setText, so loading the stored text is not
		// reported to the listener as an edit.
		longTextEditText?.addTextChangedListener(createTextWatcher(FacilityText.LONG))


		activitiesButton = layoutBinding.findView(AppR.id.button_activities)

		// These keys must match the ones newInstance writes with BundleUtils.
		val categories: List<Category>? = arguments?.let { BundleUtils.getCategories(it, "arg_activities") }
		val category: IdObject? = arguments?.let { BundleUtils.getCategory(it, "arg_category") }
		// The button is shown only when the category argument has the id "4501"; any other id, or
		// no category at all, hides it.
		if(category?.id == "4501") {
			activitiesButton?.visibility = View.VISIBLE

			// An empty or missing list leaves the subtext unset; otherwise the titles are joined
			// with ", " as the separator.
			if (categories.isNullOrEmpty().not()) {
				activitiesButton?.setSubText(UriBuilder.joinTokens(", ", categories!!.map { it.title }))
			}
		} else {
			activitiesButton?.visibility = View.GONE
		}


		// The handler captures the list read from the arguments at view creation and uses it for
		// pre-selection.
		activitiesButton?.setOnClickListener { view -> onActivitiesClick(categories, view) }

		return layoutBinding.root.also { setupRootView(it) }
	}

	/**
	 * Start the category-picker
	 *
	 * @param preSelected The already set categories. for pre-selection in the category-picker
	 * @param view The called view
	 */
	private fun onActivitiesClick(preSelected: List<Category>?, view: View?) {
		// The keyboard is hidden first so it does not stay over the picker that replaces the form
		// area.
		hideKeyboard()

		// The picker is configured for multi-select on the routing tour tree, titled with the
		// activities string.
		val builder = CategoryPickerFragment.newBuilder()
			.treeType(CategoryTreeLiveData.CategoryTreeType.ROUTING_TOUR_TREE)
			.title(resources.getString(R.string.activities))
			.multiSelect(true)
			.options(true, false)

		// build list version of categories and add to builder.selectedCategory for pre-selection
		if (preSelected != null) {
			// The picker pre-selects by id.
			builder.selectedIds(preSelected.asSequence().map { it.id }.toSet())
		}

		// The transaction is committed only when isFragmentUsable is true, otherwise the tap does
		// nothing; addToBackStack lets Back pop the picker and show the form again.
		if (isFragmentUsable()) {
			childFragmentManager.beginTransaction()
				.replace(AppR.id.fragment_container_sub_module, builder.build())
				.addToBackStack(null)
				.commit()
		}
	}

	/**
	 * Callback from the child picker; the button text and the listener both receive the new
	 * selection.
	 */
	override fun onCategoriesSelected(activities: List<CategoryTree>) {
		activitiesButton?.setSubText(UriBuilder.joinTokens(", ", activities.map { it.title }))

		listener?.onActivitiesSelected(activities)
	}

	/**
	 * Each watcher is bound to one FacilityText key and sends the whole current text after every
	 * change, not only the changed part.
	 */
	private fun createTextWatcher(textKey: FacilityText): TextWatcher {
		return object : TextWatcherAdapter() {
			override fun onAfterTextChanged(editable: Editable) {
				listener?.onTextChanged(textKey, editable.toString())
			}
		}
	}

	companion object {

		/**
		 * With null texts or a null long text the map is empty, so newInstance writes no text
		 * argument and the field starts empty.
		 */
		fun toTextValues(texts: Texts?): Map<FacilityText, String> {
			val map = mutableMapOf<FacilityText, String?>().apply {
				texts?.long?.let { put(FacilityText.LONG, it) }
			}

			return map.filterValues { it != null }.mapValues { it.value!! }
		}

		/**
		 * Create new instance of {@link FacilityEditFragment}
		 *
		 * @param textValues A map of texts
		 * @return A configured {@link FacilityEditFragment}
		 */
		@JvmStatic
		fun newInstance(
			textValues: Map<FacilityText, String>,
			categories: List<Category>,
			category: Category?
		): FacilityEditFragment {
			val bundle = Bundle().apply {
				// Stored under a fixed key as the module title resource id.
				putInt("module_title_id", R.string.details)

				// Each text is stored under its enum name, the key onCreateView reads back.
				textValues.forEach {
					putString(it.key.name, it.value)
				}

				BundleUtils.putCategories(this, "arg_activities", categories)
				BundleUtils.put(this, "arg_category", category)
			}

			// Arguments are set before the fragment is attached, so onCreateView can read them.
			return FacilityEditFragment().apply {
				arguments = bundle
			}
		}

		/**
		 * Create new instance of {@link FacilityEditFragment}
		 *
		 * @param facility The source data
		 * @return A configured {@link FacilityEditFragment}
		 */
		@JvmStatic
		fun fromFacility(facility: Facility): FacilityEditFragment {
			// Facility data is converted to the same three inputs newInstance takes.
			val textMap: Map<FacilityText, String> = toTextValues(facility.texts)
			val categories = facility.activities
			val category = facility.category

			return newInstance(
				textMap,
				categories,
				category
			)
		}
	}
}
