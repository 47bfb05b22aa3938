// Stand-in for the data reporting SDK: its log levels.
package com.lintuo.sdk.reporter.utils;

public class SDKLogger {
    public enum LogLevel {
        DEBUG
    }
}
