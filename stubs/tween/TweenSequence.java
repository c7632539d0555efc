/*
 * Stand-in for the tween animation library's sequence (not served by any registry): runs its
 * tweens one after another on the engine it is started on; a pause holds the next tween until the
 * next frame.
 */
package tween;

import java.util.ArrayList;
import java.util.List;

public class TweenSequence {

    private static final Object PAUSE = new Object();

    private final List<Object> steps = new ArrayList<>();
    private int index;

    public static TweenSequence create() {
        return new TweenSequence();
    }

    public TweenSequence begin() {
        steps.clear();
        index = 0;
        return this;
    }

    public TweenSequence then(Tween tween) {
        steps.add(tween);
        return this;
    }

    public TweenSequence pause() {
        steps.add(PAUSE);
        return this;
    }

    public TweenSequence start(TweenEngine engine) {
        engine.add(this);
        return this;
    }

    /** Moves the sequence on by seconds; true once every step has run. */
    boolean update(float seconds) {
        float time = seconds;
        while (index < steps.size()) {
            Object step = steps.get(index);
            if (step == PAUSE) {
                index++;
                return false;
            }
            time = ((Tween) step).update(time);
            if (time < 0) {
                return false;
            }
            index++;
        }
        return true;
    }
}
