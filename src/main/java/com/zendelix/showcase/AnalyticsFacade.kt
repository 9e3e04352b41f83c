/*
 * Gives the rest of the app a single entry point for analytics. It keeps two on/off flags,
 * tracking and error reporting, in a private SharedPreferences file, and forwards each tracking
 * call to AnalyticsTracker. Start-up, enabling and sign-up also reach DeepLinkTracker. The
 * tracking flag is written by setAnalyticsEnabled and read back by initAnalytics, so both trackers
 * start in the state last stored. Most members are one-line pass-throughs marked @JvmStatic so
 * Java can call them without INSTANCE; trackPlatformEvent, resetTracker, flushTracker and
 * clearTracker lack that annotation.
 */
package com.zendelix.showcase

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import androidx.fragment.app.Fragment
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import deeplink.DeepLinkTracker
import forms.FormOrigin

object AnalyticsFacade {

    /** Analytics/Tracking state */
    private const val PREFS_NAME = "preferences_analytics"
    /**
     * Both flags share the file named by PREFS_NAME but use separate keys, so analytics and error
     * reporting can be switched independently.
     */
    private const val KEY_TRACKING_STATE = "preferences_analytics_state"
    private const val KEY_ERROR_REPORT_STATE = "preferences_error_report_state"

    @JvmStatic
    fun isAnalyticsEnabled(application: Application): Boolean {
        val preferences: SharedPreferences = application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // Defaults to true, so tracking counts as enabled until setAnalyticsEnabled has stored
        // false.
        return preferences.getBoolean(KEY_TRACKING_STATE, true)
    }

    @JvmStatic
    fun isErrorReportingEnabled(application: Application): Boolean {
        val preferences: SharedPreferences = application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // Same default as the tracking flag: with no stored value, error reporting reads as
        // enabled.
        return preferences.getBoolean(KEY_ERROR_REPORT_STATE, true)
    }

    /**
     * Initialize analytics.
     */
    @JvmStatic
    fun initAnalytics(application: Application) {
        // Both trackers are initialized here, and only after both setup calls is the stored flag
        // passed to them.
        DeepLinkTracker.initialize(application)

        AnalyticsTracker.setupAnalytics(application)

        // For example, after an earlier setAnalyticsEnabled(app, false), this reads false and both
        // trackers start disabled.
        val isEnabled = isAnalyticsEnabled(application)
        AnalyticsTracker.setAnalyticsEnabled(isEnabled)
        DeepLinkTracker.setEnabled(isEnabled)
    }

    /**
     * Enable or disable analytics.
     *
     * @param enabled if enabled or not
     */
    @JvmStatic
    fun setAnalyticsEnabled(application: Application, enabled: Boolean) {
        // The trackers change first, then the flag is persisted with apply(). SharedPreferences
        // updates its in-memory values at once and writes to disk in the background, so a
        // following isAnalyticsEnabled already sees the new value.
        AnalyticsTracker.setAnalyticsEnabled(enabled)
        DeepLinkTracker.setEnabled(enabled)

        application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit()
            .putBoolean(KEY_TRACKING_STATE, enabled)
            .apply()
    }

    @JvmStatic
    fun setErrorReportingEnabled(application: Application, enabled: Boolean) {
        // Only persists the flag and notifies no tracker, so the change shows only where code
        // reads isErrorReportingEnabled.
        application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit()
            .putBoolean(KEY_ERROR_REPORT_STATE, enabled)
            .apply()
    }

    @JvmStatic
    fun trackSignUp(signUpMethod: String = "Zendelix") {
        AnalyticsTracker.trackSignUpEnd(signUpMethod)
        DeepLinkTracker.trackSignUp(signUpMethod)
    }

    @JvmStatic
    fun setConsent(analytics: Boolean, error: Boolean) {
        // Only reports the consent choice; it stores nothing and changes neither flag, which takes
        // setAnalyticsEnabled and setErrorReportingEnabled.
        AnalyticsTracker.trackConsent(analytics, error)
    }

    @JvmStatic
    fun startSession() = AnalyticsTracker.startSession()

    @JvmStatic
    fun endSession() = AnalyticsTracker.endSession()

    @JvmStatic
    fun trackScreen(name: String) = AnalyticsTracker.trackName(name)

    @JvmStatic
    fun trackAppStart() = AnalyticsTracker.trackStart()

    @JvmStatic
    fun trackAppResume() = AnalyticsTracker.trackResume()

    @JvmStatic
    fun trackAppPause() = AnalyticsTracker.trackPause()

    @JvmStatic
    fun trackAppStop() = AnalyticsTracker.trackStop()

    @JvmStatic
    fun trackOoiView(ooiType: OoiType, duration: Double) = AnalyticsTracker.trackOoi(ooiType, duration)

    @JvmStatic
    fun trackMapView(mapType: String, duration: Double) = AnalyticsTracker.trackMap(mapType, duration)

    @JvmStatic
    fun trackOoiSelect(ooiType: OoiType, duration: Double) = AnalyticsTracker.trackOoiTap(ooiType, duration)

    @JvmStatic
    fun trackMapSelect(mapType: String, duration: Double) = AnalyticsTracker.trackMapTap(mapType, duration)

    @JvmStatic
    fun trackOoiShare(ooiType: OoiType) = AnalyticsTracker.trackOoiShare(ooiType)

    @JvmStatic
    fun trackMapOptions(mapType: String, layer: Boolean, waypoint: Boolean) {
        AnalyticsTracker.trackMapOptions(mapType, layer, waypoint)
    }

    @JvmStatic
    fun trackSearchStart() = AnalyticsTracker.trackSearch()

    @JvmStatic
    fun trackScreenName(screenName: String) = AnalyticsTracker.trackScreenView(screenName)

    @JvmStatic
    fun trackSearchEnd() = AnalyticsTracker.trackSearchEnd()

    @JvmStatic
    fun trackFilterStart() = AnalyticsTracker.trackFilter()

    @JvmStatic
    fun trackFilterEnd() = AnalyticsTracker.trackFilterEnd()

    /**
     * Both values may be null and are passed through unchanged.
     */
    @JvmStatic
    fun trackEvent(category: String?, action: String?) = AnalyticsTracker.trackPair(category, action)

    @JvmStatic
    fun trackImpression(type: ImpressionType) = AnalyticsTracker.trackImpressionType(type)

    @JvmStatic
    fun trackImpressionStart(type: ImpressionType) = AnalyticsTracker.trackImpressionStart(type)

    @JvmStatic
    fun trackOrientation(orientation: String) = AnalyticsTracker.trackOrientation(orientation)

    @JvmStatic
    fun trackLogin(state: String?) = AnalyticsTracker.trackLoginMethod(state)

    @JvmStatic
    fun trackLogout() = AnalyticsTracker.trackLogout()

    @JvmStatic
    fun trackTitle(title: String, success: Boolean) = AnalyticsTracker.trackTitle(title, success)

    @JvmStatic
    fun trackShare() = AnalyticsTracker.trackShare()

    @JvmStatic
    fun trackFragment(screen: String?, fragment: Fragment?) = AnalyticsTracker.trackFragment(screen, fragment)

    @JvmStatic
    fun trackItemOpen(type: String, subType: String?, id: String, name: String) {
        AnalyticsTracker.trackItemOpen(type, subType, id, name)
    }

    /**
     * Toggles only AnalyticsTracker.setEnabled: nothing is persisted and DeepLinkTracker is left
     * as is, unlike setAnalyticsEnabled.
     */
    @JvmStatic
    fun setTrackingEnabled(enabled: Boolean) = AnalyticsTracker.setEnabled(enabled)

    @JvmStatic
    fun trackItemClose(type: String, subType: String?, id: String, name: String) {
        AnalyticsTracker.trackItemClose(type, subType, id, name)
    }

    @JvmStatic
    fun trackPurchase() = AnalyticsTracker.trackPurchase()

    @JvmStatic
    fun trackRefresh() = AnalyticsTracker.trackRefresh()

    fun trackPlatformEvent(
        id: String, name: String, type: String, subType: String?,
        platformName: String
    ) {
        AnalyticsTracker.trackPlatformEvent(id, name, type, subType, platformName)
    }

    fun resetTracker() {
        AnalyticsTracker.resetTracker()
    }

    fun flushTracker() {
        AnalyticsTracker.flushTracker()
    }

    fun clearTracker() {
        AnalyticsTracker.clearTracker()
    }

    @JvmStatic
    fun trackDownload(id: String, name: String) = AnalyticsTracker.trackDownload(id, name)

    /**
     * Same default method name as trackSignUp, but only AnalyticsTracker receives it.
     */
    @JvmStatic
    fun trackSignUpMethod(signUpMethod: String = "Zendelix") = AnalyticsTracker.trackSignUpMethod(signUpMethod)

    @JvmStatic
    fun trackSave() = AnalyticsTracker.trackSave()

    @JvmStatic
    fun trackDelete() = AnalyticsTracker.trackDelete()

    @JvmStatic
    fun trackSignUpStart() = AnalyticsTracker.trackSignUpStart()

    @JvmStatic
    fun trackRate(id: String, name: String) = AnalyticsTracker.trackRate(id, name)

    @JvmStatic
    fun trackComment(id: String, name: String) = AnalyticsTracker.trackComment(id, name)

    @JvmStatic
    fun trackSubscribe() = AnalyticsTracker.trackSubscribe()

    @JvmStatic
    fun trackSearchResult() = AnalyticsTracker.trackSearchResult()

    @JvmStatic
    fun trackNavigation() = AnalyticsTracker.trackNavigation()

    @JvmStatic
    fun trackNavigationEnd() = AnalyticsTracker.trackNavigationEnd()

    @JvmStatic
    fun trackFeatureImpression(impression: FeatureImpression) = AnalyticsTracker.trackFeatureImpression(impression)

    @JvmStatic
    fun trackCheckout() = AnalyticsTracker.trackCheckout()

    /**
     * Despite the track prefix, this forwards to AnalyticsTracker.setPermission.
     */
    @JvmStatic
    fun trackPermission(success: Boolean) = AnalyticsTracker.setPermission(success)

    @JvmStatic
    fun trackContentView(type: String, subType: String?, id: String, name: String) {
        AnalyticsTracker.trackContentView(type, subType, id, name)
    }

    @JvmStatic
    fun trackError() = AnalyticsTracker.trackError()

    @JvmStatic
    fun trackContentClick(type: String, subType: String?, id: String, name: String) {
        AnalyticsTracker.trackContentClick(type, subType, id, name)
    }

    @JvmStatic
    fun trackOffline() = AnalyticsTracker.trackOffline()

    @JvmStatic
    fun trackProperty(name: String?, value: String?) = AnalyticsTracker.trackProperty(name, value)

    @JvmStatic
    fun trackOnline() = AnalyticsTracker.trackOnline()

    @JvmStatic
    fun trackContentShare(type: String, subType: String?, id: String, name: String) {
        AnalyticsTracker.trackContentShare(type, subType, id, name)
    }

    @JvmStatic
    fun trackTimer() = AnalyticsTracker.trackTimer()

    @JvmStatic
    fun trackOrigin(origin: FormOrigin.Source) = AnalyticsTracker.trackOrigin(origin)

    @JvmStatic
    fun trackSettings() = AnalyticsTracker.trackSettings()

    @JvmStatic
    fun trackButton(button: String, ooiType: OoiType) = AnalyticsTracker.trackButton(button, ooiType)

    @JvmStatic
    fun trackBack() = AnalyticsTracker.trackBack()

    /**
     * Forwards to trackAppEvent with the nullable category and action;
     * AnalyticsTracker.trackNotification, which takes no arguments, is not used here.
     */
    @JvmStatic
    fun trackNotification(category: String?, action: String?) = AnalyticsTracker.trackAppEvent(category, action)

    /**
     * Callers pass the constant itself to trackImpression or trackImpressionStart; the string each
     * one carries is private to the enum.
     */
    enum class ImpressionType(private val impressionType: String) {
        MY_PAGE("mypage"),
        MAP_LAYER_BANNER("map_layer_panel"),
        MAP_LAYER_PRO_FEATURE("map_layer_panel_pro_feature"),
        MENU("menu"),
        SNIPPET_LIST("snippet_list"),
        SETTINGS("settings"),
        CREATE_LIST("create_list"),
        OFFLINE_DOWNLOAD("offline_download"),
        MY_MAP("mymap"),
        DYNAMICLINK("dynamiclink"),
        FLIGHT_VIDEO_PRO_AND_PRO_PLUS("flight_video_pro_and_plus"),
        FLIGHT_VIDEO_PRO_PLUS("flight_video_pro_plus_only"),
        COORDINATES("coordinates");
    }

    /**
     * Passed as a constant to trackFeatureImpression; as with ImpressionType, the string value
     * stays private.
     */
    enum class FeatureImpression(private val featureImpression: String) {
        AUDIO_GUIDE("audioguide"),
        AVALANCHE_REPORT("avalanchereport"),
        BUDDY_BEACON("buddybeacon"),
        COLLECTIONS("collections"),
        DISCOVER("discover"),
        GROUPS("groups"),
        JOINT_TRIPS("jointtrips"),
        MAP("map"),
        MY_MAP("mymap"),
        MY_PAGE("mypage"),
        OFFLINE_MODE("offlinemode"),
        PLAN("plan"),
        SKYLINE("skyline"),
        SETTINGS("settings"),
        MY_CHALLENGES("challenges_my"),
        ALL_CHALLENGES("challenges_all"),
        CLIPBOARD("clipboard"),
        TRACK("track");
    }
}
