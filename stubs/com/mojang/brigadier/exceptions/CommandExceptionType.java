/** Stand-in for Brigadier's CommandExceptionType (not the real class): marks a kind of command error. */
package com.mojang.brigadier.exceptions;

/** A kind of command error; its implementations create the exceptions. */
public interface CommandExceptionType {
}
