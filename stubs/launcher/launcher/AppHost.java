// Stands in for the Android device that hosts the app: it starts the replacement server, points the
// app at it, launches activities under Robolectric the way the system would (following the intents
// the app starts), and lets a caller tap, type, go back, grant permissions, wait and look at the screen.
package launcher;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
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
import org.robolectric.android.controller.ServiceController;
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
    /** Intents for apps outside this one (a browser for a pay page, a dialer), oldest first: the host does not run them. */
    public final List<Intent> external = new ArrayList<>();

    public AppHost() throws IOException {
        server = ReplacementServer.start(0);
        System.setProperty("replacement.url", server.url());
        // Robolectric created the application before the server was up: start it again, as a
        // process started now would, so what it builds once (the auth manager) uses the replacement.
        RuntimeEnvironment.getApplication().onCreate();
    }

    /** Starts an activity as the system would for this intent, then follows what it starts. */
    public Activity launch(Intent intent) throws ClassNotFoundException {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        if (!stack.isEmpty()) stack.get(stack.size() - 1).pause().stop().get().getWindow().getDecorView().setVisibility(View.INVISIBLE); // a covered window is hidden, as the system does: its animations stop
        List<ActivityController<? extends Activity>> cleared = new ArrayList<>(); // FLAG_ACTIVITY_CLEAR_TASK: the others go
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) { cleared.addAll(stack); stack.clear(); }
        stack.add(Robolectric.buildActivity(type, intent).setup());
        for (ActivityController<? extends Activity> gone : cleared) gone.destroy();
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
                if (next != null && next.getComponent() == null) external.add(next);
                if (next != null && next.getComponent() != null) {
                    try {
                        List<Intent> started = new ArrayList<>(); // the shadow hands them back newest first; startActivities opens them in order
                        for (Intent earlier; (earlier = shadowOf(activity).getNextStartedActivity()) != null; ) started.add(0, earlier);
                        started.add(next);
                        for (Intent each : started) if (each.getComponent() == null) external.add(each); else launch(each);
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
                    if (i == stack.size() && !stack.isEmpty()) stack.get(stack.size() - 1).restart().start().resume().get().getWindow().getDecorView().setVisibility(View.VISIBLE);
                    changed = true;
                }
            }
            settleServices();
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
            if (current() != null) slide(root());
        }
        return current();
    }

    /** Moves on what slides or scrolls (a drawer opening), as each frame the screen draws does; drawables are not drawn. */
    private static void slide(View view) {
        view.computeScroll();
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) slide(((ViewGroup) view).getChildAt(i));
    }

    /** The dialog on top, if one is showing. */
    public Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) if (shown.get(i).isShowing()) return shown.get(i);
        return null;
    }

    public View root() {
        View popup = popup();
        if (popup != null) return popup;
        Dialog dialog = dialog();
        return dialog != null ? dialog.getWindow().getDecorView() : current().getWindow().getDecorView();
    }

    /** The drop-down shown last (a spinner's list), if one is open: a panel window over the activity's. */
    private static View popup() {
        List<View> windows = android.view.inspector.WindowInspector.getGlobalWindowViews();
        for (int i = windows.size() - 1; i >= 0; i--) {
            View window = windows.get(i);
            int type = ((android.view.WindowManager.LayoutParams) window.getLayoutParams()).type;
            if (window.isAttachedToWindow() && window.getVisibility() == View.VISIBLE
                    && type >= android.view.WindowManager.LayoutParams.FIRST_SUB_WINDOW && type <= android.view.WindowManager.LayoutParams.LAST_SUB_WINDOW) return window;
        }
        return null;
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
        if (view instanceof TextView && text.equals(String.valueOf(shown((TextView) view)))) return view;
        if (text.contentEquals(view.getContentDescription() == null ? "" : view.getContentDescription())) return view; // an icon button, by what it is read out as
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
        // the innermost view that takes clicks handles the tap, as a finger's touch goes; a list row's list handles it for the row
        for (View target = view; ; target = (View) target.getParent()) {
            if (target.getParent() instanceof android.widget.AdapterView && !(target.getParent() instanceof android.widget.Spinner) && !target.hasOnClickListeners()) {
                clickRow(target);
                break;
            }
            if (target.performClick() || !(target.getParent() instanceof View)) break;
        }
        return settle();
    }

    /** Taps the row of a list (a dialog's list, a context menu) that shows this text. */
    public Activity tapItem(String text) {
        View row = find(text);
        if (row == null) throw new IllegalArgumentException("nothing shown as " + text);
        while (!(row.getParent() instanceof android.widget.AdapterView)) row = (View) row.getParent();
        clickRow(row);
        return settle();
    }

    /** The list a row stands in handles a tap on it. */
    private static void clickRow(View row) {
        android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) row.getParent();
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    /** Turns a number wheel (NumberPicker) to the value that shows this text, or to this number; sets a rating bar's stars. */
    public Activity pick(String id, String shown) {
        View view = find(id);
        String[] values = view instanceof android.widget.NumberPicker ? ((android.widget.NumberPicker) view).getDisplayedValues() : null;
        int at = values == null ? -1 : java.util.Arrays.asList(values).indexOf(shown);
        return pick(id, at >= 0 ? ((android.widget.NumberPicker) view).getMinValue() + at : Integer.parseInt(shown));
    }

    /** Turns a number wheel (NumberPicker) to a value, as a finger's scroll does: its change listener hears of it; sets a rating bar's stars. */
    public Activity pick(String id, int value) {
        View view = find(id);
        if (view instanceof android.widget.RatingBar) {
            ((android.widget.RatingBar) view).setRating(value);
            return settle();
        }
        android.widget.NumberPicker picker = (android.widget.NumberPicker) view;
        if (picker == null) throw new IllegalArgumentException("nothing shown as " + id);
        try {
            java.lang.reflect.Method scroll = android.widget.NumberPicker.class.getDeclaredMethod("setValueInternal", int.class, boolean.class);
            scroll.setAccessible(true);
            scroll.invoke(picker, value, true);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return settle();
    }

    /** Holds a finger on a view: its long-click action or its context menu. */
    public Activity longTap(String idOrText) {
        View view = find(idOrText);
        if (view == null) throw new IllegalArgumentException("nothing shown as " + idOrText);
        view.performLongClick();
        return settle();
    }

    /** Drags a finger over the map from its middle by (dx, dy) pixels. */
    public Activity drag(float dx, float dy) {
        View map = find("map");
        if (map == null) throw new IllegalArgumentException("no map shown");
        int[] at = new int[2];
        map.getLocationInWindow(at);
        float x = at[0] + map.getWidth() / 2f, y = at[1] + map.getHeight() / 2f;
        long down = android.os.SystemClock.uptimeMillis();
        View window = root();
        for (int step = 0; step <= 10; step++) {
            int action = step == 0 ? android.view.MotionEvent.ACTION_DOWN : step == 10 ? android.view.MotionEvent.ACTION_UP : android.view.MotionEvent.ACTION_MOVE;
            android.view.MotionEvent event = android.view.MotionEvent.obtain(down, down + step * 16L, action, x + dx * step / 10, y + dy * step / 10, 0);
            window.dispatchTouchEvent(event);
            event.recycle();
        }
        return settle();
    }

    /** A location fix from the device, handed to the app's location callback as play-services' fused provider hands one. */
    public Activity geo(double latitude, double longitude) {
        android.location.Location fix = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        ru.meltavan.customerclient.data.location.LocationService.INSTANCE.onLocationResult(
                com.google.android.gms.location.LocationResult.create(java.util.Collections.singletonList(fix)));
        return settle();
    }

    /** Turns the device's network off or on, as the connectivity service reports it. */
    public Activity network(boolean on) {
        android.net.ConnectivityManager manager = (android.net.ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        if (!on && manager.getActiveNetworkInfo() != null) connected = manager.getActiveNetworkInfo();
        if (!on || connected != null) shadowOf(manager).setActiveNetworkInfo(on ? connected : null);
        return settle();
    }

    private android.net.NetworkInfo connected;

    /** Opens a link as the system does: the activity whose intent filter takes it, or else an app outside. */
    public Activity link(String uri) throws ClassNotFoundException {
        Intent view = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(uri)).addCategory(Intent.CATEGORY_BROWSABLE);
        android.content.pm.ResolveInfo app = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, PackageManager.MATCH_DEFAULT_ONLY);
        if (app == null) external.add(view);
        else launch(view.setClassName(app.activityInfo.packageName, app.activityInfo.name));
        return settle();
    }

    /** The notifications shown, as "title: text". */
    public List<String> notifications() {
        List<String> shown = new ArrayList<>();
        for (android.service.notification.StatusBarNotification each : notificationManager().getActiveNotifications())
            shown.add(String.join(": ", texts(each.getNotification())));
        return shown;
    }

    /** A notification's title and text (or its long text, when it has only that). */
    private static String[] texts(android.app.Notification notification) {
        CharSequence text = notification.extras.getCharSequence(android.app.Notification.EXTRA_TEXT);
        if (text == null) text = notification.extras.getCharSequence(android.app.Notification.EXTRA_BIG_TEXT);
        CharSequence title = notification.extras.getCharSequence(android.app.Notification.EXTRA_TITLE);
        return text == null ? new String[] {String.valueOf(title)} : new String[] {String.valueOf(title), text.toString()};
    }

    /** Taps the notification whose title or text this is: its content intent is sent, and it goes if it cancels itself. */
    public Activity open(String text) throws Exception {
        android.app.NotificationManager manager = notificationManager();
        for (android.service.notification.StatusBarNotification each : manager.getActiveNotifications()) {
            android.app.Notification notification = each.getNotification();
            if (!java.util.Arrays.asList(texts(notification)).contains(text)) continue;
            if ((notification.flags & android.app.Notification.FLAG_AUTO_CANCEL) != 0) manager.cancel(each.getTag(), each.getId());
            if (notification.contentIntent == null) return settle();
            if (!shadowOf(notification.contentIntent).isActivity()) notification.contentIntent.send();
            else for (Intent intent : shadowOf(notification.contentIntent).getSavedIntents()) launch(intent);
            return settle();
        }
        throw new IllegalArgumentException("no notification shows " + text);
    }

    private static android.app.NotificationManager notificationManager() {
        return (android.app.NotificationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.NOTIFICATION_SERVICE);
    }

    /** The support chat's agent writes: the chat page reports it to the app through its script bridge. */
    public Activity agent(String text) throws ReflectiveOperationException {
        android.webkit.WebView page = find(root(), android.webkit.WebView.class);
        if (page == null) throw new IllegalArgumentException("no chat page shown");
        Object bridge = shadowOf(page).getJavascriptInterface("JivoBridge");
        bridge.getClass().getMethod("onEvent", String.class, String.class).invoke(bridge, "agent.message", text);
        return settle();
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        return null;
    }

    /** Answers the picture pick and the crop the current activity waits for from apps outside, as those apps would, with this picture. */
    public Activity photo(String file) throws IOException {
        android.graphics.Bitmap picture;
        try (java.io.InputStream in = new java.io.FileInputStream(file)) {
            picture = android.graphics.BitmapFactory.decodeStream(in);
        }
        ShadowActivity shadow = shadowOf(current());
        for (ShadowActivity.IntentForResult asked; (asked = shadow.peekNextStartedActivityForResult()) != null && asked.intent.getComponent() == null; settle()) {
            shadow.getNextStartedActivityForResult();
            Intent answer = "com.android.camera.action.CROP".equals(asked.intent.getAction())
                    ? new Intent().putExtra("data", picture)
                    : new Intent().setData(android.net.Uri.fromFile(new java.io.File(file)));
            shadow.receiveResult(asked.intent, Activity.RESULT_OK, answer);
        }
        return settle();
    }

    /** Empties a text field. */
    public Activity clear(String idOrText) {
        EditText view = (EditText) find(idOrText);
        if (view == null) throw new IllegalArgumentException("nothing shown as " + idOrText);
        view.getText().clear();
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

    /** What a text view shows: its text, or its hint while it has none. */
    private static CharSequence shown(TextView view) {
        return view.getText().length() > 0 ? view.getText() : view.getHint();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        CharSequence shown = view instanceof TextView ? shown((TextView) view) : null;
        if (view instanceof android.widget.CompoundButton) shown = (shown == null ? "" : shown + " ") + (((android.widget.CompoundButton) view).isChecked() ? "[x]" : "[ ]");
        if (view instanceof android.widget.RatingBar) shown = "[" + ((android.widget.RatingBar) view).getRating() + " of " + ((android.widget.RatingBar) view).getNumStars() + "]";
        if ((shown == null || shown.length() == 0) && view.isClickable() && !(view instanceof ViewGroup) && !(view instanceof EditText)) // an icon button, by what it is read out as
            shown = "[" + (view.getContentDescription() == null ? "button" : view.getContentDescription()) + "]";
        if (shown != null && shown.length() > 0) {
            View named = view.getParent() instanceof android.widget.NumberPicker ? (View) view.getParent() : view; // a number wheel by its own id
            String name = "";
            try {
                if (named.getId() > 0) name = view.getResources().getResourceEntryName(named.getId());
            } catch (android.content.res.Resources.NotFoundException generated) {
                // ids made at run time have no name
            }
            out.append("  ").append(name.isEmpty() ? "" : name + ": ").append(shown).append('\n');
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

    /** Services the app started, by class: each is created and given its start command, and destroyed once it stops itself. */
    public final java.util.Map<Class<?>, ServiceController<? extends Service>> services = new java.util.LinkedHashMap<>();

    private void settleServices() {
        services.values().removeIf(running -> shadowOf(running.get()).isStoppedBySelf() && running.destroy() != null);
        for (Intent asked; (asked = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            try {
                @SuppressWarnings("unchecked")
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(asked.getComponent().getClassName());
                ServiceController<? extends Service> running = services.get(type);
                if (running == null) services.put(type, running = Robolectric.buildService(type, asked).create());
                running.startCommand(0, services.size());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public void close() {
        for (ServiceController<? extends Service> running : services.values()) running.destroy();
        services.clear();
        for (int i = stack.size() - 1; i >= 0; i--) stack.get(i).pause().stop().destroy();
        stack.clear();
        server.shutdown();
        System.clearProperty("replacement.url");
    }
}
