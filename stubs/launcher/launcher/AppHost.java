// Stands in for the Android device that hosts the app: it starts the replacement server, points the
// app at it, launches activities under Robolectric the way the system would (following the intents
// the app starts), and lets a caller tap, type, go back, grant permissions, wait and look at the screen.
package launcher;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.ReplacementServer;

import static org.robolectric.Shadows.shadowOf;

public class AppHost {
    public final ReplacementServer server;
    public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();

    public AppHost() throws IOException {
        server = ReplacementServer.start(0);
        System.setProperty("replacement.url", server.url());
    }

    /** Starts an activity as the system would for this intent, then follows what it starts. */
    public Activity launch(Intent intent) throws ClassNotFoundException {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        if (!stack.isEmpty()) stack.get(stack.size() - 1).pause().stop();
        stack.add(Robolectric.buildActivity(type, intent).setup());
        return settle();
    }

    /** Runs the main looper, starts the activities that were asked for and drops the finished ones. */
    public Activity settle() {
        for (int round = 0; round < 20; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean changed = false;
            for (int i = stack.size() - 1; i >= 0; i--) {
                Activity activity = stack.get(i).get();
                Intent next = shadowOf(activity).getNextStartedActivity();
                if (next != null && next.getComponent() != null) {
                    try {
                        launch(next);
                    } catch (ClassNotFoundException e) {
                        throw new IllegalStateException(e);
                    }
                    changed = true;
                    break;
                }
            }
            for (int i = stack.size() - 1; i >= 0; i--) {
                ActivityController<? extends Activity> controller = stack.get(i);
                if (controller.get().isFinishing()) {
                    stack.remove(i);
                    if (i == stack.size() && !stack.isEmpty()) resultTo(controller.get(), stack.get(stack.size() - 1));
                    controller.pause().stop().destroy();
                    if (i == stack.size() && !stack.isEmpty()) stack.get(stack.size() - 1).restart().start().resume();
                    changed = true;
                }
            }
            if (!changed) break;
        }
        return current();
    }

    private void resultTo(Activity finished, ActivityController<? extends Activity> caller) {
        ShadowActivity shadow = shadowOf(caller.get());
        ShadowActivity.IntentForResult asked = shadow.getNextStartedActivityForResult();
        if (asked != null) {
            shadow.receiveResult(asked.intent, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        }
    }

    public Activity current() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Lets real time pass for the server and background threads, while the app's clock follows it. */
    public Activity waitFor(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            settle();
        }
        return current();
    }

    /** The dialog on top, if one is showing. */
    public Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) if (shown.get(i).isShowing()) return shown.get(i);
        return null;
    }

    public View root() {
        Dialog dialog = dialog();
        return dialog != null ? dialog.getWindow().getDecorView() : current().getWindow().getDecorView();
    }

    /** Finds a shown view by its id name, or else by the text it shows. */
    public View find(String idOrText) {
        View root = root();
        int id = root.getResources().getIdentifier(idOrText, "id", RuntimeEnvironment.getApplication().getPackageName());
        if (id == 0) id = root.getResources().getIdentifier(idOrText, "id", "android");
        View byId = id != 0 ? root.findViewById(id) : null;
        return byId != null ? byId : findText(root, idOrText);
    }

    private static View findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    public Activity tap(String idOrText) {
        View view = find(idOrText);
        if (view == null) throw new IllegalArgumentException("nothing shown as " + idOrText);
        if (!view.performClick() && view.getParent() instanceof View) ((View) view.getParent()).performClick();
        return settle();
    }

    public Activity type(String idOrText, String text) {
        EditText view = (EditText) find(idOrText);
        if (view == null) throw new IllegalArgumentException("nothing shown as " + idOrText);
        view.requestFocus();
        for (char c : text.toCharArray()) view.getText().append(c);
        return settle();
    }

    public Activity back() {
        Dialog dialog = dialog();
        if (dialog != null) dialog.onBackPressed();
        else current().onBackPressed();
        return settle();
    }

    /** Grants every permission the app holds or asks for, answering the request that waits. */
    public Activity grant() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(requested());
        for (ActivityController<? extends Activity> controller : stack) {
            ShadowActivity.PermissionsRequest request = shadowOf(controller.get()).getLastRequestedPermission();
            if (request != null) {
                int[] results = new int[request.requestedPermissions.length];
                java.util.Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
                controller.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
            }
        }
        return settle();
    }

    private static String[] requested() {
        try {
            android.app.Application app = RuntimeEnvironment.getApplication();
            return app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The texts the screen shows, top to bottom, with the ids of their views. */
    public String screen() {
        StringBuilder out = new StringBuilder("[" + current().getClass().getSimpleName() + "]\n");
        collect(root(), out);
        CharSequence toast = ShadowToast.getTextOfLatestToast();
        if (toast != null) out.append("toast: ").append(toast).append('\n');
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                String name = "";
                try {
                    if (view.getId() > 0) name = view.getResources().getResourceEntryName(view.getId());
                } catch (android.content.res.Resources.NotFoundException generated) {
                    // ids made at run time have no name
                }
                out.append("  ").append(name.isEmpty() ? "" : name + ": ").append(shown).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }

    /** Draws the window into a PNG file. */
    public void shot(String file) throws IOException {
        View root = root();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    public void close() {
        for (int i = stack.size() - 1; i >= 0; i--) stack.get(i).pause().stop().destroy();
        stack.clear();
        server.shutdown();
        System.clearProperty("replacement.url");
    }
}
