package com.brisario.hearthstonemarkerkotlin

/**
 * The outcome of a [UseCase]: its value, or the exception it threw.
 */
sealed class Result<out R> {
    data class Success<out T>(val data: T) : Result<T>()
    data class Error(val exception: Exception) : Result<Nothing>()
}
