package com.zendelix.sdk

import com.zendelix.sdk.api.CommunityUserApiException

/**
 * Wrapper class for some methods of the Community module that don't throw CommunityUserApiException
 * but instead return that exception as an error. It is mainly intended to be used with the results
 * of .syncResult() methods.
 */
public class CommunityResultCompat<T> public constructor(public val data: T?, public val error: Error?) {

    public companion object {

        /**
         * Returns an instance of the wrapper with the translated CommunityUserApiException errors
         * from a sync request.
         */
        @JvmStatic
        public fun <T> fromRequestSync(request: BaseRequest<T>): CommunityResultCompat<T?>? {
            // The request runs synchronously on the calling thread before its result is mapped.
            return fromResult(request.syncResult())
        }

        /**
         * Returns an instance of the wrapper with the translated CommunityUserApiException errors
         * from a [Result].
         */
        @JvmStatic
        @JvmName("fromResult")
        public fun <T> fromResult(result: Result<T?>): CommunityResultCompat<T?>? {
            return when {
                // A success carrying null data is not wrapped as data. It falls through to the
                // exception check, finds no exception and returns null.
                result.isSuccess && result.getOrNull() != null -> CommunityResultCompat(result.getOrNull(), null)
                else -> when (result.exceptionOrNull()) {
                    is CommunityUserApiException -> CommunityResultCompat(null, Error.NOT_LOGGED_IN)
                    else -> null // never return an error, this is only intended to wrap CommunityUserApiException errors, everything else must be handled by the programmer
                }
            }
        }

        /**
         * Returns an instance of the wrapper with the translated CommunityUserApiException errors
         * from a [JavaResult].
         */
        @JvmStatic
        public fun <T> fromResult(result: JavaResult<T>): CommunityResultCompat<T?>? {
            // JavaResult is unwrapped to a Result so both overloads share one mapping.
            return fromResult(result.unwrap())
        }
    }

    /**
     * Maps possible errors thrown withing the Community module.
     */
    public enum class Error {
        /** Stands for a CommunityUserApiException. **/
        NOT_LOGGED_IN
    }
}
