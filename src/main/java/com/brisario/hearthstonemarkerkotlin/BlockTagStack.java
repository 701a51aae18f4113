/*
 * Contract for inserting a text line and getting a non-null InsertStackResult.
 */
package com.brisario.hearthstonemarkerkotlin;

import org.jetbrains.annotations.NotNull;

public interface BlockTagStack {
   @NotNull
   InsertStackResult insert(@NotNull String line);
}
