// Stand-in for the data reporting SDK: provides the device's OAID.
package com.lintuo.sdk.reporter.provider;

public interface OAIDProvider extends AsyncDataProvider<String> {
}
