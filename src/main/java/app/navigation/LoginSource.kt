package app.navigation

/**
 * The kinds of menu item (bottom bar and drawer) that the navigation can select or open.
 */
enum class LoginSource {
    AVALANCHE_REPORTS,
    CATEGORY_TREE,
    CHALLENGES_PAGE,
    COMMUNITY,
    CONTENT_TYPES,
    DISCOVER_PAGE,
    EMERGENCY_CALL_STATIC,
    OOI_DETAILS,
    PORTAL_PAGES_STATIC,
    PROJECT_BASKETS,
    ROUTE_PLANNER,
    SEARCH,
    SETTINGS_STATIC,
    SNIPPETS,
    SOCIAL_GROUPS_PAGE,
    SUBMENU,
    TEAM_ACTIVITIES_PAGE,
    TRACK_RECORDER,
    WEB_PAGE;

    /** The menu item type as menus and arguments write it, e.g. "discover_page". */
    fun key(): String = name.lowercase()

    companion object {
        /** The kind for a menu item type written by [key]; null for null or unknown text. */
        @JvmStatic
        fun from(key: String?): LoginSource? = entries.firstOrNull { it.key() == key?.lowercase() }
    }
}
