/*
 * Receives a pay outcome as status and message strings; failures raised on the client side pass
 * empty strings for both.
 */
package com.brarofen.standalone_api.callback;

public interface OnPayListener {
    void onSuccess(String status, String message);
    void onFail(String status, String message);
}
