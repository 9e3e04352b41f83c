package app.extensions

import com.zendelix.sdk.objects.ooi.Label
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet

/** A snippet whose source carries the "top" label. */
fun OoiSnippet.isTopPartner(): Boolean = meta?.source?.hasLabel(Label.TOP) == true

/**
 * The teaser of any snippet type that has one (each type declares its own getTeaserText), else
 * null.
 */
fun OoiSnippet.teaserTextOf(): String? =
    javaClass.methods.firstOrNull { it.name == "getTeaserText" && it.parameterCount == 0 }
        ?.invoke(this) as? String
