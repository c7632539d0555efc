package com.zalvito.fenrevo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/**
 * The on/off switch of the settings screen. SettingsActivity finds it by id, sets its stored state
 * with setChecked and listens with setOnCheckedChangeListener; a tap toggles it.
 */
public class MySwitch extends Switch {

    public MySwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
