/*
 * Binds slf4j to one AndroidLoggerFactory, created with the eager singleton. getSingleton always
 * returns that instance, so every logger lookup shares the same factory.
 */
package org.slf4j.impl;

import org.slf4j.ILoggerFactory;
import org.slf4j.spi.LoggerFactoryBinder;

import cm.android.log.slf4j.AndroidLoggerFactory;

/**
 * The hook slf4j-api 1.7 looks up to bind its LoggerFactory: every slf4j logger of the app is an
 * AndroidLogger.
 */
public final class StaticLoggerBinder implements LoggerFactoryBinder {

    private static final StaticLoggerBinder SINGLETON = new StaticLoggerBinder();

    /**
     * The slf4j-api version this binding is written for; slf4j checks it when it binds. Not final,
     * so its value is read at run time rather than copied into slf4j's classes.
     */
    public static String REQUESTED_API_VERSION = "1.6.99";

    /**
     * One factory for the process, since there is only ever one binder.
     */
    private final ILoggerFactory loggerFactory = new AndroidLoggerFactory();

    private StaticLoggerBinder() {
    }

    public static StaticLoggerBinder getSingleton() {
        return SINGLETON;
    }

    @Override
    public ILoggerFactory getLoggerFactory() {
        return loggerFactory;
    }

    @Override
    public String getLoggerFactoryClassStr() {
        // Reports the factory's class name, taken from the class rather than from the instance
        // above.
        return AndroidLoggerFactory.class.getName();
    }
}
