/*
 * Posts a request object as JSON to the reader service and hands the decoded reply, or the
 * failure, to a callback. Each run builds its own HTTP client with plain and TLS schemes and
 * serialises the request with a Jackson mapper that uses a space-separated date-time format. It
 * follows at most one location header by hand, then maps the body to the subclass's response type.
 * The callback is filled through setError and setArg and then run on the same worker thread, so
 * the caller's code runs off the main thread. Subclasses supply only the endpoint path, which is
 * appended to the base URL.
 */
package au.com.sytario.bauer.reader.app.api.tasks;

import android.util.Log;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.text.SimpleDateFormat;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

public abstract class ApiTask<E> implements Runnable {


    /**
     * Class handed to Jackson so that the generic reply can be decoded at runtime despite erasure.
     */
    private final Class<E> responseType;
    private RunnableArg<E> callback;
    private Object request;

    @SuppressWarnings("unused")
    public ApiTask(Object request, RunnableArg<E> callback, Class<E> responseType) {

        this.request = request;
        this.callback = callback;
        this.responseType = responseType;
    }

    /**
     * Path appended to the base URL; it may carry a query string, as in /api/records?ver=1.1.
     */
    protected abstract String getEndpoint();

    @Override
    public void run() {
        // Clears any error left on the callback by an earlier run.
        callback.setError(null);
        HttpParams params = new BasicHttpParams();
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, "utf-8");
        // Automatic redirects are off, so the location header reaches the code below, which
        // re-posts the body itself.
        params.setParameter("http.protocol.handle-redirects", false);
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        // Any failure in this setup is only printed, and https is then not registered.
        try {
            KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
            // A null stream and password give an empty keystore, which is what
            // FakeSSLSocketFactory's parent receives.
            trusted.load(null, null);
            SSLSocketFactory sf = new FakeSSLSocketFactory(trusted);
            sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
            schemeRegistry.register(new Scheme("https", sf, 443));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (UnrecoverableKeyException e) {
            e.printStackTrace();
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        ThreadSafeClientConnManager cm = new ThreadSafeClientConnManager(params, schemeRegistry);
        HttpClient client = new DefaultHttpClient(cm, params);
        ObjectMapper mapper = new ObjectMapper();
        // Dates go out and come back in this pattern, a date and a time joined by one space. Text
        // in another shape makes readValue throw, which lands in the IOException branch.
        mapper.setDateFormat(new SimpleDateFormat("yyyy-MM-dd' 'HH:mm:ss"));
        String requestString;
        // If serialisation fails, the error goes to the callback with a null result, and the task
        // ends before any network call.
        try {
            requestString = mapper.writeValueAsString(request);
        } catch (JsonProcessingException e) {
            callback.setError(e);
            callback.setArg(null);
            callback.run();
            return;
        }
        Log.d(getClass().getSimpleName(), "Posting...");
        // The reader.service.url system property points the app at another reader service.
        HttpPost post = new HttpPost(System.getProperty("reader.service.url", "https://service.example/reader") + getEndpoint());
        HttpResponse response;
        String responseString = null;
        try {
            StringEntity se = new StringEntity(requestString);
            post.setEntity(se);
            response = client.execute(post);
            Header locationHeader = response.getFirstHeader("location");
            // Only one hop is followed. The same body is posted again, and that second response is
            // the one parsed. A relative location is resolved against the first request's URL.
            if (locationHeader != null) {
                String location = locationHeader.getValue();
                // Draining the first entity frees its connection before the second post goes
                // through the same manager.
                EntityUtils.consume(response.getEntity());
                HttpPost loc = new HttpPost(post.getURI().resolve(location));
                se = new StringEntity(requestString);
                loc.setEntity(se);
                response = client.execute(loc);
            }
            HttpEntity responseEntity = response.getEntity();
            responseString = EntityUtils.toString(responseEntity);
            callback.setError(null);
            // readValue throws JsonProcessingException, an IOException, on malformed JSON or, with
            // the mapper's defaults, on an unknown property. Those cases are therefore reported
            // through the IOException branch.
            callback.setArg(mapper.readValue(responseString, responseType));
            callback.run();
        } catch (ClientProtocolException e) {
            Log.d(getClass().getSimpleName(), e.getMessage());
            for (StackTraceElement stackTraceElement : e.getStackTrace()) {
                Log.d(getClass().getSimpleName(), stackTraceElement.toString());
            }
            callback.setError(e);
            callback.setArg(null);
            callback.run();
        } catch (IOException e) {
            Log.d(getClass().getSimpleName(), e.getMessage());
            for (StackTraceElement stackTraceElement : e.getStackTrace()) {
                Log.d(getClass().getSimpleName(), stackTraceElement.toString());
            }
            callback.setError(e);
            callback.setArg(null);
            callback.run();
        }
        // Closes this run's connections; the manager is created per run, so nothing is pooled
        // across tasks.
        cm.shutdown();
    }
}
