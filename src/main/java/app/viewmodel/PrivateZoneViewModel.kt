package app.viewmodel

import com.zendelix.sdk.api.Block
import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.detail.UserLiveData
import app.extensions.buildAddress
import app.extensions.formatLocationCoordinates
import app.extensions.toAndroidLocation
import app.geocoding.Geocoder
import app.geocoding.GeocoderConfig
import app.geocoding.GeocoderFallback
import app.geocoding.PostalLocation
import app.geocoding.ZoneLimits
import com.zendelix.sdk.OAX
import com.zendelix.sdk.objects.geojson.GeoJson
import com.zendelix.sdk.objects.ooi.PrivateZone
import com.zendelix.sdk.objects.ooi.verbose.User
import de.alpstein.alpregio.HochschwarzwaldAndroid.R

/**
 * A view model service for managing and storing a [PrivateZone] object related to the current
 * user.
 */
class PrivateZoneViewModel(application: Application) : AndroidViewModel(application) {
    private var userData: UserLiveData? = null
    private val oax = OAX(application)
    private val privateZoneData = MutableLiveData<PrivateZone>()
    /**
     * The 2000 by 2000 zone limits apply to GeocoderConfig; GeocoderFallback is added after it.
     */
    private val geocoder = Geocoder.builder()
        .add(GeocoderConfig(application, object : ZoneLimits {
            override val width: Int = 2000

            override val height: Int = 2000
        }))
        .add(GeocoderFallback())

    /**
     * Gets the private zone data at the given [LiveData] instance.
     */
    val privateZone: LiveData<PrivateZone>
        get() = privateZoneData

    /**
     * Sets the private zone at this view model's instance.
     *
     * @param privateZone The private zone to store.
     */
    fun setPrivateZone(privateZone: PrivateZone) {
        privateZoneData.value = privateZone
    }

    /**
     * @return User data as [LiveData] object, starting it before if required.
     */
    val user: LiveData<User>
        get() {
            // Return the previous instance if one exists
            userData?.let {
                return it
            }

            // Load user data
            val newUserData = UserLiveData.getInstance(getApplication())
            newUserData.start()
            userData = newUserData
            return newUserData
        }

    /**
     * @return True if the user has created a private zone. False otherwise.
     */
    fun hasPrivateZone(): Boolean {
        // Reflects only the zone held in this view model, not the zones saved in the user's
        // account settings.
        return privateZoneData.value != null
    }

    /**
     * Modifies the private zone title based on the given value.
     *
     * @param title The new private zone title
     */
    fun setZoneTitle(title: String) {
        // An empty title is ignored, as is any title while no zone is set; a title of spaces is
        // applied. Each change emits a new PrivateZone.
        if (title.isEmpty()) return
        privateZoneData.value?.let {
            privateZoneData.value =
                it.newBuilder()
                    .title(title)
                    .build()
        }
    }

    /**
     * Takes a [GeoJson] instance and stores the resulting private zone.
     *
     * @param geoJson [GeoJson] instance to convert to a private zone.
     */
    fun createZone(geoJson: GeoJson) {
        // Title the zone with its coordinates until an address has been resolved
        val zone = PrivateZone.Builder()
            .point(geoJson.point)
            .title(geoJson.point.formatLocationCoordinates(oax.context))
            .distance(oax.context.resources.getInteger(R.integer.private_zone_radius))
            .build()
        // The zone is set before the lookup so the coordinate title shows at once; a resolved
        // address replaces it later.
        setPrivateZone(zone)
        oax.util()
            .block(Block { resolveAddress(this, geoJson) }).async { address ->
                if (privateZoneData.value === zone) {
                    setTitleFromAddress(this, address)
                }
            }
    }

    /**
     * Saves the selected private zone in [LiveData] to a new [User] instance
     * and submits it to [saveUser]
     */
    fun addPrivateZone() {
        // Get the current user
        val currentUser = user
            .value
            ?: return
        // Get the current user's account settings
        val currentUserAccountSettings = currentUser
            .getAccountSettings()
            ?: return

        // Then add the new private zone to the settings
        val newAccountSettings =
            privateZone.value?.let { privateZone ->
                // Collect all existing zones
                val privateZones =
                    currentUserAccountSettings.getPrivateZones()?.toMutableList()
                        ?: mutableListOf()
                // The new zone is appended, so its index is the old list size; duplicates are not
                // checked.
                privateZones.add(privateZone)

                // And build a new settings object using them plus the new zone
                currentUserAccountSettings
                    .newBuilder()
                    .privateZones(privateZones)
                    .build()
            } ?: currentUserAccountSettings

        // Apply the updated settings to the user object
        val newUser = currentUser
            .newBuilder()
            .accountSettings(newAccountSettings)
            .build()
        // Saved even when no zone is selected; the account settings are then unchanged.
        saveUser(newUser)
    }

    /**
     * Removes the private zone at the given index from the user's account settings and
     * submits the updated user to [saveUser]
     *
     * @param index The index of the private zone to delete in the privateZones list.
     */
    fun removePrivateZone(index: Int) {
        // Get the current user
        val currentUser = user
            .value
            ?: return
        // Get the current user's account settings
        val currentUserAccountSettings = currentUser
            .getAccountSettings()
            ?: return

        // Collect all existing zones and remove the one at the given index
        val newAccountSettings =
            currentUserAccountSettings
                .getPrivateZones()
                ?.let { privateZones ->
                    val newPrivateZones =
                        privateZones.toMutableList().also {
                            // removeAt throws IndexOutOfBoundsException for an index outside 0
                            // until size. The list is copied first, and with no zone list nothing
                            // is saved.
                            it.removeAt(index)
                        }

                    currentUserAccountSettings
                        .newBuilder()
                        .privateZones(newPrivateZones)
                        .build()
                } ?: return

        // Apply the updated settings to the user object
        val newUser = currentUser
            .newBuilder()
            .accountSettings(newAccountSettings)
            .build()
        saveUser(newUser)
    }

    /**
     * Saves the given [User] instance.
     *
     * @param updatedData [User] instance with updated account settings.
     */
    fun saveUser(updatedData: User) {
        // Does nothing until user has been read, since userData is only created there.
        userData?.save(updatedData)
    }

    override fun onCleared() {
        super.onCleared()

        userData?.let {
            // saveNow runs before stop, and only once a user value is present.
            if (it.hasNonNullValue()) {
                it.saveNow()
            }
        }
        userData?.stop()
        oax.cancel()
    }

    companion object {
        /**
         * Tries to resolve a street address from a given geoJson.
         *
         * @param viewModel The [PrivateZoneViewModel] instance this function is called on.
         * @param geoJson The [GeoJson] instance to resolve the coordinates from.
         * @return Resolved street address as [PostalLocation] or null if no address was found.
         */
        private fun resolveAddress(
            viewModel: PrivateZoneViewModel,
            geoJson: GeoJson
        ): PostalLocation? {
            // Called inside oax.util().block from createZone.
            return viewModel.geocoder.reverseGeocode(geoJson.point.toAndroidLocation(), 400)
        }

        /**
         * Sets the given street address string as the new private zone title
         * if the formatted [address] is neither null nor blank.
         *
         * @param viewModel The [PrivateZoneViewModel] instance this function is called on.
         * @param address The [PostalLocation] to build the street address from.
         */
        private fun setTitleFromAddress(viewModel: PrivateZoneViewModel, address: PostalLocation?) {
            val formattedAddress =
                address?.buildAddress(", ", appendZipInDesiredFormat = true)
            // A null or blank address keeps the coordinate title.
            if (!formattedAddress.isNullOrBlank()) {
                viewModel.setZoneTitle(formattedAddress)
            }
        }
    }
}
