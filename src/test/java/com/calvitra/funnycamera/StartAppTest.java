/*
 * Finds the launcher activity of package com.calvitra.den through the package manager, runs it to
 * resumed and checks the camera and photo buttons. It then draws the window's decor view into an
 * ARGB bitmap and saves it as target/screen.png. The launcher class is looked up at run time, so
 * the test follows whichever activity the manifest marks as launcher.
 */
package com.calvitra.funnycamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;

import com.calvitra.den.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/** The start command of the README: launches the manifest's launcher, runs it to resumed, writes a PNG of the screen. */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest {

    @Test
    public void launcherShowsCameraAndPhotoButtons() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.calvitra.den");
        // get(0) takes the first match; if nothing matches, the list is empty and get(0) throws
        // IndexOutOfBoundsException.
        String launcher = org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launch, 0).get(0).activityInfo.name;
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(launcher);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls).setup();
        // Runs the work posted to the main thread, so views set up after resume are in place
        // before the checks.
        ShadowLooper.idleMainLooper();
        Activity activity = controller.get();

        Button camera = activity.findViewById(R.id.iv_camera);
        Button photo = activity.findViewById(R.id.iv_photo);
        assertEquals(View.VISIBLE, camera.getVisibility());
        // Both buttons must have non-empty labels, but only the camera button's visibility is
        // checked.
        assertTrue(camera.getText().length() > 0 && photo.getText().length() > 0);

        View root = activity.getWindow().getDecorView();
        // createBitmap throws if the decor view still has zero width or height, so the window must
        // already be laid out.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(screen));
        // The path is relative to the working directory, and FileOutputStream throws if the target
        // folder does not exist.
        File png = new File("target/screen.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect for this format.
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + png);
    }
}
