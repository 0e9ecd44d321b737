/*
 * SQLite open helper whose database name, version and debug cursor setting are read from the app
 * manifest through Sugar ORM's ManifestHelper. Schema creation and upgrades are handled by
 * SchemaGenerator. It counts opens made through getReadableDatabase, and it only really closes
 * when close brings that count back to zero.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.orm.SchemaGenerator;
import com.orm.util.ManifestHelper;
import com.orm.util.SugarCursorFactory;

public class DatabaseHelper extends SQLiteOpenHelper {
    private final SchemaGenerator dbSchema;

    /**
     * Incremented by each getReadableDatabase and decremented by each close; both methods are
     * synchronized on this helper.
     */
    private int openCount = 0;

    /**
     * Constructs database helper instance.
     */
    public DatabaseHelper(Context context) {
        super(context, ManifestHelper.getDatabaseName(context), new SugarCursorFactory(ManifestHelper.getDebugEnabled(context)), ManifestHelper.getDatabaseVersion(context));
        this.dbSchema = new SchemaGenerator(context);
    }

    @Override public synchronized void close() {
        Log.d("SUGAR","getReadableDatabase");
        openCount--;
        // Only the close that matches the last outstanding open shuts the database, so one
        // caller's close does not cut off other readers.
        if(openCount==0){
            Log.d("SUGAR","closing");
            super.close();
        }
    }

    @Override
    public synchronized SQLiteDatabase getReadableDatabase() {
        Log.d("SUGAR", "getReadableDatabase");
        openCount++;
        return super.getReadableDatabase();
    }

    /**
     * Schema creation and upgrades are both delegated to SchemaGenerator.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        dbSchema.createDatabase(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        dbSchema.doUpgrade(db, oldVersion, newVersion);
    }
}
