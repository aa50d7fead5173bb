package com.Jalvorix.videosongs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.Jalvorix.videosongs.activities.MainTabActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** What the device does around the app: the stub content server, the main loop, the screen. */
public class Host {
    private static Process server;
    private static String serverData;
    /** The last launched main screen's controller, to recreate it as a rotation does. */
    public static ActivityController<MainTabActivity> controller;

    /**
     * Starts stubs/server/ContentServer.java with the data file on a free loopback port, unless it
     * runs with it already, and points the JVM's proxy at it.
     */
    public static void startServer(String dataFile) throws Exception {
        if (dataFile.equals(serverData) && server.isAlive()) {
            return;
        }
        if (server != null) {
            server.destroy();
        }
        serverData = dataFile;
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "stubs/server/ContentServer.java", dataFile, "0")
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", line.substring("listening on ".length()));
    }

    public static void stopServer() {
        server.destroy();
    }

    public static MainTabActivity launch() throws Exception {
        return launch("stubs/server/catalog.tsv");
    }

    /** Opens the main screen with the stub server serving the data file and waits for the first page. */
    public static MainTabActivity launch(String dataFile) throws Exception {
        startServer(dataFile);
        controller = Robolectric.buildActivity(MainTabActivity.class).setup();
        MainTabActivity activity = controller.get();
        if (!waitFor(() -> !App.getInstance().list.isEmpty())) {
            throw new AssertionError("the first page did not load");
        }
        return activity;
    }

    /** Runs the main loop until the condition holds, for at most 20 seconds. */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            step();
        }
        return condition.getAsBoolean();
    }

    /** Runs the main loop for about a second, for work in flight such as thumbnails. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            step();
        }
    }

    private static void step() throws InterruptedException {
        Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
    }

    /** Draws the activity's window to target/screenshots/NAME.png. */
    public static File screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screenshots/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
