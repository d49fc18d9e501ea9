/*
 * Starts with false, 0 and nulls, and whoever reads the answer fills it one field at a time.
 * Getters return exactly what the setters stored, without checks.
 */
package fm.player.data.io.models;

/**
 * Mutable holder of a sign-up answer, filled through setters like LoginResult. The session value
 * and its expiry are set together.
 */
public class SignupResult {
    private boolean success;
    private int responseCode;
    private String responseString;
    private String pfmSessionValue;
    private String pfmSessionValueExpire;
    private String userId;
    private String userName;
    private String primeChannelID;

    public SignupResult() {
    }

    public boolean isSuccess() {
        return success;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getResponseString() {
        return responseString;
    }

    /**
     * Returns the first value given to setPfmSessionValue, or null before that call.
     */
    public String getSessionValue() {
        return pfmSessionValue;
    }

    public String getSessionValueExpire() {
        return pfmSessionValueExpire;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    /**
     * Returns null until setPrimeChannelID stores a value.
     */
    public String getPrimeChannelID() {
        return primeChannelID;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public void setResponseString(String responseString) {
        this.responseString = responseString;
    }

    /**
     * Both fields are overwritten on every call, so passing a null expiry clears any earlier one;
     * getSessionValue and getSessionValueExpire read them back.
     */
    public void setPfmSessionValue(String sessionValue, String sessionValueExpire) {
        this.pfmSessionValue = sessionValue;
        this.pfmSessionValueExpire = sessionValueExpire;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setPrimeChannelID(String primeChannelID) {
        this.primeChannelID = primeChannelID;
    }
}
