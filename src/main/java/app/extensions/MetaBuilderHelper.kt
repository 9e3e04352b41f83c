package app.extensions

import com.zendelix.sdk.objects.ooi.Meta
import com.zendelix.sdk.objects.ooi.Texts

/** Builders that start from an object's meta or texts, or from nothing when it has none. */
object MetaBuilderHelper {
    @JvmStatic
    fun builderFrom(meta: Meta?): Meta.Builder = meta?.newBuilder() ?: Meta.builder()

    @JvmStatic
    fun textsBuilder(texts: Texts?): Texts.Builder = texts?.newBuilder() ?: Texts.builder()
}
