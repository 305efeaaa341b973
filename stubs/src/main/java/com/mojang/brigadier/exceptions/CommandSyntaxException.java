package com.mojang.brigadier.exceptions;

/** Stand-in for Brigadier's CommandSyntaxException (not the library): malformed input. */
public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        super(message);
    }
}
