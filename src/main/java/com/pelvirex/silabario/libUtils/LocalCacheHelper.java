/*
 * Stores string values by key in a private SharedPreferences file, with both key and value
 * Base64-encoded, and can also write a value to a file named after the encoded key. Reads look in
 * SharedPreferences first; when asked, an empty result falls back to that file, and a value found
 * there is copied back into SharedPreferences. The files live in a persist folder on external
 * storage below Android M and in the app's files folder from M on. They are only touched while
 * external storage reports mounted.
 */
package com.pelvirex.silabario.libUtils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;

public class LocalCacheHelper {

	String TAG = "LocalCacheHelper";
	Context context;
	/**
	 * Name of the SharedPreferences file; clearCache empties only this file.
	 */
	public static final String PREFS_NAME = "CacheFile";

	public LocalCacheHelper(Context context) {
		this.context = context;
	}

	public void setCacheValue(String fileKey, String data) {
		setCacheValue(fileKey, data, false);
	}

	public void setCacheValue(String fileKey, String data, boolean writeToPersistedFile) {

		Log.d(TAG, "setCacheValue - key: " + fileKey + "  - Data: " + data + " - Persist: " + writeToPersistedFile);
		//Cache file stores base64 encoded data
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = settings.edit();
		prefEditor.putString(encodeB64(fileKey), encodeB64(data));
		// commit writes to disk before returning, unlike apply.
		prefEditor.commit();

		Log.d(TAG, "setCacheValue - encoded key: " + encodeB64(fileKey) + "  - encoded data: " + encodeB64(data));
		//Written to persist file is base64 encoded
		if (writeToPersistedFile) {
			// The file name is the encoded key and its content the encoded value, so
			// readStringFromPersistFile must be called with the encoded key too.
			writeStringToPersistFile(encodeB64(fileKey), encodeB64(data));
		}
	}

	public String getCacheValue(String fileKey) {
		return getCacheValue(fileKey, false);
	}

	//Reads data from shared preferences. If no data exists then read from a persisted file
	public String getCacheValue(String fileKey, boolean readFromPersistedFile) {

		Log.d(TAG, "getCacheValue - key: " + fileKey + " - Persist: " + readFromPersistedFile);
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// A missing key yields the default "", which decodes to "", so callers get an empty string
		// rather than null.
		String data = decodeB64(settings.getString(encodeB64(fileKey), ""));

		Log.d(TAG, "getCacheValue - encoded key: " + encodeB64(fileKey) + "  - SharedPreferences encoded data: " + settings.getString(encodeB64(fileKey), ""));
		if ((data==null || data.equals("")) && readFromPersistedFile) {
			data = readStringFromPersistFile(encodeB64(fileKey));
			Log.d(TAG, "getCacheValue - encoded key: " + encodeB64(fileKey) + "  - Persist file encoded data: " + data);

			if ((data!=null) && (!data.equals(""))) {
				//Overwrite SharedPreferences to be consistent with persistedFile
				data = decodeB64(data);
				// Goes through the two-argument setter, which re-encodes the value into
				// SharedPreferences without rewriting the file.
				setCacheValue(fileKey, data);
			}
		}
		Log.d(TAG, "getCacheValue - key: " + fileKey + "  - Data: " + data);
		return data;
	}

	public void printCache() {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		Log.d(TAG, "printCache: " + settings.getAll().toString());
	}

	//Clear Shared preferences local file (does not affect persisted files)
	public void clearCache() {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = settings.edit();
		prefEditor.clear();
		prefEditor.commit();
		Log.i(TAG, "clearCache");
	}

	private String encodeB64(String str) {
		// Uses the platform default charset, matching new String in decodeB64.
		byte[] data = str.getBytes();
		// NO_WRAP keeps the output on one line with no trailing newline, e.g. "ab" becomes "YWI=".
		String out = Base64.encodeToString(data, Base64.NO_WRAP);
		return out;
	}

	private String decodeB64(String str) {
		String out = new String(Base64.decode(str, Base64.NO_WRAP));
		return out;
	}

	//Write to persisted file
	private void writeStringToPersistFile(String fileName, String data) {

		try {
			Log.d(TAG, "Write to persist fileName: " + fileName + " - data: " + data);
			File dir;
			
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {	
				if (Build.VERSION.SDK_INT  < Build.VERSION_CODES.M) {
					// Below M the folder is on shared external storage; from M on it is the app's
					// own files folder.
					dir  = new File(Environment.getExternalStorageDirectory(), "persist");
				} else {
					dir  = new File(context.getFilesDir(), "persist");	
				}
				dir.mkdirs(); //CreateFolder
				File file = new File(dir, fileName);
				// FileWriter replaces any earlier content of the file.
				FileWriter fileWriter = new FileWriter(file);
				fileWriter.write(data);
				fileWriter.close();
				Log.d(TAG, "Success - Data written to file: " + file.toString());
			} else {
				Log.e(TAG, "Environment.getExternalStorageState(): " + Environment.getExternalStorageState());
			}

		} catch (Exception e) {
			StringWriter sw = new StringWriter();
			e.printStackTrace(new PrintWriter(sw));
			String err = sw.toString();
			// Failures are only logged; the value stays in SharedPreferences but has no file copy.
			Log.e(TAG, "Exception: " + err);
		}

	}

	//Read from persisted file
	private String readStringFromPersistFile(String fileName) {

		try {

			Log.d(TAG, "Read from persist fileName: " + fileName);
			
			if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				File dir;
				if (Build.VERSION.SDK_INT  < Build.VERSION_CODES.M) {
					dir  = new File(Environment.getExternalStorageDirectory(), "persist");	
				} else {
					dir  = new File(context.getFilesDir(), "persist");	
				}
				File file = new File(dir, fileName);

				if(file.exists()) {
					FileInputStream fstream = new FileInputStream(file);
					DataInputStream in = new DataInputStream(fstream);
					BufferedReader br = new BufferedReader(new InputStreamReader(in));
					String strLine =  "";
					String strTotal = "";
					while ((strLine = br.readLine()) != null) {
						// Lines are joined without separators; the stored value is one unwrapped
						// Base64 line, so this yields it unchanged.
						strTotal += strLine;
					}
					in.close();

					Log.d(TAG, "Success - strTotal: " + strTotal);
					return strTotal;
				} else {
					Log.e(TAG, "File does not exist: " + fileName);
					// An empty string tells getCacheValue there is nothing to copy back, as in the
					// unmounted and exception cases.
					return "";
				}
			} else {
				Log.e(TAG, "Environment.getExternalStorageState(): " + Environment.getExternalStorageState());
				return "";
			}

		} catch (Exception e) {
			StringWriter sw = new StringWriter();
			e.printStackTrace(new PrintWriter(sw));
			String err = sw.toString();
			Log.e(TAG, "Exception: " + err);
			return "";
		}
	}
}
