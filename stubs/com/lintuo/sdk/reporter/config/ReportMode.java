// Stand-in for the data reporting SDK: when events are sent.
package com.lintuo.sdk.reporter.config;

public enum ReportMode {
    REAL_TIME
}
