/*
 * Holds a process-wide logging switch that gates error-level log output under one fixed tag, plus
 * a helper that writes text to a file and prints any failure's stack trace instead of throwing.
 */
package com.sytetor.snapcheats.wwf.screenshot;

import android.os.Environment;
import android.util.Log;

import java.io.FileWriter;
import java.io.PrintWriter;

public class TestingTools {
	public static final String TESTING_DIR = Environment.getExternalStorageDirectory() + "/SnapCheats/WWF"; 
	/**
	 * Starts false, so Log writes nothing until enableLogging is called.
	 */
	private static boolean mLogging = false;
	
	public final static void Log(String message) {
		if (mLogging) {
			Log.e("Snap Assist WWF", message);
		}
	}
	
	public final static void debugTextToFile(String inputText, String filename) {
		try {
			PrintWriter pw = new PrintWriter(new FileWriter(filename));
		    pw.print(inputText);
		    pw.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public final static void disableLogging() {
		mLogging = false;
	}
	
	public final static void enableLogging() {
		mLogging = true;
	}
	
	public final static boolean loggingEnabled() {
		return mLogging;
	}
}
