package extensions

import com.zendelix.sdk.objects.ooi.ConsentSetting
import com.zendelix.sdk.objects.ooi.verbose.User

/**
 * Finds the user's consent settings (attribute, section, option, setting).
 */
object ConsentSettingsHelper {

    /** The setting [key] in the user's consent attribute [attributeName]; null without one. */
    @JvmStatic
    fun find(user: User?, attributeName: String, key: String): ConsentSetting? =
        user?.consentAttributes.orEmpty().filter { it.name == attributeName }
            .flatMap { it.sections.orEmpty() }.flatMap { it.options.orEmpty() }.flatMap { it.settings.orEmpty() }
            .firstOrNull { it.key == key }
}
