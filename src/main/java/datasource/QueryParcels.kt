package datasource

import android.os.Bundle
import android.os.Parcel
import com.zendelix.sdk.api.GetQuery
import com.zendelix.sdk.utils.UriBuilder

/**
 * Writes a query into a parcel as its class and parameters, and builds it again from them, so that
 * the data sources that hold a query can be parcelled.
 */
internal object QueryParcels {

    fun write(dest: Parcel, query: GetQuery) {
        dest.writeString(query.javaClass.name)
        val url = query.appendAsParams(UriBuilder("http://query")).build()
        dest.writeBundle(Bundle().apply { url.queryParameterNames.forEach { putString(it, url.queryParameter(it)) } })
    }

    @Suppress("UNCHECKED_CAST")
    fun <Q : GetQuery> read(source: Parcel): Q {
        val type = Class.forName(source.readString()!!)
        val parameters = source.readBundle(QueryParcels::class.java.classLoader) ?: Bundle()
        val builder = (runCatching { type.getMethod("builder").invoke(null) }.getOrNull()
            ?: type.getField("Companion").get(null).let { it.javaClass.getMethod("builder").invoke(it) }) as GetQuery.GetQueryBuilder<*, *>
        parameters.keySet().forEach { name ->
            val values = parameters.getString(name)?.split(",")?.toSet()
            if (values != null && values.size > 1) builder.set(name, values) else builder.set(name, values?.firstOrNull())
        }
        return builder.build() as Q
    }
}
