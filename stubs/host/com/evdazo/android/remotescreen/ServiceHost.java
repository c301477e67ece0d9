/* Stand-in for the system: runs the app's services under Robolectric as the system would (see the class comment). */
package com.evdazo.android.remotescreen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the system's part in the app's service lifecycle. Robolectric only records
 * startService/stopService and connects bindService to whatever binder is set for the intent: this
 * host creates the app's services (as the system does on their first start or bind), hands
 * bindService their binder, delivers the recorded start commands to the same instance, and
 * destroys a service on stopService or stopSelf.
 */
public final class ServiceHost {

    private static final Map<ComponentName, ServiceController<? extends Service>> services = new HashMap<>();

    private ServiceHost() {
    }

    @SafeVarargs
    public static void create(Class<? extends Service>... classes) {
        Application app = RuntimeEnvironment.getApplication();
        for (Class<? extends Service> cls : classes) {
            ComponentName component = new ComponentName(app.getPackageName(), cls.getName());
            ServiceController<? extends Service> controller = Robolectric.buildService(cls, new Intent().setComponent(component)).create();
            services.put(component, controller);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(component), component,
                    controller.get().onBind(new Intent().setComponent(component)));
        }
    }

    public static <T extends Service> T get(Class<T> cls) {
        return cls.cast(services.get(new ComponentName(RuntimeEnvironment.getApplication().getPackageName(), cls.getName())).get());
    }

    /**
     * Delivers the start and stop requests made so far, then runs the main looper.
     */
    public static void pump() {
        Application app = RuntimeEnvironment.getApplication();
        boolean again = true;
        while (again) {
            again = false;
            Intent started;
            while ((started = shadowOf(app).getNextStartedService()) != null) {
                ServiceController<? extends Service> controller = services.get(started.getComponent());
                if (controller != null) {
                    // Each start is delivered with start id 1, unlike Android, which gives every
                    // start request its own increasing id.
                    controller.withIntent(started).startCommand(0, 1);
                    again = true;
                }
            }
            Intent stopped;
            while ((stopped = shadowOf(app).getNextStoppedService()) != null) {
                ServiceController<? extends Service> controller = services.remove(stopped.getComponent());
                if (controller != null) {
                    // The service is destroyed here even while clients are bound to it, unlike
                    // Android, which keeps a bound service alive until its clients unbind.
                    controller.destroy();
                    again = true;
                }
            }
            for (Map.Entry<ComponentName, ServiceController<? extends Service>> entry : new HashMap<>(services).entrySet()) {
                if (shadowOf(entry.getValue().get()).isStoppedBySelf()) {
                    services.remove(entry.getKey()).destroy();
                    again = true;
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
