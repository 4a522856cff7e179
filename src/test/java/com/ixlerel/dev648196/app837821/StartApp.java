package com.ixlerel.dev648196.app837821;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.IBinder;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The start command (README): runs the launcher activity under Robolectric, prints what the home
 * screen shows and writes target/home.png. With -Dopen=<entry title> it then taps that entry, prints
 * what the screen it opens shows and writes target/open.png. Left out of the test run; run with
 * -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = StartApp.StartedServices.class)
public class StartApp {

    /** The app's running services by class name, one instance each, as the system keeps them. */
    private static final Map<String, Service> services = new HashMap<>();
    private static int startId;

    @Test
    public void start() throws IOException, InterruptedException {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        HomeActivityTest.settle();
        RecyclerView recycler = (RecyclerView) home.findViewById(R.id.recycler);
        System.out.println("Home screen: " + home.getTitle());
        for (int i = 0; i < recycler.getChildCount(); i++)
            System.out.println("  entry: " + ((TextView) recycler.getChildAt(i).findViewById(R.id.title)).getText());
        screenshot(home.getWindow().getDecorView(), "target/home.png");
        String entry = System.getProperty("open");
        if (entry != null) {
            // Robolectric's MediaPlayer decodes nothing: the host gives it each source as two
            // seconds of audio.
            ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(2000, 0));
            Activity screen = open(home, entry).get();
            for (int i = 0; i < 100; i++) {
                runServices();
                Thread.sleep(20);
            }
            System.out.println("Opened: " + screen.getTitle());
            printTexts(screen.getWindow().getDecorView());
            screenshot(screen.getWindow().getDecorView(), "target/open.png");
        }
    }

    /** Taps the home screen entry with this title and starts the activity it asks for. */
    @SuppressWarnings("unchecked")
    static ActivityController<Activity> open(HomeActivity home, String title) {
        System.setProperty("robolectric.bindRealServices", "true");
        HomeActivityTest.tap(home, title);
        Intent intent = shadowOf(home).getNextStartedActivity();
        if (intent.getComponent() == null)
            throw new AssertionError("the entry opens no screen of the app: " + intent);
        try {
            return Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The system's part for the app's services under Robolectric: binds reach the real service
     * (Robolectric's robolectric.bindRealServices, set by open), each started intent goes to
     * onStartCommand of that same instance, and what they post to the main thread runs.
     */
    static void runServices() {
        Application app = RuntimeEnvironment.getApplication();
        while (!StartedServices.intents.isEmpty()) {
            Intent intent = StartedServices.intents.remove(0);
            service(app, intent.getComponent()).onStartCommand(intent, 0, ++startId);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the services and the main thread until done holds, for at most five seconds. */
    static void runServicesUntil(BooleanSupplier done) {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            runServices();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /**
     * The running instance of a service: the one its clients are bound to, else a new one. A started
     * service stays bound here, so that it runs on when its clients unbind.
     */
    private static Service service(Application app, ComponentName component) {
        Service service = services.get(component.getClassName());
        if (service == null) {
            final IBinder[] binder = new IBinder[1];
            ServiceConnection connection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    binder[0] = service;
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                }
            };
            app.bindService(new Intent().setComponent(component), connection, Context.BIND_AUTO_CREATE);
            shadowOf(Looper.getMainLooper()).idle();
            if (binder[0] instanceof ServiceBinder) {
                service = (Service) ((ServiceBinder) binder[0]).serviceReference.get();
            } else {
                app.unbindService(connection);
                try {
                    service = Robolectric.buildService(Class.forName(component.getClassName()).asSubclass(Service.class)).create().get();
                } catch (ClassNotFoundException e) {
                    throw new AssertionError(e);
                }
            }
            services.put(component.getClassName(), service);
        }
        return service;
    }

    /** The host's record of the intents given to startService, which it otherwise keeps with the binds. */
    @Implements(Instrumentation.class)
    public static class StartedServices extends ShadowInstrumentation {
        static final List<Intent> intents = new ArrayList<>();

        @Override
        protected ComponentName startService(Intent intent) {
            intents.add(intent);
            return super.startService(intent);
        }
    }

    /** The running instance of a started service, null when none was started. */
    static Service running(Class<? extends Service> serviceClass) {
        return services.get(serviceClass.getName());
    }

    /** Ends the services the system runs for the app, as it does when the app's process ends. */
    static void stopServices() {
        for (Service service : services.values())
            service.onDestroy();
        services.clear();
        StartedServices.intents.clear();
        System.clearProperty("robolectric.bindRealServices");
    }

    private static void printTexts(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0)
            System.out.println("  " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
    }

    static void screenshot(View view, String path) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + path);
    }
}
