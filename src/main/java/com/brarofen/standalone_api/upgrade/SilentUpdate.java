/*
 * Asks the update service whether a newer SDK plugin APK exists and downloads it into
 * files/StandalonePlugin/<appKey>. The constructor fills the request with the device UDID and the
 * current plugin version, registers one HTTP listener, and POSTs the check to /upgrade. onComplete
 * tells the requests apart by checkRequestId and downloadRequestId. A reply with update "yes"
 * starts the download, and a finished download is checked against the server's MD5 and deleted if
 * it doesn't match. Stages are reported by POSTing an event to /event, built from the request
 * fields and the reply's ekey.
 */
package com.brarofen.standalone_api.upgrade;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.text.format.DateUtils;

import com.brarofen.base.config.GlobalConfig;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.brarofen.net.AsyncHttpClient;
import com.brarofen.net.AsyncHttpRequest;
import com.brarofen.net.AsyncHttpResponse;
import com.brarofen.net.body.StringBody;
import com.brarofen.standalone_sdk.utils.SDKUtils;
import com.brarofen.udid.UDIDUtil;

import java.io.File;

@SuppressWarnings("UnusedDeclaration")
public final class SilentUpdate {

    /**
     * Filled by Gson from the /upgrade reply. update must equal "yes" exactly to trigger a
     * download, and ekey is sent back in every event report.
     */
    final class UpdateResponse {
        @SerializedName("update") String update;
        @SerializedName("download_url") String downloadUrl;
        @SerializedName("md5") String md5;
        @SerializedName("ekey") private String ekey;
    }

    /**
     * Upgrade request.
     */
    private final class UpdateRequest {
        /**
         * These defaults are sent as they stand when fill gets no PackageInfo.
         */
        @SerializedName("protocol_version") private String protocolVersion = "1.0.0.1";
        @SerializedName("app_name") private String appName = "standalone_sdk";
        @SerializedName("package_name") private String packageName = "com.brarofen.standalone_sdk";
        @SerializedName("version_name") private String versionName = "0.0.0";
        @SerializedName("version_code") private int versionCode = 0;
        @SerializedName("source") private String source = "";
        @SerializedName("udid") private String udid;
        @SerializedName("installage") private long installAge = 0L;
        @SerializedName("is_oem") private boolean isOem = false;
        @SerializedName("language") private String language = "zh-CN";
        /**
         * This and the three fields below are never set in UpdateRequest, so Gson, which skips
         * nulls by default, leaves them out of the JSON.
         */
        @SerializedName("rom") private String rom;
        @SerializedName("rom_version") private String romVersion;
        @SerializedName("net_type") private String netType;
        @SerializedName("net_subtype") private String netSubtype;

        // Fill the udid and the given package info into the instance.
        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        public void fill(String udid, PackageInfo packageInfo) {
            this.udid = udid;
            if (packageInfo != null) {
                this.versionName = packageInfo.versionName;
                this.versionCode = packageInfo.versionCode;
                // Install age in whole days, counting the first day as 1; an install 36 hours old
                // gives 36/24 = 1, plus 1 = 2.
                this.installAge =
                        (System.currentTimeMillis() - packageInfo.firstInstallTime) / DateUtils.DAY_IN_MILLIS + 1;
            }
        }
    }

    /**
     * Event report
     */
    @SuppressWarnings("NullableProblems")
    private final class EventReport {
        @SerializedName("protocol_version") private String protocolVersion = "1.0.0.1";
        @SerializedName("udid") private String udid;
        @SerializedName("app_name") private String appName;
        @SerializedName("version_name") private String versionName;
        @SerializedName("version_code") private int versionCode;
        @SerializedName("ekey") private String ekey;
        @SerializedName("source") private String source;
        @SerializedName("rom") private String rom = Build.MODEL;
        @SerializedName("rom_version") private String romVersion = String.valueOf(Build.VERSION.SDK_INT);
        @SerializedName("event_type") public EventType eventType;
        @SerializedName("event_status") public EventStatus eventStatus;
        @SerializedName("event_datetime") private long eventTime = System.currentTimeMillis();
        /**
         * Stays -1 except in DOWNLOAD_COMPLETE reports, where reportEvent sets the elapsed time.
         */
        @SerializedName("download_time_ms") public long downloadTimeMs = -1L;
        @SerializedName("net_type") private String netType;
        @SerializedName("net_subtype") private String netSubtype;
        @SerializedName("error_type") public String errorType;
        @SerializedName("error_info") public String errorInfo;

        /**
         * Reads ekey from the enclosing response, so a report can only be built after a check
         * reply has been parsed; each caller here runs after that.
         */
        public EventReport(EventType eventType, EventStatus eventStatus) {
            this.udid = requestInfo.udid;
            this.appName = requestInfo.appName;
            this.versionName = requestInfo.versionName;
            this.versionCode = requestInfo.versionCode;
            this.ekey = response.ekey;
            this.source = requestInfo.source;
            this.rom = requestInfo.rom;
            this.romVersion = requestInfo.romVersion;
            this.eventType = eventType;
            this.eventStatus = eventStatus;
            this.netType = requestInfo.netType;
            this.netSubtype = requestInfo.netSubtype;
        }
    }

    /**
     * Type of event, should be one of DOWNLOAD_START, DOWNLOAD_COMPLETE and INSTALL_START
     */
    enum EventType {
        @SerializedName("download_start") DOWNLOAD_START,
        @SerializedName("download_complete") DOWNLOAD_COMPLETE,
        @SerializedName("install_start") INSTALL_START
    }

    enum EventStatus {
        @SerializedName("ok") OK,
        @SerializedName("error-download") ERROR_DOWNLOAD,
        @SerializedName("error-unknown") ERROR_UNKNOWN
    }

    /** The update service's address; /upgrade and /event are asked under it. */
    public static String serviceUrl = "https://update-service.example";

    public interface DownloadListener {
        public void onDownloaded(File file);
    }

    /**
     * A single client carries the check, the download and the event posts, so its listener sees
     * every request's outcome.
     */
    final AsyncHttpClient httpClient;
    final Gson gson = new Gson();
    final Md5Calculator md5Calculator = new Md5Calculator();
    final File updateDir;

    private final DownloadListener listener;
    private File debugFile;
    private UpdateRequest requestInfo = new UpdateRequest();
    UpdateResponse response;

    /**
     * Both ids start at 0 and are set when their request is queued; onComplete and onError compare
     * against them to find which request finished.
     */
    long checkRequestId = 0L;
    long downloadRequestId = 0L;
    long downloadStartTime;

    File apkFile;

    public SilentUpdate(Context context, PackageInfo packageInfo, DownloadListener listener) {
        this.listener = listener;
        // The same directory SdkLoader reads standalone_sdk.apk from.
        String localPath = new StringBuilder(context.getFilesDir().getAbsolutePath())
                .append(File.separator).append("StandalonePlugin").append(File.separator)
                .append(SDKUtils.getAppKey()).toString();
        this.updateDir = new File(localPath);
        this.requestInfo.fill(UDIDUtil.getUDID(context), packageInfo);
        this.requestInfo.source = String.valueOf(SDKUtils.getAppKey());

        httpClient = new AsyncHttpClient(context, new AsyncHttpClient.Listener() {
            @Override
            public void onProgress(long id) {

            }

            @Override
            public void onDataAvailable(long id) {

            }

            @Override
            public void onComplete(long id) {
                AsyncHttpResponse response = httpClient.findResponse(id);

                if (id == checkRequestId) {
                    String result = response.getResult();
                    // An empty body parses to null and counts as no update.
                    SilentUpdate.this.response = gson.fromJson(result, UpdateResponse.class);

                    if (SilentUpdate.this.response != null && "yes".equals(SilentUpdate.this.response.update)) {
                        apkFile = new File(updateDir, "standalone_sdk.apk");
                        // The APK is written straight to updateDir/standalone_sdk.apk, replacing
                        // the file SdkLoader may load on its next start.
                        downloadRequestId = httpClient.add(new AsyncHttpRequest(
                                Uri.parse(SilentUpdate.this.response.downloadUrl)),
                                apkFile);

                        downloadStartTime = System.currentTimeMillis();
                        reportEvent(EventType.DOWNLOAD_START, EventStatus.OK, null, null);
                    } else {
                        notifyListener();
                    }
                } else if (id == downloadRequestId) {
                    // Hashing runs in the background, so the DOWNLOAD_COMPLETE report below is
                    // sent before the MD5 result is known.
                    md5Calculator.compute(apkFile.getPath(), new Md5Calculator.Md5Callback() {
                        public void onResult(String hex) {
                            // Case-sensitive comparison with the lowercase hex; a failed hash ("")
                            // never matches, so the file is deleted.
                            if (hex.equals(SilentUpdate.this.response.md5)) {
                                reportEvent(EventType.INSTALL_START, EventStatus.OK, null, null);
                            } else if (apkFile.exists()) {
                                apkFile.delete();
                            }

                            notifyListener();
                        }
                    });
                    reportEvent(EventType.DOWNLOAD_COMPLETE, EventStatus.OK, null, null);
                }
            }

            @Override
            public void onError(long id) {
                // Only download failures are reported; errorType is the ordinal of the exception's
                // type, and errorInfo is its message.
                if (id == downloadRequestId) {
                    AsyncHttpResponse response = httpClient.findResponse(id);
                    reportEvent(EventType.DOWNLOAD_COMPLETE, EventStatus.ERROR_DOWNLOAD,
                            Integer.toString(response.getException().getType().ordinal()),
                            response.getException().getMessage());
                }

                // Runs after a failure of any request, including the check and event posts.
                notifyListener();
            }

        });

        // Starts the network check from the constructor, so a new instance is already working.
        requestUpdate();
    }

    /**
     * POSTs requestInfo as JSON and records the id so onComplete can recognise the reply.
     */
    private void requestUpdate() {
        Uri uri = Uri.parse(serviceUrl + "/upgrade");
        AsyncHttpRequest request = new AsyncHttpRequest(uri, AsyncHttpRequest.Method.POST);
        StringBody body = new StringBody(gson.toJson(requestInfo));
        body.setContentType("application/json");
        request.setBody(body);
        checkRequestId = httpClient.add(request);
    }

    final void reportEvent(final EventType eventType, final EventStatus eventStatus,
                           final String errorType, final String errorInfo) {
        EventReport eventReport = new EventReport(eventType, eventStatus);
        if (eventType == EventType.DOWNLOAD_COMPLETE) {
            // For a download queued at 1000 ms and finished at 4500 ms, this gives 3500.
            eventReport.downloadTimeMs = System.currentTimeMillis() - this.downloadStartTime;
        }

        eventReport.errorType = errorType;
        eventReport.errorInfo = errorInfo;

        Uri uri = Uri.parse(serviceUrl + "/event");
        AsyncHttpRequest request = new AsyncHttpRequest(uri, AsyncHttpRequest.Method.POST);
        StringBody body = new StringBody(gson.toJson(eventReport));
        body.setContentType("application/json");
        request.setBody(body);
        httpClient.add(request);
    }

    /**
     * debugFile is set only in debug mode, so only then is the listener called, with that fixed
     * path; otherwise it returns without calling it.
     */
    final void notifyListener() {
        // debug 使用
        if (GlobalConfig.isDebug()) {
            debugFile = new File("/sdcard/push_sdk.apk");
        }
        if (debugFile == null) {
            return;
        }
        listener.onDownloaded(debugFile);
    }
}
