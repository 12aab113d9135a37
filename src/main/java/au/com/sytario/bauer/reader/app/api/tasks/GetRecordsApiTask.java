/*
 * Records call: posts a GetRecordsRequest to /api/records with ver=1.1 and decodes a
 * GetRecordsResponse, after giving a missing timestamp a default.
 */
package au.com.sytario.bauer.reader.app.api.tasks;

import au.com.sytario.bauer.reader.app.api.GetRecordsRequest;
import au.com.sytario.bauer.reader.app.api.GetRecordsResponse;

import java.util.Date;

public class GetRecordsApiTask extends ApiTask<GetRecordsResponse> {


    public GetRecordsApiTask(GetRecordsRequest request, RunnableArg<GetRecordsResponse> callback) {
        super(withDefaultTimestamp(request), callback, GetRecordsResponse.class);
    }

    /**
     * Static because it runs inside the super call, before the object exists. It changes the
     * caller's request in place: a null timestamp becomes time zero, and a timestamp that is
     * already set is kept.
     */
    private static GetRecordsRequest withDefaultTimestamp(GetRecordsRequest request) {
        if (request.getTimestamp() == null) {
            Date then = new Date();
            then.setTime(0);
            request.setTimestamp(then);
        }
        return request;
    }

    @Override
    protected String getEndpoint() {
        return "/api/records?ver=1.1";
    }
}
