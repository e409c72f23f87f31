/*
 * Extends User with an optional age and makes it parcelable. The superclass part is written and
 * read first, then the age is appended as a nullable value.
 */
package ixsanex.app.base.model.user;

import ixsanex.app.base.model.User;

import android.os.Parcel;
import android.os.Parcelable;

public class SenseUser extends User implements  Parcelable {
    private Integer age;

    public Integer getAge() {
        return age;
    }

    public void setAge(Integer age) {
        this.age = age;
    }


    public SenseUser() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written with writeValue, so a null age is restored as null by the constructor.
        dest.writeValue(this.age);
    }

    protected SenseUser(Parcel in) {
        super(in);
        this.age = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SenseUser> CREATOR = new Creator<SenseUser>() {
        @Override
        public SenseUser createFromParcel(Parcel source) {
            return new SenseUser(source);
        }

        @Override
        public SenseUser[] newArray(int size) {
            return new SenseUser[size];
        }
    };
}
