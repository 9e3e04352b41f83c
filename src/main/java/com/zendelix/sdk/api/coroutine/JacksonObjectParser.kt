/*
 * Reads a stream into a value of the given Jackson type, using the shared validating mapper unless
 * validate is false.
 */
package com.zendelix.sdk.api.coroutine

import com.fasterxml.jackson.core.type.TypeReference
import com.zendelix.sdk.api.ObjectMappers
import java.io.InputStream

internal class JacksonObjectParser<T> @JvmOverloads constructor(
    private val type: TypeReference<T>,
    private val validate: Boolean = true,
) : ObjectParser<T> {

    override fun parse(stream: InputStream?): T? {
        // A null stream gives null, and use closes the stream even if reading throws.
        return stream?.use { s ->
            val mapper = if (validate) ObjectMappers.getSharedValidatingMapper() else ObjectMappers.getSharedMapper()
            mapper.readerFor(type).readValue<T>(s)
        }
    }
}
