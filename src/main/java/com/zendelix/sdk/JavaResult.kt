package com.zendelix.sdk

/**
 * A request's [Result] in a form that Java code can hold and inspect.
 */
public class JavaResult<T>(private val result: Result<T>) {

    public val isSuccess: Boolean get() = result.isSuccess

    public val isFailure: Boolean get() = result.isFailure

    public fun getOrNull(): T? = result.getOrNull()

    public fun exceptionOrNull(): Throwable? = result.exceptionOrNull()

    public fun unwrap(): Result<T> = result

    public companion object {
        /** The request's outcome as a successful JavaResult, failures included. */
        @JvmStatic
        public fun <T> from(request: BaseRequest<T>): BaseRequest<JavaResult<T>> =
            request.transformResult { Result.success(JavaResult(it)) }
    }
}
