/*
 * Holds the outcome of one API call: the status code, the call URL, and either a parsed response
 * object or the raw JSON text, plus a source label that can be checked against two fixed strings.
 * Each constructor fills only its own subset of fields, and the rest stay null.
 */
package fm.player.data.io.models;

import fm.player.data.api.RestApi;

public class ApiResponse {
    private String callUrl;
    private String jsonAsString;
    private String okHttpResponseSource;
    /**
     * Stays -1 unless a constructor sets it, so a result built with the empty constructor carries
     * -1 as its code.
     */
    private int responseCode = -1;
    private Object responseObject;

    public ApiResponse() {
    }

    public ApiResponse(int code, Object responseObject, String callUrl) {
        this.responseCode = code;
        this.responseObject = responseObject;
        this.callUrl = callUrl;
    }

    public ApiResponse(int code, Object responseObject, String callUrl, String okHttpResponseSource) {
        this.responseCode = code;
        this.responseObject = responseObject;
        this.callUrl = callUrl;
        this.okHttpResponseSource = okHttpResponseSource;
    }

    public ApiResponse(int responseCode, String callUrl) {
        this.responseCode = responseCode;
        this.callUrl = callUrl;
    }

    public ApiResponse(int responseCode, String jsonAsString, String callUrl) {
        this.responseCode = responseCode;
        this.jsonAsString = jsonAsString;
        this.callUrl = callUrl;
    }

    public String getCallUrl() {
        return callUrl;
    }

    public String getJsonAsString() {
        return jsonAsString;
    }

    public String getOkHttpResponseSource() {
        return okHttpResponseSource;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public Object getResponseObject() {
        return responseObject;
    }

    public boolean isSuccess() {
        // Leaves the decision on which codes count as success to RestApi.
        return RestApi.isResponseStatusSuccess(responseCode);
    }

    public boolean okHttpResponseSource200() {
        // Exact, case-sensitive match; any other text, including null, gives false, and the same
        // holds for the 304 check below.
        return "CACHE 200".equals(okHttpResponseSource);
    }

    public boolean okHttpResponseSource304() {
        return "CONDITIONAL_CACHE 304".equals(okHttpResponseSource);
    }
}
