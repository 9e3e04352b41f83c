package com.zendelix.sdk.api

import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.kotlin.registerKotlinModule

/**
 * The SDK's shared Jackson mappers. Both skip unknown fields and write no nulls; the validating
 * one also refuses a null or missing value for a primitive.
 */
public object ObjectMappers {

    private val sharedMapper: ObjectMapper = create()

    private val sharedValidatingMapper: ObjectMapper =
        create().enable(DeserializationFeature.FAIL_ON_NULL_FOR_PRIMITIVES)

    private fun create() = ObjectMapper()
        .registerKotlinModule()
        .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
        .setSerializationInclusion(JsonInclude.Include.NON_NULL)

    @JvmStatic
    public fun getSharedMapper(): ObjectMapper = sharedMapper

    @JvmStatic
    public fun getSharedValidatingMapper(): ObjectMapper = sharedValidatingMapper
}
