/*
 * Keeps one process-wide manager that owns a DatabaseHelper and a synchronized map with weak keys
 * holding Long timestamps. Each init call replaces the stored instance with a new one.
 */
package unnamed;

import android.content.Context;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

public class DatabaseManager {

    private static DatabaseManager instance;
    private DatabaseHelper helper;
    private Map<Object, Long> timestamps;

    private DatabaseManager(Context context) {
        helper = new DatabaseHelper(context);
        timestamps = Collections.synchronizedMap(new WeakHashMap<Object, Long>());
    }

    public static void init(Context context) {
        instance = new DatabaseManager(context);
    }

}
