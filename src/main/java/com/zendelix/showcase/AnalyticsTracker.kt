/*
 * Receives every call that AnalyticsFacade forwards, so the app builds and runs without any
 * tracking backend attached. Each method body is empty except createLogger, which builds a logger.
 * The object keeps no state, so the enable flags, session calls and reset, flush or clear calls
 * leave nothing behind. The effective analytics setting lives only in the preferences that
 * AnalyticsFacade manages.
 */
package com.zendelix.showcase

import android.app.Application
import androidx.fragment.app.Fragment
import com.zendelix.sdk.logging.Logger
import com.zendelix.sdk.logging.StackedLogger
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import forms.FormOrigin

/**
 * Tracker whose calls do nothing.
 */
@Suppress("SameReturnValue")
object AnalyticsTracker {
    @JvmStatic
    fun registerActivity(activity: MainActivity) {
    }

    @JvmStatic
    fun unregisterActivity(activity: MainActivity) {
    }

    @JvmStatic
    fun createLogger(vararg logTagsToRecord: String?): Logger {
        return StackedLogger()
    }

    @JvmStatic
    fun setupAnalytics(application: Application) {
    }

    fun startSession() {
    }

    fun endSession() {
    }

    @JvmStatic
    fun trackStart() {
    }

    @JvmStatic
    fun trackName(name: String) {
    }

    @JvmStatic
    fun trackResume() {
    }

    @JvmStatic
    fun trackPause() {
    }

    @JvmStatic
    fun trackStop() {
    }

    @JvmStatic
    fun trackExit() {
    }

    @JvmStatic
    fun trackOoi(ooiType: OoiType, duration: Double) {
    }

    @JvmStatic
    fun trackMap(mapName: String, duration: Double) {
    }

    @JvmStatic
    fun trackOoiTap(ooiType: OoiType, duration: Double) {
    }

    @JvmStatic
    fun trackMapTap(mapName: String, duration: Double) {
    }

    @JvmStatic
    fun trackOoiShare(ooiType: OoiType) {
    }

    @JvmStatic
    fun trackMapOptions(mapName: String, layer: Boolean, waypoint: Boolean) {
    }

    @JvmStatic
    fun trackSearch() {
    }

    @JvmStatic
    fun trackScreenView(screenName: String) {
    }

    @JvmStatic
    fun trackFilter() {
    }

    fun trackFilterEnd() {
    }

    fun trackSearchEnd() {
    }

    @JvmStatic
    fun trackPair(key: String?, value: String?) {
    }

    @JvmStatic
    fun trackImpressionType(type: AnalyticsFacade.ImpressionType) {
    }

    @JvmStatic
    fun trackOrientation(orientation: String) {
    }

    @JvmStatic
    fun trackImpressionStart(type: AnalyticsFacade.ImpressionType) {
    }

    @JvmStatic
    fun trackLoginMethod(state: String?) {
    }

    /**
     * Called both from initAnalytics with the stored flag and from setAnalyticsEnabled. No copy is
     * kept, so AnalyticsFacade reads the flag from preferences instead of asking here.
     */
    @JvmStatic
    fun setAnalyticsEnabled(enabled: Boolean) {
    }

    @JvmStatic
    fun trackLogout() {
    }

    @JvmStatic
    fun trackTitle(title: String, success: Boolean) {
    }

    @JvmStatic
    fun trackShare() {
    }

    @JvmStatic
    fun trackFragment(screen: String?, fragment: Fragment?) {
    }

    @JvmStatic
    fun trackItemOpen(type: String, subType: String?, id: String, name: String) {
    }

    /**
     * Reached only through AnalyticsFacade.setTrackingEnabled; it is separate from
     * setAnalyticsEnabled and stores nothing.
     */
    @JvmStatic
    fun setEnabled(enabled: Boolean) {
    }

    @JvmStatic
    fun trackItemClose(type: String, subType: String?, id: String, name: String) {
    }

    @JvmStatic
    fun trackPurchase() {
    }

    @JvmStatic
    fun trackRefresh() {
    }

    fun trackPlatformEvent(
        id: String,
        name: String,
        type: String,
        subType: String?,
        platformName: String
    ) {
    }

    /**
     * With no queued events or state, reset, flush and clear have nothing to act on.
     */
    fun resetTracker() {
    }

    fun flushTracker() {
    }

    fun clearTracker() {
    }

    @JvmStatic
    fun trackDownload(id: String, name: String) {
    }

    @JvmStatic
    fun trackSignUpMethod(signUpMethod: String) {
    }

    @JvmStatic
    fun trackSave() {
    }

    @JvmStatic
    fun trackSignUpStart() {
    }

    @JvmStatic
    fun trackDelete() {
    }

    /**
     * Reached through AnalyticsFacade.trackSignUp, which also tells DeepLinkTracker.
     */
    @JvmStatic
    fun trackSignUpEnd(signUpMethod: String) {
    }

    @JvmStatic
    fun trackRate(id: String, name: String) {
    }

    @JvmStatic
    fun trackSearchResult() {
    }

    @JvmStatic
    fun trackComment(id: String, name: String) {
    }

    @JvmStatic
    fun trackNavigation() {
    }

    @JvmStatic
    fun trackNavigationEnd() {
    }

    @JvmStatic
    fun trackSubscribe() {
    }

    @JvmStatic
    fun trackCheckout() {
    }

    /**
     * Takes no arguments; the facade's trackNotification routes its category and action to
     * trackAppEvent instead.
     */
    @JvmStatic
    fun trackNotification() {
    }

    @JvmStatic
    fun trackContentView(type: String, subType: String?, id: String, name: String) {
    }

    @JvmStatic
    fun trackContentClick(type: String, subType: String?, id: String, name: String) {
    }

    @JvmStatic
    fun trackProperty(name: String?, value: String?) {
    }

    @JvmStatic
    fun trackFeatureImpression(impression: AnalyticsFacade.FeatureImpression) {
    }

    @JvmStatic
    fun trackContentShare(type: String, subType: String?, id: String, name: String) {
    }

    @JvmStatic
    fun setPermission(success: Boolean) {
    }

    @JvmStatic
    fun trackOrigin(origin: FormOrigin.Source) {
    }

    @JvmStatic
    fun trackError() {
    }

    @JvmStatic
    fun trackOffline() {
    }

    @JvmStatic
    fun trackOnline() {
    }

    @JvmStatic
    fun trackTimer() {
    }

    @JvmStatic
    fun trackSettings() {
    }

    @JvmStatic
    fun trackButton(button: String, ooiType: OoiType) {
    }

    /**
     * Consent passed in from AnalyticsFacade.setConsent is not recorded anywhere.
     */
    @JvmStatic
    fun trackConsent(analytics: Boolean, error: Boolean) {
    }

    @JvmStatic
    fun trackBack() {
    }

    /**
     * Both group and event may be null, because the facade forwards its nullable values unchanged.
     */
    @JvmStatic
    fun trackAppEvent(group: String?, event: String?) {
    }
}
