package com.Jalvorix.videosongs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start, not a test (mvn -B test -Dtest=StartApp): Robolectric plays Android. It launches the
 * manifest's launcher activity with the stub content server behind it and writes a screenshot.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        Host.startServer(System.getProperty("data", "stubs/server/catalog.tsv"));
        try {
            Context context = RuntimeEnvironment.getApplication();
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            Activity activity = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                    .asSubclass(Activity.class), launch).setup().get();
            Host.waitFor(() -> !App.getInstance().list.isEmpty());
            Host.settle();
            System.out.println("Screenshot: " + Host.screenshot(activity, "main").getAbsolutePath());
        } finally {
            Host.stopServer();
        }
    }
}
