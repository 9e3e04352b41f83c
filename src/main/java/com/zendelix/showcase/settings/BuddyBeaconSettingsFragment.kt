/*
 * Shows two list settings for the buddy beacon. The sending interval is stored locally through
 * BuddyBeaconPreferences and is built once the activity exists. The location-history privacy
 * choice comes from the signed-in user's account settings and is written back through the view
 * model. The screen shows loading until the observed user arrives. Each non-null user rebuilds the
 * history preference from scratch, while a null user turns the loading view into an error with a
 * reload button.
 */
package com.zendelix.showcase.settings

import android.content.Context
import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.preference.ListPreference
import com.zendelix.navigation.R
import com.zendelix.sdk.objects.ooi.AccountSettings
import com.zendelix.sdk.objects.buddybeacon.BuddyBeacon
import com.zendelix.sdk.objects.ooi.verbose.User
import com.zendelix.showcase.OAApplication
import com.zendelix.showcase.buddybeacon.BuddyBeaconPreferences
import com.zendelix.showcase.framework.views.LoadingStateView
import app.viewmodel.ConnectedAccountsViewModel
import text.LocalizedText

/**
 * A fragment where the user can edit settings for the buddy beacon. This includes:
 * - Interval settings for sending the own user's location.
 * - Privacy settings for opening the location history of the own user.
 */
class BuddyBeaconSettingsFragment : BaseSettingsFragment(), Observer<User?> {

    /**
     * Scoped to this fragment, so it survives configuration changes of the fragment.
     */
    private lateinit var viewModel: ConnectedAccountsViewModel

    /**
     * Kept so the history entry can be removed before it is rebuilt; null while none is on the
     * screen.
     */
    private var historyPreference: ListPreference? = null

    /**
     * Latest non-null user; the history change listener copies it when building the updated user.
     */
    private var currentUser: User? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProvider(this).get(ConnectedAccountsViewModel::class.java)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setLoading(true)
        // Observes through the base class's owner, so observation ends when the view is destroyed
        // rather than with the fragment.
        viewModel.getUser().observe(this.lifecycleOwner, this)

        setupSendingIntervalPreference()
    }

    override fun onChanged(user: User?) {
        when (user) {
            null -> {
                loadingView?.apply {
                    state = LoadingStateView.State.ERRONEOUS
                    setMessage(getString(R.string.action_try_reload))
                    // Reloading asks the view model to fetch again; a later non-null user replaces
                    // this error state.
                    setOnReloadClickListener { viewModel.refresh() }
                }
            }
            else -> {
                setLoading(false)

                currentUser = user
                // Without this removal every user emission would add another history entry to the
                // screen.
                historyPreference?.let {
                    preferenceScreen.removePreference(it)
                    historyPreference = null
                }
                // If the account settings or their buddy beacon part is missing, nothing is added
                // and historyPreference stays null.
                setupHistoryPreference(requireContext(), currentUser?.accountSettings)
            }
        }
    }

    private fun setupSendingIntervalPreference() {
        val preference = ListPreference(requireContext()).apply {
            setKey(getString(R.string.preference_key_buddy_beacon_sending_interval))
            // The key is set before adding, so the preference is attached under that key.
            preferenceScreen.addPreference(this)
            setPersistent(true)
            setTitle(getString(R.string.buddybeacon_settings_send))
            setDialogTitle(getString(R.string.buddybeacon_settings_send))

            // A null feature set counts as disabled, hiding sub-minute intervals.
            val featureSet = OAApplication.getFeatureSet(context)
            // intervals below one minute are offered only when the feature set enables them
            setEntries(resources.getStringArray(R.array.preference_buddy_beacon_sending_interval_values).mapNotNull {
                // Array values are seconds: "30" becomes a 30-second label only when enabled, and
                // "120" becomes 120 / 60 = 2 minutes. A non-numeric value would throw.
                val secondsOrMinutes = it.toInt()
                if (secondsOrMinutes < 60) {
                    if (featureSet?.isEnabled() == true) {
                        LocalizedText.fromPlural(requireContext(), R.plurals.second_quantity, secondsOrMinutes).build()
                    } else {
                        null
                    }
                } else {
                    LocalizedText.fromPlural(requireContext(), R.plurals.minute_quantity, secondsOrMinutes / 60).build()
                }
            }.toTypedArray())
            // Uses the same filter as the labels, so entries and values stay aligned index by
            // index.
            setEntryValues(resources.getStringArray(R.array.preference_buddy_beacon_sending_interval_values).filter {
                featureSet?.isEnabled() == true || it.toInt() >= 60
            }.toTypedArray())

            // With nothing stored, the seventh item of the unfiltered array is the default, so
            // that array needs at least seven items.
            setValue(BuddyBeaconPreferences(context).getSendingInterval()
                ?: resources.getStringArray(R.array.preference_buddy_beacon_sending_interval_values)[6])
            val index = findIndexOfValue(getValue())
            // A value missing from the filtered list, such as a sub-minute value with the feature
            // off, gives -1, and the second entry is selected instead.
            setValueIndex(if (index != -1) index else 1)
            setSummaryProvider(ListPreference.SimpleSummaryProvider.getInstance())
            // Mirrors the choice into BuddyBeaconPreferences; returning true lets the list
            // preference store and display it too.
            setOnPreferenceChangeListener { _, any ->
                BuddyBeaconPreferences(context).setSendingInterval(any.toString())
                true
            }
        }
    }

    private fun setupHistoryPreference(context: Context, accountSettings: AccountSettings?) {
        accountSettings ?: return
        val buddyBeaconSettings = accountSettings.buddyBeacon ?: return

        val preference = ListPreference(context).apply {
            // Stored before the early work so onChanged can remove this exact instance on the next
            // emission.
            historyPreference = this
            preferenceScreen.addPreference(this)
            setKey("LocationHistory")
            setTitle(getString(R.string.buddybeacon_privacy_heading))
            setDialogTitle(getString(R.string.buddybeacon_privacy_heading))
            // Labels and raw values both follow the enum's declaration order, keeping index
            // positions matched.
            setEntries(BuddyBeacon.LocationHistory.values().map {
                when (it) {
                    BuddyBeacon.LocationHistory.ALWAYS_VISIBLE -> context.getString(R.string.buddybeacon_privacy_always)
                    BuddyBeacon.LocationHistory.NEVER_VISIBLE -> context.getString(R.string.buddybeacon_privacy_never)
                    BuddyBeacon.LocationHistory.VISIBLE_WHILST_SENDING -> context.getString(R.string.buddybeacon_privacy_when_sending)
                }
            }.toTypedArray())
            setEntryValues(BuddyBeacon.LocationHistory.values().map { it.mRawValue }.toTypedArray())
            // An account without a location-history value shows VISIBLE_WHILST_SENDING.
            setValue(
                buddyBeaconSettings.locationHistory?.mRawValue
                    ?: BuddyBeacon.LocationHistory.VISIBLE_WHILST_SENDING.mRawValue
            )

            setSummaryProvider(ListPreference.SimpleSummaryProvider.getInstance())
            // The new user is built from the account and beacon settings captured when this
            // preference was created, not from a later emission. An unmatched raw value gives a
            // null location history. Returning true updates the shown value at once, even when
            // currentUser is null and nothing is sent.
            setOnPreferenceChangeListener { _, newValue ->
                val locationHistory = BuddyBeacon.LocationHistory.values().firstOrNull {
                    it.mRawValue == newValue
                }
                val newBuddyBeacon = buddyBeaconSettings.newBuilder()
                    .locationHistory(locationHistory)
                    .build()
                val user = currentUser?.newBuilder()?.accountSettings(
                    accountSettings.newBuilder()
                        .buddyBeacon(newBuddyBeacon)
                        .build()
                )?.build()
                user?.let {
                    // The saved user is expected to come back through the observed LiveData, which
                    // rebuilds this preference.
                    viewModel.updateUser(user)
                }
                true
            }
        }
    }
}
