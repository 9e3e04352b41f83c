/*
 * Edits a Basket through the shared edit base fragment: BasketViewModel supplies the data, the
 * long-text field and the publish switch write changes back through bindForm, and onDataChanged
 * pushes each new Basket into the toolbar, the actions, the field and the switch. The first time
 * data arrives while the fragment is usable, it adds a child list of the basket's entries under a
 * fixed tag, so later updates don't stack copies. A basket id is looked for first in the "ooi_id"
 * argument set by create and then in the view model's current data. onShowMore opens a separate
 * list screen for the same basket id.
 */
package com.zendelix.showcase.modules

import android.os.Bundle
import android.text.Editable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Switch
import androidx.lifecycle.ViewModelProvider
import binding.LayoutBinding
import com.zendelix.sdk.api.sync.BasketsRepository
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.objects.ooi.Meta
import com.zendelix.sdk.objects.ooi.Permission
import com.zendelix.sdk.objects.ooi.verbose.Basket
import de.alpstein.alpregio.HochschwarzwaldAndroid.R
import emptystate.EmptyStateBuilder
import app.extensions.MetaBuilderHelper
import app.extensions.isFragmentUsable
import app.list.decor.ChallengeListBuilder
import app.list.decor.SnippetListFragment
import app.ui.ContentListFactory
import app.viewmodel.BasketViewModel
import app.viewmodel.EditOoiViewModel
import utils.TextViewUtils
import utils.TextWatcherAdapter
import com.zendelix.navigation.R as NavigationR

class BasketEditFragment : OoiEditBaseFragment<Basket, Basket.Builder>(),
        ChallengeListBuilder.ListActionListener {

    /**
     * Set in onCreateView from the inflated layout, and null before it; onDataChanged reads both
     * fields.
     */
    private var longTextEdit: EditText? = null
    private var publishSwitch: Switch? = null

    override val layoutRes: Int get() {
        return R.layout.layout_edit_basket
    }

    /**
     * Always false for this screen.
     */
    fun isCollapsible(): Boolean {
        return false
    }

    /**
     * Scopes the view model to this fragment, so it outlives view recreation within the fragment's
     * lifetime.
     */
    override fun createViewModel(): EditOoiViewModel<Basket, Basket.Builder> {
        return ViewModelProvider(this).get(BasketViewModel::class.java)
    }

    /**
     * True only when asBasketId yields null for both sources. For example, create() without an id
     * and view model data without an id give true, while an id in either source gives false.
     */
    fun hasNoBasketId(): Boolean {
        return BasketsRepository.BasketId.asBasketId(arguments?.getString(
                "ooi_id")) == null &&
                BasketsRepository.BasketId.asBasketId(editViewModel().ooiData.value?.id) == null
    }

    /**
     * Performs the same two-source check as hasNoBasketId, read as a property.
     */
    val isMissingBasketId: Boolean
        get() = BasketsRepository.BasketId.asBasketId(arguments?.getString(
                "ooi_id")) == null &&
                BasketsRepository.BasketId.asBasketId(editViewModel().ooiData.value?.id) == null

    /**
     * Returns without navigating while no data is loaded or the loaded basket has no id.
     */
    override fun onShowMore(fragment: ChallengeListBuilder) {
        val basketId = editViewModel().ooiData.value?.id ?: return

        val contentList = ContentListFactory.createList(
                NavigationR.string.edit,
                SnippetListFragment.newBuilder()
                        .setMode(2)
                        .setSnippetIdString(basketId)
                        .setBackgroundColor2(NavigationR.color.oa_white)
                        .setEmptyViewConfiguration(
                                EmptyStateBuilder.create()
                                        .title(getString(NavigationR.string.list_empty_title))
                                        .text(getString(NavigationR.string.list_empty_text))
                                        .build()
                        )
                        .setActionMenus(R.menu.delete_menu))
        // Opens the list with the delete menu, so entries can be removed there.
        navigator.openFragment(contentList, null)
    }

    /**
     * Deliberately does nothing.
     */
    fun onEmptyState() {
        // Nothing
    }

    override val deleteAlertRes: Int get() {
        return NavigationR.string.alert_delete_collection_text
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The base class inflates layoutRes, and a null root is passed on unchanged.
        val rootView = super.onCreateView(inflater, container, savedInstanceState) ?: return null
        val layoutBinding = LayoutBinding(rootView)

        longTextEdit = layoutBinding.findView(R.id.edit_text_long)
        // On every text change, only the long text is replaced; textsBuilder starts from the
        // current data's texts, so other text fields are kept.
        addTextWatcher(longTextEdit, object : TextWatcherAdapter() {
            override fun onAfterTextChanged(editable: Editable) {
                editViewModel().bindForm { builder, currentData ->
                    builder.texts(MetaBuilderHelper.textsBuilder(currentData.texts)
                            .longText(editable.toString())
                            .build())
                }
            }
        })

        publishSwitch = layoutBinding.findView(R.id.switch_publish)
        // Uses the base class's publish listener, so toggling goes through the shared publish
        // handling.
        bindSwitch(publishSwitch, createPublishListener())

        return layoutBinding.root
    }

    override fun onDataChanged(basket: Basket?) {
        // A null basket is ignored, so the views keep the last values shown.
        if (basket == null) {
            return
        }

        updateToolbar()
        updateActions()

        TextViewUtils.setText(longTextEdit, basket.getTexts()?.getLong())

        val publishSwitchLocal = publishSwitch
        if (publishSwitchLocal != null) {
            // Checked only for the PUBLISHED workflow; a missing meta or any other state leaves it
            // unchecked.
            publishSwitchLocal.isChecked = basket.meta?.workflow == Meta.WorkflowState.PUBLISHED
        }

        // Applies only when the dms flag is on and the basket isn't owned by the user. The switch
        // is then enabled only if PUBLISH is among the permissions, and null permissions disable
        // it. In all other cases the enabled state is left as it was.
        if (resources.getBoolean(NavigationR.bool.dms__enabled) &&
                !RepositoryManager.instance(requireContext()).utils().isOwnedContent(basket)
        ) {
            val s = publishSwitch
            s?.isEnabled = basket.meta?.permissions?.contains(Permission.PUBLISH) == true
        }

        // Add the fragment listing the basket's items
        if (childFragmentManager.findFragmentByTag("item_snippets_fragment") == null && isFragmentUsable()) {
            // The tag check keeps repeated onDataChanged calls, and a child already restored by
            // the fragment manager, from adding a second list.
            val itemSnippets = ChallengeListBuilder.builder()
                    .title(getString(NavigationR.string.list_entries))
                    .expanded(true)
                    .list(
                            SnippetListFragment.newBuilder()
                                    .setMode(5)
                                    .setSnippetIdString(basket.id)
                                    .setBackgroundColor2(NavigationR.color.oa_white)
                                    .setEmptyViewConfiguration(EmptyStateBuilder.create()
                                            .title(getString(NavigationR.string.list_empty_title))
                                            .text(getString(NavigationR.string.list_empty_text))
                                            .build()
                                    )
                                    .setActionMenus(R.menu.delete_menu)
                    )
                    .build()

            childFragmentManager.beginTransaction()
                    .add(R.id.edit_basket_items_fragment_container, itemSnippets, "item_snippets_fragment")
                    .commit()
        }
    }

    companion object {

        /**
         * Always sets newList as the module title, and adds "ooi_id" only when an id is given, so
         * create() with no arguments edits a basket with no id yet.
         */
        @JvmStatic
        fun create(basketId: String? = null): BasketEditFragment {
            val fragment = BasketEditFragment()
            val args = Bundle()
            args.putInt("module_title_id", NavigationR.string.newList)
            if (basketId != null) {
                args.putString("ooi_id", basketId)
            }
            fragment.arguments = args
            return fragment
        }

    }
}
