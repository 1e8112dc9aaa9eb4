/** Stand-in for Brigadier's BuiltInExceptionProvider (not the real class): the stock command error kinds. */
package com.mojang.brigadier.exceptions;

/** The error kinds the reader, argument types and dispatcher raise. */
public interface BuiltInExceptionProvider {
    /**
     * Brigadier's provider also declares dispatcherParseException, which this stub does not.
     */
    SimpleCommandExceptionType dispatcherUnknownCommand();

    SimpleCommandExceptionType dispatcherUnknownArgument();

    SimpleCommandExceptionType dispatcherExpectedArgumentSeparator();

    SimpleCommandExceptionType readerExpectedStartOfQuote();

    SimpleCommandExceptionType readerExpectedEndOfQuote();

    SimpleCommandExceptionType readerExpectedInt();

    SimpleCommandExceptionType readerExpectedLong();

    SimpleCommandExceptionType readerExpectedDouble();

    SimpleCommandExceptionType readerExpectedFloat();

    SimpleCommandExceptionType readerExpectedBool();

    DynamicCommandExceptionType readerInvalidInt();

    DynamicCommandExceptionType readerInvalidLong();

    DynamicCommandExceptionType readerInvalidDouble();

    DynamicCommandExceptionType readerInvalidFloat();

    DynamicCommandExceptionType readerInvalidBool();

    DynamicCommandExceptionType readerInvalidEscape();

    DynamicCommandExceptionType readerExpectedSymbol();

    DynamicCommandExceptionType literalIncorrect();

    Dynamic2CommandExceptionType integerTooLow();

    Dynamic2CommandExceptionType integerTooHigh();

    Dynamic2CommandExceptionType longTooLow();

    Dynamic2CommandExceptionType longTooHigh();

    Dynamic2CommandExceptionType doubleTooLow();

    Dynamic2CommandExceptionType doubleTooHigh();

    Dynamic2CommandExceptionType floatTooLow();

    Dynamic2CommandExceptionType floatTooHigh();
}
