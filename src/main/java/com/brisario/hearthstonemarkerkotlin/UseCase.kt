package com.brisario.hearthstonemarkerkotlin

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

/**
 * Runs [execute] on the given dispatcher and wraps its outcome, or the thrown exception, in a [Result].
 */
abstract class UseCase<in P, R>(private val coroutineDispatcher: CoroutineDispatcher) {

    suspend operator fun invoke(parameters: P): Result<R> {
        return try {
            withContext(coroutineDispatcher) {
                execute(parameters).let {
                    Result.Success(it)
                }
            }
        } catch (e: Exception) {
            // Any Exception, coroutine cancellation included, comes back as Error; only
            // non-Exception Throwables propagate.
            Result.Error(e)
        }
    }

    protected abstract suspend fun execute(parameters: P): R
}
