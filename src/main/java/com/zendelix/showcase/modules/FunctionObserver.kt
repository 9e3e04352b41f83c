package com.zendelix.showcase.modules

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

/**
 * Adapts a function to an [Observer]; instances are equal when they wrap the same function.
 */
class FunctionObserver<T>(private val function: (T?) -> Unit) : Observer<T?>, FunctionAdapter {

    override fun getFunctionDelegate(): Function<*> = function

    override fun onChanged(changedValue: T?) = function.invoke(changedValue)

    /**
     * Matches any Observer that is also a FunctionAdapter with an equal delegate, not only
     * FunctionObserver instances.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is Observer<*>)
            return false
        return if (other !is FunctionAdapter) false else getFunctionDelegate() == other.getFunctionDelegate()
    }

    /**
     * Hashes the delegate so instances that are equal hash alike.
     */
    override fun hashCode(): Int {
        return getFunctionDelegate().hashCode()
    }
}
