package com.drabetix.data.sonar.result

/**
 * The uniform result of a Sonar HTTP operation: a sealed [Success] carrying the parsed
 * body, or a [Failure] carrying a categorized [SonarError].
 */
sealed interface SonarResult<out T> {
    /** Successful response carrying the parsed [value]. */
    data class Success<out T>(val value: T) : SonarResult<T>

    /** Failed response carrying a categorized [error] instead of a value. */
    data class Failure(val error: SonarError) : SonarResult<Nothing>

    /**
     * True only for Success. Use it rather than getOrNull() != null when T is nullable, since
     * Success(null) also yields null.
     */
    val isSuccess: Boolean get() = this is Success

    /** The parsed value, or `null` on [Failure]. */
    fun getOrNull(): T? = (this as? Success<T>)?.value

    /** The categorized error, or `null` on [Success]. */
    fun errorOrNull(): SonarError? = (this as? Failure)?.error

    /** Transforms the success value, passing failures through unchanged. */
    fun <R> map(transform: (T) -> R): SonarResult<R> = when (this) {
        is Success -> Success(transform(value))
        is Failure -> this
    }

    /** Collapses to a single value via [onSuccess] or [onFailure] (like [kotlin.Result.fold]). */
    fun <R> fold(onSuccess: (T) -> R, onFailure: (SonarError) -> R): R = when (this) {
        is Success -> onSuccess(value)
        is Failure -> onFailure(error)
    }
}
