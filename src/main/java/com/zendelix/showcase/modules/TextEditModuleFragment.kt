package com.zendelix.showcase.modules

import android.os.Bundle
import android.text.Editable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import app.extensions.MetaBuilderHelper
import binding.LayoutBinding
import com.zendelix.sdk.objects.ooi.Texts
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailedBuilder
import de.alpstein.alpregio.HochschwarzwaldAndroid.R
import utils.TextViewUtils
import utils.TextWatcherAdapter

/**
 * The plain title-and-text edit screen: the title (from the base) and the content's long text.
 * Subclasses give the view model and how their builder takes the texts.
 */
abstract class TextEditModuleFragment<T : OoiDetailed, V : OoiDetailedBuilder<V, T>> : OoiEditBaseFragment<T, V>() {

    private var longTextEdit: EditText? = null

    override val layoutRes: Int get() = R.layout.layout_edit_social_group

    /** Puts [texts] into the [builder]. */
    protected abstract fun setTexts(builder: V, texts: Texts)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = super.onCreateView(inflater, container, savedInstanceState) ?: return null
        val layoutBinding = LayoutBinding(rootView)
        longTextEdit = layoutBinding.findView(R.id.edit_text_long)
        addTextWatcher(longTextEdit, object : TextWatcherAdapter() {
            override fun onAfterTextChanged(editable: Editable) {
                // Only the long text is replaced; the other text fields are kept.
                editViewModel().bindForm { builder, current ->
                    setTexts(builder, MetaBuilderHelper.textsBuilder(current.texts).longText(editable.toString()).build())
                }
            }
        })
        return layoutBinding.root
    }

    override fun onDataChanged(data: T?) {
        data ?: return
        updateToolbar()
        updateActions()
        TextViewUtils.setText(longTextEdit, data.texts?.long)
    }
}
