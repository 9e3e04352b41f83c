/*
 * Maps menu items to screens: each item's id entry name selects a string array resource whose
 * first entry is the item type and whose optional second entry is a JSON object config.
 * registerMenu must run before anything else, because every lookup searches only the registered
 * menus; it also fills in default icons and keeps a freshly inflated copy of each menu.
 * createFragment and createFragmentForProjectMenu turn a type plus config into an AppFragment
 * whose arguments Bundle carries the title and type-specific keys. setItemsVisibility and
 * updateItems change the registered items in place, and only visibility changes are reported to
 * the added listeners.
 */
package app.navigation

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.annotation.DrawableRes
import androidx.core.util.Pair
import androidx.core.view.forEachIndexed
import androidx.core.view.iterator
import app.list.decor.SnippetListFragment
import app.ui.CategoryTreeFragment
import app.ui.ContentTypesFragment
import app.ui.DiscoverTabsFragment
import app.ui.PrivacyPolicyFragment
import app.ui.TeamActivitiesFragment
import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.node.ObjectNode
import com.zendelix.navigation.R
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.ObjectMappers
import com.zendelix.sdk.api.avalanchereport.AvalancheReportQuery
import com.zendelix.sdk.api.filter.FilterQueryX
import com.zendelix.sdk.api.project.ProjectBasketsQuery
import com.zendelix.sdk.modules.ProjectModuleX
import com.zendelix.sdk.objects.filter.Parameter
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import com.zendelix.showcase.AnalyticsFacade
import com.zendelix.showcase.IntentFactory
import com.zendelix.showcase.framework.AppFragment
import com.zendelix.showcase.framework.MenuListFragment
import com.zendelix.showcase.map.MapBoxFragment
import com.zendelix.showcase.modules.CommunityFragment
import com.zendelix.showcase.modules.ContentListFragmentFactory
import com.zendelix.showcase.modules.MapSearchFragment
import com.zendelix.showcase.modules.ModuleFactory
import com.zendelix.showcase.modules.OoiDetailFragment
import com.zendelix.showcase.modules.ProBenefitsFragment
import com.zendelix.showcase.modules.SocialGroupsFragment
import com.zendelix.showcase.modules.MidaLorModuleFragment
import com.zendelix.showcase.modules.TrackRecorderFragment
import com.zendelix.showcase.settings.SettingsFragment
import deeplink.EmergencyCallFragment
import deeplink.IntentLauncherFragment
import paywall.PaywallAvailability
import util.ResourceLookup
import java.io.IOException
import navigation.FooterMenuBuilder

/**
 * Keeps all state keyed by menu resource id and reads every config array through the given
 * context's resources.
 */
class NavigationMenuManager(private val context: Context) {

    /**
     * Receives a registered menu after setItemsVisibility has changed the visibility of at least
     * one of its items.
     */
    interface MenuChangeListener {
        fun onMenuChanged(menu: Menu)
    }

    /**
     * Registered menus keyed by menu resource id; registering the same id again replaces the
     * earlier menu. mutableMapOf keeps insertion order, so methods that search all menus return
     * the match from the earliest registered menu.
     */
    private val menusById = mutableMapOf<Int, Menu>()
    /**
     * Separately inflated copies keyed like menusById; updateItems reads titles and icons back
     * from them when it is given null.
     */
    private val initialMenus = mutableMapOf<Int, Menu>()
    /**
     * Called in insertion order; addListener keeps duplicates out.
     */
    private val listeners = mutableListOf<MenuChangeListener>()

    /**
     * Read only by the SEARCH branch of createModuleFragment when the item is not on the bottom
     * bar.
     */
    private var interactionListener: AppFragment.InteractionListener? = null

    /**
     * Adds menu to list of menus.
     */
    fun registerMenu(id: Int, menu: Menu) {
        // Only enabled, visible items are examined. An item that has a config array but no
        // parsable type is hidden and disabled, so it no longer shows and findMenuItemByType skips
        // it. Items without a config array are left untouched.
        for (item in menu) {
            if (item.isEnabled && item.isVisible) {
                // 0 means no array resource shares the item's entry name, so the item has no type.
                val menuItemConfigId = getArrayResourceId(item.itemId)
                if (menuItemConfigId != 0) {
                    val config = context.resources.getStringArray(menuItemConfigId)
                    // getOrNull keeps an empty array from throwing; a null result hides the item
                    // below.
                    val type = parseItemType(config.getOrNull(0))

                    if (type != null) {
                        // Items without an icon get the default icon of their type
                        applyDefaultIcon(item, type)
                    } else {
                        item.isEnabled = false
                        item.isVisible = false
                    }
                }
            }
        }

        // Stored before the copy below is built, because getItemType finds items only through
        // menusById.
        menusById[id] = menu

        // Keep a copy of the initial menu to restore titles and icons later (with the default icons
        // given above)
        initialMenus[id] = FooterMenuBuilder(context).inflate(id).build()
            .also { copy -> for (item in copy) getItemType(item.itemId)?.let { applyDefaultIcon(item, it) } }
    }

    /**
     * Replaces any earlier listener; null clears it.
     */
    fun setInteractionListener(interactionListener: AppFragment.InteractionListener?) {
        this.interactionListener = interactionListener
    }

    /**
     * Creates the fragment for the given menu item id, using the config array of the item.
     */
    fun createFragment(curItemId: Int): AppFragment? {
        // Menus are searched in registration order. A menu without the id, an item without a
        // config array, or a type that doesn't parse moves on to the next menu; the first item
        // that passes returns whatever buildFragment yields, including null.
        menusById.forEach {
            val item = it.value.findItem(curItemId) ?: return@forEach

            val menuItemConfigId = getArrayResourceId(item.itemId)
            if (menuItemConfigId != 0) {
                val config = context.resources.getStringArray(menuItemConfigId)
                val type = parseItemType(config.getOrNull(0)) ?: return@forEach

                // A missing, blank, unparsable or non-object second entry gives a null config,
                // which each type branch handles with its own defaults.
                val menuConfig = parseConfigJson(config.getOrNull(1))
                return buildFragment(item, type, menuConfig)
            }
        }
        return null
    }

    /**
     * Goes through getItemType, so an id that is in no registered menu, or has no config array,
     * gives false.
     */
    fun isSearchOrRoutePlanner(curItemId: Int): Boolean {
        val itemType = getItemType(curItemId)
        return LoginSource.SEARCH == itemType || LoginSource.ROUTE_PLANNER == itemType
    }

    /**
     * Finds the bottom bar item matching the given project menu of type APP.
     */
    fun findItemForProjectMenu(projectMenu: com.zendelix.sdk.objects.project.menu.Menu): MenuItem? {
        if (!isValidProjectMenu(projectMenu)) {
            return null
        }

        // Only APP project menus can map to a bottom bar item; other menu types give null.
        if (projectMenu.menuType != com.zendelix.sdk.objects.project.menu.Menu.MenuType.APP) {
            return null
        }

        // The parsed type is matched only against bottom bar items, so an APP menu whose type has
        // no bottom bar entry gives null.
        val appMenu = ProjectMenuParser.parse(projectMenu) ?: return null
        return findBottomBarItem(appMenu.type())
    }

    /**
     * Finds the bottom bar item of the given type.
     */
    fun findBottomBarItem(menuItemType: LoginSource?): MenuItem? {
        if (menuItemType == null) {
            return null
        }

        // Only the menu registered under the bottom bar menu id is searched; if it was never
        // registered the result is null.
        val rootMenuId = R.menu.appbuilder__menu__bottom_bar
        val bottomBarMenu = menusById[rootMenuId] ?: return null
        // Unlike findMenuItemByType this ignores enabled and visible state and returns the first
        // top-level item in menu order whose type matches.
        for (item in bottomBarMenu) {
            if (menuItemType == getItemType(item.itemId)) {
                return item
            }
        }
        return null
    }

    /**
     * Finds the bottom bar item that has the same type as the menu item with the given id.
     */
    fun findBottomBarItemForItem(curItemId: Int): MenuItem? {
        // Lets an item found in any registered menu, for example a main menu entry, be mapped to
        // the bottom bar item of the same type.
        return findBottomBarItem(getItemType(curItemId))
    }

    /**
     * Find the menu item with the given id in any of the registered menu instances.
     */
    fun findMenuItem(curItemId: Int): MenuItem? {
        // Returns the item from the earliest registered menu that contains the id, or null if none
        // does.
        menusById.forEach {
            val item = it.value.findItem(curItemId)
            if (item != null) {
                return item
            }
        }
        return null
    }

    /**
     * Get the menu item type for a given menu item id
     */
    fun getItemType(curItemId: Int): LoginSource? {
        // Looking the item up first means an id outside the registered menus gives null even when
        // a matching config array exists.
        val item = findMenuItem(curItemId) ?: return null
        val menuItemConfigId = getArrayResourceId(item.itemId)

        // Items without a config array have no type
        if (menuItemConfigId == 0) {
            return null
        }

        val config = context.resources.getStringArray(menuItemConfigId)
        return parseItemType(config.getOrNull(0))
    }

    /**
     * The item's resource entry name is reused as an array name in the app package, e.g. an item
     * whose entry name is tab_one reads the array named tab_one. getIdentifier returns 0 when no
     * such array exists; getResourceEntryName throws Resources.NotFoundException for an id without
     * a resource entry.
     */
    fun getArrayResourceId(itemId: Int): Int {
        val itemName = context.resources.getResourceEntryName(itemId)
        return context.resources.getIdentifier(itemName, "array", context.packageName)
    }

    /**
     * Looks up an enabled and visible menu item by its type. If multiple menu items exist, the first one will be returned.
     */
    fun findMenuItemByType(menuItemType: LoginSource): MenuItem? {
        // Checks top-level items of each registered menu in registration order, then item order,
        // and returns the first enabled, visible match.
        menusById.forEach {
            for (item in it.value) {
                if (item.isEnabled && item.isVisible) {
                    val menuItemConfigId = getArrayResourceId(item.itemId)

                    // Items without a config array have no type
                    if (menuItemConfigId == 0) {
                        continue
                    }

                    val config = context.resources.getStringArray(menuItemConfigId)
                    if (parseItemType(config.getOrNull(0)) == menuItemType) {
                        return item
                    }
                }
            }
        }
        return null
    }

    /**
     * Creates the fragment for a given project menu item.
     */
    fun createFragmentForProjectMenu(
        projectMenu: com.zendelix.sdk.objects.project.menu.Menu,
    ): AppFragment? {
        // Project menus are always built as non-bottom-bar items, and no bottom bar flag or icon
        // arguments are added, unlike buildFragment.
        val appMenu = ProjectMenuParser.parse(projectMenu) ?: return null
        return createModuleFragment(appMenu.title(), appMenu.type(), appMenu.config(), false)
    }

    /**
     * Creates the fragment for the given menu item and adds the bottom bar flag and the icons
     * to its arguments.
     */
    private fun buildFragment(item: MenuItem, itemType: LoginSource, config: JsonNode?): AppFragment? {
        // Computed once and passed down because SEARCH and WEB_PAGE choose a different fragment
        // for bottom bar items.
        val isBottomBarItem = isBottomBarItem(item.itemId)
        val fragment = createModuleFragment(item.title.toString(), itemType, config, isBottomBarItem) ?: return null

        val args = fragment.arguments

        // Every branch of createModuleFragment that returns a fragment sets its arguments first,
        // so this only fails if a new branch skips that step.
        checkNotNull(args) { "lookupFragment must create a fragment with arguments" }
        // The same Bundle is extended and assigned back, keeping the title and type-specific keys
        // already in it.
        fragment.arguments = args.apply {
            putBoolean("module_is_bottom_bar_item", isBottomBarItem)

            // Icon/Icon Selected
            getIconResIds(item)?.let { resIds ->
                resIds.getOrNull(0)?.takeIf { it != 0 }?.let {
                    // Drawable ids of 0, meaning no drawable by that name, are not stored, so the
                    // key stays absent.
                    putInt("module_menu_item_icon", it)
                }
                resIds.getOrNull(1)?.takeIf { it != 0 }?.let {
                    putInt("module_menu_item_icon_selected", it)
                }
            }

        }
        return fragment
    }

    /**
     * Extracts the icon and the selected icon for the given item from the registered menus,
     * if applicable.
     */
    private fun getIconResIds(item: MenuItem): IntArray? {
        // Menus are searched in the fixed order bottom bar, main, activities, and the first menu
        // containing the item decides the icon names; an item in none of them gets null.
        val bottomBarMenu = menusById[R.menu.appbuilder__menu__bottom_bar]

        // The main and activities menu ids are resolved by name at runtime; 0 means that menu
        // resource doesn't exist, so the menu is skipped.
        val mainMenuId = ResourceLookup.getIdentifier(context, "appbuilder__menu__main", "menu").takeIf { it != 0 }
        val mainMenu = mainMenuId?.let { menusById[it.toInt()] }

        val activitiesMenuId = ResourceLookup.getIdentifier(context, "appbuilder__menu__activities", "menu").takeIf { it != 0 }
        val activitiesMenu = activitiesMenuId?.let { menusById[it.toInt()] }

        val menus = LinkedHashMap<String, Menu>()
        bottomBarMenu?.let { menus["bottom_bar"] = it }
        mainMenu?.let { menus["main"] = it }
        activitiesMenu?.let { menus["activities"] = it }

        menus.forEach { (type, menu) ->
            menu.forEachIndexed { index, menuItem ->
                // Search all menus to find the correct index
                if (menuItem.itemId == item.itemId) {
                    // The names combine the menu label and the item's top-level position, e.g. the
                    // third main-menu item gives menu__main__2__icon and
                    // menu__main__2__icon_selected. Each looked-up id is 0 when no drawable has
                    // that name.
                    val baseIcon = "menu__${type}__${index}__icon"
                    val selectedIcon = "${baseIcon}_selected"

                    val iconResId = ResourceLookup.getIdentifier(context, baseIcon, "drawable")
                    val iconSelectedResId = ResourceLookup.getIdentifier(context, selectedIcon, "drawable")

                    // This non-local return leaves both forEach lambdas and the method at the
                    // first match.
                    return intArrayOf(iconResId, iconSelectedResId)
                }
            }
        }

        return null
    }

    /**
     * Creates a fragment for the given type with the provided config.
     */
    private fun createModuleFragment(
        title: String,
        type: LoginSource,
        config: JsonNode?,
        isBottomBarItem: Boolean
    ): AppFragment? {

        // Common arguments: branches add their own keys to this Bundle and then merge it into the
        // fragment's existing arguments, so a key here replaces one of the same name set by a
        // factory method.
        val args = Bundle()
        args.putString("module_title", title)

        // Stays null only for types that have no branch below.
        var fragment: AppFragment? = null

        when (type) {
            LoginSource.SEARCH -> {
                // On the bottom bar, search opens the map search; anywhere else a filtered content
                // list is built from the config.
                if (isBottomBarItem) {
                    fragment = MapSearchFragment.newInstance(null)
                    if (fragment.arguments == null) {
                        fragment.arguments = Bundle()
                    }
                    fragment.requireArguments().putAll(args)
                } else {
                    // Empty when the config or its views array is missing.
                    val views = ViewsParser.parseViews(config)
                    val query = FilterQueryX.builder().apply {
                        // Only an array under parameters is read. Each element is converted with
                        // the shared validating mapper, null entries are dropped, and a null
                        // conversion result means no parameters are set.
                        config?.path("parameters")?.takeIf { it.isArray }?.let { array ->
                            val validatingMapper = ObjectMappers.getSharedValidatingMapper()
                            val parameters = validatingMapper.convertValue(
                                array, object : TypeReference<List<Parameter?>?>() {}
                            )?.filterNotNull() ?: listOf()

                            parameters.forEach { parameter ->
                                if (parameter.type == Parameter.Type.MULTI_VALUE) {
                                    addMultiValueParameterValue(parameter.name, parameter.value)
                                } else {
                                    set(parameter.name, parameter.value)
                                }
                            }
                        }
                    }.build()
                    var mapInteraction: MapBoxFragment.MapInteraction? = null

                    interactionListener?.withMapInteraction { mapInteraction = it }

                    fragment = ContentListFragmentFactory.create(title, false, views.toTypedArray(), SnippetListFragment.newBuilder().setFilterQuery(query))
                    if (fragment.arguments == null) {
                        fragment.arguments = Bundle()
                    }
                    fragment.requireArguments().putAll(args)
                }
            }
            LoginSource.TRACK_RECORDER -> {
                fragment = TrackRecorderFragment.newInstance(context)
                if (fragment.arguments == null) {
                    fragment.arguments = Bundle()
                }
                fragment.requireArguments().putAll(args)
            }
            LoginSource.DISCOVER_PAGE -> {
                fragment = DiscoverTabsFragment()
                if (fragment.arguments == null) {
                    fragment.arguments = Bundle()
                }
                fragment.requireArguments().putAll(args)
            }
            LoginSource.COMMUNITY -> {
                fragment = CommunityFragment.newInstance()
                if (fragment.arguments == null) {
                    fragment.arguments = Bundle()
                }
                fragment.requireArguments().putAll(args)
            }
            LoginSource.SETTINGS_STATIC -> {
                fragment = SettingsFragment()
                if (fragment.arguments == null) {
                    fragment.arguments = Bundle()
                }
                fragment.requireArguments().putAll(args)
            }
            LoginSource.EMERGENCY_CALL_STATIC -> {
                fragment = EmergencyCallFragment()
                if (fragment.arguments == null) {
                    fragment.arguments = Bundle()
                }
                fragment.requireArguments().putAll(args)
            }
            LoginSource.OOI_DETAILS -> {
                fragment = OoiDetailFragment()
                // path returns a missing node rather than null, and asText with a default returns
                // that default for it, so an absent object_id is stored as the text unknown.
                val objectId = config?.path("object_id")?.asText("unknown") ?: "unknown"
                // start_tab is put only when present, so the key stays absent otherwise.
                val startTab = config?.path("start_tab")?.asText(null)
                args.putString("ooi_id", objectId)
                if (startTab != null) {
                    args.putString("start_tab", startTab)
                }
                if (fragment.arguments == null) {
                    fragment.arguments = Bundle()
                }
                fragment.requireArguments().putAll(args)
            }

            LoginSource.SNIPPETS -> {
                // Views are parsed from the same config that also carries the id list.
                val views = ViewsParser.parseViews(config)

                // Snippet IDs from config
                val objectIds = config?.get("object_ids")?.mapNotNull { it.asText() }

                // When config has no object_ids, get returns null and a null id list goes to the
                // builder; otherwise the text of every element is used as a snippet id.
                fragment = ContentListFragmentFactory.create(
                    title, false, views.toTypedArray(), SnippetListFragment.newBuilder().setSnippetIdList(objectIds)
                )
                if (fragment.arguments == null) {
                    fragment.arguments = Bundle()
                }
                fragment.requireArguments().putAll(args)
            }
            LoginSource.WEB_PAGE -> {
                // A missing url becomes an empty string, which is still handed to createUrlIntent.
                val url = config?.get("url")?.asText("") ?: ""
                val intent = IntentFactory.createUrlIntent(context, url)

                // Bottom bar items, and urls for which no intent could be created, are shown
                // in-app by url; otherwise a launcher fragment carries the created intent.
                if (intent == null || isBottomBarItem) {
                    fragment = ProBenefitsFragment()
                    args.putString("url", url)
                    if (fragment.arguments == null) {
                        fragment.arguments = Bundle()
                    }
                    fragment.requireArguments().putAll(args)
                } else {
                    fragment = IntentLauncherFragment()
                    args.putParcelable("intent", intent)
                    if (fragment.arguments == null) {
                        fragment.arguments = Bundle()
                    }
                    fragment.requireArguments().putAll(args)
                }
            }

            LoginSource.CATEGORY_TREE -> {
                fragment = CategoryTreeFragment()

                // Each category needs a known ooi_type and an id, and entries missing either are
                // dropped, e.g. an entry with an id but an unknown ooi_type is skipped. Without a
                // categories node, path gives a missing node that iterates nothing, so an empty
                // list is stored; only a null config passes null.
                val categories = config?.path("categories")?.mapNotNull {
                    val oooiType = OoiType.from(it.path("ooi_type").asText(null))
                    return@mapNotNull if (oooiType != null) {
                        val categoryId: String? = it.path("id").asText(null)
                        if (categoryId != null) {
                            Pair.create(oooiType, categoryId)
                        } else {
                            null
                        }
                    } else {
                        null
                    }
                }
                CategoryTreeFragment.putCategories(args, categories)

                if (fragment.arguments == null) {
                    fragment.arguments = Bundle()
                }
                fragment.requireArguments().putAll(args)
            }

            LoginSource.PORTAL_PAGES_STATIC -> {
                // The linked map's insertion order is the order of the list items, and the three
                // payment pages, when added, come last.
                val portalPages = linkedMapOf<String, ProjectModuleX.PortalPage>(
                    context.getString(R.string.menu_imprint) to ProjectModuleX.PortalPage.IMPRINT,
                    context.getString(R.string.menu_privacy) to ProjectModuleX.PortalPage.PRIVACY,
                    context.getString(R.string.menu_terms_and_conditions) to ProjectModuleX.PortalPage.TERMS_AND_CONDITIONS,
                    context.getString(R.string.menu_map_copyright) to ProjectModuleX.PortalPage.MAP_COPYRIGHT,
                    context.getString(R.string.menu_image_handling) to ProjectModuleX.PortalPage.IMAGE_HANDLING,
                ).apply {
                    // Payment related pages are only listed when the paywall is available
                    if (PaywallAvailability.isAvailable(context)) {
                        put(context.getString(R.string.menu_customer_information), ProjectModuleX.PortalPage.CUSTOMER_INFORMATION)
                        put(context.getString(R.string.menu_right_of_revocation), ProjectModuleX.PortalPage.RIGHT_OF_REVOCATION)
                        put(context.getString(R.string.menu_terms_of_payment), ProjectModuleX.PortalPage.TERMS_OF_PAYMENT)
                    }
                }

                // Set up items
                val oax = OAX(context)
                // Each page becomes an item that opens its portal URL; the privacy page gets its
                // own fragment class while every other page shares ProBenefitsFragment. These
                // items pass false as the last argument, whereas SUBMENU items pass true.
                val items = portalPages.map { (name, page) ->
                    val itemArgs = Bundle()
                    itemArgs.putString("url", oax.projectX().portalPageUrl(page))

                    if (page == ProjectModuleX.PortalPage.PRIVACY) {
                        MenuListFragment.createItem(
                            name,
                            null,
                            PrivacyPolicyFragment::class.java,
                            itemArgs,
                            false
                        )
                    } else {
                        MenuListFragment.createItem(
                            name,
                            null,
                            ProBenefitsFragment::class.java,
                            itemArgs,
                            false
                        )
                    }
                }
                // The OAX instance is needed only for the URL lookups above and is cancelled once
                // every item is built.
                oax.cancel()

                fragment = MenuListFragment()
                args.putParcelableArray("items", items.toTypedArray())
                if (fragment.arguments == null) {
                    fragment.arguments = Bundle()
                }
                fragment.requireArguments().putAll(args)
            }

            LoginSource.SUBMENU -> {
                // Each object entry needs a parsable type and a textual name; it is turned into a
                // fragment by a recursive call, so nested submenus work, and stored as the
                // fragment's class plus its arguments. Non-object entries, unknown types, missing
                // names and types without a branch are dropped, and a null config gives an empty
                // list.
                val items = config?.path("items")?.let { itemsNodes ->
                    itemsNodes.mapNotNull { itemNode ->
                        if (itemNode.isObject) {
                            // textValue is null for missing or non-text nodes, so such entries
                            // drop out; the alias map is accepted here too.
                            parseItemType(itemNode.path("type").textValue())?.let { type ->
                                itemNode.path("name").textValue()?.let { name ->
                                    val fragment = createModuleFragment(
                                        name, type, itemNode.path("config"), false
                                    )

                                    fragment?.let {
                                        MenuListFragment.createItem(
                                            name, null, it.javaClass, it.arguments, true
                                        )
                                    }
                                }
                            }
                        } else {
                            null
                        }
                    }
                } ?: listOf()

                fragment = MenuListFragment()
                args.putParcelableArray("items", items.toTypedArray())
                if (fragment.arguments == null) {
                    fragment.arguments = Bundle()
                }
                fragment.requireArguments().putAll(args)
            }

            LoginSource.AVALANCHE_REPORTS -> {
                // Tracked every time this fragment is created, whether or not it is shown.
                AnalyticsFacade.trackFeatureImpression(AnalyticsFacade.FeatureImpression.AVALANCHE_REPORT)

                fragment = ContentListFragmentFactory()

                // The avalanche query and its numeric argument are turned into a Bundle and merged
                // into the arguments before view types are added.
                val builder = SnippetListFragment.newBuilder().setAvalancheQuery(
                    AvalancheReportQuery.builder().build(),
                    2500
                ).toBundle()
                args.putAll(builder)
                val views = ViewsParser.parseViews(config)

                // Falls back to both map and list when the config lists no recognized views.
                if (views.isNotEmpty()) {
                    ContentListFragmentFactory.putViewTypes(
                        args, "navigation_view_items", views
                    )
                } else {
                    ContentListFragmentFactory.putViewTypes(
                        args, "navigation_view_items", setOf(ContentListFragmentFactory.ViewType.MAP, ContentListFragmentFactory.ViewType.LIST)
                    )
                }
                if (fragment.arguments == null) {
                    fragment.arguments = Bundle()
                }
                fragment.requireArguments().putAll(args)
            }

            LoginSource.PROJECT_BASKETS -> {
                // An absent selection gives an empty string; if Selection.from gives null, the
                // recommended selection is used.
                val selectionValue = config?.path("selection")?.asText("")
                val selection = ProjectBasketsQuery.Selection.from(selectionValue)
                    ?: ProjectBasketsQuery.Selection.RECOMMENDED

                fragment = ContentListFragmentFactory()

                val builder = SnippetListFragment.newBuilder()
                    .setProjectBasketsQuery(ProjectBasketsQuery.builder().selection(selection).build())
                    .toBundle()
                args.putAll(builder)
                // Always list-only, whatever views the config lists.
                ContentListFragmentFactory.putViewTypes(
                    args, "navigation_view_items", setOf(ContentListFragmentFactory.ViewType.LIST)
                )

                if (fragment.arguments == null) {
                    fragment.arguments = Bundle()
                }
                fragment.requireArguments().putAll(args)
            }

            LoginSource.CONTENT_TYPES -> {
                fragment = ContentTypesFragment.newInstance()
                if (fragment.arguments == null) {
                    fragment.arguments = Bundle()
                }
                fragment.requireArguments().putAll(args)
            }

            LoginSource.CHALLENGES_PAGE -> {
                fragment = ModuleFactory()
                if (fragment.arguments == null) {
                    fragment.arguments = Bundle()
                }
                fragment.requireArguments().putAll(args)
            }

            LoginSource.SOCIAL_GROUPS_PAGE -> {
                fragment = SocialGroupsFragment.newInstance()
                if (fragment.arguments == null) {
                    fragment.arguments = Bundle()
                }
                fragment.requireArguments().putAll(args)
            }

            LoginSource.TEAM_ACTIVITIES_PAGE -> {
                fragment = TeamActivitiesFragment.newInstance()
                if (fragment.arguments == null) {
                    fragment.arguments = Bundle()
                }
                fragment.requireArguments().putAll(args)
            }

            LoginSource.ROUTE_PLANNER -> {
                fragment = MidaLorModuleFragment.newInstance()
                if (fragment.arguments == null) {
                    fragment.arguments = Bundle()
                }

                fragment.requireArguments().putAll(args)
            }

            else -> {
                // Not supported
            }
        }

        // Null for types without a branch; createFragment and createFragmentForProjectMenu pass
        // that null on.
        return fragment
    }

    /**
     * Sets visibility on all items whose type equals the given type. If menuPayload is set,
     * only items whose config also equals the menuPayload are changed.
     * Listeners are notified for each menu in which a visibility changed.
     */
    fun setItemsVisibility(type: LoginSource, menuPayload: ObjectNode?, visible: Boolean) {

        // Each menu has its own change flag, so listeners are called at most once per menu, after
        // all its items are updated.
        menusById.forEach {
            var shouldRefreshMenu = false

            for (item in it.value) {
                val menuItemConfigId = getArrayResourceId(item.itemId)

                // Items without a config array have no type
                if (menuItemConfigId == 0) {
                    continue
                }

                val config = context.resources.getStringArray(menuItemConfigId)
                val itemType = parseItemType(config.getOrNull(0)) ?: continue

                if (itemType == type) {

                    if (menuPayload != null) {
                        // With a payload, only items whose second array entry parses to an equal
                        // JSON object change; ObjectNode equality compares fields and values
                        // regardless of field order. Items with just a type entry never match.
                        if (config.size > 1 && menuPayload == parseConfigJson(config[1])) {
                            // Enabled state follows visibility, but only a change in visibility
                            // triggers a notification.
                            if (item.isVisible != visible) {
                                shouldRefreshMenu = true
                            }

                            item.isVisible = visible
                            item.isEnabled = visible
                        }
                    } else {
                        if (item.isVisible != visible) {
                            shouldRefreshMenu = true
                        }

                        item.isVisible = visible
                        item.isEnabled = visible
                    }
                }
            }
            if (shouldRefreshMenu) {
                listeners.forEach { listener -> listener.onMenuChanged(it.value) }
            }
        }
    }

    /**
     * Sets title and icon of all items of the given type. A null title or drawable restores
     * the value of the initially registered menu.
     */
    fun updateItems(type: LoginSource, title: String?, drawable: Drawable?) {
        // Unlike setItemsVisibility this also touches hidden items and notifies no listeners.
        menusById.forEach { (menuId, menu) ->
            for (item in menu) {
                val menuItemConfigId = getArrayResourceId(item.itemId)

                // Items without a config array have no type
                if (menuItemConfigId == 0) {
                    continue
                }

                val config = context.resources.getStringArray(menuItemConfigId)
                val itemType = parseItemType(config.getOrNull(0)) ?: continue

                if (itemType == type) {
                    if (title == null) {
                        // Restoring needs an item with the same id in the copy made at
                        // registration; without one the current title is kept.
                        val originalMenu = initialMenus[menuId]
                        val originalMenuItem = originalMenu?.findItem(item.itemId)

                        if (originalMenuItem != null) {
                            item.title = originalMenuItem.title
                        }
                    } else {
                        item.title = title
                    }

                    if (drawable == null) {
                        val originalMenu = initialMenus[menuId]
                        val originalMenuItem = originalMenu?.findItem(item.itemId)

                        if (originalMenuItem != null) {
                            // The restored icon is the copy's icon, which includes any default
                            // type icon applied during registration.
                            item.icon = originalMenuItem.icon
                        }
                    } else {
                        item.setIcon(drawable)
                    }
                }
            }
        }
    }

    /**
     * Duplicates are ignored, so a listener is called once per changed menu.
     */
    fun addListener(listener: MenuChangeListener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener)
        }
    }

    /**
     * Default icon for the given item type, 0 if there is none.
     */
    @DrawableRes
    private fun getMenuIconRes(type: LoginSource): Int {
        // Only four types have a default icon; any other type gives 0, which applyDefaultIcon
        // treats as none.
        return when (type) {
            LoginSource.SEARCH -> de.alpstein.alpregio.HochschwarzwaldAndroid.R.drawable.ic_main_menu_map
            LoginSource.TRACK_RECORDER -> de.alpstein.alpregio.HochschwarzwaldAndroid.R.drawable.ic_main_menu_record
            LoginSource.DISCOVER_PAGE -> de.alpstein.alpregio.HochschwarzwaldAndroid.R.drawable.ic_main_menu_marker
            LoginSource.COMMUNITY -> de.alpstein.alpregio.HochschwarzwaldAndroid.R.drawable.ic_main_menu_user
            else -> 0
        }
    }


    /**
     * The config value map is accepted as an alias for SEARCH; every other value, including null,
     * goes to LoginSource.from.
     */
    private fun parseItemType(value: String?): LoginSource? {
        return if ("map" == value) {
            LoginSource.SEARCH
        } else {
            LoginSource.from(value)
        }
    }

    /**
     * Null, empty or whitespace-only input gives null without parsing. Valid JSON that is not an
     * object, such as an array, also gives null, as does input that fails to parse, whose stack
     * trace is printed.
     */
    private fun parseConfigJson(serializedConfig: String?): ObjectNode? {
        if (serializedConfig == null || serializedConfig.isBlank()) {
            return null
        }
        val mapper = ObjectMapper()
        try {
            // Convert a JSON string to a JsonNode
            val parent = mapper.readTree(serializedConfig)
            return if (parent is ObjectNode) {
                parent
            } else {
                null
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Sets the default icon of the given type on a menu item that has no icon.
     */
    private fun applyDefaultIcon(menuItem: MenuItem, type: LoginSource) {
        // An icon already present, from the menu resource or set earlier, is never replaced.
        if (menuItem.icon != null) {
            return
        }

        val menuIconRes = getMenuIconRes(type)

        if (menuIconRes != 0) {
            menuItem.setIcon(menuIconRes)
        }
    }

    /**
     * True when the id is found in the registered bottom bar menu; false if that menu was never
     * registered.
     */
    private fun isBottomBarItem(itemId: Int): Boolean {
        val rootMenuId = R.menu.appbuilder__menu__bottom_bar
        return menusById[rootMenuId]?.findItem(itemId) != null
    }

    private fun isValidProjectMenu(projectMenu: com.zendelix.sdk.objects.project.menu.Menu): Boolean {
        return ProjectMenuParser.isValid(projectMenu)
    }

    /**
     * Named companion object; its private parseViews is still reachable from the enclosing class,
     * which calls it as ViewsParser.parseViews.
     */
    companion object ViewsParser {
        private fun parseViews(config: JsonNode?): Set<ContentListFragmentFactory.ViewType> {
            // A null config gives an empty set; a missing or non-array views node iterates
            // nothing, which also gives an empty set.
            val viewNodes = config?.path("views") ?: return setOf()
            val views = mutableSetOf<ContentListFragmentFactory.ViewType>()

            viewNodes.forEach {
                when {
                    // Matches by case-insensitive prefix, e.g. MAP_VIEW gives MAP and List gives
                    // LIST; other entries are ignored, and the set drops duplicates.
                    it.asText(null)?.startsWith("map", ignoreCase = true) == true -> {
                        views.add(ContentListFragmentFactory.ViewType.MAP)
                    }
                    it.asText(null)?.startsWith("list", ignoreCase = true) == true -> {
                        views.add(ContentListFragmentFactory.ViewType.LIST)
                    }
                }
            }
            return views
        }
    }
}
