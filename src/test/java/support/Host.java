/*
 * Provides the shared test environment. A static block builds one TaskServer from stubs/seed.json
 * for the whole JVM run, publishes its URL in the meldalin.api system property, and routes http
 * URLs through the platform's handler. Each test calls start first to reset the server, go online
 * and store a token. click, await and pause then run the main looper, so work that background
 * threads post is handled while those threads move on in real time.
 */
package support;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import api.TaskServer;

import com.android.okhttp.HttpHandler;

import java.net.URL;
import java.time.Duration;

import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The host's part in the tests: one stand-in task server for the whole run, which the app reaches
 * through the meldalin.api property, and the device's network and account.
 */
public final class Host {
    /**
     * A single instance serves every test; start resets it so that no test sees another's changes.
     */
    public static final TaskServer SERVER;

    static {
        try {
            SERVER = new TaskServer("stubs/seed.json");
        } catch (Exception e) {
            // A failure here fails class initialisation, so every test touching Host errors out.
            throw new IllegalStateException(e);
        }
        System.setProperty("meldalin.api", SERVER.url());
        // The app's HTTP calls go through Android's own URL handler, as on a device.
        URL.setURLStreamHandlerFactory(protocol -> protocol.equals("http") ? new HttpHandler() : null);
    }

    public static Application context() {
        return RuntimeEnvironment.getApplication();
    }

    /** A fresh server and a device on Wi-Fi, logged in when token is not null. */
    public static void start(String token) throws Exception {
        SERVER.reset();
        online(true);
        // A null token writes nothing to Settings.
        if (token != null) {
            context().getSharedPreferences("Settings", 0).edit().putString("apiToken", token).commit();
        }
    }

    public static void online(boolean online) {
        ConnectivityManager manager = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (online) {
            // Sets both the connected Wi-Fi NetworkInfo and Wi-Fi capabilities on the active
            // network, so app code checking either API sees a connection.
            shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
            shadowOf(manager).setDefaultNetworkActive(true);
            NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
            shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
            shadowOf(manager).setNetworkCapabilities(manager.getActiveNetwork(), capabilities);
        } else {
            shadowOf(manager).setActiveNetworkInfo(null);
            shadowOf(manager).setDefaultNetworkActive(false);
        }
    }

    /** A tap; the main looper then runs, which re-enables the app's click debouncing. */
    public static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until the condition holds, while background work reaches the server.
     * Its clock moves on with real time, so frame callbacks such as the menu's creation run.
     */
    public static void await(BooleanSupplier condition) {
        // Gives up after ten seconds of real time.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // The looper is run before each check, so an always-true condition runs it exactly
            // once for 10 ms and returns.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Sleeps between rounds so background threads can move on before the looper runs
            // again.
            pause(10);
        }
    }

    /** Lets background work go on for a while, then runs what it posted to the main looper. */
    public static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        // Advances the looper's clock by the time just slept, keeping its delayed callbacks in
        // step with real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
