/*
 * Stand-in for the Facebook SDK's ShareLinkContent: a link with a quote to share.
 */
package com.facebook.share.model;

import android.net.Uri;

/**
 * This stub has no getters for quote or contentUrl, unlike the SDK's ShareLinkContent, so neither
 * can be read back.
 */
public class ShareLinkContent {
    private final String quote;
    private final Uri contentUrl;

    private ShareLinkContent(Builder builder) {
        this.quote = builder.quote;
        this.contentUrl = builder.contentUrl;
    }

    public static class Builder {
        private String quote;
        private Uri contentUrl;

        public Builder setQuote(String quote) {
            this.quote = quote;
            return this;
        }

        public Builder setContentUrl(Uri contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(this);
        }
    }
}
