/*
 * Stand-in for the tween animation library's view accessor (not served by any registry): tween
 * type 4 is the view's scale (x, y), type 5 its alpha.
 */
package tween;

public class ViewTargetAccessor implements TweenAccessor<ViewTarget> {

    @Override
    public int getValues(ViewTarget target, int type, float[] values) {
        if (type == 4) {
            values[0] = target.view.getScaleX();
            values[1] = target.view.getScaleY();
            return 2;
        }
        values[0] = target.view.getAlpha();
        return 1;
    }

    @Override
    public void setValues(ViewTarget target, int type, float[] values) {
        if (type == 4) {
            target.view.setScaleX(values[0]);
            target.view.setScaleY(values[1]);
        } else {
            target.view.setAlpha(values[0]);
        }
    }
}
