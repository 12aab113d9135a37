/*
 * Reply to the latest-check call; Jackson fills date from JSON text using the format ApiTask sets
 * on its mapper.
 */
package au.com.sytario.bauer.reader.app.api;

import java.util.Date;

public class CheckLatestResponse {
    private Date date;

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }
}
