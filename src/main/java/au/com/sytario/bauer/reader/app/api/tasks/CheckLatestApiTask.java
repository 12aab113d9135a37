/*
 * Latest-check call: posts a fresh CheckLatestRequest to /api/checklatest and decodes the reply as
 * CheckLatestResponse for the given callback.
 */
package au.com.sytario.bauer.reader.app.api.tasks;

import au.com.sytario.bauer.reader.app.api.CheckLatestRequest;
import au.com.sytario.bauer.reader.app.api.CheckLatestResponse;

public class CheckLatestApiTask extends ApiTask<CheckLatestResponse> {


    /**
     * Each task gets its own new request object, carrying that object's default key.
     */
    public CheckLatestApiTask(RunnableArg<CheckLatestResponse> callback) {
        super(new CheckLatestRequest(), callback, CheckLatestResponse.class);
    }

    @Override
    protected String getEndpoint() {
        return "/api/checklatest";
    }
}
