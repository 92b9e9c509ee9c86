/*
 * Stand-in for the middleware's Logger, which embeds this library and is not served by any
 * registry. It holds only the members the library calls and hands each message on to SLF4J.
 */
package com.wellato.mobilefabric.temenos;

import org.slf4j.LoggerFactory;

public final class Logger {

    /**
     * The tag the library passes with each message; SLF4J names the logger by class, so the
     * stand-in leaves it out.
     */
    public static final String T = "tmsc";

    private final org.slf4j.Logger delegate;

    private Logger(Class<?> clazz) {
        this.delegate = LoggerFactory.getLogger(clazz);
    }

    public static Logger getLogger(Class<?> clazz) {
        return new Logger(clazz);
    }

    public Logger D() {
        return this;
    }

    public Logger E() {
        return this;
    }

    /**
     * SLF4J "{}" placeholders; a trailing Throwable is logged with its stack trace.
     */
    public void debugLog(String tag, String format, Object... args) {
        delegate.debug(format, args);
    }

    public void errorLog(String tag, String format, Object... args) {
        delegate.error(format, args);
    }
}
