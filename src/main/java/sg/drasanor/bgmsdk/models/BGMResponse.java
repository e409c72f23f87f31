/*
 * Wraps one BGMStatus value; the field is public, so callers can read it directly or through the
 * accessors.
 */
package sg.drasanor.bgmsdk.models;

import sg.drasanor.bgmsdk.BGMStatus;

public class BGMResponse {
    public BGMStatus status;

    public BGMStatus getStatus() {
        return status;
    }

    public void setStatus(BGMStatus status) {
        this.status = status;
    }
}
