@file:JvmName("BaseRequestKt")

package com.zendelix.sdk

import com.zendelix.sdk.api.ChainedOptionalRequest
import com.zendelix.sdk.api.ChainedRequest
import com.zendelix.sdk.api.ChainedResultRequest
import com.zendelix.sdk.api.TransformOptionalRequest
import com.zendelix.sdk.api.TransformRequest
import com.zendelix.sdk.api.TransformResultRequest

/**
 * Transforms the resulting data object with [generator] and returns the result. This can be used
 * in a chain with [chainResult] and [chainOptional] to add new requests and build the next data
 * object.
 */
public fun <V, T> BaseRequest<T>.transform(generator: (T) -> V): BaseRequest<V> = object : TransformRequest<T, V>(this) {
    // transform and transformOptional pass the same generator and differ only in their base class.
    override fun to(data: T): V = generator(data)
}

/**
 * See [transform]
 */
public fun <V, T> BaseRequest<T>.transformOptional(generator: (T?) -> V): BaseRequest<V> =
    object : TransformOptionalRequest<T, V>(this) {
        override fun to(data: T?): V = generator(data)
    }

/**
 * Transforms the [Result] object with [generator] and returns the result.
 *
 * As opposed to [transform] and [transformOptional], which transform the resulting data object, this
 * transforms the complete [Result] to a new [Result], allowing us to e.g. return a custom error.
 */
public fun <V, T> BaseRequest<T>.transformResult(generator: (Result<T>) -> Result<V>): BaseRequest<V> =
    object : TransformResultRequest<T, V>(this) {
        // The generator sees the whole Result, failures included, so it can turn an error into
        // data or into a different error.
        override fun toResult(result: Result<T>): Result<V> = generator.invoke(result)
    }

/**
 * Builds a new request with the data object and returns the result.
 */
public fun <V, T> BaseRequest<T>.chain(generator: (T) -> BaseRequest<V>): BaseRequest<V> =
    object : ChainedRequest<T, V>(this) {
        override fun with(result: T): BaseRequest<V> = generator(result)
    }

/**
 * See [chain]
 */
public fun <V, T> BaseRequest<T>.chainOptional(generator: (T?) -> BaseRequest<V>): BaseRequest<V> =
    object : ChainedOptionalRequest<T, V>(this) {
        override fun with(result: T?): BaseRequest<V> = generator(result)
    }

/**
 * See [chain]
 */
public fun <V, T> BaseRequest<T>.chainResult(generator: (Result<T>) -> BaseRequest<V>): BaseRequest<V> =
    object : ChainedResultRequest<T, V>(this) {
        // Unlike chain, the generator gets the Result, failures included, and picks the next
        // request from it.
        override fun withResult(result: Result<T>): BaseRequest<V> = generator(result)
    }

/**
 * Builds a new request with the data object and returns the result and a copy of the original
 * input object as a [Pair].
 */
public fun <V, T> BaseRequest<T>.chainCombine(generator: (T) -> BaseRequest<V>): BaseRequest<Pair<T, V>> =
    object : ChainedRequest<T, Pair<T, V>>(this) {
        // The input result is captured so it can be returned next to the chained request's data,
        // e.g. input A and data B give Pair(A, B).
        override fun with(result: T): BaseRequest<Pair<T, V>> = generator(result).transform { Pair(result, it) }
    }

/**
 * See [chainCombine]
 */
public fun <V, T> BaseRequest<T>.chainCombineOptional(generator: (T) -> BaseRequest<V>): BaseRequest<Pair<T, V>> =
    object : ChainedOptionalRequest<T, Pair<T, V>>(this) {
        // Same pairing as chainCombine, built on ChainedOptionalRequest instead of ChainedRequest.
        @Suppress("UNCHECKED_CAST")
        override fun with(result: T?): BaseRequest<Pair<T, V>> = generator(result as T).transform { Pair(result, it) }
    }
