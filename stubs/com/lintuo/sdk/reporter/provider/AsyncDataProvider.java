// Stand-in for the data reporting SDK: data that the app hands over when asked.
package com.lintuo.sdk.reporter.provider;

public interface AsyncDataProvider<T> {
    void getData(DataCallback<T> callback);

    String getProviderName();

    interface DataCallback<T> {
        void onSuccess(T data);

        void onError(Exception error);
    }
}
