package com.evrelio.nativeapp.tdiflipbook.bookinfo;

import android.support.annotation.Nullable;
import android.util.Log;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.interfaces.StringRequestListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Various helper methods to energise the validation of the template
 */
public final class TemplateValidator {

    private static final String TAG = "TemplateValidator";

    /**
     * An interface for the callback responsible for validating the template
     */
    public interface TemplateValidatorCallback {

        /**
         * Called on the successful identification of a valid magazine
         * @param useTest Flag to indicate which endpoint points are to be used (Central only)
         */
        void success(boolean useTest);

        /**
         * Called when the magazine could not be validated on any host
         */
        void fail();
    }

    public static final String env_production = "https://www.portal.example";
    public static final String env_production_central = "https://central.example";
    public static final String env_test = "https://staging.portal.example";
    public static final String env_test_central = "https://staging.central.example";

    /**
     * Trigger a check of the kiosk for the given document url.
     * The result is delivered to the callback specified.
     * If the bookinfo version is >= 100 and the issue id is known then the
     * check will be performed on the Central servers, else it will be
     * checked on the legacy servers.
     *
     * @param url The url of the magazine document to validate
     * @param callback The callback to be executed on the result of the validation
     * @param version The bookinfo version of the magazine
     * @param id The optional id of the issue
     */
    public static void checkIsMagazineValid(String url, TemplateValidatorCallback callback, int version, @Nullable String id) {
        if (version >= 100 && id != null) {
            //Version is over 100 and the issue has an issue id specified, check on central
            validateOnCentral(url, callback, id, false);
        } else {
            //Check on the legacy servers
            validateOnPressjack(url, callback, false);
        }
    }

    private static void validateOnPressjack(final String url, final TemplateValidatorCallback callback, final boolean backupHost) {
        String baseURL = "";
        if (backupHost) {
            baseURL = env_test;
        } else {
            baseURL = env_production;
        }
        AndroidNetworking.get(baseURL+"/rest/url/isValid").
                addQueryParameter("url", url).
                addHeaders("Content-Type", "text/xml; charset=utf-8").
                setTag("template-request").
                setPriority(Priority.IMMEDIATE).
                build().
                getAsString(new StringRequestListener() {
                    @Override
                    public void onResponse(String response) {
                        boolean isValidTemplate = false;
                        //An empty response is treated as valid
                        if (response.equalsIgnoreCase("")
                                || (response.contains("<isValid>true</isValid>") && response.contains("<code>1</code>"))) {
                            isValidTemplate = true;
                        }
                        if (isValidTemplate) {
                            callback.success(backupHost);
                        } else if (backupHost) {
                            //Failed for both hosts
                            callback.fail();
                        } else {
                            validateOnPressjack(url, callback, true);
                        }
                    }
                    @Override
                    public void onError(ANError anError) {
                        if (anError.getErrorDetail().equalsIgnoreCase("connectionError")) {
                            //The device is offline therefore the only way for someone to be able to see the magazine is to have downloaded it
                            //So return success and let the next phase determine if the magazine exists on the disk
                            callback.success(backupHost);
                        } else {
                            //It did not validate against this host or the backup host, this must be an invalid host
                            if (!backupHost) {
                                //Try backup host
                                validateOnPressjack(url, callback, true);
                            } else {
                                //Failed for both hosts
                                callback.fail();
                            }
                        }
                    }
                });
    }

    private static void validateOnCentral(final String url, final TemplateValidatorCallback callback, final String issueID, final boolean backupHost) {
        String baseURL = "";
        if (backupHost) {
            baseURL = env_test_central;
        } else {
            baseURL = env_production_central;
        }
        AndroidNetworking.get(baseURL+"/api/issue/{issueId}/viewable")
                .addPathParameter("issueId", issueID)
                .addHeaders("Content-Type", "application/json")
                .addHeaders("User-Agent", "Flipbook Viewer Android")
                .addHeaders("Referer", url)
                .setTag("template-request")
                .setPriority(Priority.IMMEDIATE)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (response.getBoolean("success")) {
                                Log.i(TAG, "Magazine validated with id: " + issueID);
                                callback.success(backupHost);
                            } else if (backupHost) {
                                //Failed for both hosts
                                callback.fail();
                            } else {
                                validateOnCentral(url, callback, issueID, true);
                            }
                        } catch (JSONException e) {
                            Log.e(TAG, "Could not validate magazine", e);
                        }
                    }
                    @Override
                    public void onError(ANError anError) {
                        if (anError.getErrorDetail().equalsIgnoreCase("connectionError")) {
                            //The device is offline therefore the only way for someone to be able to see the magazine is to have downloaded it
                            //So return success and let the next phase determine if the magazine exists on the disk
                            callback.success(backupHost);
                        } else {
                            //It did not validate against this host or the backup host, this must be an invalid host
                            if (!backupHost) {
                                //Try backup host
                                validateOnCentral(url, callback, issueID, true);
                            } else {
                                //Failed for both hosts
                                callback.fail();
                            }
                        }
                    }
                });
    }
}
