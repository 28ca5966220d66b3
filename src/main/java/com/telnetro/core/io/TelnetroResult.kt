package com.telnetro.core.io

import com.telnetro.readingsystem.exception.TelnetroException

/**
 * A simple class to represent the result of an operation that can either succeed with a result (e.g.
 * [Success]) or fail with a [com.telnetro.readingsystem.exception.TelnetroException] (e.g. [Error]).
 */
sealed class TelnetroResult<out T> {
    /**
     * A successful result with data.
     */
    data class Success<out T>(val data: T) : TelnetroResult<T>()

    /**
     * Result that failed with the reason encapsulated in a [com.telnetro.readingsystem.exception.TelnetroException]
     */
    data class Error(val exception: TelnetroException) : TelnetroResult<Nothing>()

    /**
     * Gets called when the operation failed with an Error
     * @param action The function to call with the [com.telnetro.readingsystem.exception.TelnetroException].
     */
    @Suppress("ObjectLiteralToLambda")
    fun onError(action: (TelnetroException) -> Unit): TelnetroResult<T> {
        /**
         * Only errors run the action; a Success passes through untouched.
         */
        if (this is Error) {
            action.invoke(exception)
        }

        /**
         * Returns the same result so onError and onSuccess can be chained in either order.
         */
        return this
    }

    /**
     * Gets called with the data when the operation succeeded with a result.
     * @param action The function to call with the data.
     */
    @Suppress("ObjectLiteralToLambda")
    fun onSuccess(action: (T) -> Unit): TelnetroResult<T> {
        // Only successes run the action; an Error passes through unchanged and the action never
        // sees a null from it.
        if (this is Success) {
            action.invoke(data)
        }

        return this
    }

    /**
     * Turns a Success's data with [transform]; an Error passes through unchanged.
     */
    fun <R> map(transform: (T) -> R): TelnetroResult<R> = when (this) {
        is Success -> Success(transform(data))
        is Error -> this
    }
}
