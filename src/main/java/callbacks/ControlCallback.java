/*
 * Declares one method that receives a g_2 value as a control event.
 */
package callbacks;

import com.lassi.presentation.cameraview.controls.g_2;

public interface ControlCallback {

    void onControlEvent(g_2 control);

}
