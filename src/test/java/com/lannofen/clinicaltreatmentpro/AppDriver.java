package com.lannofen.clinicaltreatmentpro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.util.Base64;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.lannofen.clinicaltreatmentpro.server.ApiServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * The app's host here: starts the launcher activity under Robolectric the way a person opens the
 * app, then reads commands from stdin, one a line:
 *   click ID | click "text" | type ID TEXT | menu ID | back | dump | shot FILE.png
 *   open ACTIVITY [key=value ...] | account EMAIL [NAME] | quit
 * Not a test (its name doesn't end in Test): run it with  mvn -q exec:java@run-app
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppDriver {
    public static void main(String[] args) {
        Result r = new JUnitCore().run(AppDriver.class);
        for (Failure f : r.getFailures()) System.err.println(f.getTrace());
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private CharSequence lastToast;
    private Intent signInRequest;
    private int smsShown;

    @Test
    public void drive() throws Exception {
        try {   // the app's server stand-in, in this JVM, where hello-jni's stand-in points the app
            ApiServer server = ApiServer.start();
            System.out.println("server " + server.url());
            if (System.getProperty("ctp.media.server") == null)   // Home's slider pictures, from the server's /imgads/
                System.setProperty("ctp.media.server", "http://127.0.0.1:" + server.port());
        } catch (IOException e) {
            System.out.println("server not started: " + e);
        }
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);   // Robolectric leaves the manifest's providers out
        Context ctx = ApplicationProvider.getApplicationContext();
        android.provider.Settings.Secure.putString(ctx.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "driver-device");
        ShadowStatFs.registerStats(ctx.getDataDir(), 1 << 20, 1 << 19, 1 << 19);   // the device has free storage
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(ctx.getPackageName());
        List<ResolveInfo> found = ctx.getPackageManager().queryIntentActivities(launch, 0);
        try {
            launch.setClassName(ctx, found.get(0).activityInfo.name);
            start(launch);
            settle();
            System.out.println("started " + top().getClass().getSimpleName());
        } catch (Throwable e) {
            System.out.println("error starting the launcher: " + e);
        }
        System.out.println("commands: click ID | click \"text\" | type ID TEXT | menu ID | back | dump | shot FILE.png | open ACTIVITY [key=value ...] | account EMAIL [NAME] | quit");

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            String[] w = line.trim().split("\\s+", 3);
            if (w[0].isEmpty()) continue;
            try {
                switch (w[0]) {
                    case "click": click(line.trim().substring(5).trim()); break;
                    case "type": type((EditText) view(w[1]), w.length > 2 ? w[2] : ""); break;
                    case "menu": shadowOf(top()).clickMenuItem(id(w[1])); break;
                    case "back": back(); break;
                    case "dump": settle(); for (View root : roots()) dump(root, 0); break;
                    case "shot": settle(); shot(w[1]); break;
                    case "open": open(line.trim().split("\\s+")); break;
                    case "account": shadowOf(top()).receiveResult(signInRequest, Activity.RESULT_OK, googleSignInResult(w[1], w.length > 2 ? w[2] : w[1])); break;
                    case "quit": return;
                    default: System.out.println("? " + line);
                }
                settle();
                System.out.println("ok " + (stack.isEmpty() ? "(app closed)" : top().getClass().getSimpleName()));
                if (stack.isEmpty()) return;
            } catch (Throwable e) {
                System.out.println("error " + e);
            }
        }
    }

    /** Lets AsyncTasks and the main looper (a few frames of clock included) run until both are idle. */
    public static void settleBackground() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long end = System.currentTimeMillis() + 30_000;
        int quiet = 0;
        while (quiet < 3 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            boolean idle = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle();
            quiet = idle ? quiet + 1 : 0;
            // also when idle: a task handed to a new pool thread is neither queued nor counted
            // active until that thread has started, so the quiet checks must span real time
            try { Thread.sleep(20); } catch (InterruptedException e) { return; }
        }
    }

    /** Creates and starts the services the app asked to start, as Android would (Robolectric only records them). */
    @SuppressWarnings("unchecked")
    public static void runStartedServices() throws ClassNotFoundException {
        for (Intent s; (s = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            Robolectric.buildService((Class<? extends Service>) Class.forName(s.getComponent().getClassName()), s).create().startCommand(0, 1);
        }
    }

    private void open(String[] w) throws ClassNotFoundException {
        Context ctx = ApplicationProvider.getApplicationContext();
        Intent intent = new Intent().setClassName(ctx, ctx.getPackageName() + "." + w[1]);
        for (int i = 2; i < w.length; i++) {
            String[] kv = w[i].split("=", 2);
            if (kv[1].matches("-?\\d{1,9}")) intent.putExtra(kv[0], Integer.parseInt(kv[1]));
            else intent.putExtra(kv[0], kv[1]);
        }
        start(intent);
    }

    private void start(Intent intent) throws ClassNotFoundException {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        if (!stack.isEmpty()) stack.peek().pause().stop();
        stack.push(Robolectric.buildActivity(cls, intent).setup());
    }

    private Activity top() { return stack.peek().get(); }

    private void back() {
        for (View root : roots()) {
            if (root != top().getWindow().getDecorView()) {   // a dialog or popup is on top: close it
                root.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
                root.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
                return;
            }
        }
        top().onBackPressed();
    }

    /** Runs background work, follows startActivity and finish(), prints new toasts and outside intents. */
    private void settle() throws ClassNotFoundException {
        runStartedServices();
        settleBackground();
        while (!stack.isEmpty()) {
            Intent next = shadowOf(top()).getNextStartedActivity();
            if (next == null) next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null && GOOGLE_SIGN_IN.equals(next.getComponent().getClassName())) {   // Google's account picker is not here: the person names the account
                signInRequest = next;
                System.out.println("google sign-in: pick the account with  account EMAIL [NAME]");
                continue;
            }
            if (next != null && next.getComponent() != null
                    && next.getComponent().getPackageName().equals(top().getPackageName())) { start(next); settleBackground(); continue; }
            if (next != null) { System.out.println("intent " + next.getAction() + " " + next.getData() + " " + next.getExtras()); continue; }
            if (top().isFinishing()) {
                stack.pop().pause().stop().destroy();
                if (!stack.isEmpty()) stack.peek().restart().resume();
                settleBackground();
                continue;
            }
            break;
        }
        CharSequence toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && toast != lastToast) System.out.println("toast \"" + toast + "\"");
        lastToast = toast;
        List<ShadowLog.LogItem> sms = ShadowLog.getLogsForTag("FirebaseAuth");   // the phone sign-in stand-in's "SMS"
        while (smsShown < sms.size()) System.out.println("sms \"" + sms.get(smsShown++).msg + "\"");
    }

    /** Where GoogleSignInClient.getSignInIntent() points. */
    static final String GOOGLE_SIGN_IN = "com.google.android.gms.auth.api.signin.internal.SignInHubActivity";

    /** A Google ID token (unsigned JWT) of the account, as Google's sign-in hands it to the app. */
    static String googleIdToken(String email, String name, boolean photo) throws JSONException {
        String claims = new JSONObject().put("email", email).put("name", name).put("picture", photo ? "https://example.com/" + name + ".png" : null).toString();
        return "e30." + Base64.encodeToString(claims.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING) + ".";
    }

    /** Signs in to Firebase with that Google account, as LoginemailActivity does: a user without a phone number. */
    public static void signInWithGoogle(String email, String name) throws JSONException {
        com.google.firebase.auth.FirebaseAuth.getInstance().signInWithCredential(
                com.google.firebase.auth.GoogleAuthProvider.getCredential(googleIdToken(email, name, true), null));
    }

    /**
     * What Google's account picker answers a sign-in intent with, for the account of that email:
     * a GoogleSignInAccount (built from its own JSON form) whose ID token is an unsigned JWT with
     * the email, name and picture, which the Firebase Auth stand-in reads.
     */
    public static Intent googleSignInResult(String email, String name) throws JSONException {
        return googleSignInResult(email, name, true);
    }

    /** As above, for an account with a profile photo or without one. */
    public static Intent googleSignInResult(String email, String name, boolean photo) throws JSONException {
        String idToken = googleIdToken(email, name, photo);
        JSONObject account = new JSONObject().put("id", String.valueOf(email.hashCode())).put("tokenId", idToken).put("email", email)
                .put("displayName", name).put("expirationTime", String.valueOf(Long.MAX_VALUE / 1000))
                .put("obfuscatedIdentifier", email).put("grantedScopes", new JSONArray().put("email").put("profile"));
        return new Intent().putExtra("googleSignInAccount", GoogleSignInAccount.zab(account.toString()));
    }

    /** The top activity's windows, the activity's own first and the topmost (dialog, popup) last. */
    private List<View> roots() {
        List<View> all = ReflectionHelpers.getField(android.view.WindowManagerGlobal.getInstance(), "mViews");
        List<View> mine = new ArrayList<>();
        View decor = top().getWindow().getDecorView();
        mine.add(decor);
        for (View v : all) if (v != decor && v.isShown() && activityOf(v.getContext()) == top()) mine.add(v);
        return mine;
    }

    private static Activity activityOf(Context c) {
        while (c instanceof ContextWrapper) {
            if (c instanceof Activity) return (Activity) c;
            c = ((ContextWrapper) c).getBaseContext();
        }
        return null;
    }

    private int id(String idName) {
        Activity a = top();
        int id = a.getResources().getIdentifier(idName, "id", a.getPackageName());
        if (id == 0) id = a.getResources().getIdentifier(idName, "id", "android");
        if (id == 0) throw new IllegalArgumentException("no id " + idName);
        return id;
    }

    private View view(String idName) {
        int id = id(idName);
        List<View> roots = roots();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View v = roots.get(i).findViewById(id);
            if (v != null) return v;
        }
        throw new IllegalArgumentException("no view with id " + idName);
    }

    /** Types as a person would: into the focused field; an autocomplete field then shows its suggestions. */
    private void type(EditText field, String text) throws ClassNotFoundException {
        field.requestFocus();
        field.setText(text);
        if (field instanceof android.widget.AutoCompleteTextView) {
            settle();
            android.widget.AutoCompleteTextView auto = (android.widget.AutoCompleteTextView) field;
            if (auto.getAdapter() != null && auto.getAdapter().getCount() > 0 && auto.enoughToFilter()) auto.showDropDown();
        }
    }

    private void click(String target) {
        View v;
        if (target.startsWith("\"")) {
            String text = target.replaceAll("^\"|\"$", "");
            List<View> roots = roots();
            v = null;
            for (int i = roots.size() - 1; i >= 0 && v == null; i--) v = findText(roots.get(i), text);
            if (v == null) throw new IllegalArgumentException("no visible text \"" + text + "\"");
            while (!v.isClickable() && v.getParent() instanceof View) {
                if (v.getParent() instanceof android.widget.AdapterView) {   // a row of a list or a drop-down
                    android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) v.getParent();
                    int position = list.getPositionForView(v);
                    list.performItemClick(v, position, list.getItemIdAtPosition(position));
                    return;
                }
                v = (View) v.getParent();
            }
        } else {
            v = view(target);
        }
        v.performClick();
    }

    private static View findText(View v, String text) {
        if (!v.isShown()) return null;
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = findText(g.getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    private void dump(View v, int depth) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            String id = "";
            try { if (v.getId() != View.NO_ID) id = "#" + v.getResources().getResourceEntryName(v.getId()) + " "; } catch (Exception ignored) { }
            CharSequence text = t.getText().length() > 0 ? t.getText() : t.getHint() == null ? "" : t.getHint();
            System.out.println("  ".repeat(depth) + v.getClass().getSimpleName() + " " + id + "\"" + text + "\"");
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), depth + 1);
        }
    }

    private void shot(String file) throws Exception {
        View root = top().getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(b);
        for (View r : roots()) {
            canvas.save();
            canvas.translate((root.getWidth() - r.getWidth()) / 2f, r == root ? 0 : (root.getHeight() - r.getHeight()) / 2f);
            r.draw(canvas);
            canvas.restore();
        }
        try (OutputStream out = new FileOutputStream(file)) { b.compress(Bitmap.CompressFormat.PNG, 100, out); }
        System.out.println("wrote " + file + " " + b.getWidth() + "x" + b.getHeight());
    }
}
