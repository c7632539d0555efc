/*
 * Stand-in for the Facebook SDK's CallbackManager (sign-in and sharing are not rebuilt): no
 * Facebook screen is ever started, so no activity result belongs to it.
 */
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    /** Whether the result was a Facebook one; never here. */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        private Factory() {
        }

        public static CallbackManager create() {
            return (requestCode, resultCode, data) -> false;
        }
    }
}
