package com.beldatro;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.arch.core.executor.ArchTaskExecutor;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.andexert.library.RippleView;
import com.beldatro.model.User;
import com.beldatro.room.db.MyDatabase;
import com.beldatro.user.UserSessionManager;
import com.beldatro.util.SharedPreferenceUtils;
import com.google.gson.Gson;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubserver.Backend;
import stubserver.StubServer;

/**
 * Runs the app under Robolectric as a device would, against the stub server: a fresh install for
 * each test, with the host's signing certificate in place.
 */
@RunWith(AppTest.Runner.class)
public abstract class AppTest {

    public static class Runner extends RobolectricTestRunner {
        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        @Override
        protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
            return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                    .doNotAcquirePackage("stubserver").build();
        }
    }

    protected StubServer server;

    @Before
    public void freshInstall() throws Exception {
        server = Backend.server();
        server.reset();
        AppController app = (AppController) RuntimeEnvironment.getApplication();
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.signatures = new Signature[]{new Signature("308201a53082010ea003020102")};
        // As on a device, the public Pictures folder lies inside external storage, the root that
        // the FileProvider shares; the provider's static cache of roots is made again from it.
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getParentFile().toPath());
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    /**
     * The replies still on their way are delivered first. The preference store, the database and
     * the snackbar queue are static singletons; the next test's app, a new process on a device,
     * gets its own.
     */
    @After
    public void uninstall() throws Exception {
        waitFor(() -> true);
        // Room's background queries end first: closing the database under one of them deadlocks.
        ThreadPoolExecutor io = ReflectionHelpers.getField(ReflectionHelpers.getField(ArchTaskExecutor.getInstance(), "mDefaultTaskExecutor"), "mDiskIO");
        waitFor(() -> io.getActiveCount() == 0 && io.getQueue().isEmpty());
        MyDatabase.getDatabase(RuntimeEnvironment.getApplication()).close();
        ReflectionHelpers.setStaticField(MyDatabase.class, "INSTANCE", null);
        ReflectionHelpers.setStaticField(SharedPreferenceUtils.class, "sInstance", null);
        ReflectionHelpers.setStaticField(Class.forName("com.google.android.material.snackbar.SnackbarManager"), "snackbarManager", null);
    }

    /**
     * A seller with a complete profile, signed in as a completed sign-in leaves the app: the
     * server's user and token stored in the session.
     */
    protected User signedIn(String mobile, String firstName) throws Exception {
        call("POST", "user/seller/otp", "{\"mobile\":\"" + mobile + "\"}", null);
        JSONObject login = call("POST", "user/seller/login",
                "{\"mobile\":\"" + mobile + "\",\"otp\":\"" + server.otp(mobile) + "\"}", null);
        String token = login.getJSONObject("data").getString("token");
        JSONObject profile = call("PUT", "seller/profile", "{\"first_name\":\"" + firstName
                + "\",\"last_name\":\"Singh\",\"state\":{\"state_id\":2},\"city\":{\"city_id\":4}}", token);
        User user = new Gson().fromJson(profile.getJSONObject("data").toString(), User.class);
        UserSessionManager session = new UserSessionManager(RuntimeEnvironment.getApplication());
        session.setLogin(true);
        session.setUser(user);
        SharedPreferenceUtils pref = SharedPreferenceUtils.getInstance(RuntimeEnvironment.getApplication());
        pref.setValue("TOKEN_ID", token);
        pref.setUserImagePath(login.getJSONObject("others").getString("userImagePath"));
        pref.setLogin("true");
        return user;
    }

    /** A request to the stub server, as the app sends it. */
    protected JSONObject call(String method, String path, String body, String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(AppConfig.URL + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Content-Type", "application/json");
        if (token != null) {
            c.setRequestProperty("Authorization", token);
        }
        if (body != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** Starts the launcher activity and lets the splash delay pass: the screen it lands on. */
    protected Activity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.beldatro", SplashScreen.class.getName());
        Activity splash = Robolectric.buildActivity(SplashScreen.class, intent).setup().get();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        return follow(splash);
    }

    /** The activity that follow() opened last, to take it through its lifecycle. */
    protected ActivityController<? extends Activity> followed;

    /** Opens the activity that the given one started last, as Android would. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T follow(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        try {
            Class<T> cls = (Class<T>) Class.forName(next.getComponent().getClassName());
            followed = Robolectric.buildActivity(cls, next).setup();
            return (T) followed.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Taps a RippleView: its listener hears of it once the ripple has been drawn through. Each
     * frame is drawn inside a save, as a parent view draws its children.
     */
    protected void tap(RippleView ripple) {
        ripple.animateRipple(ripple.getWidth() / 2f, ripple.getHeight() / 2f);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, ripple.getWidth()), Math.max(1, ripple.getHeight()), Bitmap.Config.ARGB_8888);
        for (int i = 0; i <= ripple.getRippleDuration() / ripple.getFrameRate() + 2; i++) {
            Canvas canvas = new Canvas(bitmap);
            canvas.save();
            ripple.draw(canvas);
            ShadowLooper.idleMainLooper(ripple.getFrameRate(), TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Runs the main looper until the condition holds and every request of the app's queue has
     * been answered and delivered (replies from the server come in on the main looper).
     */
    protected void waitFor(BooleanSupplier condition) {
        long end = System.nanoTime() + Duration.ofSeconds(10).toNanos();
        while (!(condition.getAsBoolean() && answered())) {
            if (System.nanoTime() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static boolean answered() {
        Set<?> current = ReflectionHelpers.getField(AppController.getInstance().getRequestQueue(), "mCurrentRequests");
        synchronized (current) {
            return current.isEmpty();
        }
    }

    /** The host has granted the camera and storage permissions that the screens ask for. */
    protected static void grantCameraAndStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** A picture of one colour. */
    protected static Bitmap picture(int color) {
        Bitmap bitmap = Bitmap.createBitmap(48, 36, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /** The fragment that MainActivity shows, once the main looper's due work has run. */
    protected static Fragment current(MainActivity main) {
        ShadowLooper.idleMainLooper();
        return main.getSupportFragmentManager().findFragmentById(R.id.containerView);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The shown TextViews under v whose text holds text (a whole word or more). */
    protected static List<View> texts(View v, String text) {
        if (v instanceof TextView && v.isShown() && (" " + ((TextView) v).getText() + " ").contains(" " + text + " ")) return List.of(v);
        List<View> found = new ArrayList<>();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) found.addAll(texts(((ViewGroup) v).getChildAt(i), text));
        }
        return found;
    }

    /** Whether the activity's window shows the text. */
    protected static boolean shows(Activity activity, String text) {
        return !texts(activity.getWindow().getDecorView(), text).isEmpty();
    }

    /** Opens the picker that the caller started last, taps the named row and hands its result back. */
    protected void choose(Activity caller, String name) {
        Activity picker = follow(caller);
        waitFor(() -> names(picker).contains(name));
        row(picker, name).performClick();
        shadowOf(caller).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** The names of a picker's rows, with its list laid out tall enough for all of them. */
    protected static List<String> names(Activity picker) {
        RecyclerView list = picker.findViewById(R.id.mRecyclerView);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 100000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(text(list.getChildAt(i), R.id.tvName));
        }
        return names;
    }

    protected static View row(Activity picker, String name) {
        RecyclerView list = picker.findViewById(R.id.mRecyclerView);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (name.equals(text(list.getChildAt(i), R.id.tvName))) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name);
    }
}
