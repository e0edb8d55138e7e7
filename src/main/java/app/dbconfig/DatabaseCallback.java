/*
 * Lifecycle hooks for a database plus its version and name; DatabaseCallbackDefaults returns fixed
 * values that ignore the callback passed in.
 */
package app.dbconfig;

public interface DatabaseCallback {

    void onCreate();

    void onOpen();

    void onDestroy();

    void onClose();

    int getVersion();

    String getName();

    void onUpgrade(int oldVersion, int newVersion);

    /**
     * Default values for [DatabaseCallback]
     */
    abstract class DatabaseCallbackDefaults {

        public static int getDatabaseVersion(DatabaseCallback databaseCallback) {
            return (4008);
        }

        public static String getDatabaseName(DatabaseCallback databaseCallback) {
            return ("sendbird_master.db");
        }
    }
}
