/*
 * A single Robolectric test used as a launcher. It fakes the device and package sizes, then builds
 * the activity named by the activity property with a MAIN intent, or a VIEW intent when data is
 * set. It runs any services started, optionally fills and confirms the latest dialog, then prints
 * and renders the screen and any showing dialog. Native graphics mode makes the PNG files real
 * renderings.
 */
package com.dortador.lindamanager;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start: plays the device and opens one activity by name, as a launcher would.
 * mvn -B -q test -Dtest=Start -Dactivity=com.dortador.lindamanager.LindaManager [-Ddata=file:///path]
 * [-Dfill=host=127.0.0.1:1445,anonymous] (typed into the open dialog, whose OK is then pressed)
 * It prints the texts on the screen and on an open dialog and writes the window to
 * target/screen.png (and an open dialog to target/dialog.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Host.startDevice();
        Host.registerPackageSizes();
        // Defaults to LindaManager when the property is unset.
        String name = System.getProperty("activity", LindaManager.class.getName());
        Intent intent = new Intent(Intent.ACTION_MAIN).setClassName(RuntimeEnvironment.getApplication(), name);
        if (System.getProperty("data") != null) {
            // A data value turns the intent into a VIEW of that uri, the way opening a file
            // reaches an activity.
            intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(System.getProperty("data")));
        }
        // setup runs create, start, resume and the first layout, as a launch would.
        Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get();
        // Services requested during startup run to completion before the screen is read.
        Host.runServices();
        if (System.getProperty("fill") != null) {
            // Treats the latest dialog as an AlertDialog. If no dialog was shown, fill fails on a
            // null dialog.
            fill((AlertDialog) ShadowDialog.getLatestDialog(), System.getProperty("fill"));
            // Runs the services started by pressing OK as well.
            Host.runServices();
        }
        View screen = activity.getWindow().getDecorView();
        // A list filled after the last frame gets its rows at the next one: let it come.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        System.out.println("== " + name);
        for (String text : Host.texts(screen)) {
            System.out.println(text);
        }
        save(screen, "target/screen.png");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog");
            for (String text : Host.texts(dialog)) {
                System.out.println(text);
            }
            save(dialog.getWindow().getDecorView(), "target/dialog.png");
        }
    }

    /** Types into the open dialog's fields (id=text; a bare id is tapped) and presses its OK. */
    private static void fill(AlertDialog dialog, String fields) {
        // Fields are split on commas, so a value cannot contain one.
        for (String field : fields.split(",")) {
            // Splits on the first '=' only, so "user=a=b" types "a=b" into user.
            String[] pair = field.split("=", 2);
            // Field names are resource id names in the app's package; a name that matches no view
            // makes the cast or the click below fail.
            View view = dialog.findViewById(dialog.getContext().getResources().getIdentifier(pair[0], "id", "com.dortador.lindamanager"));
            if (pair.length == 2) {
                ((TextView) view).setText(pair[1]);
            } else {
                view.performClick();
            }
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle();
    }

    private static void save(View view, String path) throws Exception {
        // Uses the laid-out size; a view with zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            // PNG is lossless, so the quality argument has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
