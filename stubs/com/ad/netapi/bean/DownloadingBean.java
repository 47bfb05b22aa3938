// Stand-in for the company's ad library: the packages being downloaded, stored as JSON.
package com.ad.netapi.bean;

import java.util.List;

public class DownloadingBean {
    private List<String> downLoading;

    public List<String> getDownLoading() {
        return downLoading;
    }

    public void setDownLoading(List<String> downLoading) {
        this.downLoading = downLoading;
    }
}
