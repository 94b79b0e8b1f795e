/*
 * Builds each screen from the intent the previous screen started, beginning with MainActivity. For
 * each screen it prints the visible texts and draws the window into a PNG. The walk ends once no
 * intent with a component is left.
 */
package idn.dewa.wlb2c.betcoin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import backend.BackendStub;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start on Robolectric (run with mvn test -Dtest=Launch): launches MainActivity against
 * the backend stand-in, follows the screens it opens, prints each one's visible texts and saves a
 * picture of it under target/screens/. With -Dusername=.. -Dpassword=.. it logs in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void start() throws Exception {
        BackendStub.start();
        String username = System.getProperty("username");
        String password = System.getProperty("password");
        // setup() runs onCreate through onResume, so by now the launcher has fetched the
        // configuration and started the next screen.
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        int screen = 0;
        while (true) {
            show(activity, ++screen);
            // The form is filled only when both properties are set. Otherwise the walk stops after
            // the login screen, which starts nothing by itself.
            if (activity instanceof LoginActivity && username != null && password != null) {
                ((EditText) activity.findViewById(R.id.username)).setText(username);
                ((EditText) activity.findViewById(R.id.password)).setText(password);
                activity.findViewById(R.id.login).performClick();
            }
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // An implicit intent has no component and cannot be built here, so it ends the walk
            // just like having no intent.
            if (next == null || next.getComponent() == null) {
                break;
            }
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(type, next).setup().get();
        }
    }

    private static void show(Activity activity, int screen) throws Exception {
        // Idling first lets work posted to the main looper run before the texts are read.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== Screen " + screen + ": " + activity.getClass().getSimpleName()
                + (activity.isFinishing() ? " (finished)" : ""));
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        // A window that was never given a size cannot be drawn, so only its texts are printed.
        if (root.getWidth() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // For example, screen 2 being LoginActivity gives target/screens/2-LoginActivity.png.
        File file = new File("target/screens/" + screen + "-" + activity.getClass().getSimpleName() + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   picture: " + file.getPath());
    }

    private static void printTexts(View view) {
        // A hidden or gone view is skipped along with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Empty text falls back to the hint, which String.valueOf prints as null when no hint
            // is set.
            String shown = text.getText().length() > 0 ? text.getText().toString() : String.valueOf(text.getHint());
            System.out.println("   " + view.getClass().getSimpleName() + ": " + shown);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
