/*
 * Stand-in for the image cache library's ResourceImageSize (not served by any registry): a
 * drawable resource wanted at a given size in pixels.
 */
package images;

public class ResourceImageSize {

    public final int resId;
    public final int width;
    public final int height;

    public ResourceImageSize(int resId, int width, int height) {
        this.resId = resId;
        this.width = width;
        this.height = height;
    }

}
