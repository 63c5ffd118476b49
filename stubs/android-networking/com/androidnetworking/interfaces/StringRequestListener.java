/*
 * STAND-IN for Fast Android Networking's listener (see AndroidNetworking.java).
 */
package com.androidnetworking.interfaces;

import com.androidnetworking.error.ANError;

public interface StringRequestListener {
    void onResponse(String response);

    void onError(ANError anError);
}
