/*
 * Records uncaught exceptions to daily log files in the app's external cache, then passes the
 * crash on. getInstance builds a single instance. Its constructor installs that instance as the
 * process-wide default handler and keeps the previous one. On a crash, uncaughtException writes
 * the stack trace, prunes logs older than a week, then hands the crash to the saved handler or
 * kills the process. The constructor reads SdkBootstrap.context, so the instance must be created
 * after that field is set.
 */
package android.arch.channel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.os.Process;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CrashHandler implements Thread.UncaughtExceptionHandler
{
    /**
     * 2 MiB, 2,097,152 bytes; writeCrashLog compares it with the length of the day's existing
     * file.
     */
    private final long maxLogBytes = 1024 * 1024 * 2;
    private static CrashHandler instance;

    private Thread.UncaughtExceptionHandler defaultHandler;
    private Context context;

    /**
     * The existing default handler is captured before being replaced, so it can still receive the
     * crash afterwards.
     */
    private CrashHandler()
    {
        this.context = SdkBootstrap.context;
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    protected static CrashHandler getInstance()
    {
        if (instance == null)
        {
            synchronized (CrashHandler.class)
            {
                if (instance == null)
                {
                    instance = new CrashHandler();
                }
            }
        }

        return instance;
    }

    /**
     * Does nothing when external storage is not mounted or the log directory cannot be created.
     */
    private void writeCrashLog(Throwable exception) throws Exception
    {
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
            return;
        }

        String logDir = context.getExternalCacheDir().getPath() + "/log";
        File path = new File(logDir);

        if (!path.exists())
        {
            if (!path.mkdirs())
            {
                return;
            }
        }

        long currentTime = System.currentTimeMillis();

        @SuppressLint("SimpleDateFormat")
        SimpleDateFormat fileFormatter = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        @SuppressLint("SimpleDateFormat")
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS", Locale.getDefault());

        // One file per day, named from the date in yyyyMMdd form plus "_crash.log"; deleteOldLogs
        // parses that date back out of the name.
        String fileName = fileFormatter.format(new Date(currentTime)) + "_crash.log";
        String logTime = dateFormatter.format(new Date(currentTime));

        File logFile = new File(logDir, fileName);
        if (logFile.exists() || logFile.createNewFile())
        {
            // Append until the file reaches the size limit, then overwrite it
            boolean append = logFile.length() < maxLogBytes;
            PrintWriter pw = new PrintWriter(new BufferedWriter(new FileWriter(logFile, append)));
            pw.println(logTime);
            exception.printStackTrace(pw);
            pw.println();
            pw.close();
        }
    }

    /**
     * Keeps only files ending in "_crash.log" (case-insensitive), parses the date before the first
     * underscore, and deletes files more than seven days old.
     */
    private void deleteOldLogs() throws Exception
    {
        String logDir = context.getExternalCacheDir().getPath() + "/log";
        File path = new File(logDir);
        File[] files = path.listFiles(new FilenameFilter()
        {
            @Override
            public boolean accept(File dir, String name)
            {
                return name.toLowerCase().endsWith("_crash.log");
            }
        });

        for (File file : files)
        {
            if (file.isFile())
            {
                String[] fileNames = file.getName().split("_");
                @SuppressLint("SimpleDateFormat")
                SimpleDateFormat fileFormatter = new SimpleDateFormat("yyyyMMdd");
                long fileTime = fileFormatter.parse(fileNames[0]).getTime();
                // Seven days is 604,800,000 ms, which still fits in int arithmetic.
                if (System.currentTimeMillis() - fileTime > 1000 * 60 * 60 * 24 * 7)
                {
                    file.delete();
                }
            }
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable exception)
    {
        // Writing runs before pruning inside one try, so a failure while writing also skips the
        // pruning. Either failure is printed and the crash still proceeds.
        try
        {
            writeCrashLog(exception);
            deleteOldLogs();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // With no previous handler, the process is ended directly so it does not keep running
        // after the crash.
        if (defaultHandler != null)
        {
            defaultHandler.uncaughtException(thread, exception);
        }
        else
        {
            Process.killProcess(Process.myPid());
            System.exit(1);
        }
    }
}
