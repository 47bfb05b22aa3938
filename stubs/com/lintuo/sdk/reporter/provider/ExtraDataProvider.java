// Stand-in for the data reporting SDK: provides extra data, such as the install referrer.
package com.lintuo.sdk.reporter.provider;

public interface ExtraDataProvider extends AsyncDataProvider<String> {
}
