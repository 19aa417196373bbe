package com.selbero.azimov;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selbero.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.pluginapi.config.GlobalConfigProvider;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The start command: starts the stand-in server, then the app as Android would (the manifest's
 * Application, then the launcher activity), follows the activities it starts until
 * DualPanelActivity shows its first screen, prints the texts on screen and saves a picture of it.
 * <pre>
 * mvn -q test -Dtest=RunApp -Dsurefire.failIfNoSpecifiedTests=false [-Dnav=azimov:///events] [-Dapp=citrix]
 * </pre>
 * -Dnav opens that link as a tapped link would; -Dapp=citrix runs the client flavour's Application.
 */
@RunWith(RunApp.Runner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {

    /**
     * Upper bound for follow(): if no DualPanelActivity is showing 60 s after the first start, the
     * run fails with an AssertionError.
     */
    private static final long TIME_OUT_MS = 60000;

    /**
     * Chooses the Application at run time: com.pelvaro.CitrixController for -Dapp=citrix, else
     * the manifest's.
     */
    public static class Runner extends RobolectricTestRunner {

        public Runner(Class<?> testClass) throws InitializationError {
            // Binding a GlobalConfigProvider gives every test this Config. The property is read
            // when the config is built, so -Dapp has to be on the command line.
            super(testClass, defaultInjector().bind(GlobalConfigProvider.class, new GlobalConfigProvider() {
                @Override
                public Config get() {
                    Config.Builder builder = new Config.Builder();
                    if ("citrix".equals(System.getProperty("app"))) {
                        try {
                            // Passing false loads the class without running its static
                            // initializers. A flavour whose classes are not on the classpath fails
                            // the runner with an IllegalStateException.
                            builder.setApplication(Class.forName("com.pelvaro.CitrixController", false,
                                    RunApp.class.getClassLoader()).asSubclass(Application.class));
                        } catch (ClassNotFoundException e) {
                            throw new IllegalStateException(e);
                        }
                    }
                    // With no -Dapp the builder sets nothing, so the manifest's Application
                    // applies.
                    return builder.build();
                }
            }).build());
        }
    }

    /** An activity run here, with the activity and intent that started it for a result. */
    private static final class Running {
        final ActivityController<? extends Activity> controller;
        /**
         * Null for the first activity and for any activity started without a request code.
         */
        final Running caller;
        /**
         * Kept so that the caller's receiveResult gets the same intent it asked with.
         */
        final Intent intent;

        Running(ActivityController<? extends Activity> controller, Running caller, Intent intent) {
            this.controller = controller;
            this.caller = caller;
            this.intent = intent;
        }
    }

    @Test
    public void run() throws Exception {
        // The server has to be up before the Application and the first activity run.
        StubServer.start();
        try {
            System.out.println("application: " + RuntimeEnvironment.getApplication().getClass().getName());
            Activity main = follow(firstIntent());
            // Gives the first screen about 3 s to load before its texts are read and it is drawn.
            idle(3000);
            printScreen(main);
            saveScreen(main);
        } finally {
            // Stops the server even when follow() times out.
            StubServer.stop();
        }
    }

    /** The launcher intent, or the -Dnav link as a tapped link. */
    private Intent firstIntent() {
        String nav = System.getProperty("nav");
        Intent intent;
        if (nav == null || nav.isEmpty()) {
            intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        } else {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(nav)).addCategory(Intent.CATEGORY_BROWSABLE);
        }
        // Limits resolution to the app's own activities, so a link that another package also
        // handles still opens here.
        intent.setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Set as a launcher or a tapped link would set it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * Starts the activity of the intent and every activity started after it, handing results back
     * to the activity that asked for them, until a DualPanelActivity is up and nothing else is
     * being started.
     */
    private Activity follow(Intent first) throws InterruptedException {
        List<Running> running = new ArrayList<>();
        running.add(new Running(start(first), null, first));
        long end = System.currentTimeMillis() + TIME_OUT_MS;
        while (System.currentTimeMillis() < end) {
            idle(100);
            boolean started = false;
            ShadowActivity.IntentForResult next;
            // Takes every start recorded since the last pass. A request code of 0 or more means
            // startActivityForResult, and the caller is taken to be the newest activity that is
            // not finishing.
            while ((next = shadowOf(running.get(0).controller.get()).getNextStartedActivityForResult()) != null) {
                Running caller = next.requestCode >= 0 ? top(running) : null;
                System.out.println("started: " + component(next.intent).getClassName());
                running.add(new Running(start(next.intent), caller, next.intent));
                started = true;
            }
            // Iterates over a copy because finished entries are removed inside the loop.
            for (Running run : new ArrayList<>(running)) {
                Activity activity = run.controller.get();
                // The last entry is never removed, so running.get(0) is always valid.
                if (activity.isFinishing() && running.size() > 1) {
                    ShadowActivity shadow = shadowOf(activity);
                    if (run.caller != null) {
                        shadowOf(run.caller.controller.get()).receiveResult(run.intent,
                                shadow.getResultCode(), shadow.getResultIntent());
                    }
                    running.remove(run);
                    // A finish counts as progress, so the loop idles once more before looking for
                    // the main screen.
                    started = true;
                }
            }
            // Only a pass that starts and finishes nothing looks for DualPanelActivity, so a main
            // screen that is about to hand over to another activity is not returned.
            if (!started) {
                for (Running run : running) {
                    if (run.controller.get() instanceof DualPanelActivity && !run.controller.get().isFinishing()) {
                        return run.controller.get();
                    }
                }
                clickThroughIntro(running);
            }
        }
        throw new AssertionError("DualPanelActivity did not show within " + TIME_OUT_MS + " ms");
    }

    /**
     * The newest activity that is not finishing, or null when all of them are finishing.
     */
    private static Running top(List<Running> running) {
        for (int i = running.size() - 1; i >= 0; i--) {
            if (!running.get(i).controller.get().isFinishing()) {
                return running.get(i);
            }
        }
        return null;
    }

    /**
     * Goes through a startup intro as a user who does not log in would: skips it, or taps its
     * button when it cannot be skipped.
     */
    private void clickThroughIntro(List<Running> running) {
        for (Running run : running) {
            if (run.controller.get() instanceof LoaderIntro_Activity) {
                ViewPager pager = (ViewPager) run.controller.get().findViewById(R.id.pager);
                // Takes the child at the current item's index as the shown page. A pager with no
                // child there yet is retried on the next pass.
                View page = pager == null ? null : pager.getChildAt(pager.getCurrentItem());
                if (page == null) {
                    continue;
                }
                System.out.println("intro: " + ((TextView) page.findViewById(R.id.intro_title)).getText());
                View skip = page.findViewById(R.id.intro_skip);
                (skip.getVisibility() == View.VISIBLE ? skip : page.findViewById(R.id.intro_action)).performClick();
            }
        }
    }

    private ActivityController<? extends Activity> start(Intent intent) {
        ComponentName component = component(intent);
        try {
            Class<? extends Activity> type = Class.forName(component.getClassName()).asSubclass(Activity.class);
            intent.setComponent(component);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).create();
            // An activity that finishes in onCreate goes no further, as on a device.
            if (!controller.get().isFinishing()) {
                // Passing null means no saved state, as on a first launch.
                controller.start().postCreate(null).resume().visible();
            }
            return controller;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The activity that the intent starts, as the package manager resolves it. */
    private ComponentName component(Intent intent) {
        // An explicit component is used as it stands, without asking the package manager.
        if (intent.getComponent() != null) {
            return intent.getComponent();
        }
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        if (info == null) {
            // Fails the run when no activity of the app handles the intent.
            throw new IllegalStateException("no activity for " + intent);
        }
        return new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
    }

    /** Runs the main thread's work while the app's background threads finish theirs. */
    private static void idle(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        // The do-while runs the looper at least once, even when ms is 0.
        do {
            shadowOf(Looper.getMainLooper()).idle();
            // The sleeps give background threads time to post their results to the main thread.
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        // Runs the tasks posted during the last sleep.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void printScreen(Activity activity) {
        System.out.println("title: " + activity.getTitle());
        System.out.println("screen:");
        // A layout without these views prints nothing, because printTexts returns on null.
        printTexts(activity.findViewById(R.id.frame_master), "  ");
        System.out.println("drawer:");
        printTexts(activity.findViewById(R.id.menu_drawer_list), "  ");
    }

    private static void printTexts(View view, String indent) {
        // Views that are invisible or gone are skipped together with their children.
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Blank texts are skipped and line breaks flattened, so each text prints on one line.
            if (text != null && text.toString().trim().length() > 0) {
                System.out.println(indent + text.toString().trim().replace('\n', ' '));
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i), indent);
            }
        }
    }

    private static void saveScreen(Activity activity) throws IOException {
        View root = activity.getWindow().getDecorView();
        // Bitmap.createBitmap throws on a width or height of 0, so a view that has not been laid
        // out still gives a 1×1 picture.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Written to target/screen.png unless the build.dir property is set.
        File file = new File(System.getProperty("build.dir", "target"), "screen.png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + file.getPath());
    }
}
