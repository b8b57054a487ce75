/*
 * Logging entry points that take a tag and a message; every method body is empty, so calls record
 * nothing.
 */
package com.valnetra.musicplayer.core;

public class Logger {

    public static void verbose(String tag, String msg){
    }

    public static void debug(String tag, String msg){
    }

    public static void info(String tag, String msg){
    }

    public static void error(String tag, String msg){
    }
}
