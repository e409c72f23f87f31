/*
 * Carries one unpair request: its id, a user number, an expiry time as a Long, the requester's
 * username and a status code. The no-arg constructor leaves every field null until setters fill
 * it. Parcelable support writes all five fields and reads them back in the same order, so a
 * request can travel in an Intent or Bundle.
 */
package com.ixsanex.ixsanex.model;

import android.os.Parcel;
import android.os.Parcelable;

public class UnpairRequest implements Parcelable {

    private Integer unpairRequestID;
    private Integer userNo;
    private Long expiredDate;
    private String requesterUsername;
    private Integer status;

    public UnpairRequest() {

    }

    /**
     * readValue and writeValue keep a type tag with each boxed field, so a null id, user number,
     * expiry or status comes back as null rather than 0. The read order here must stay in step
     * with writeToParcel.
     */
    protected UnpairRequest(Parcel in) {
        unpairRequestID = (Integer) in.readValue(Integer.class.getClassLoader());
        userNo = (Integer) in.readValue(Integer.class.getClassLoader());
        expiredDate = (Long) in.readValue(Long.class.getClassLoader());
        requesterUsername = in.readString();
        status = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getUnpairRequestID() {
        return unpairRequestID;
    }

    public void setUnpairRequestID(Integer unpairRequestID) {
        this.unpairRequestID = unpairRequestID;
    }

    public Integer getUserNo() {
        return userNo;
    }

    public void setUserNo(Integer userNo) {
        this.userNo = userNo;
    }

    public Long getExpiredDate() {
        return expiredDate;
    }

    public void setExpiredDate(Long expiredDate) {
        this.expiredDate = expiredDate;
    }

    public String getRequesterUsername() {
        return requesterUsername;
    }

    public void setRequesterUsername(String requesterUsername) {
        this.requesterUsername = requesterUsername;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(unpairRequestID);
        dest.writeValue(userNo);
        dest.writeValue(expiredDate);
        // writeString and readString likewise carry a null username through unchanged.
        dest.writeString(requesterUsername);
        dest.writeValue(status);
    }

    public static final Parcelable.Creator<UnpairRequest> CREATOR = new Parcelable.Creator<UnpairRequest>() {
        @Override
        public UnpairRequest createFromParcel(Parcel in) {
            return new UnpairRequest(in);
        }

        @Override
        public UnpairRequest[] newArray(int size) {
            return new UnpairRequest[size];
        }
    };
}
