/*
 * Builds a preference screen for one consent attribute of the current user and sends switch
 * changes back through ConnectedAccountsViewModel. onCreate obtains the view model, and
 * onActivityCreated shows loading and observes the user. Every non-null user rebuilds the screen
 * from the attribute whose name equals the ARG_TYPE argument. Each consent setting becomes a
 * non-persistent switch; a change either updates the user at once or waits for a confirmation
 * dialog whose result arrives in onDialogResult. A null user shows an error state with a reload
 * action.
 */
package com.zendelix.showcase.settings

import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import androidx.preference.SwitchPreference
import com.zendelix.navigation.R
import com.zendelix.sdk.objects.ooi.ConsentAttribute
import com.zendelix.sdk.objects.ooi.ConsentSetting
import com.zendelix.sdk.objects.ooi.verbose.User
import com.zendelix.showcase.framework.views.LoadingStateView
import dialogs.AlertDialogBuilder
import app.viewmodel.ConnectedAccountsViewModel

/**
 * Shows one [ConsentAttribute].
 */
open class ConsentPreferenceFragment : BaseSettingsFragment(), Observer<User?>, AlertDialogBuilder.DialogListener {

    /**
     * Latest user from the observer. Switch listeners and onDialogResult build updates from it,
     * and they do nothing while it is null.
     */
    private var user: User? = null

    /**
     * Read from the arguments in onChanged. onDialogResult uses it to find the same attribute
     * again.
     */
    private var consentType: String? = null
    private var categoryWithSummary: Boolean? = false

    private lateinit var viewModel: ConnectedAccountsViewModel

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        setLoading(true)
        viewModel.getUser().observe(viewLifecycleOwner, this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // This must run before onActivityCreated, which reads the lateinit viewModel to observe
        // the user.
        viewModel = ViewModelProvider(this).get(ConnectedAccountsViewModel::class.java)
    }

    fun createCategory(
            context: Context,
            title: String?,
            description: String?,
            withSummary: Boolean
    ): PreferenceCategory {
        return MultilinePreferenceCategory(context, null).apply {
            setTitle(title)
            setSummary(description)
        }
    }

    fun createDescriptionPreference(
            context: Context,
            description: String?
    ): Preference {
        return Preference(context).apply {
            setSummary(description)
        }
    }

    /**
     * Arguments are re-read on every emission. If the user has no attribute with that name,
     * populateAttribute returns early and the current screen stays as it is.
     */
    override fun onChanged(user: User?) {
        user?.let {
            setLoading(false)
            this.user = it

            consentType = arguments?.getString(ARG_TYPE)
            categoryWithSummary = arguments?.getBoolean(ARG_CATEGORY_WITH_SUMMARY)

            val consentAttribute = it.consentAttributes?.find { it.name == consentType }
            populateAttribute(consentAttribute, categoryWithSummary ?: false)
        } ?: run {
            // In the error state, the reload listener calls viewModel.refresh(), and the next user
            // value comes back through this method.
            loadingView?.state = LoadingStateView.State.ERRONEOUS
            loadingView?.setMessage(getString(R.string.action_try_reload))
            loadingView?.setOnReloadClickListener { viewModel.refresh() }
        }
    }

    fun addSettingPreference(
            context: Context,
            setting: ConsentSetting,
            defaultTitle: String?,
            parentCategoryPreference: PreferenceCategory
    ) {
        // Not persistent, so the switch state is rebuilt from setting.value rather than read from
        // shared preferences.
        val settingPref = SwitchPreference(context).apply {
            setPersistent(false)
        }
        parentCategoryPreference.addPreference(settingPref)

        settingPref.run {
            setKey(setting.key)
            setTitle(setting.title ?: defaultTitle)
            setChecked(setting.value)
            // When the new direction has a confirmation message, this returns false so the switch
            // keeps its value. The dialog carries the setting key, and onDialogResult applies
            // the change. Otherwise the value is written with userHasChosen set and accepted at
            // once.
            setOnPreferenceChangeListener { _: Preference, value: Any? ->
                val valueBool = value as? Boolean

                // A dialog opens only when a confirmation message exists for the requested
                // direction. For example, switching on with changeToOnMessage null but
                // changeToOffMessage set updates the user at once.
                if (valueBool == true && setting.changeToOnMessage != null) {
                    val dialog = AlertDialogBuilder.builder()
                            .title(settingPref.title?.toString())
                            .message(setting.changeToOnMessage)
                            .payload(arrayOf(setting.key))
                            .positiveButton(getString(R.string.dialog_button_ok))
                            .negativeButton(getString(R.string.dialog_button_cancel))
                            .build()

                    // The tag tells onDialogResult which direction was requested, and the payload
                    // carries the setting key.
                    showDialogOnce(dialog, TAG_DIALOG_CHANGE_TO_ON_MESSAGE)

                    return@setOnPreferenceChangeListener false
                } else if (valueBool == false && setting.changeToOffMessage != null) {
                    val dialog = AlertDialogBuilder.builder()
                            .title(settingPref.title?.toString())
                            .message(setting.changeToOffMessage)
                            .payload(arrayOf(setting.key))
                            .positiveButton(getString(R.string.dialog_button_ok))
                            .negativeButton(getString(R.string.dialog_button_cancel))
                            .build()

                    showDialogOnce(dialog, TAG_DIALOG_CHANGE_TO_OFF_MESSAGE)

                    return@setOnPreferenceChangeListener false
                }

                // Returning false from either guard rejects the change, so the switch keeps its
                // old value.
                val currentUser = user ?: return@setOnPreferenceChangeListener false
                valueBool ?: return@setOnPreferenceChangeListener false

                // Just process, don't wait for response.
                currentUser.newBuilder()
                        .updateConsentSetting(
                                setting.newBuilder()
                                        .value(valueBool)
                                        .userHasChosen(true)
                                        .build()
                        )
                        .build()
                        .also { viewModel.updateUser(it) }

                // Accepting lets the switch show the new value without waiting for the updated
                // user.
                true
            }
        }
    }

    /**
     * Clears the screen and adds, in order: the attribute description, then for each section an
     * optional title category, and for each option a category holding that option's switches. With
     * withSummary false, option categories get no summary, and the option description serves only
     * as the default switch title.
     */
    fun populateAttribute(consentAttribute: ConsentAttribute?, withSummary: Boolean) {
        consentAttribute ?: return

        preferenceScreen.removeAll()
        setDivider(null)

        consentAttribute.description?.let {
            preferenceScreen.addPreference(createDescriptionPreference(requireContext(), it))
        }

        consentAttribute.sections.forEach { consentSection ->
            consentSection.title?.let {
                preferenceScreen.addPreference(
                        createCategory(requireContext(), it, consentSection.description, false)
                )
            }

            // Option categories are added directly to the screen, not under the section category,
            // and they are added even when the section has no title.
            consentSection.options.forEach { consentOption ->
                val optionPref = createCategory(
                        requireContext(),
                        consentOption.title,
                        consentOption.description.takeIf { withSummary },
                        consentOption.description != null && withSummary
                )
                preferenceScreen.addPreference(optionPref)

                consentOption.settings.forEach { consentSetting ->
                    addSettingPreference(requireContext(), consentSetting, consentOption.description, optionPref)
                }
            }

        }
    }

    /**
     * Ignores dialogs with other tags, and any button other than positive only dismisses. On OK,
     * it looks up the setting by the payload key across all sections and options and writes true
     * for the on-dialog or false for the off-dialog.
     */
    override fun onDialogResult(fragment: AlertDialogBuilder, which: Int) {
        if (TAG_DIALOG_CHANGE_TO_ON_MESSAGE != fragment.tag &&
                TAG_DIALOG_CHANGE_TO_OFF_MESSAGE != fragment.tag) return
        fragment.dismiss()

        if (which != AlertDialog.BUTTON_POSITIVE) return

        val currentUser = user ?: return
        val key = fragment.values
                ?.let { it.firstOrNull() } ?: return
        // The lookup starts from the current user, so a setting that disappeared after the dialog
        // opened makes this return without any update.
        val consentAttribute = currentUser.consentAttributes
                ?.find { it.name == consentType }
                ?: return
        val setting = consentAttribute.sections
                .flatMap { it.options }
                .flatMap { it.settings }
                .find { it.key == key }
                ?: return

        val newValue = TAG_DIALOG_CHANGE_TO_ON_MESSAGE == fragment.tag
        val updatedUser = currentUser.newBuilder()
                .updateConsentSetting(
                        setting.newBuilder()
                                .value(newValue)
                                .userHasChosen(true)
                                .build()
                )
                .build()
        // The switch itself is not changed here. It shows the new value only when a later user
        // emission rebuilds the screen.
        viewModel.updateUser(updatedUser)
    }

    companion object {

        /**
         * Puts both values in the arguments Bundle, and onChanged reads them from there on each
         * emission.
         */
        fun newInstance(consentType: String, categoryWithSummary: Boolean): ConsentPreferenceFragment {
            return Bundle().apply {
                putString(ARG_TYPE, consentType)
                putBoolean(ARG_CATEGORY_WITH_SUMMARY, categoryWithSummary)
            }.let {
                ConsentPreferenceFragment()
                        .apply {
                            arguments = it
                        }
            }
        }

        private const val TAG_DIALOG_CHANGE_TO_ON_MESSAGE = "dialog_change_to_on_message"
        private const val TAG_DIALOG_CHANGE_TO_OFF_MESSAGE = "dialog_change_to_off_message"

        const val ARG_TYPE = "consent_preference_type"
        const val ARG_CATEGORY_WITH_SUMMARY = "consent_preference_category_with_summary"
    }
}
