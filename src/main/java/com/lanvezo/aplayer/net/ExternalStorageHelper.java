package com.lanvezo.aplayer.net;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.File;

/**
 * Helpers for directories on external storage
 */
public class ExternalStorageHelper {

    private static final String TAG = "ExternalStorageHelper";

    /**
     * Returns the named sub directory of the app's external Movies
     * directory, creating it if it does not exist.
     *
     * @param context application context
     * @param dirName name of the desired sub directory
     * @return the directory, whether or not it could be created
     */
    public static File getMoviesDir(Context context, String dirName) {
        // getExternalFilesDir returns null when external storage is unavailable. The File then
        // names dirName relative to the working directory.
        File directory = new File(context.getExternalFilesDir(Environment.DIRECTORY_MOVIES), dirName);
        // A plain file in the way is deleted so that the directory can take its name. If that
        // delete fails, mkdirs fails too.
        if(directory.exists()){
            if(directory.isDirectory()){
                // directory is exists
                return directory;
            }else {
                // exist directory is maybe file
                directory.delete();
            }
        }

        // The failure is only logged, so callers that need the directory should check isDirectory
        // themselves.
        if(!directory.mkdirs()){
            Log.e(TAG, "Directory not created");
        }
        // make directory or not,return anyways
        return directory ;
    }

    /**
     * Returns the named sub directory of the given directory, creating it
     * if it does not exist.
     * @param parentDir parent directory
     * @param dirName name of the desired sub directory
     * @return the directory, whether or not it could be created
     */
    public static File ensureDirectory(File parentDir, String dirName) {
        // Same steps as getMoviesDir, but under parentDir. A null parentDir names dirName alone.
        File directory = new File(parentDir, dirName);
        if(directory.exists()){
            if(directory.isDirectory()){
                // directory is exists
                return directory;
            }else {
                // exist directory is maybe file
                directory.delete();
            }
        }

        if(!directory.mkdirs()){
            Log.e(TAG, "Directory not created");
        }
        // make directory or not,return anyways
        return directory ;
    }

    /* Checks if external storage is available for read and write */
    public static boolean isExternalStorageWritable() {
        // Only MEDIA_MOUNTED counts, so storage mounted read-only is not writable.
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    /**
     * Stops at the first entry that cannot be deleted and returns false. The entries after it, and
     * the directory itself, are kept.
     */
    public static boolean deleteRecursive(File fileOrDir) {
        boolean ret = true;

        if (fileOrDir.isDirectory()) {
            String[] children = fileOrDir.list();
            for (int i = 0; i < children.length; i++) {
                ret = deleteRecursive(new File(fileOrDir, children[i]));
                if (!ret) {
                    return ret;
                }
            }
        }

        // A directory is deleted only after every child is gone, since a non-empty directory
        // cannot be deleted.
        ret = fileOrDir.delete();
        return ret;
    }

    public static File getCacheDir(Context context, String dirName) {
        // Same steps as getMoviesDir, under the app's external "Cache" files directory.
        File directory = new File(context.getExternalFilesDir("Cache"), dirName);
        if(directory.exists()){
            if(directory.isDirectory()){
                // directory is exists
                return directory;
            }else {
                // exist directory is maybe file
                directory.delete();
            }
        }

        if(!directory.mkdirs()){
            Log.e(TAG, "Directory not created");
        }
        // make directory or not,return anyways
        return directory ;
    }

    /* Checks if external storage is available to at least read */
    public static boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        // A read-only mount also counts as readable.
        if (Environment.MEDIA_MOUNTED.equals(state) ||
                Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return true;
        }
        return false;
    }

    @SuppressWarnings("deprecation")
    public static long getExternalStorageAvailableBytes() {
        File path = null;
        long ret = 0;

        // Gives 0 whenever storage is not writable, including when it is mounted read-only.
        if (isExternalStorageWritable()) {
            path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            // The int block count is widened to long before multiplying, so large cards do not
            // overflow.
            ret = stat.getAvailableBlocks() * blockSize;
        }

        return ret;
    }

    public static File getLogDir(Context context, String dirName) {
        // Same steps as getMoviesDir, under the app's external "Log" files directory.
        File directory = new File(context.getExternalFilesDir("Log"), dirName);
        if(directory.exists()){
            if(directory.isDirectory()){
                // directory is exists
                return directory;
            }else {
                // exist directory is maybe file
                directory.delete();
            }
        }

        if(!directory.mkdirs()){
            Log.e(TAG, "Directory not created");
        }
        // make directory or not,return anyways
        return directory ;
    }

}
