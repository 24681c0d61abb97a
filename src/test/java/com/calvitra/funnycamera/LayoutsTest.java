/*
 * Inflates every layout resource of the app into a throwaway FrameLayout inside a set-up Activity.
 * A layout whose custom or library view cannot be built fails the test, with its field name as the
 * message. Before inflating, the device is reported to support OpenGL ES 2.0.
 */
package com.calvitra.funnycamera;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.calvitra.den.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/** Every layout of the app inflates, custom and library views included. */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

    @Test
    public void everyLayoutInflates() throws Exception {
        android.app.Activity activity = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        ConfigurationInfo info = new ConfigurationInfo();
        // 0x20000 puts major version 2 in the high 16 bits and minor 0 in the low 16 bits.
        info.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(info);
        LayoutInflater inflater = LayoutInflater.from(activity);
        for (Field f : R.layout.class.getFields()) {
            // With attachToRoot true, inflate returns the parent, so the check mainly proves that
            // inflation did not throw.
            assertNotNull(f.getName(), inflater.inflate(f.getInt(null), new FrameLayout(activity), true));
        }
    }
}
