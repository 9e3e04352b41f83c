// Stand-in for Couchbase Lite's API (not served here), written from the app's calls in
// CouchbaseStore: query expressions evaluated over the stored documents with N1QL's rules for
// missing and null values (a comparison with either is neither true nor false).
package com.couchbase.lite

/** The value of a property that a document does not have. */
internal object Missing

/** One document as seen by an expression, with the variables of ANY … SATISFIES. */
internal class Row(val id: String, val content: Map<String, Any?>, val variables: Map<String, Any?> = emptyMap())

open class Expression internal constructor(internal val evaluate: (Row) -> Any?) {
    fun equalTo(expression: Expression) = compare(expression) { it == 0 }

    fun notEqualTo(expression: Expression) = compare(expression) { it != 0 }

    fun lessThan(expression: Expression) = compare(expression) { it < 0 }

    fun lessThanOrEqualTo(expression: Expression) = compare(expression) { it <= 0 }

    fun greaterThan(expression: Expression) = compare(expression) { it > 0 }

    fun greaterThanOrEqualTo(expression: Expression) = compare(expression) { it >= 0 }

    fun and(expression: Expression) = Expression { row ->
        val a = truth(evaluate(row))
        val b = truth(expression.evaluate(row))
        when {
            a == false || b == false -> false
            a === Missing || b === Missing -> Missing
            a == null || b == null -> null
            else -> true
        }
    }

    fun or(expression: Expression) = Expression { row ->
        val a = truth(evaluate(row))
        val b = truth(expression.evaluate(row))
        when {
            a == true || b == true -> true
            a === Missing || b === Missing -> Missing
            a == null || b == null -> null
            else -> false
        }
    }

    fun `in`(vararg expressions: Expression) = Expression { row ->
        val value = evaluate(row)
        if (value === Missing || value == null) value
        else expressions.any { equal(value, it.evaluate(row)) }
    }

    fun isValued() = Expression { row -> evaluate(row).let { it !== Missing && it != null } }

    fun isNotValued() = Expression { row -> evaluate(row).let { it === Missing || it == null } }

    /** True when the pattern is found in the string (anchor it with ^…$ for a whole match). */
    fun regex(expression: Expression) = Expression { row ->
        val value = evaluate(row)
        val pattern = expression.evaluate(row)
        when {
            value === Missing || pattern === Missing -> Missing
            value is String && pattern is String -> Regex(pattern).containsMatchIn(value)
            else -> null
        }
    }

    private fun compare(expression: Expression, test: (Int) -> Boolean) = Expression { row ->
        val a = evaluate(row)
        val b = expression.evaluate(row)
        when {
            a === Missing || b === Missing -> Missing
            a == null || b == null -> null
            else -> test(collate(a, b))
        }
    }

    companion object {
        /** A path into the document: names joined by dots, array indices in brackets ("a.b[0][1]"). */
        fun property(path: String) = Expression { row -> resolve(row.content, path) }

        fun string(value: String?) = Expression { value }

        fun intValue(value: Int) = Expression { value }

        fun longValue(value: Long) = Expression { value }

        fun doubleValue(value: Double) = Expression { value }

        fun booleanValue(value: Boolean) = Expression { value }

        fun not(expression: Expression) = negated(expression)

        fun negated(expression: Expression) = Expression { row ->
            truth(expression.evaluate(row)).let { if (it is Boolean) !it else it }
        }
    }
}

/** A variable of ANY … IN … SATISFIES; "OBJECT.key" reads a key of the element bound to OBJECT. */
class VariableExpression internal constructor(internal val name: String) :
    Expression({ row -> resolve(row.variables, name) })

object ArrayExpression {
    fun variable(name: String) = VariableExpression(name)

    fun any(variable: VariableExpression) = ArrayExpressionIn(variable)
}

class ArrayExpressionIn internal constructor(private val variable: VariableExpression) {
    fun `in`(expression: Expression) = ArrayExpressionSatisfies(variable, expression)
}

class ArrayExpressionSatisfies internal constructor(
    private val variable: VariableExpression,
    private val array: Expression
) {
    /** True when at least one element of the array satisfies the condition. */
    fun satisfies(expression: Expression) = Expression { row ->
        when (val items = array.evaluate(row)) {
            Missing -> Missing
            is List<*> -> items.any {
                expression.evaluate(Row(row.id, row.content, row.variables + (variable.name to it))) == true
            }
            else -> null
        }
    }
}

object ArrayFunction {
    fun contains(expression: Expression, value: Expression) = Expression { row ->
        when (val items = expression.evaluate(row)) {
            Missing -> Missing
            is List<*> -> value.evaluate(row).let { wanted -> items.any { equal(it, wanted) } }
            else -> null
        }
    }
}

object Function {
    fun lower(expression: Expression) = Expression { row ->
        when (val value = expression.evaluate(row)) {
            is String -> value.lowercase()
            Missing -> Missing
            else -> null
        }
    }

    /** Counts the rows in which the expression has a value. */
    fun count(expression: Expression): Expression = CountExpression(expression)
}

internal class CountExpression(val counted: Expression) : Expression({ Missing })

object Meta {
    val id = Expression { row -> row.id }
}

private val PATH_PART = Regex("""([^.\[\]]+)|\[(\d+)]""")

internal fun resolve(root: Any?, path: String): Any? {
    var value = root
    for (part in PATH_PART.findAll(path)) {
        val name = part.groupValues[1]
        value = if (name.isNotEmpty()) {
            if (value is Map<*, *> && value.containsKey(name)) value[name] else Missing
        } else {
            val index = part.groupValues[2].toInt()
            if (value is List<*> && index < value.size) value[index] else Missing
        }
    }
    return value
}

private fun truth(value: Any?) = if (value is Boolean || value === Missing) value else null

private fun equal(a: Any?, b: Any?) =
    a !== Missing && a != null && b !== Missing && b != null && collate(a, b) == 0

private fun rank(value: Any?) = when (value) {
    Missing -> 0
    null -> 1
    is Boolean -> 2
    is Number -> 3
    is String -> 4
    is List<*> -> 5
    else -> 6
}

/** Sort order of values: missing, null, booleans, numbers, strings, arrays, dictionaries. */
internal fun collate(a: Any?, b: Any?): Int {
    val rankA = rank(a)
    val rankB = rank(b)
    if (rankA != rankB) return rankA.compareTo(rankB)
    return when (a) {
        is Boolean -> a.compareTo(b as Boolean)
        is Number -> {
            b as Number
            if (a.isWhole() && b.isWhole()) a.toLong().compareTo(b.toLong()) else a.toDouble().compareTo(b.toDouble())
        }
        is String -> a.compareTo(b as String)
        is List<*> -> {
            b as List<*>
            a.zip(b).map { (x, y) -> collate(x, y) }.firstOrNull { it != 0 } ?: a.size.compareTo(b.size)
        }
        is Map<*, *> -> a.size.compareTo((b as Map<*, *>).size)
        else -> 0
    }
}

private fun Number.isWhole() = this is Int || this is Long || this is Short || this is Byte
