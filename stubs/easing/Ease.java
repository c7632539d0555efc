/*
 * Stand-in for the tween animation library's easing functions (not served by any registry):
 * maps the elapsed fraction of a tween (0..1) to the fraction of the change applied.
 */
package easing;

public abstract class Ease {

    /** Quadratic ease-in-out: slow start, fast middle, slow end. */
    public static final Ease DEFAULT = new Ease() {
        @Override
        public float apply(float t) {
            return t < 0.5f ? 2 * t * t : 1 - 2 * (1 - t) * (1 - t);
        }
    };

    public abstract float apply(float t);
}
