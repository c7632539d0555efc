/*
 * Image button that dims its image to alpha 63 of 255 (about a quarter) when disabled and restores
 * full alpha when enabled.
 */
package com.zalvito.fenrevo.components;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;

public class CustomImageButton extends AppCompatImageButton {
    public CustomImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Alpha changes only on a real state change; the call always reaches super.
        if (isEnabled() != enabled) {
            if (enabled) {
                setImageAlpha(255);
            } else {
                setImageAlpha(63);
            }
        }
        super.setEnabled(enabled);
    }

    public CustomImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
