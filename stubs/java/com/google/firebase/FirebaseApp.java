package com.google.firebase;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

/**
 * Stand-in for Firebase's app object (stubs/: Firebase is not served). The replacements beside it
 * keep their state here, one set for each Android application: a new process, or a new
 * Robolectric test, starts afresh.
 */
public class FirebaseApp {
    private static FirebaseApp instance;

    private final Context context;
    private final Map<Class<?>, Object> components = new HashMap<>();

    private FirebaseApp(Context context) {
        this.context = context;
    }

    public static synchronized FirebaseApp getInstance() {
        Context application = currentApplication();
        if (instance == null || instance.context != application) instance = new FirebaseApp(application);
        return instance;
    }

    public Context getApplicationContext() {
        return context;
    }

    /** The one instance of a replacement for this app, made on first use. */
    public synchronized <T> T get(Class<T> type, Function<FirebaseApp, T> make) {
        Object component = components.get(type);
        if (component == null) {
            component = make.apply(this);
            components.put(type, component);
        }
        return type.cast(component);
    }

    private static Context currentApplication() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No Android application is running", e);
        }
    }
}
