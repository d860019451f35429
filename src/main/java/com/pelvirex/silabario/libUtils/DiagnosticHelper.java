package com.pelvirex.silabario.libUtils;

import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import com.pelvirex.silabario.Parameters;
import com.pelvirex.silabario.SingletonApp;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Records process ids in pid files so logcat lines from the current and the previous process can
 * be bundled into a diagnostic text file.
 */
public class DiagnosticHelper {

    Parameters p = new Parameters();

    String TAG = "DiagnosticHelper";

    Context context;
    SingletonApp app;

    String tmpPidFileString = "tmpPidFile";
    String tmpPidFileBakString = "tmpPidFileBak";
    String tmpDiagFileString = "tmp1688868633.366";

    /** Constructor */
    public DiagnosticHelper(Context context) {
        this.context = context;

        //fetch the app data
        app = (SingletonApp) context.getApplicationContext();


        // create the tmpPid File if does not exists
        try {
            // check if already exists and rename the file before to replace it
            File tmpPidFile = new File(context.getFilesDir(), tmpPidFileString);
            File tmpPidFileBak = new File(context.getFilesDir(), tmpPidFileBakString);
            //save current PID
            int myPid = android.os.Process.myPid();
            Log.d(TAG, "Current pid: " +  String.valueOf(myPid));

            // tmpPidFile holds the current process id and tmpPidFileBak the previous one. They
            // rotate only when the stored pid differs. A first run writes, say, 1234; after a
            // restart with pid 5678, 1234 moves to the backup. A second helper in the same process
            // changes nothing.
            if (tmpPidFile.exists()) {
                Log.d(TAG, "tmpPidFile exists: " + context.getFilesDir().toString() + "/" + tmpPidFileString);

                //Get PID from tmpPidFile
                String tmpPidFilePid = extractPidFromFile(tmpPidFileString);

                //Check if different
                if (!String.valueOf(myPid).equals(tmpPidFilePid)) {
                    // check if exists and delete the backup if exists
                    if (tmpPidFileBak.exists()) {
                        Log.d(TAG, "tmpPidFileBak exists: " + context.getFilesDir().toString() + "/" + tmpPidFileBakString);
                        //delete the file
                        tmpPidFileBak.delete();
                        Log.d(TAG, "tmpPidFileBak deleted");
                    }
                    //move to backup
                    tmpPidFile.renameTo(tmpPidFileBak);
                    Log.d(TAG, "tmpPidFile renamed to tmpPidFileBak");

                    //create tmpPidFile
                    tmpPidFile = new File(context.getFilesDir(), tmpPidFileString);
                    //write current pid to file
                    FileWriter writer = new FileWriter(tmpPidFile);
                    writer.write(String.valueOf(myPid));
                    writer.close();
                    Log.d(TAG, "Current pid (" + String.valueOf(myPid) + ") written to file: " + context.getFilesDir().toString() + "/" + tmpPidFileString);

                } else {
                    Log.d(TAG, "tmpPidFile matching current Pid. Keeping current file...");
                }

            } else {
                tmpPidFile = new File(context.getFilesDir(), tmpPidFileString);
                //write current pid to file
                FileWriter writer = new FileWriter(tmpPidFile);
                writer.write(String.valueOf(myPid));
                writer.close();
                Log.d(TAG, "Current pid (" + String.valueOf(myPid) + ") written to file: " + context.getFilesDir().toString() + "/" + tmpPidFileString);
            }


        } catch (Exception e) {
            Log.e(TAG,e.toString());
        }
    }


    /** METHOD for creating a File with diagnostic details**/
    public File createDiagnosticFile() {

        //Get the diagnosticString
        String diagnosticString = collectDiagnosticString();

        //Create this "tmpDiagFile"
        File tmpDiagFile = null;
        // The file goes in the external cache directory and replaces the previous one. The File is
        // returned even if writing fails after it was created.
        try {
            tmpDiagFile = new File(context.getExternalCacheDir(), tmpDiagFileString);

            //check if already exist
            if (tmpDiagFile.exists()) {
                Log.d(TAG, "tmpDiagFile exists: " + context.getFilesDir().toString() + tmpDiagFileString);

                //delete the previous file
                tmpDiagFile.delete();
                Log.d(TAG, "tmpDiagFile deleted");
            }

            //write diagnostic string to file
            FileWriter writer = new FileWriter(tmpDiagFile);
            writer.write(String.valueOf(diagnosticString));
            writer.close();
            Log.i(TAG, "Diagnostic string written to file: " + context.getFilesDir().toString() + "/" + tmpPidFileString);
        } catch (Exception e) {
            Log.e(TAG,e.toString());
        }
        return tmpDiagFile;
    }


    /** METHODS for collecting diagnostic details + logs **/
    public String collectDiagnosticString() {

        // Joins build details, app status and memory figures, then the previous and current
        // process logs, each trimmed to p.crashLogMaxSize.
        Log.i(TAG, "Collect diagnostic string...");

        //1 Diagnostic details
        String diagnosticDetails = "Diagnostic details - " +
                "osVersion: " + Build.VERSION.RELEASE + " - " +
                "osBuild: " + System.getProperty("os.version") + "-" +  Build.VERSION.INCREMENTAL + " - " +
                "appVersionName: " + "2.1"   + " - " +
                "appVersionCode: " + 21   + " - " +
                "AppPackage: " + "com.pelvirex.silabario" + " - " +
                "DeviceManufacturer: " + Build.MANUFACTURER + " - " +
                "Device Brand-Product-Model: " + Build.BRAND + "-" + Build.PRODUCT + "-" + Build.MODEL; //example: samsung - samsung-A51-SM-A515F

        // Collect the application status
        String applicationStatus = "Application status - " +
                "lastLevel: " + app.localCache.getCacheValue("LastLevel") + " - " +
                "removedAdsPurchaseStatus: " + app.localCache.getCacheValue("removeAds") + " - " +
                "levelCompleted#: " + String.valueOf(app.score.getScoreSetCount()) + " - " +
                "levelDiffCompleted#: " + String.valueOf(app.score.getScoresDifferentCount()) + " - " +
                "reviewPageAccessed: " + app.localCache.getCacheValue(p.ReviewHelper_reviewAccessedKey) + " - " +
                "reviewLastDatePopup: " + app.localCache.getCacheValue(p.ReviewHelper_reviewLastPopupDateKey) + " - " +
                "displayTextLanguage: " + app.localCache.getCacheValue(p.LangHelper_appCurrentLangCacheKey) + " - " +
                "isConnectedToInternet? " + String.valueOf(isNetworkAvailable());

        // device details
        String deviceStatus = "Device status - " +
                "deviceLanguage: " + Resources.getSystem().getConfiguration().locale.getLanguage() + " - " +
                "deviceMemorySizeFree: " + String.valueOf(Runtime.getRuntime().freeMemory()) + " - " +
                "deviceMemorySizeTotal: " + String.valueOf(Runtime.getRuntime().totalMemory()) + " - " +
                "deviceMemorySizeMax: " + String.valueOf(Runtime.getRuntime().maxMemory()); //max amount of memory your app can request (Bytes) - amount currently used: getRuntime().totalMemory()


        //1.3 Check which the active log file (most recent)
        // extract the "Newer" log file (current active)
        String tmpPidFilePid = extractPidFromFile(tmpPidFileString);
        //extract the actual log file to a String (New logs)
        // A missing pid file yields "?NotFound?", which is then used as the filter.
        String newestLogString = extractLogToString(tmpPidFilePid);

        //BAK log file (older log file not yet replaced)
        //extract pid from BAK file
        String tmpPidFilePidBak = extractPidFromFile(tmpPidFileBakString);
        // extract the "Older" log file
        // The previous process's lines are present only while the logcat buffer still holds them.
        String olderLogString = extractLogToString(tmpPidFilePidBak);


        //3. CONCATENATE the diagnostic detail components (diagnostic details + application status + device details + logcat file)
        String diagnosticFile = diagnosticDetails + " \n\n" + applicationStatus + " \n\n" + deviceStatus + " \n" +
                "\n############# OLDER LOG FILE ############# \n" + truncLog(olderLogString, p.crashLogMaxSize) +
                " \n############# NEWER LOG FILE ############# \n" + truncLog(newestLogString,p.crashLogMaxSize);

        return diagnosticFile;
    }

    /**
     * Any exception, such as a missing service, reports no network.
     */
    public boolean isNetworkAvailable() {
        try {
            ConnectivityManager connectivityManager
                    = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            boolean result = activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
            Log.i(TAG, "Network available? " + String.valueOf(result));
            return result;
        } catch (Exception e) {
            return false;
        }
    }


    /**
     * Only the first line is read. An empty file or any read failure returns "?NotFound?".
     */
    public String extractPidFromFile(String fileName) {
        //read the first line of the file
        String extractedPidString;
        try {
            BufferedReader reader = new BufferedReader(
                    new FileReader(new File(context.getFilesDir(), fileName)));
            String line;
            line = reader.readLine();
            // An empty file holds no pid: it reads as a missing one.
            extractedPidString = (line == null) ? "?NotFound?" : line;
            reader.close();

            Log.d(TAG, "PID from file '" + fileName + "' is '" + extractedPidString + "' ");
        } catch (Exception e) {
            Log.e(TAG, "Exception occurred trying to read file: " + fileName);
            e.printStackTrace();
            extractedPidString = "?NotFound?";
        }
        return extractedPidString;
    }

    /**
     * logcat -d dumps the current buffer and exits. A line is kept when the filter appears
     * anywhere in it, so any line containing those digits, not only that process's lines, matches.
     */
    public String extractLogToString(String filterTagPidString) {

        String logString = "";

        try {


            String cmd = "logcat -d -v threadtime *:*";

            Process process = Runtime.getRuntime().exec(cmd);
            BufferedReader bufferedReader = new BufferedReader(
                    new InputStreamReader(process.getInputStream())
            );
            String line = "";
            StringBuilder log = new StringBuilder();
            while (true) {
                line = bufferedReader.readLine();
                if (line == null) {
                    break;
                }
                // keep only the lines containing the filter (pid)
                if ( (line != null) && (line.indexOf(filterTagPidString)>=0 ) ) {
                    log.append(line);
                    log.append("\n");
                }

            }
            bufferedReader.close();
            process.destroy();
            //print the full log into a String
            logString += log.toString();



            //return result:
            return logString;
        } catch (IOException e) {
            Log.e(TAG, e.toString());
        }

        return logString;
    }


    /**
     * Keeps the last maxSizeInBytes characters, not bytes, with a marker when cut. A 10-character
     * log with max 4 gives "...TRUNCATED...\n" plus the last 4 characters.
     */
    public String truncLog(String originalLogString, int maxSizeInBytes) {
        String truncatedLog = "";
        //keep only the last maxSizeInBytes characters
        int truncationIndex = Math.max(0, originalLogString.length() - maxSizeInBytes);
        if (originalLogString.length() > maxSizeInBytes) {
            truncatedLog = "...TRUNCATED...\n" ;
        }

        truncatedLog += originalLogString.substring(truncationIndex);
        return truncatedLog;

    }


}
