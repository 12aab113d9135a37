/*
 * Request body for the records call: a key plus a timestamp that Jackson serialises with ApiTask's
 * date format.
 */
package au.com.sytario.bauer.reader.app.api;

import java.util.Date;

public class GetRecordsRequest {

    private String key = "YOUR_API_KEY";

    private Date timestamp;


    /**
     * Leaves timestamp null; GetRecordsApiTask replaces a null timestamp with time zero before the
     * request is sent.
     */
    @SuppressWarnings("unused")
    public GetRecordsRequest() {
        this.timestamp = null;
    }

    public GetRecordsRequest(Date timestamp) {

        this.timestamp = timestamp;
    }

    public String getKey() {
        return key;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    @SuppressWarnings("unused")
    public void setKey(String key) {
        this.key = key;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }
}
