package com.zendelix.sdk.api

import com.zendelix.sdk.utils.UriBuilder

/**
 * A query whose parameters go into a GET request's URL; a parameter holds one value or several.
 */
public abstract class GetQuery protected constructor(builder: GetQueryBuilder<*, *>) {

    private val parameters: Map<String, List<String>> = LinkedHashMap(builder.parameters)

    public fun getStringValue(name: String): String? = parameters[name]?.firstOrNull()

    public fun getStringValues(name: String): List<String>? = parameters[name]

    public fun getStringValuesSet(name: String): Set<String> = parameters[name].orEmpty().toSet()

    /** The value as a number, or -1 when it is not set. */
    public fun getIntValue(name: String): Int = getStringValue(name)?.toIntOrNull() ?: -1

    /** Appends every parameter; several values are joined with ",". */
    public fun appendAsParams(uriBuilder: UriBuilder): UriBuilder = uriBuilder.apply {
        parameters.forEach { (name, values) -> appendQueryParameter(name, values.joinToString(",")) }
    }

    /** The parameters as a URL query ("name=a,b&other=c"), in the order they were set; equal queries give equal text. */
    public fun asQueryString(): String =
        parameters.entries.joinToString("&") { (name, values) -> name + "=" + values.joinToString(",") }

    public abstract fun newBuilder(): GetQueryBuilder<*, *>

    public abstract class GetQueryBuilder<B : GetQueryBuilder<B, Q>, Q : GetQuery> {
        internal val parameters = LinkedHashMap<String, List<String>>()

        public constructor()

        public constructor(query: Q) {
            parameters.putAll(query.parameters)
        }

        public abstract fun self(): B

        /** The values set so far under [name], or null. */
        public fun values(name: String): List<String>? = parameters[name]

        public abstract fun build(): Q

        public fun set(name: String, value: Int): B = set(name, value.toString())

        /** A null value removes the parameter. */
        public fun set(name: String, value: String?): B = self().also {
            if (value == null) parameters.remove(name) else parameters[name] = listOf(value)
        }

        public fun set(name: String, values: Set<String>?): B = self().also {
            if (values == null) parameters.remove(name) else parameters[name] = values.toList()
        }
    }
}
