package com.google.android.gms.ads;

import android.app.Activity;

/** Plays the ad SDK's full-screen activity, by its name, for the TalkBack-over-ads test. */
public class AdActivity extends Activity {
}
