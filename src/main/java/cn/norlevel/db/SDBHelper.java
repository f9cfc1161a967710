/*
 * Builds a directory path on external storage, named after this class's package, and creates the
 * directory if it is absent. It waits until storage is mounted before doing so. createSDDIR
 * appends a sub-path to that directory.
 */
package cn.norlevel.db;

import android.os.Environment;

import java.io.File;

public class SDBHelper {
    private static String DB_DIR = null;

    public static String createSDDIR(String subpath) {
        createSD_DIRS();
        // The subpath is appended with no separator, e.g. "a.db" under root /sdcard gives
        // /sdcard/cn.norlevel.db/a.db.
        return DB_DIR + subpath;
    }

    public static String createSD_DIRS() {
        DB_DIR = Environment.getExternalStorageDirectory().getPath()
                + File.separator + SDBHelper.class.getPackage().getName()
                + File.separator;
        // wait until external storage is mounted
        while (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            try {
                // Polls every 500 ms and blocks the calling thread. An interrupt ends the wait,
                // and the directory step still runs.
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
                break;
            }
        }
        File dirP = new File(DB_DIR);
        if (!dirP.exists()) {
            dirP.mkdirs();
        }
        return DB_DIR;
    }
}
