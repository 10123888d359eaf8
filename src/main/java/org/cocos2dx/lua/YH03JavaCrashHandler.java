package org.cocos2dx.lua;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;

/**
 * Writes an uncaught Java exception's stack trace into the crash folder as a crash pair that
 * YH03CrashReporter uploads, then hands the exception on to the handler that was there before.
 */
public class YH03JavaCrashHandler implements Thread.UncaughtExceptionHandler {
	//Java crash文件的后缀名
	public static final String javaCrashExtention = ".java_crash";

	private final Thread.UncaughtExceptionHandler previousHandler;

	public YH03JavaCrashHandler(Thread.UncaughtExceptionHandler previousHandler) {
		this.previousHandler = previousHandler;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			File crashFile = new File(YH03CrashReporter.getCrashDataDirFile(),
					System.currentTimeMillis() + javaCrashExtention);
			PrintStream out = new PrintStream(new FileOutputStream(crashFile));
			ex.printStackTrace(out);
			out.close();
			new File(crashFile.getPath() + YH03CrashReporter.crash_suffix).createNewFile();
		} catch (Exception e) {
			Log.e("YH03JavaCrashHandler", "write java crash failed", e);
		}
		if (previousHandler != null) {
			previousHandler.uncaughtException(thread, ex);
		}
	}
}
