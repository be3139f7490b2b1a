/*
 * All methods are static and go to one Logger, obtained once under the package name, so its level
 * and handlers are configured under that name.
 */
package com.drarorel.tika.asp.words.internal;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Reports exceptions that the engine catches and goes on from, and informational messages,
 * through java.util.logging under the name of this package.
 */
public final class Log
{
    private static final Logger LOGGER = Logger.getLogger(Log.class.getPackage().getName());

    private Log()
    {
    }

    /**
     * Records an exception that was caught and handled.
     */
    public static void error(Throwable exception)
    {
        if (exception != null)
        {
            // The exception is logged at WARNING, with its toString as the message and its stack
            // trace attached.
            LOGGER.log(Level.WARNING, exception.toString(), exception);
        }
    }

    public static void warn(String message)
    {
        LOGGER.warning(message);
    }

    public static void info(String message)
    {
        LOGGER.info(message);
    }
}
