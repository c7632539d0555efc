/*
 * Stand-in for the tween animation library's manager (not served by any registry): holds the
 * started sequences and moves them on by the elapsed time it is given, dropping finished ones.
 */
package tween;

import java.util.ArrayList;
import java.util.List;

public class TweenEngine {

    private final List<TweenSequence> running = new ArrayList<>();

    void add(TweenSequence sequence) {
        running.add(sequence);
    }

    public void advance(float seconds) {
        for (TweenSequence sequence : new ArrayList<>(running)) {
            if (sequence.update(seconds)) {
                running.remove(sequence);
            }
        }
    }
}
