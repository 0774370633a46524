package org.lanvalio.chaaps.host;

import android.os.Handler;
import android.os.Looper;
import android.widget.Filter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The system's part for android.widget.Filter: as on a device, performFiltering runs on a worker
 * thread and the results are published on the main looper. Robolectric's own shadow filters on the
 * main thread, where the app's autocomplete searches (which wait for a network answer delivered on
 * the main looper) would block for ever. Registered in robolectric.properties.
 */
@Implements(Filter.class)
public class WorkerThreadFilter {

    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "Filter");
        t.setDaemon(true);
        return t;
    });

    @RealObject
    private Filter realObject;

    @Implementation
    protected void filter(CharSequence constraint, Filter.FilterListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        WORKER.execute(() -> {
            Class<?> resultsClass = ReflectionHelpers.loadClass(Filter.class.getClassLoader(), "android.widget.Filter$FilterResults");
            Object results = ReflectionHelpers.callInstanceMethod(realObject, "performFiltering",
                    ClassParameter.from(CharSequence.class, constraint));
            main.post(() -> {
                ReflectionHelpers.callInstanceMethod(realObject, "publishResults",
                        ClassParameter.from(CharSequence.class, constraint), ClassParameter.from(resultsClass, results));
                if (listener != null) {
                    listener.onFilterComplete(results == null ? -1 : (int) ReflectionHelpers.getField(results, "count"));
                }
            });
        });
    }
}
