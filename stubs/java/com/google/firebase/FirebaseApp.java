// Stand-in for Firebase's FirebaseApp: the default app of the process, holding the application
// Context. FirebaseInitProvider makes it when the application starts; the other Firebase
// stand-ins keep one instance per FirebaseApp, so each start of the application begins empty.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {

    private static FirebaseApp instance;
    private final Context context;

    private FirebaseApp(Context context) {
        this.context = context;
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        instance = new FirebaseApp(context.getApplicationContext());
        return instance;
    }

    /**
     * Where the host has not run FirebaseInitProvider before the app asks (Robolectric creates
     * providers only when they are first resolved), the process's application is taken instead.
     */
    public static synchronized FirebaseApp getInstance() {
        Context application = currentApplication();
        if (application != null && (instance == null || instance.context != application)) {
            initializeApp(application);
        }
        if (instance == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process. "
                    + "Make sure to call FirebaseApp.initializeApp(Context) first.");
        }
        return instance;
    }

    private static Context currentApplication() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    public Context getApplicationContext() {
        return context;
    }
}
