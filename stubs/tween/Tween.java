/*
 * Stand-in for the tween animation library's tween (not served by any registry): moves one
 * property of a target from its value at the tween's start to the given values over a duration in
 * seconds, through the accessor registered for the target's class.
 */
package tween;

import java.util.HashMap;
import java.util.Map;

import easing.Ease;

public class Tween {

    private static final Map<Class<?>, TweenAccessor<?>> ACCESSORS = new HashMap<>();

    private final Object target;
    private final int type;
    private final float duration;
    private float[] endValues = new float[0];
    private float[] startValues;
    private Ease ease = Ease.DEFAULT;
    private float elapsed;

    private Tween(Object target, int type, float duration) {
        this.target = target;
        this.type = type;
        this.duration = duration;
    }

    public static void registerAccessor(Class<?> targetClass, TweenAccessor<?> accessor) {
        ACCESSORS.put(targetClass, accessor);
    }

    public static Tween of(Object target, int type, float duration) {
        return new Tween(target, type, duration);
    }

    public Tween scale(float x, float y) {
        endValues = new float[] {x, y};
        return this;
    }

    public Tween alpha(float alpha) {
        endValues = new float[] {alpha};
        return this;
    }

    public Tween ease(Ease ease) {
        this.ease = ease;
        return this;
    }

    /**
     * Moves the tween on by seconds. Returns the time left over once it has ended, or -1 while it
     * is still running.
     */
    @SuppressWarnings("unchecked")
    float update(float seconds) {
        TweenAccessor<Object> accessor = (TweenAccessor<Object>) ACCESSORS.get(target.getClass());
        if (accessor == null) {
            return seconds;
        }
        if (startValues == null) {
            startValues = new float[endValues.length];
            accessor.getValues(target, type, startValues);
        }
        elapsed += seconds;
        float fraction = duration <= 0 ? 1f : Math.min(1f, elapsed / duration);
        float eased = ease.apply(fraction);
        float[] values = new float[endValues.length];
        for (int i = 0; i < values.length; i++) {
            values[i] = startValues[i] + (endValues[i] - startValues[i]) * eased;
        }
        accessor.setValues(target, type, values);
        return elapsed >= duration ? elapsed - duration : -1f;
    }
}
