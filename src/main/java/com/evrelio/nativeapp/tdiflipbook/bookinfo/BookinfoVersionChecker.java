package com.evrelio.nativeapp.tdiflipbook.bookinfo;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.util.Log;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.evrelio.nativeapp.tdiflipbook.utils.FlipbookUtils;
import com.evrelio.nativeapp.tdiflipbook.utils.JoinableArrayList;

import java.io.File;
import java.io.FileInputStream;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A helper class for determining the bookinfo version of the downloaded magazine HTML files.
 * Accepts a local or remote path and then checks the url and local cache for all known locations
 * of the bookinfo file.
 * On the successful determination of the bookinfo, returns a simplified object to the success callback
 */
class BookinfoVersionChecker {

    private static final String TAG = "BookinfoVersionChecker";

    /**
     * An interface for the callback executed on the result of the version check
     */
    interface VersionCheckerCallback {
        /**
         * Called on successful version determination
         * @param resultSummary The result of the version check
         */
        void versionFound(VersionCheckerResult resultSummary);

        /**
         * Called if a version could not be determined
         * @param failReason An optional error message reason
         * @param throwable An optional throwable that may provide additional full details
         */
        void failed(String failReason, @Nullable Throwable throwable);
    }

    private VersionCheckerCallback callback;
    private ArrayList<String> urlsToCheck;
    private ArrayList<String> pathsToCheck;

    private static Handler callbackHandler;

    void runWithCallback(String rootPath, String localPath, VersionCheckerCallback callback) {
        this.callback = callback;
        //Iterate through all known paths for bookinfo files
        Uri rootUri = Uri.parse(rootPath);
        String rootFileName = rootUri.getLastPathSegment();
        JoinableArrayList pathSegments = new JoinableArrayList();
        pathSegments.addAll(rootUri.getPathSegments());

        String baseURL = rootUri.getScheme()+"://"+rootUri.getHost()+"/";
        if (rootFileName.equalsIgnoreCase("bookinfo.json") || rootFileName.equalsIgnoreCase("bookinfo.xml")) {
            pathSegments.remove(pathSegments.size()-1);//this file
            pathSegments.remove(pathSegments.size()-1);//data
            pathSegments.remove(pathSegments.size()-1);//files
            baseURL = baseURL + pathSegments.stringWithSeperatingString("/");
        } else if (rootFileName.equalsIgnoreCase("index.html")) {
            pathSegments.remove(pathSegments.size()-1);//this file
            baseURL = baseURL + pathSegments.stringWithSeperatingString("/");
        }

        String issueJsonURL = baseURL + "data/issue.json";
        String bookinfoJsonURL = baseURL + "files/data/bookinfo.json";
        String bookinfoXMLURL = baseURL + "files/data/bookinfo.xml";

        String issueJsonPath = localPath + "data/issue.json";
        String bookinfoJsonPath = localPath + "files/data/bookinfo.json";
        String bookinfoXMLPath = localPath + "files/data/bookinfo.xml";

        urlsToCheck = new ArrayList<>();
        urlsToCheck.add(issueJsonURL);
        urlsToCheck.add(bookinfoJsonURL);
        urlsToCheck.add(bookinfoXMLURL);

        pathsToCheck = new ArrayList<>();
        pathsToCheck.add(issueJsonPath);
        pathsToCheck.add(bookinfoJsonPath);
        pathsToCheck.add(bookinfoXMLPath);

        if (callbackHandler == null || !callbackHandler.getLooper().getThread().isAlive()) {
            callbackHandler = new Handler(Looper.myLooper());
        }
        callbackHandler.post(new Runnable() {
            @Override
            public void run() {
                performCheck(null);
            }
        });
    }

    private void performCheck(@Nullable String errorMessage) {
        if (urlsToCheck.size() > 0) {
            String url = urlsToCheck.get(0);
            String file = pathsToCheck.get(0);
            urlsToCheck.remove(url);
            pathsToCheck.remove(file);
            String fileName = new File(file).getName();
            checkUrl(url, file.replace(fileName, ""), fileName, url.replace("data/"+fileName,""));
        } else {
            if (errorMessage != null) {
                callback.failed(errorMessage, null);
            } else {
                callback.failed("All known urls failed", null);
            }
        }
    }

    private void checkUrl(final String url, final String directoryPath, final String fileName, final String baseUrl) {
        final File file = new File(directoryPath + fileName);
        if (file.exists()) {
            //Url exists, success
            success(new VersionCheckerResult(file.getAbsolutePath(), url, baseUrl, versionOfFile(url, file)));
            return;
        }

        File directory = new File(directoryPath);
        if (!directory.exists()) {
            //The directory does not exist, create it so we can download
            directory.mkdirs();
        }

        AndroidNetworking.download(url, directoryPath, fileName).
                setPriority(Priority.IMMEDIATE).
                setTag(url)
                .build()
                .startDownload(new DownloadListener() {
                    @Override
                    public void onDownloadComplete() {
                        boolean downloadFailed = false;
                        File file = new File(directoryPath+fileName);
                        if (!file.exists()) {
                            return;
                        }
                        if (file.exists() && url.contains("json")) {
                            //Make sure the resulting file is valid json
                            JSONObject json = null;
                            try {
                                FileInputStream stream = new FileInputStream(file);
                                String jsonStr = null;
                                try {
                                    FileChannel fc = stream.getChannel();
                                    MappedByteBuffer bb = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());
                                    jsonStr = Charset.defaultCharset().decode(bb).toString();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                } finally {
                                    stream.close();
                                }
                                json = new JSONObject(jsonStr);
                            } catch (Exception e) {
                                Log.e(TAG, "JSON validation failed", e);
                                downloadFailed = true;
                            } finally {
                                if (json == null) {
                                    if (file.exists()) {
                                        file.delete();
                                    }
                                    performCheck("File received but not valid json");
                                    return;
                                }
                            }
                            //file downloaded, the url is correct
                            if (downloadFailed) {
                                if (file.exists()) {
                                    file.delete();
                                }
                                performCheck("File received but not valid json");
                                return;
                            }
                        }
                        success(new VersionCheckerResult(file.getAbsolutePath(), url, baseUrl, versionOfFile(url, file)));
                    }
                    @Override
                    public void onError(ANError error) {
                        //There was an error downloading the file from this url
                        //Delete the file to clear up space
                        if (file.exists()) {
                            file.delete();
                        }
                        performCheck(error.getLocalizedMessage());
                    }
                });
    }

    private int versionOfFile(String url, File file) {
        if (file.getAbsolutePath().contains("issue.json")) {
            //If we got here via the issue json it is more than 100 (from there it is ruled out as <100)
            return 100;
        }
        if (file.getAbsolutePath().contains("bookinfo.xml")) {
            //Always 70 for xml
            return 70;
        }

        int version = 70;
        JSONObject json = FlipbookUtils.getUriJsonObject(url, file.getAbsolutePath());
        if (json != null) {
            //Determine the version from the json
            try {
                if (json.has("value000")) {
                    version = json.getJSONObject("value000").getJSONObject("value030").getInt("value310");
                } else {
                    version = json.getJSONObject("v000").getJSONObject("v030").getInt("v310");
                }
            } catch (JSONException e) {
                Log.e(TAG, "Could not determine the bookinfo version", e);
            }
        }
        return version;
    }

    private void success(VersionCheckerResult result) {
        callback.versionFound(result);
    }
}
