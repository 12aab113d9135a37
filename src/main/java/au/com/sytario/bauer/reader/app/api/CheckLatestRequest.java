/*
 * JSON request body for the latest-check call; Jackson writes only the key property from getKey.
 */
package au.com.sytario.bauer.reader.app.api;

public class CheckLatestRequest {
    private String key = "YOUR_API_KEY";

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
