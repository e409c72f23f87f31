/*
 * Holds an organisation's service ID, name and logo string, and moves them through an Android
 * Parcel. writeToParcel writes serviceID, orgName and orgLogo, and the protected Parcel
 * constructor reads them back in that same order, which must stay in step. CREATOR lets the
 * Android runtime build instances and arrays from a Parcel.
 */
package ixsanex.app.base.model.challenge;

import android.os.Parcel;
import android.os.Parcelable;

public class Organisation implements Parcelable
{
    private Integer serviceID;
    private String orgName;
    private String orgLogo;

    public Organisation()
    {
    }

    public Integer getServiceID()
    {
        return serviceID;
    }

    public void setServiceID(Integer serviceID)
    {
        this.serviceID = serviceID;
    }

    public String getOrgName()
    {
        return orgName;
    }

    public void setOrgName(String orgName)
    {
        this.orgName = orgName;
    }

    public String getOrgLogo()
    {
        return orgLogo;
    }

    public void setOrgLogo(String orgLogo)
    {
        this.orgLogo = orgLogo;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // serviceID uses writeValue so that a null ID is preserved, and readValue returns it as
        // null.
        dest.writeValue(this.serviceID);
        dest.writeString(this.orgName);
        dest.writeString(this.orgLogo);
    }

    protected Organisation(Parcel in)
    {
        this.serviceID = (Integer) in.readValue(Integer.class.getClassLoader());
        this.orgName = in.readString();
        this.orgLogo = in.readString();
    }

    public static final Creator<Organisation> CREATOR = new Creator<Organisation>()
    {
        @Override
        public Organisation createFromParcel(Parcel source)
        {
            return new Organisation(source);
        }

        @Override
        public Organisation[] newArray(int size)
        {
            return new Organisation[size];
        }
    };
}
