// Stand-in for the GetSocial SDK's media attachment (im.getsocial.sdk.media.MediaAttachment): the
// bytes of a video to upload with a post.
package im.getsocial.sdk.media;

public final class MediaAttachment {

    private final byte[] video;

    private MediaAttachment(byte[] video) {
        this.video = video;
    }

    public static MediaAttachment video(byte[] video) {
        return new MediaAttachment(video);
    }

    public byte[] getVideo() {
        return video;
    }
}
