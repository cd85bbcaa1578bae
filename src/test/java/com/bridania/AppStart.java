/*
 * Builds the app's state by driving real screens, then captures the main screen that a fresh
 * MainActivity shows from that state. Each step waits on stored results through DbHelper: the
 * shelf row, then no shelf book left uncached. The import goes through the picker result. idle
 * interleaves real sleeps with main-looper time, so background threads and the results they post
 * both move forward. show and print then dump each screen's visible text and a bitmap of its
 * window. The server is started first and stopped in finally, whatever step fails.
 */
package com.bridania;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridania.readhelper.DbHelper;
import com.bridania.service.CacheBookService;
import com.bridania.widget.Dialog_Agreement;

import bookserver.BookServer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command: the book server in-process and MainActivity under Robolectric. An earlier run
 * (agreement, a book added on its detail screen and cached, a .txt imported) fills the shelf; then the
 * main screen and the store behind it are printed and drawn to target/main-screen.png and main-store.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class AppStart {

    /**
     * Each round runs 20 ms of looper time and sleeps 50 ms of real time. For example, idle(100)
     * gives two rounds (t = 0 and 50), any ms from 1 to 50 gives one round, and 0 gives none.
     */
    private static void idle(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(50);
        }
    }

    @Test
    public void start() throws Exception {
        // Stopping it in the finally block keeps a failed step from leaving port 18613 bound for
        // later runs.
        BookServer server = BookServer.start(18613);
        try {
            MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
            ((Dialog_Agreement) ShadowDialog.getLatestDialog()).findViewById(R.id.btnOk).performClick();
            Activity detail = Robolectric.buildActivity(BookDetailActivity.class, new Intent().putExtra("bid", 1)).setup().get();
            DbHelper db = DbHelper.Instance(detail);
            // The add button is clicked again after each 100 ms of idling until book 1's shelf row
            // exists, for at most 100 tries. A click made before the detail has loaded does not
            // store the row.
            for (int i = 0; i < 100 && db.getBookShelf(1) == null; i++) {
                idle(100);
                detail.findViewById(R.id.btnAddBookshelf).performClick();
            }
            // Robolectric records started services but does not run them, so the recorded intent
            // is used to create the cache service and hand it one start command.
            Intent cache = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            Robolectric.buildService(CacheBookService.class, cache).create().startCommand(0, 1);
            // The loop waits until getShelfAndUncache answers null, which means every shelf book's
            // stored chapters reach the end.
            for (int i = 0; i < 100 && db.getShelfAndUncache() != null; i++) idle(100);

            File txt = new File(first.getCacheDir(), "山中来信.txt");
            Files.write(txt.toPath(), "\u3000\u3000山里的信走了三天才到。".getBytes(StandardCharsets.UTF_8));
            // selectPick starts an activity for a result, and answering RESULT_OK with the file's
            // URI drives the import as a user's choice would.
            first.selectPick(null);
            Intent picker = shadowOf(first).getNextStartedActivityForResult().intent;
            shadowOf(first).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(txt)));

            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            idle(3000);
            show(main, "main-screen");
            main.findViewById(R.id.main_radio_bookstore).performClick();
            idle(4000);
            show(main, "main-store");
        } finally {
            server.stop();
        }
    }

    /**
     * The decor view must already be laid out, because Bitmap.createBitmap throws on a zero width
     * or height. The target directory must also exist for the stream to open.
     */
    private static void show(Activity a, String name) throws Exception {
        View root = a.getWindow().getDecorView();
        System.out.println("---- " + name + " ----");
        print(root);
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        File png = new File("target", name + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("(" + png.getPath() + ")");
    }

    /**
     * The walk is depth-first and skips a hidden view together with its whole subtree. Buttons and
     * edit texts are printed too, because they extend TextView.
     */
    private static void print(View v) {
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println(v.getClass().getSimpleName() + ": " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
        }
    }
}
