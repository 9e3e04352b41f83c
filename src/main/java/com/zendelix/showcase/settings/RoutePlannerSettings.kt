/*
 * Keeps three boolean route planner switches in one private preferences file and turns them into
 * the set of routing options to ignore. Every switch defaults to false, so a fresh install ignores
 * closures, ferries and lifts. The companion helpers attach change listeners to the same file.
 * Android returns one shared preferences instance per file name in a process, so a listener
 * registered through one temporary object can be removed through another. Preferences hold
 * listeners only weakly, so the caller must keep its own reference.
 */
package com.zendelix.showcase.settings

import android.content.Context
import android.content.SharedPreferences
import com.zendelix.sdk.api.routing.RoutingQuery.Ignored

class RoutePlannerSettings(context: Context) {
    companion object SettingsListenerHelper {
        private const val ROUTE_PLANNER_INCLUDE_FERRIES = "route_planner_include_ferries"
        private const val ROUTE_PLANNER_INCLUDE_LIFTS = "route_planner_include_lifts"
        private const val ROUTE_PLANNER_IGNORE_CLOSURES = "route_planner_ignore_closures"

        @JvmStatic
        fun registerListener(context: Context, listenerChange: SharedPreferences.OnSharedPreferenceChangeListener) {
            val preferences = RoutePlannerSettings(context).preferences
            preferences.registerOnSharedPreferenceChangeListener(listenerChange)
        }

        @JvmStatic
        fun unregisterListener(context: Context, listenerChange: SharedPreferences.OnSharedPreferenceChangeListener) {
            val preferences = RoutePlannerSettings(context).preferences
            preferences.unregisterOnSharedPreferenceChangeListener(listenerChange)
        }
    }

    /**
     * All getters read this file live, so a change made through another instance is seen at once.
     */
    private val preferences: SharedPreferences =
        context.getSharedPreferences("route_planner_settings", Context.MODE_PRIVATE)

    val isIncludingFerries: Boolean
        get() {
            return preferences.getBoolean(ROUTE_PLANNER_INCLUDE_FERRIES, false)
        }

    val isIncludingLifts: Boolean
        get() {
            return preferences.getBoolean(ROUTE_PLANNER_INCLUDE_LIFTS, false)
        }

    val isIgnoringClosures: Boolean
        get() {
            return preferences.getBoolean(ROUTE_PLANNER_IGNORE_CLOSURES, false)
        }

    /**
     * apply writes to disk in the background, but the new value is visible to getters immediately.
     */
    fun setIncludeFerries(include: Boolean) {
        preferences.edit()
            .putBoolean(ROUTE_PLANNER_INCLUDE_FERRIES, include)
            .apply()
    }

    fun setIncludeLifts(include: Boolean) {
        preferences.edit()
            .putBoolean(ROUTE_PLANNER_INCLUDE_LIFTS, include)
            .apply()
    }

    fun setIgnoreClosures(ignore: Boolean) {
        preferences.edit()
            .putBoolean(ROUTE_PLANNER_IGNORE_CLOSURES, ignore)
            .apply()
    }

    /**
     * Each switch is inverted: an option is ignored while its switch is false. For example, with
     * only ferries on, the result is {CLOSED, LIFT}. A new set is built on every read.
     */
    val ignoredRoutingOptions: Set<Ignored>
        get() {
            val options = mutableSetOf<Ignored>()

            if (!isIgnoringClosures) {
                options.add(Ignored.CLOSED)
            }

            if (!isIncludingFerries) {
                options.add(Ignored.FERRY)
            }

            if (!isIncludingLifts) {
                options.add(Ignored.LIFT)
            }

            return options
        }
}
