package com.bridania;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.bridania.comp.CFun;
import com.bridania.comp.UserUtils;
import com.bridania.entities.User;
import com.bridania.entities.ZheStatus;
import com.bridania.local.UserLocal;

import bookserver.BookServer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The job tests' shared frame: the book server on the app's port, a bounded wait for worker results, users and payments. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {
    /** The port of the app's web_url setting. */
    protected static final int PORT = 18613;
    protected static BookServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = BookServer.start(PORT);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Runs the main looper until done holds, for up to about 14 s. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(50);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** A new user on the server, signed in on the app. */
    protected static int signIn(String mc) {
        User user = new User();
        user.setId(UserUtils.createUser(mc).getObjCode());
        user.setUsername(CFun.makeUserName(user.getId()));
        UserLocal.getInstance().login(user);
        return user.getId();
    }

    /** An order paid as the payment provider would: through the server's payment notify. */
    protected static void credit(int uid, int rmb) throws Exception {
        int order = ((ZheStatus) UserUtils.createNewPay(uid, 1, rmb)).getObjCode();
        new URL(MApplication.WebUrl + "pay/notify?order=" + order).openStream().close();
    }

    /** A reply to feedback as the service desk gives it: through the server's reply URL. */
    protected static void reply(int feedback, String text) throws Exception {
        new URL(MApplication.WebUrl + "feedback/reply?id=" + feedback + "&text=" + URLEncoder.encode(text, "UTF-8")).openStream().close();
    }

    protected interface Step {
        void run() throws Exception;
    }

    /**
     * The server slow on one request: the first request to path that `first` sends is held while
     * `then` runs against the server, and then fails with a server error (other requests sent
     * meanwhile fail at once). The server starts again with fresh state, as after any restart.
     */
    protected static void answerLate(String path, Step first, Step then) throws Exception {
        Socket held = null;
        server.stop();
        try (ServerSocket slow = new ServerSocket(PORT, 50, InetAddress.getByName("127.0.0.1"))) {
            slow.setSoTimeout(10000);
            first.run();
            while (held == null) {
                Socket s = slow.accept();
                if (String.valueOf(new BufferedReader(new InputStreamReader(s.getInputStream())).readLine()).contains(path)) held = s;
                else fail(s);
            }
        } finally {
            server = BookServer.start(PORT);
        }
        then.run();
        fail(held);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** Answers 500 and waits until the app has read it and closed the connection. */
    private static void fail(Socket s) throws Exception {
        try (Socket c = s) {
            OutputStream out = c.getOutputStream();
            out.write("HTTP/1.1 500 Internal Server Error\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes("UTF-8"));
            out.flush();
            c.setSoTimeout(10000);
            while (c.getInputStream().read() != -1) {
            }
        }
    }

    protected static <T extends Activity> ActivityController<T> open(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent.setClass(MApplication.getInstance(), cls)).setup();
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
