/*
 * Read a Result.Success payload; any other outcome, or null data, yields null, false or the given
 * fallback.
 */
@file:JvmName("ResultKt")

package com.brisario.hearthstonemarkerkotlin

val <T> Result<T>.data: T?
    get() = (this as? Result.Success<T>)?.data

val Result<*>.succeeded: Boolean
    get() = this is Result.Success && data != null

fun <T> Result<T>.successOr(fallback: T): T {
    return (this as? Result.Success<T>)?.data ?: fallback
}
