/*
 * Stand-in for the tween animation library's view target (not served by any registry): the view a
 * tween animates.
 */
package tween;

import android.view.View;

public class ViewTarget {

    public View view;
}
