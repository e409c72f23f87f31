package sg.drasanor.bgmsdk.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Sample window plus the HRV series; start and end are primitives, so an unset value goes out as
 * zero.
 */
public class Value {

  @SerializedName("end")
  @Expose
  private long end;
  @SerializedName("start")
  @Expose
  private long start;
  @SerializedName("hrv")
  @Expose
  private List<Integer> hrv = null;

  /**
   * No args constructor for use in serialization
   */
  public Value() {
  }

  /**
   * @return The end
   */
  public long getEnd() {
    return end;
  }

  /**
   * @param end The end
   */
  public void setEnd(long end) {
    this.end = end;
  }

  /**
   * @return The hrv
   */
  public List<Integer> getHrv() {
    return hrv;
  }

  /**
   * @param hrv The hrv
   */
  public void setHrv(List<Integer> hrv) {
    this.hrv = hrv;
  }

  /**
   * @return The start
   */
  public long getStart() {
    return start;
  }

  /**
   * @param start The start
   */
  public void setStart(long start) {
    this.start = start;
  }

}
