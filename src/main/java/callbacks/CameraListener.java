/*
 * Gives every camera event callback an empty default body, so a subclass overrides only the events
 * it handles.
 */
package callbacks;

import android.graphics.PointF;

import com.lassi.presentation.cameraview.controls.d_2;
import com.lassi.presentation.cameraview.controls.f_2;
import com.lassi.presentation.cameraview.controls.m_2;
import com.lassi.presentation.cameraview.controls.p_2;

/**
 * Declared abstract although it has no abstract methods, so it cannot be created directly; a
 * subclass or anonymous class is needed.
 */
public abstract class CameraListener {

    public void onOpened() {
    }

    public void onFacingChanged(d_2 newFacing) {
    }

    public void onFlashChanged(f_2 newFlash) {
    }

    public void onZoomChanged(float newValue, float[] bounds, PointF[] fingers) {
    }

    public void onAutoFocus(boolean success, PointF point) {
    }

    public void onTap(PointF point) {
    }

    public void onOrientationChanged(int orientation) {
    }

    public void onModeChanged(m_2 mode) {
    }

    public void onWhiteBalanceChanged(p_2 whiteBalance) {
    }

    public void onExposureCorrectionChanged(float newValue, float[] bounds, PointF[] fingers) {
    }
}
