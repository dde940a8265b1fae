package com.download;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * This utils for manage log files. Include:
 * 1. Control whether write logs to file or not.
 * 2. Control minimum level to print.
 */
public class FileLogger {
	
	// flag to control printing exceptions and saving logs to file
	protected static boolean logEnabled	= false;
	
	// minimum level to print to logcat
	protected static int logLevel 		= DownloadManager.LOG_LEVEL_O;
	
	// file path of log file, which is named with: LDMLog.txt
	private static final String logFilePath = Environment.getExternalStorageDirectory().getPath() + "/LDMLog.txt";
	
	// no need to create simple date format every time; logWithTag is synchronized, as the range
	// threads share it
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm:ss");

	/**
	 * print message and save it to file with default tag
	 */
	protected static void log(int level, String message) {
		logWithTag(level, "LDM", message);
	}

	/**
	 * print message and save it to file with given tag
	 */
	protected static synchronized void logWithTag(int level, String tag, String message) {
		// Stays empty when the level is filtered out or unknown, and the file line is then written
		// without a level letter.
		String levelLetter = "";
		switch (level) {
		case Log.VERBOSE:
			// logLevel defaults to 7, above Log.ERROR, so by default nothing in this switch
			// reaches logcat.
			if (logLevel <= level) {
				Log.v(tag, message);
				levelLetter = "V";
			}
			break;
		case Log.DEBUG:
			if (logLevel <= level) {
				Log.d(tag, message);
				levelLetter = "D";
			}
			break;
		case Log.INFO:
			if (logLevel <= level) {
				Log.i(tag, message);
				levelLetter = "I";
			}
			break;
		case Log.WARN:
			if (logLevel <= level) {
				Log.w(tag, message);
				levelLetter = "W";
			}
			break;
		case Log.ERROR:
			if (logLevel <= level) {
				Log.e(tag, message);
				levelLetter = "E";
			}
			break;
		default:
			// Unknown levels always go to logcat as debug, whatever logLevel is.
			Log.d(tag, "unknow level:" + message);
		}

		// Written for every call regardless of logLevel; writeToFile itself acts only when
		// logEnabled. Format: "[Level]D-[Time]MM-dd HH:mm:ss-[Msg]text".
		writeToFile("[Level]" + levelLetter + "-[Time]"
				+ dateFormat.format(new Date()) + "-[Msg]" + message + "\n");
	}

	/**
	 * print stack trace message of an exception
	 */
	protected static void logException(Exception e) {
		if (logEnabled) {
			e.printStackTrace();
		}
	}

	/**
	 * write given message to log file one line per input
	 */
	private static void writeToFile(String message) {
		if (logEnabled) {
			BufferedWriter writer = null;
			try {
				// Opened in append mode, so each call adds one line to the end of the file.
				writer = new BufferedWriter(new OutputStreamWriter(
						new FileOutputStream(logFilePath, true)));
				writer.write(message);
			} catch (FileNotFoundException e1) {
				// If the file cannot be opened, it is created but this message is dropped; later
				// calls can write to it.
				File file = new File(logFilePath);
				try {
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
				logException(e);
			} finally {
				try {
					writer.close();
				} catch (Exception e2) {
					;
				}
			}
		}
	}
}
