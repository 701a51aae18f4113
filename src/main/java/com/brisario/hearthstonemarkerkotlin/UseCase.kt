package com.brisario.hearthstonemarkerkotlin

import kotlinx.coroutines.CancellationException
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
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // Any other Exception comes back as Error; coroutine cancellation and
            // non-Exception Throwables propagate.
            Result.Error(e)
        }
    }

    protected abstract suspend fun execute(parameters: P): R
}
