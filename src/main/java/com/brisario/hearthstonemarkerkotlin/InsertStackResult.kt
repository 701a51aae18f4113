package com.brisario.hearthstonemarkerkotlin

/**
 * What one log line did to the [BlockTagStack]: the entries it completed, oldest first. A line
 * that only opens or extends an entry completes none.
 */
data class InsertStackResult(val completed: List<PowerEntry>)
