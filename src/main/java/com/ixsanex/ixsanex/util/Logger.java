/*
 * Appends timestamped, level-tagged lines to a log file in the app's external files directory and
 * rolls it over to a .bak file once it reaches 3 whole megabytes. The static level methods pass to
 * log, which builds the line and calls writeLogToFile only while the shared static flag
 * isWriteToFile is set. The singleton instance only toggles that flag and copies the log and
 * backup files to the external storage root. Every write needs MainApplication.getInstance() to
 * return the running application.
 */
package com.ixsanex.ixsanex.util;

import android.app.Application;
import android.os.Environment;
import android.util.Log;

import com.ixsanex.ixsanex.view.home.MainApplication;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Logger {

    private final static String LCAT = "Ixsanex";
    /**
     * Created on the first getInstance call; the state it changes is static and shared by every
     * caller.
     */
    private static Logger instance = null;
    private static final String LOG_PREFIX = "IxsanexApp";
    private final static int maxFileSize = 3; //MB
    /**
     * One shared formatter produces every timestamp; the English locale keeps the digits in a
     * fixed form whatever the device language.
     */
    private static SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.ENGLISH);
    /**
     * Starts true, so file logging is on until setWriteToFile(false) is called.
     */
    private static boolean isWriteToFile = true;

    public static Logger getInstance() {
        if(instance != null) {
            return instance;
        }
        instance = new Logger();
        return instance;
    }

    public static Logger getInstance(boolean isWriteToLog) {
        Logger logObj = getInstance();
        logObj.setWriteToFile(isWriteToLog);
        return logObj;
    }

    public static void info(Class<?> cls, String logMsg) {
        log(cls, logMsg, "i");
    }

    public static void debug(Class<?> cls, String logMsg) {
        log(cls, logMsg, "d");
    }

    public static void warn(Class<?> cls, String logMsg) {
        log(cls, logMsg, "w");
    }

    public static void error(Class<?> cls, String logMsg) {
        log(cls, logMsg, "e");
    }

    public void log(String logMsg) {

    }

    /**
     * Each line reads timestamp, level tag, class name and message, joined by " | "; an unknown
     * level code is written as DEBUG, and nothing is written anywhere while the flag is off.
     */
    public static void log(Class<?> cls, String logMsg, String levelType) {
        switch (levelType) {
            case "i":
                if (isWriteToFile) {
                    writeLogToFile(getCurrentDateString() + " [INFO] | " + cls.getName() + " | " + logMsg);
                }
                break;
            case "d":
                if (isWriteToFile) {
                    writeLogToFile(getCurrentDateString() + " [DEBUG] | " + cls.getName() + " | " + logMsg);
                }
                break;
            case "w":
                if (isWriteToFile) {
                    writeLogToFile(getCurrentDateString() + " [WARN] | " + cls.getName() + " | " + logMsg);
                }
                break;
            case "e":
                if (isWriteToFile) {
                    writeLogToFile(getCurrentDateString() + " [ERROR] | " + cls.getName() + " | " + logMsg);
                }
                break;
            case "v":
                if (isWriteToFile) {
                    writeLogToFile(getCurrentDateString() + " [VERBOSE] | " + cls.getName() + " | " + logMsg);
                }
                break;
            case "wtf":
                if (isWriteToFile) {
                    writeLogToFile(getCurrentDateString() + " [ASSERT] | " + cls.getName() + " | " + logMsg);
                }
                break;
            default: // debug
                if (isWriteToFile) {
                    writeLogToFile(getCurrentDateString() + " [DEBUG] | " + cls.getName() + " | " + logMsg);
                }
                break;
        }
    }

    private static void writeLogToFile(String logMsg) {
        Application mainApp = MainApplication.getInstance();
        File logFile = new File(mainApp.getExternalFilesDir(null), "actxalog.txt");
        // The size is floored to whole megabytes, so a 3.9 MB file counts as 3 and rolls over,
        // while a 2.99 MB file counts as 2 and keeps growing.
        long res = logFile.length() / (1024 * 1024);
        int fileSizeInMb = Integer.parseInt(String.valueOf(res));
        if (fileSizeInMb >= maxFileSize) {
            Log.i("LOG", "Filesize exceeded. | log file: " + fileSizeInMb + " | Limit: " + 10);
            // The backup takes the log's name without its extension plus .bak, and only one backup
            // is kept, replacing the previous one.
            String filename = Logger.stripExtension("actxalog.txt");
            File logBakFile = new File(mainApp.getExternalFilesDir(null), filename + ".bak");
            if (logBakFile.exists()) {
                logBakFile.delete();
            }
            logFile.renameTo(new File(mainApp.getExternalFilesDir(null), filename + ".bak"));
            // If the rename failed, the old log still exists here and is deleted, so logging
            // restarts with an empty file either way.
            logFile = new File(mainApp.getExternalFilesDir(null), "actxalog.txt");
            if (logFile.exists()) {
                logFile.delete();
            }
        }
        if (!logFile.exists())
            try {
                logFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        try {
            //BufferedWriter for performance, true to set append to file flag
            BufferedWriter buf = new BufferedWriter(new FileWriter(logFile, true));
            buf.append(logMsg);
            buf.newLine();
            // The writer is opened and closed for each line, so each line reaches the file before
            // the call returns.
            buf.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies in 1 KB chunks until read returns -1; FileOutputStream replaces any existing content
     * of dst.
     */
    public static void copy(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        OutputStream out = new FileOutputStream(dst);

        // Transfer bytes from in to out
        byte[] buf = new byte[1024];
        int len;
        while ((len = in.read(buf)) > 0) {
            out.write(buf, 0, len);
        }
        in.close();
        out.close();
    }

    public static String stripExtension(String str) {
        // Handle null case specially.

        if (str == null) return null;

        // Get position of last '.'.

        int pos = str.lastIndexOf(".");

        // If there wasn't any '.' just return the string as is.

        if (pos == -1) return str;

        // Otherwise return the string, up to the dot.

        return str.substring(0, pos);
    }

    private static String getCurrentDateString() {
        return sdf.format(new Date());
    }

    public void setWriteToFile(boolean isWriteToFile) { Logger.isWriteToFile = isWriteToFile; }

    /**
     * Copies the current log, leaving the source in place, to the root of external storage under
     * the same name.
     */
    public void moveLogFile() {
        Application mainApp = MainApplication.getInstance();
        File logFile = new File(mainApp.getExternalFilesDir(null), "actxalog.txt");
        File ixsanexLog = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "actxalog.txt");
        try {
            copy(logFile, ixsanexLog);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as moveLogFile, but for the single rolled-over backup file.
     */
    public void moveBakFile() {
        Application mainApp = MainApplication.getInstance();
        File logFile = new File(mainApp.getExternalFilesDir(null), "actxalog.bak");
        File ixsanexLog = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "actxalog.bak");
        try {
            copy(logFile, ixsanexLog);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
