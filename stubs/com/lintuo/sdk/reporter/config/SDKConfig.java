// Stand-in for the data reporting SDK: the settings that the app starts it with.
package com.lintuo.sdk.reporter.config;

import com.lintuo.sdk.reporter.provider.AsyncDataProvider;
import com.lintuo.sdk.reporter.provider.ExtraDataProvider;
import com.lintuo.sdk.reporter.provider.OAIDProvider;
import com.lintuo.sdk.reporter.utils.SDKLogger;

import java.util.ArrayList;
import java.util.List;

public class SDKConfig {
    private final Builder builder;

    private SDKConfig(Builder builder) {
        this.builder = builder;
    }

    public List<AsyncDataProvider<String>> getProviders() {
        return builder.providers;
    }

    public static class Builder {
        private String serverUrl;
        private boolean autoTimeTrackingEnabled;
        private ReportMode defaultReportMode;
        private SDKLogger.LogLevel logLevel;
        private boolean debounceEnabled;
        private boolean autoCrashTrackingEnabled;
        private boolean sessionTrackingEnabled;
        private final List<AsyncDataProvider<String>> providers = new ArrayList<>();

        public Builder serverUrl(String serverUrl) {
            this.serverUrl = serverUrl;
            return this;
        }

        public Builder autoTimeTrackingEnabled(boolean enabled) {
            this.autoTimeTrackingEnabled = enabled;
            return this;
        }

        public Builder defaultReportMode(ReportMode mode) {
            this.defaultReportMode = mode;
            return this;
        }

        public Builder logLevel(SDKLogger.LogLevel logLevel) {
            this.logLevel = logLevel;
            return this;
        }

        public Builder debounceEnabled(boolean enabled) {
            this.debounceEnabled = enabled;
            return this;
        }

        public Builder autoCrashTrackingEnabled(boolean enabled) {
            this.autoCrashTrackingEnabled = enabled;
            return this;
        }

        public Builder sessionTrackingEnabled(boolean enabled) {
            this.sessionTrackingEnabled = enabled;
            return this;
        }

        public Builder registerOAIDProvider(OAIDProvider provider) {
            providers.add(provider);
            return this;
        }

        public Builder registerExtraDataProvider(ExtraDataProvider provider) {
            providers.add(provider);
            return this;
        }

        public SDKConfig build() {
            return new SDKConfig(this);
        }
    }
}
