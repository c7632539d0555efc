/*
 * Stand-in for the tween animation library's accessor interface (not served by any registry):
 * reads and writes the animated values of one kind of target.
 */
package tween;

public interface TweenAccessor<T> {

    /** Fills values with the current values of the property type and returns how many. */
    int getValues(T target, int type, float[] values);

    void setValues(T target, int type, float[] values);
}
