// Stand-in for com.tafu.uo.Unxz, an outside SDK called first in PhotoCutActivity.onCreate: a no-op.
package com.tafu.uo;

import android.app.Activity;

public class Unxz {

    public static void a(Activity activity) {
    }
}
