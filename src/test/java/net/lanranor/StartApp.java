package net.lanranor;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import eventbackend.EventBackendServer;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.contentmanager.BookmarkManager;
import net.lanranor.contentmanager.EventContentManager;
import net.lanranor.contentmanager.LeadManager;
import net.lanranor.database.AppgradeDatabase;

import static org.junit.Assert.assertTrue;

/**
 * Starts the app as a device would: the event backend's stand-in server on this machine, the
 * application and the launcher activity under Robolectric (the host), the services it starts run as
 * they come, until the first content download has finished. Prints the screen's text and writes
 * target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    public static void main(String[] args) {
        int failures = 0;
        for (Failure failure : JUnitCore.runClasses(StartApp.class).getFailures()) {
            System.out.println(failure.getTrace());
            failures++;
        }
        System.exit(failures);
    }

    @Test
    public void start() throws Exception {
        EventBackendServer server = serve();

        MainActivity activity = launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));

        View root = activity.getWindow().getDecorView();
        StringBuilder text = new StringBuilder();
        collectText(root, text);
        System.out.println("Screen of " + activity.getSupportActionBar().getTitle() + ":\n" + text);

        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
        server.stop();
    }

    /**
     * A new device for a test: the stand-in server on this machine, with ralf.host set to it, and
     * no database yet. The singletons outlive the previous test's application, so its database and
     * the bookmark and lead sends it left under way are dropped.
     */
    public static EventBackendServer serve() throws Exception {
        ReflectionHelpers.setStaticField(AppgradeDatabase.class, "sDatabase", null);
        ((Set<?>) ReflectionHelpers.getStaticField(BookmarkManager.class, "sSending")).clear();
        ((Map<?, ?>) ReflectionHelpers.getStaticField(LeadManager.class, "sPosting")).clear();
        EventBackendServer server = new EventBackendServer(new File("stubs/server/data"));
        System.setProperty("ralf.host", server.url());
        return server;
    }

    /** Starts MainActivity with the intent and lets the downloads it starts finish. */
    public static MainActivity launch(Intent intent) throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        settle(activity);
        return activity;
    }

    /**
     * Plays the device: runs each service the app starts and the main looper, until every content
     * update started has sent UPDATE_DONE (60 s at most).
     */
    public static void settle(Activity activity) throws InterruptedException {
        final int[] running = {0};
        BroadcastReceiver done = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                running[0] = 0;
            }
        };
        LocalBroadcastManager.getInstance(activity).registerReceiver(done, new IntentFilter(EventContentManager.UPDATE_DONE));
        ShadowApplication application = Shadows.shadowOf(activity.getApplication());
        long end = System.currentTimeMillis() + 60000;
        do {
            Intent service;
            while ((service = application.getNextStartedService()) != null) {
                if (service.getComponent().getClassName().equals(EventContentManager.class.getName())) {
                    running[0]++;
                    Robolectric.buildService(EventContentManager.class, service).create().startCommand(0, 1);
                }
            }
            Thread.sleep(20);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        } while (running[0] > 0 && System.currentTimeMillis() < end);
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(done);
    }

    /** The server answers on the path only once the latch is counted down, as a slow network would. */
    public static void hold(EventBackendServer server, String path, CountDownLatch latch) throws Exception {
        Field http = EventBackendServer.class.getDeclaredField("mServer");
        http.setAccessible(true);
        Method handle = EventBackendServer.class.getDeclaredMethod("handle", HttpExchange.class);
        handle.setAccessible(true);
        ((HttpServer) http.get(server)).createContext(path, exchange -> {
            try {
                latch.await(60, TimeUnit.SECONDS);
                handle.invoke(server, exchange);
            } catch (Exception e) {
                throw new IOException(e);
            }
        });
    }

    /** Runs the main looper until the condition holds (20 s at most). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    private static void collectText(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectText(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
