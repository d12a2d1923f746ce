import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.startup.InitializationProvider;

import com.prilario.guides.app.TipApplication;
import com.prilario.guides.app.activity.splash.SplashScreenActivity;

import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubs.server.GuideServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app the way Android would, with Robolectric as the host: the server replacement on
 * 127.0.0.1 behind the app's setting guides.api.origin, then the launcher SplashScreenActivity,
 * with the clock running for the given seconds (default 10). Each screen that opens is printed
 * with its visible texts and saved as a picture under target/screens/.
 * Run: mvn -B -q test-compile exec:exec@start [-Dseconds=N]
 */
public class StartApp {
    public static void main(String[] args) throws Exception {
        GuideServer server = GuideServer.start(0);
        System.setProperty("guides.api.origin", server.origin());
        Result result = new JUnitCore().run(Request.method(Device.class, "run"));
        for (Failure failure : result.getFailures()) failure.getException().printStackTrace();
        server.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** The device: Robolectric runs the app inside it. */
    @RunWith(RobolectricTestRunner.class)
    @Config(application = TipApplication.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Device {
        private int screens;

        @org.junit.Test
        public void run() throws Exception {
            long seconds = Long.getLong("seconds", 10);
            // the phone's part at process start: the process is named after the package, and the
            // manifest's content providers are created (androidx.startup initialises WorkManager)
            String packageName = RuntimeEnvironment.getApplication().getPackageName();
            ShadowApplication.setProcessName(packageName);
            RuntimeEnvironment.getApplication().getApplicationInfo().processName = packageName;
            Robolectric.setupContentProvider(InitializationProvider.class, packageName + ".androidx-startup");
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClass(RuntimeEnvironment.getApplication(), SplashScreenActivity.class);
            ActivityController<? extends Activity> front = Robolectric.buildActivity(SplashScreenActivity.class, launcher).setup();
            show(front.get());
            for (long t = 0; t < seconds * 10; t++) {
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                Thread.sleep(20);
                Intent next = shadowOf(front.get()).getNextStartedActivity();
                if (next == null) next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                if (next != null) {
                    Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                    // the screen in front goes to the background as the next one opens
                    front.pause().stop();
                    front = Robolectric.buildActivity(type, next).setup();
                    show(front.get());
                }
            }
        }

        private void show(Activity activity) throws Exception {
            ShadowLooper.idleMainLooper();
            View root = activity.getWindow().getDecorView();
            List<String> texts = new ArrayList<>();
            collect(root, texts);
            System.out.println("== screen " + activity.getClass().getSimpleName() + ": " + String.join(" | ", texts));
            int width = Math.max(root.getWidth(), 1), height = Math.max(root.getHeight(), 1);
            Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(picture));
            File file = new File("target/screens", String.format("%02d-%s.png", ++screens, activity.getClass().getSimpleName()));
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("   picture " + file);
        }

        private static void collect(View view, List<String> texts) {
            if (!view.isShown()) return;
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString());
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
