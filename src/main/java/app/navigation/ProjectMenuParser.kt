package app.navigation

import com.fasterxml.jackson.databind.JsonNode
import com.zendelix.sdk.objects.project.menu.Menu

/** Reads a project menu of the server as an entry of the app's own menus: title, kind of screen and its configuration. */
object ProjectMenuParser {

    class AppMenu(private val title: String, private val type: LoginSource, private val config: JsonNode?) {
        fun title(): String = title
        fun type(): LoginSource = type
        fun config(): JsonNode? = config
    }

    /** A menu for the app with a title and a known kind of screen ("map" is the search); else null. */
    @JvmStatic
    fun parse(menu: Menu): AppMenu? {
        if (!isValid(menu) || menu.menuType != Menu.MenuType.APP) return null
        val type = if (menu.type == "map") LoginSource.SEARCH else LoginSource.from(menu.type) ?: return null
        return AppMenu(menu.title, type, menu.config?.takeIf { it.isObject })
    }

    /** A menu with a title and a kind of screen. */
    @JvmStatic
    fun isValid(menu: Menu): Boolean = !menu.title.isNullOrBlank() && !menu.type.isNullOrBlank()
}
