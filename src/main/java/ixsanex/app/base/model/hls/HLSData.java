/*
 * Holds one scored record with a time unit and category, on top of the fields it inherits from
 * DeviceData, and moves it between Android components as a Parcel. writeToParcel writes the
 * DeviceData part first and then this class's six fields. The Parcel constructor, reached through
 * CREATOR, reads them back in that same order, so both lists must change together.
 */
package ixsanex.app.base.model.hls;

import ixsanex.app.base.model.DeviceData;
import ixsanex.app.base.model.enummodel.Category;
import ixsanex.app.base.model.enummodel.TimeUnit;

import android.os.Parcel;
import android.os.Parcelable;

public class HLSData extends DeviceData implements Parcelable {

    private Integer ID;
    private String startDate;
    private String endDate;
    private TimeUnit timeUnit;
    private Integer score;
    private Category category;

    public HLSData() {
    }


    public Integer getID() {
        return ID;
    }

    public void setID(Integer ID) {
        this.ID = ID;
    }


    public TimeUnit getTimeUnit() {
        return timeUnit;
    }


    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }


    public void setTimeUnit(TimeUnit timeUnit) {
        this.timeUnit = timeUnit;
    }

    public Integer getScore() {
        return score;
    }

    public void setScore(Integer score) {
        this.score = score;
    }

    public Category getCategory() {
        return category;
    }

    public void setCategory(Category category) {
        this.category = category;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // writeValue is used for the Integer fields because it records a null and readValue
        // restores it, which writeInt could not do.
        dest.writeValue(this.ID);
        dest.writeString(this.startDate);
        dest.writeString(this.endDate);
        // Enums travel as their ordinal, with -1 standing for null. The reader indexes values()
        // with that number, so reordering the TimeUnit constants changes what an earlier parcel
        // decodes to.
        dest.writeInt(this.timeUnit == null ? -1 : this.timeUnit.ordinal());
        dest.writeValue(this.score);
        dest.writeInt(this.category != null ? this.category.ordinal() : -1);
    }

    protected HLSData(Parcel in) {
        super(in);
        this.ID = (Integer) in.readValue(Integer.class.getClassLoader());
        this.startDate = in.readString();
        this.endDate = in.readString();
        int tmpTimeUnit = in.readInt();
        this.timeUnit = tmpTimeUnit == -1 ? null : TimeUnit.values()[tmpTimeUnit];
        this.score = (Integer) in.readValue(Integer.class.getClassLoader());
        int tmpCategory = in.readInt();
        this.category = tmpCategory == -1 ? null : Category.values()[tmpCategory];
    }

    /**
     * CREATOR is the static field Android looks up by name to rebuild an HLSData from a Parcel,
     * and createFromParcel defers to the protected constructor.
     */
    public static final Creator<HLSData> CREATOR = new Creator<HLSData>() {
        @Override
        public HLSData createFromParcel(Parcel source) {
            return new HLSData(source);
        }

        @Override
        public HLSData[] newArray(int size) {
            return new HLSData[size];
        }
    };
}
