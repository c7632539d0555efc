// Stand-in for the GetSocial SDK's post content (im.getsocial.sdk.activities.ActivityPostContent):
// a text or a media attachment, made with a builder.
package im.getsocial.sdk.activities;

import im.getsocial.sdk.media.MediaAttachment;

public final class ActivityPostContent {

    private final String text;
    private final MediaAttachment mediaAttachment;

    private ActivityPostContent(String text, MediaAttachment mediaAttachment) {
        this.text = text;
        this.mediaAttachment = mediaAttachment;
    }

    public static Builder createBuilderWithText(String text) {
        return new Builder(text, null);
    }

    public static Builder createBuilderWithMediaAttachment(MediaAttachment mediaAttachment) {
        return new Builder(null, mediaAttachment);
    }

    public String getText() {
        return text;
    }

    public MediaAttachment getMediaAttachment() {
        return mediaAttachment;
    }

    public static final class Builder {

        private final String text;
        private final MediaAttachment mediaAttachment;

        private Builder(String text, MediaAttachment mediaAttachment) {
            this.text = text;
            this.mediaAttachment = mediaAttachment;
        }

        public ActivityPostContent build() {
            return new ActivityPostContent(text, mediaAttachment);
        }
    }
}
