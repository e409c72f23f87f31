/*
 * Mutable record used both for server data and for the locally stored list. Fields are set through
 * setters, and getJSONObject turns the entry into a JSONObject for storage.
 */
package com.ixsanex.ixsanex.server.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user slot of the body scale as the server and the stored sense-user list hold it: the slot
 * number (1-based), the name shown for it, the account it belongs to and its last weight in kg.
 */
public class SenseUser {

    /**
     * Boxed fields, so an absent value stays null rather than 0.
     */
    private Integer userNo;
    private String userName;
    private String accountID;
    private Float weight;

    public SenseUser() {
    }

    public Integer getUserNo() {
        return userNo;
    }

    public void setUserNo(Integer userNo) {
        this.userNo = userNo;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getAccountID() {
        return accountID;
    }

    public void setAccountID(String accountID) {
        this.accountID = accountID;
    }

    public Float getWeight() {
        return weight;
    }

    public void setWeight(Float weight) {
        this.weight = weight;
    }

    /**
     * The entry as written into the stored sense-user list (IxsanexPreferenceManager), with the
     * same keys Gson reads back.
     */
    public JSONObject getJSONObject() {
        JSONObject json = new JSONObject();
        try {
            // JSONObject.put with a null value removes the key, so a missing field is left out of
            // the stored entry. A NaN or infinite weight throws JSONException; the exception is
            // printed and the partly filled object is still returned.
            json.put("userNo", userNo);
            json.put("userName", userName);
            json.put("accountID", accountID);
            json.put("weight", weight);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
