/*
 * Base class for Robolectric tests that drive real activities against the in-process
 * BackendServer. Before each test, the server's data is reset and EventBus's default instance is
 * dropped; after each test, every activity is finished. The helpers log in over HTTP, start
 * activities or follow the intent a screen started, pump the main looper until a condition holds,
 * plant a GPS fix, click or type into views, and collect the visible texts of a view tree.
 */
package com.ralnerex.everyonewitnessed;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.ralnerex.everyonewitnessed.common.Role;
import com.ralnerex.everyonewitnessed.common.UserCache;
import com.ralnerex.everyonewitnessed.entity.AMBaseDto;
import com.ralnerex.everyonewitnessed.entity.User;
import com.xingzhi.android.open.tool.ActivityTool;
import com.xingzhi.android.open.tool.ConvertTool;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * Base of the tests that run the real screens against the backend stand-in over HTTP. The
 * stand-in starts once per test JVM and the app is pointed at it through the mainEngine property;
 * each test starts from its seeded state.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTest {

    /**
     * A static field initializer, so the server and the mainEngine property exist as soon as the
     * class is loaded, including when Start only reads this field.
     */
    public static final BackendServer server = startServer();

    private static BackendServer startServer() {
        // Port 0 is passed in; the address actually in use is read back through url().
        BackendServer started = BackendServer.start(0);
        System.setProperty("mainEngine", started.url());
        return started;
    }

    protected Application app;

    @Before
    public void resetBackend() {
        // The reset runs first, so every test starts from the seeded data whatever earlier tests
        // wrote.
        server.reset();
        // Screens of earlier tests are never destroyed: a fresh EventBus keeps them from answering.
        org.robolectric.util.ReflectionHelpers.setStaticField(org.greenrobot.eventbus.EventBus.class, "defaultInstance", null);
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void finishScreens() {
        // Closes every activity tracked by ActivityTool, so the next test starts without leftover
        // screens.
        ActivityTool.finishAllActivity();
    }

    /** Logs in over HTTP as the login screen does and keeps the user in UserCache. */
    protected User login(String mobile, String password) throws Exception {
        // Sends the same form fields as the login screen. Only the password is URL-encoded; the
        // mobile number goes as given.
        HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + "/api/user/login").openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(("mobile=" + mobile + "&passwd=" + URLEncoder.encode(password, "UTF-8")).getBytes("UTF-8"));
        AMBaseDto<User> answer = ConvertTool.fromJson(new com.google.gson.stream.JsonReader(
                new InputStreamReader(connection.getInputStream(), "UTF-8")),
                new TypeToken<AMBaseDto<User>>() {}.getType());
        User user = answer.data;
        // The token comes from the auth-token response header, not the body, and the plain
        // password is stored on the user before it is cached.
        user.setToken(connection.getHeaderField("auth-token"));
        user.setPassword(password);
        // With the cache and the role set, screens started afterward act as this user without
        // going through the login screen.
        UserCache.update(app, user);
        Role.setRole(user.getRole());
        return user;
    }

    /**
     * Runs the main looper, its clock moving 50 ms a round so that delayed posts come due, until
     * the condition holds, for up to 10 s.
     */
    protected static void waitFor(BooleanSupplier condition) {
        // The deadline uses wall-clock time, while the looper's clock moves 50 ms per round. For
        // example, a post delayed 2 s comes due after 40 rounds, even though real time only moves
        // by the 20 ms sleeps and the work done.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // The condition is checked only after idling, so even a condition that already holds
            // costs one 50 ms advance.
            if (condition.getAsBoolean()) {
                return;
            }
            // The timeout fails only after a round whose check failed, so the last check can fall
            // slightly past 10 s.
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                // The real sleep gives background threads, such as HTTP calls, time to finish
                // between rounds.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static <T extends Activity> T start(Class<T> cls, Bundle extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
        if (extras != null) {
            intent.putExtras(extras);
        }
        // setup() runs create, start, postCreate, resume and visible in order, so the returned
        // activity is already resumed and attached.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Starts the activity that the given context asked for first and returns it. */
    protected static Activity next(Context from) throws Exception {
        // getNextStartedActivity removes the intent it returns, so each call follows a different
        // start request; the class named in the intent's component is then brought up the way
        // start() does it.
        Intent intent = from instanceof Activity ? shadowOf((Activity) from).getNextStartedActivity()
                : shadowOf((Application) from).getNextStartedActivity();
        assertTrue("no activity was started", intent != null);
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    protected static String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits until a toast with this text has been shown. */
    protected static void waitForToast(String text) {
        waitFor(() -> text.equals(latestToast()));
    }

    protected void setLocation(double latitude, double longitude) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // The fix is stamped with the current time and stored as the last known GPS location,
        // after both location permissions have been granted.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertTrue("no view " + id, view != null);
        view.performClick();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** The texts of the visible TextViews below the view, in order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A view that is not VISIBLE is skipped together with all its children, so texts inside a
        // hidden section never appear.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // An empty text falls back to the hint, so empty input fields report their hint; a
            // view with neither text nor hint adds nothing.
            if (text.length() == 0) {
                text = ((TextView) view).getHint();
            }
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        // Children are walked depth first in index order, which fixes the order that tests compare
        // against.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
