package com.valnelix.org;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valnelix.org.util.UserDataPreferences;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.BackendServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** What the tests share: the stub backend, a stored user, waiting for background work, screen text. */
public class AppTestSupport {

    /** Seed users of stubs/data/seed.json. */
    public static final String MEMBER = "9876543210", NOT_AUTHENTICATED = "9123456789";

    public static Context context() {
        BackendServer.start();
        return RuntimeEnvironment.getApplication();
    }

    /** Stores a logged-in user as OtpActivity does after a right code. */
    public static void signIn(String cell, String name, boolean member, boolean authenticated) {
        Context context = context();
        UserDataPreferences.saveCellNoANdID(context, cell, name, "", "", "", "null", "+91", "IN");
        UserDataPreferences.saveIsMember(context, member);
        UserDataPreferences.saveIsAuth(context, authenticated);
        BOSApplication.setChatUser(cell);
    }

    /** Sends every connection to a closed port, as when the server cannot be reached; returns the selector to put back. */
    public static ProxySelector unreachableServer() throws IOException {
        ProxySelector before = ProxySelector.getDefault();
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        final Proxy nowhere = new Proxy(Proxy.Type.HTTP, closed.getLocalSocketAddress());
        closed.close();
        ProxySelector.setDefault(new ProxySelector() {
            public List<Proxy> select(URI uri) {
                return Collections.singletonList(nowhere);
            }

            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        return before;
    }

    /** Runs the main looper (AsyncTask results, posts) until the condition holds, at most 15 s. */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("condition not reached in 15 s");
    }

    /** The visible texts under a view, one a line. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
