// Stand-in for the company's ad library: a download button's report parameters.
package com.ad.sdk.ad.bean;

public class DownloadReport {
    private final String pgName;
    private final Object builder;
    private final long eventTime;

    public DownloadReport(String pgName, Object builder, long eventTime) {
        this.pgName = pgName;
        this.builder = builder;
        this.eventTime = eventTime;
    }

    public String getPgName() {
        return pgName;
    }

    public Object getBuilder() {
        return builder;
    }

    public long getEventTime() {
        return eventTime;
    }
}
