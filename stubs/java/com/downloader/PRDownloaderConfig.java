// Stand-in for the PRDownloader library's PRDownloaderConfig: built with newBuilder(). This
// stand-in keeps no download database, so the database setting has no effect.
package com.downloader;

public final class PRDownloaderConfig {

    private PRDownloaderConfig() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {

        private Builder() {
        }

        /** Accepted and ignored: downloads are never resumed across runs here. */
        public Builder setDatabaseEnabled(boolean enabled) {
            return this;
        }

        public PRDownloaderConfig build() {
            return new PRDownloaderConfig();
        }
    }
}
