/** Stand-in for Brigadier's Message (not the real class): a text that can be shown to the command's user. */
package com.mojang.brigadier;

/** A message text, such as an error's description. */
public interface Message {
    String getString();
}
