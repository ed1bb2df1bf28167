/*
 * Finds the app's launcher activity through the package manager and starts it through
 * Robolectric's full lifecycle. It then prints every visible, non-empty text and renders the
 * window into a PNG. start runs the steps in a fixed order: the decor view is drawn first, then
 * drawSurfaces paints the theme background's renderer and the views stacked above it onto the same
 * canvas, and last a dialog that is still showing is dimmed and centred on top. printTexts and
 * drawSurfaces both recurse through ViewGroup children, so they reach views nested at any depth.
 */
package com.garvorix.shooter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvorix.utils.games.theme.BackgroundThemeView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the program under Robolectric: the manifest's launcher activity, as a launcher starts it.
 * Prints the texts it shows and writes a screenshot to target/start-program.png.
 * Run with: mvn -B test -Dtest=StartProgram -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        // resolveActivity returns null when no activity in the package has the MAIN action with
        // the LAUNCHER category, and the next line would then throw a NullPointerException.
        ResolveInfo launcher = context.getPackageManager().resolveActivity(launch, 0);
        System.out.println("Launcher: " + launcher.activityInfo.name);
        // asSubclass throws ClassCastException here if the resolved class is not an Activity, so
        // the failure happens before buildActivity is called.
        Class<? extends Activity> type = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
        // setup runs create, start, post-create and resume and then makes the window visible, so
        // the decor view has been laid out and has a real size by the next lines.
        Activity activity = Robolectric.buildActivity(type, launch).setup().get();

        View screen = activity.getWindow().getDecorView();
        printTexts(screen);
        // createBitmap throws for a width or height of zero, so the bitmap depends on the layout
        // that setup has already done.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        // Runs after screen.draw, so the renderer's frame and the views above it overwrite
        // whatever the plain draw left in the background's area.
        drawSurfaces(screen, canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View dialogView = dialog.getWindow().getDecorView();
            System.out.println("Dialog:");
            printTexts(dialogView);
            // The colour is black with alpha 0x99, which is 153 of 255, so the screenshot under
            // the dialog is darkened by about 60%.
            canvas.drawColor(0x99000000);
            // Centres the dialog: with a 1080-wide screen and a 900-wide dialog, x is (1080 - 900)
            // / 2 = 90. The translate stays in effect because nothing else is drawn after the
            // dialog.
            canvas.translate((screen.getWidth() - dialogView.getWidth()) / 2f, (screen.getHeight() - dialogView.getHeight()) / 2f);
            dialogView.draw(canvas);
        }
        File png = new File("target/start-program.png");
        // mkdirs creates target when it is missing, and its boolean result is not checked.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    /** Robolectric has no surface compositor: the theme background's frame is drawn here, then the views above it. */
    private static void drawSurfaces(View view, Canvas canvas) {
        if (view instanceof BackgroundThemeView && view.getVisibility() == View.VISIBLE) {
            BackgroundThemeView theme = (BackgroundThemeView) view;
            // Passes the view's laid-out width and height through the SurfaceHolder callback
            // before buildScene, because no real surface exists here to report them.
            theme.surfaceChanged(theme.getHolder(), 0, view.getWidth(), view.getHeight());
            theme.cachedRenderer.buildScene();
            ViewGroup parent = (ViewGroup) view.getParent();
            // Starts at the background and runs to the parent's last child. Children after the
            // background are drawn later and therefore end up on top of it, while children before
            // it keep what screen.draw painted.
            for (int i = parent.indexOfChild(view); i < parent.getChildCount(); i++) {
                int[] at = new int[2];
                parent.getChildAt(i).getLocationInWindow(at);
                canvas.save();
                canvas.translate(at[0], at[1]);
                // Every child is clipped to the background view's width and height, measured from
                // that child's own origin.
                canvas.clipRect(0, 0, view.getWidth(), view.getHeight());
                // indexOfChild is evaluated on each pass, and only the background itself is drawn
                // by its renderer.
                if (i == parent.indexOfChild(view)) theme.cachedRenderer.draw(canvas);
                else parent.getChildAt(i).draw(canvas);
                canvas.restore();
            }
        } else if (view instanceof ViewGroup) {
            // Any other group is searched child by child, and the search does not go below a
            // visible BackgroundThemeView. Views that are neither such a background nor a group
            // draw nothing here.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                drawSurfaces(((ViewGroup) view).getChildAt(i), canvas);
            }
        }
    }

    private static void printTexts(View view) {
        // A view that is hidden or gone also ends the walk for its whole subtree, so none of its
        // descendants are printed.
        if (view.getVisibility() != View.VISIBLE) return;
        // Button subclasses TextView, so button labels are printed as well.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
