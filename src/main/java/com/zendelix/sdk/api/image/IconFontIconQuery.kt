/*
 * Collects the name, colour and density of an icon font icon as GET parameters through GetQuery's
 * set(); a query is only made by Builder.build() and can be reopened with newBuilder().
 */
package com.zendelix.sdk.api.image

import com.zendelix.sdk.api.GetQuery

/**
 * An icon font icon by name, in a colour (e.g. "#575757") and for a screen density (e.g. "xhdpi").
 */
class IconFontIconQuery private constructor(builder: Builder) : GetQuery(builder) {

    /**
     * Reads back the "name" parameter; colour and density are written by the builder but have no
     * getter.
     */
    val name: String?
        get() = getStringValue("name")

    override fun newBuilder(): Builder = Builder(this)

    class Builder : GetQueryBuilder<Builder, IconFontIconQuery> {
        constructor()
        constructor(query: IconFontIconQuery) : super(query)

        override fun self(): Builder = this
        fun name(name: String?): Builder = set("name", name)
        fun color(color: String?): Builder = set("color", color)
        fun densityString(density: String?): Builder = set("density", density)
        override fun build(): IconFontIconQuery = IconFontIconQuery(this)
    }

    companion object {
        @JvmStatic
        fun builder(): Builder = Builder()
    }
}
