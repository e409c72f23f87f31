/*
 * Gson model of the register and update reply. user_id arrives as text and maps to userId, so it
 * has to be parsed before it fits User's int id.
 */
package sg.drasanor.bgmsdk.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of the user register and update calls: whether it succeeded and the server's id of the
 * user, as text.
 */
public class UserRes {

    @SerializedName("success")
    @Expose
    private boolean success;

    @SerializedName("user_id")
    @Expose
    private String userId;

    public boolean getSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
