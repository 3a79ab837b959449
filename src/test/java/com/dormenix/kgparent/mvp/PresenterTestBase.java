/*
 * Supplies the harness every presenter test extends. The test services start once per class and
 * state is reset before each test. Views are dynamic proxies that log each call. Tests read those
 * calls one at a time with next or expect, which idle the Robolectric main looper until a call
 * arrives. until, served and unhandledWhileDown build on the same polling loop, and login chains
 * the real LoginPresenter calls so other tests begin with a token in preferences.
 */
package com.dormenix.kgparent.mvp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dormenix.kgparent.AppRun;
import com.dormenix.kgparent.app.KinderGartenApplication;
import com.dormenix.kgparent.utils.PreferenceUtil;

import org.junit.Before;
import org.junit.BeforeClass;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import io.reactivex.plugins.RxJavaPlugins;
import standin.Backend;
import standin.ObjectStorage;

/**
 * Shared by the presenter tests: the backend and object-storage stand-ins run in the test JVM, the app
 * points at them (kgparent.api), each test starts from the seed state, and views are recorders whose
 * calls the tests read in order while the main looper runs (results arrive on the main thread).
 */
public abstract class PresenterTestBase {

    /**
     * Ids from the seed data: the logged-in parent, its first child and that child's class.
     */
    static final String PARENT = "par-1";
    static final String CHILD = "stu-1";
    static final String CLASS = "cls-1";

    @BeforeClass
    public static void startStandIns() throws Exception {
        AppRun.standIns();
    }

    @Before
    public void freshState() throws Exception {
        AppRun.fresh();
        // Clears the upload client so a test waiting for one sees only a client built during that
        // test.
        KinderGartenApplication.setObsClient(null);
    }

    /** One call a view received. */
    static final class Call {
        final String name;
        final Object[] args;

        Call(String name, Object[] args) {
            this.name = name;
            // Proxy passes null for a method without parameters; an empty array keeps expect's
            // length check simple.
            this.args = args == null ? new Object[0] : args;
        }

        @Override
        public String toString() {
            return name + Arrays.toString(args);
        }
    }

    private static final class Recorder implements InvocationHandler {
        /**
         * Synchronized because a view may be called from a thread other than the test thread; read
         * is the index of the next unread call and only the test thread moves it.
         */
        final List<Call> calls = Collections.synchronizedList(new ArrayList<Call>());
        int read;

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            // Object methods answer without being recorded, so printing or comparing a view adds
            // no call; equality is identity.
            if (method.getDeclaringClass() == Object.class) {
                switch (method.getName()) {
                    case "equals":
                        return proxy == args[0];
                    case "hashCode":
                        return System.identityHashCode(proxy);
                    default:
                        return "view" + calls;
                }
            }
            calls.add(new Call(method.getName(), args));
            // Every view method returns null, so view interfaces need void or object return types;
            // a primitive return type would fail on unboxing.
            return null;
        }
    }

    /** A view that records every call. */
    static <T> T view(Class<T> type) {
        // Each proxy gets its own Recorder, so views never share calls.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, new Recorder()));
    }

    /** The view's next call, waiting for it. */
    static Call next(Object view) {
        Recorder r = (Recorder) Proxy.getInvocationHandler(view);
        until(() -> r.calls.size() > r.read);
        // Reading advances the cursor, so each call is returned once and the next expect sees the
        // one after it.
        return r.calls.get(r.read++);
    }

    /** The view's next call must be this one; returns its first argument. */
    @SuppressWarnings("unchecked")
    static <A> A expect(Object view, String name) {
        Call c = next(view);
        assertEquals("view got " + c, name, c.name);
        // Returns null for a call without arguments; the cast is unchecked, so a wrong type fails
        // where the caller uses the value.
        return c.args.length > 0 ? (A) c.args[0] : null;
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    static void until(BooleanSupplier condition) {
        // The condition is checked before the looper runs, so one already true returns at once.
        // Otherwise each round runs pending main-thread work and sleeps 10 ms so background
        // threads can deliver.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until the backend has answered this many requests of a method. */
    static void served(String method, int count) {
        // Counts are cumulative over the test, so the second request of a method is awaited with
        // count 2.
        until(() -> Backend.requests(method).size() >= count);
    }

    /**
     * Makes the calls while the backend is down; returns the errors that reached RxJava's global
     * handler, which ends the app.
     */
    static List<Throwable> unhandledWhileDown(Runnable calls) throws Exception {
        List<Throwable> errors = Collections.synchronizedList(new ArrayList<Throwable>());
        RxJavaPlugins.setErrorHandler(errors::add);
        // The port is kept so the backend comes back on the same address the app points at.
        int port = URI.create(Backend.url()).getPort();
        Backend.stop();
        try {
            calls.run();
            // Runs the looper for about one second so late errors have time to arrive.
            long end = System.currentTimeMillis() + 1000;
            until(() -> System.currentTimeMillis() > end);
        } finally {
            Backend.start(port);
            RxJavaPlugins.setErrorHandler(null);
        }
        return errors;
    }

    /** Logs in as the app does (LoginPresenter: sendSms, then loginWithSms with the code); returns the token. */
    static String login(String phone) {
        LoginPresenter presenter = new LoginPresenter();
        LoginView view = view(LoginView.class);
        presenter.attach(view);
        presenter.sendSms(phone);
        expect(view, "onSuccess");
        // Uses the code the backend generated for this phone; both view calls must arrive in this
        // order or the test fails.
        presenter.loginWithSms(phone, Backend.smsCode(phone));
        expect(view, "onLoginSuccess");
        return PreferenceUtil.getAccessToken();
    }
}
