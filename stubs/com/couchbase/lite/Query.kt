// Stand-in for Couchbase Lite's API (not served here), written from the app's calls in
// CouchbaseStore: the query builder (select, from, where, order by, limit with offset), run over
// the stored documents of the database.
package com.couchbase.lite

interface Query {
    fun execute(): ResultSet
}

internal data class QueryParts(
    val select: List<SelectResult>,
    val database: Database,
    val where: Expression? = null,
    val orderings: List<Ordering> = emptyList(),
    val limit: Expression? = null,
    val offset: Expression? = null
)

abstract class BuilderQuery internal constructor(internal val parts: QueryParts) : Query {
    override fun execute(): ResultSet {
        val none = Row("", emptyMap())
        var rows = parts.database.rows().filter { parts.where == null || parts.where.evaluate(it) == true }
        if (parts.orderings.isNotEmpty()) {
            rows = rows.sortedWith { a, b ->
                parts.orderings.asSequence().map { it.compare(a, b) }.firstOrNull { it != 0 } ?: 0
            }
        }
        val names = parts.select.map { it.alias }
        val results = if (parts.select.any { it.expression is CountExpression }) {
            // An aggregate query gives one row; other selected values come from the first row.
            listOf(Result(names, parts.select.map { selected ->
                val expression = selected.expression
                if (expression is CountExpression) {
                    rows.count { row -> expression.counted.evaluate(row).let { it !== Missing && it != null } }
                } else {
                    rows.firstOrNull()?.let { value(expression.evaluate(it)) }
                }
            }))
        } else {
            rows.map { row -> Result(names, parts.select.map { value(it.expression.evaluate(row)) }) }
        }
        val offset = (parts.offset?.evaluate(none) as? Number)?.toInt() ?: 0
        val limit = (parts.limit?.evaluate(none) as? Number)?.toInt() ?: Int.MAX_VALUE
        return ResultSet(results.drop(offset).take(limit))
    }

    private fun value(value: Any?) = if (value === Missing) null else value
}

object QueryBuilder {
    fun select(vararg results: SelectResult) = Select(results.toList())
}

class Select internal constructor(private val results: List<SelectResult>) {
    fun from(dataSource: DataSource) = From(QueryParts(results, dataSource.database))
}

class From internal constructor(parts: QueryParts) : BuilderQuery(parts) {
    /**
     * Here From offers only where, and Where offers only orderBy. In Couchbase Lite each of these
     * stages can also go straight on to orderBy or limit.
     */
    fun where(expression: Expression) = Where(parts.copy(where = expression))
}

class Where internal constructor(parts: QueryParts) : BuilderQuery(parts) {
    fun orderBy(vararg orderings: Ordering) = OrderBy(parts.copy(orderings = orderings.toList()))
}

class OrderBy internal constructor(parts: QueryParts) : BuilderQuery(parts) {
    fun limit(limit: Expression, offset: Expression) = Limit(parts.copy(limit = limit, offset = offset))
}

class Limit internal constructor(parts: QueryParts) : BuilderQuery(parts)

class DataSource private constructor(internal val database: Database) {
    companion object {
        fun database(database: Database) = DataSource(database)
    }
}

/**
 * A result selected without `as` keeps no name here, so it can be read only by position. Couchbase
 * Lite also gives such a result a key, such as the property name.
 */
open class SelectResult internal constructor(internal val expression: Expression, internal val alias: String?) {
    class As internal constructor(expression: Expression) : SelectResult(expression, null) {
        fun `as`(alias: String) = SelectResult(expression, alias)
    }

    companion object {
        fun expression(expression: Expression) = As(expression)
    }
}

/** Missing values sort first ascending; rows that compare equal keep their stored order. */
open class Ordering internal constructor(private val expression: Expression, private val descending: Boolean) {
    internal fun compare(a: Row, b: Row) =
        collate(expression.evaluate(a), expression.evaluate(b)).let { if (descending) -it else it }

    class SortOrder internal constructor(private val sortExpression: Expression) : Ordering(sortExpression, false) {
        fun ascending(): Ordering = Ordering(sortExpression, false)

        fun descending(): Ordering = Ordering(sortExpression, true)
    }

    companion object {
        fun property(property: String) = SortOrder(Expression.property(property))

        fun expression(expression: Expression) = SortOrder(expression)
    }
}

/** One row of a query: the selected values, read by alias or by position. */
class Result internal constructor(private val names: List<String?>, private val values: List<Any?>) {
    fun getString(key: String) = value(key) as? String

    fun getString(index: Int) = values.getOrNull(index) as? String

    fun getInt(key: String) = (value(key) as? Number)?.toInt() ?: 0

    fun getInt(index: Int) = (values.getOrNull(index) as? Number)?.toInt() ?: 0

    fun getLong(key: String) = (value(key) as? Number)?.toLong() ?: 0L

    fun getDouble(key: String) = (value(key) as? Number)?.toDouble() ?: 0.0

    fun getDictionary(key: String) = (value(key) as? Map<*, *>)?.let { Dictionary(it) }

    /**
     * An unknown key gives null here, so the typed getters fall back to null, 0 or 0.0, as they do
     * in Couchbase Lite.
     */
    private fun value(key: String) = names.indexOf(key).let { if (it < 0) null else values[it] }
}

class ResultSet internal constructor(private val results: List<Result>) : Iterable<Result> {
    override fun iterator() = results.iterator()
}
