/*
 * Collects the outcome of a login through setters: whether it succeeded, an error reason, a
 * session value and its expiry, the user id and name, and a new-user flag. Every field starts
 * false or null until it is set.
 */
package fm.player.data.io.models;

public class LoginResult {
    private boolean loginSuccess;
    private String errorReason;
    private String pfmSessionValue;
    private String pfmSessionValueExpire;
    private String userId;
    private String userName;
    private boolean newUser;

    public LoginResult() {
    }

    public String getErrorReason() {
        return errorReason;
    }

    public String getSessionValue() {
        // Returns the field named pfmSessionValue; its expiry comes from getSessionValueExpire.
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

    public boolean isLoginSuccess() {
        return loginSuccess;
    }

    public boolean isNewUser(){
        return newUser;
    }

    public void setErrorReason(String errorReason) {
        this.errorReason = errorReason;
    }

    public void setLoginSuccess(boolean isSuccessful) {
        this.loginSuccess = isSuccessful;
    }
    
    public void setNewUser(boolean isNewUser){
        this.newUser = isNewUser;
    }

    /**
     * The session value and its expiry are set together in one call; neither has a setter of its
     * own.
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
}
