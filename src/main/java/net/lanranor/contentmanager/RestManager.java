package net.lanranor.contentmanager;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.concurrent.TimeUnit;

import net.lanranor.BuildConfig;
import retrofit.RestAdapter;
import retrofit.client.Request;
import retrofit.client.UrlConnectionClient;

/**
 * Builds the REST clients. When the system property "ralf.host" is set (scheme, host and port),
 * it replaces the scheme and host of every endpoint given here.
 */
public class RestManager {

    /** The client of one event on the backend the build names. */
    static RalfRequest createEventClient(String eventSlug) {
        return createRalfClient(BuildConfig.RALF_ENDPOINT + eventSlug, 120);
    }

    public static RalfRequest createRalfClient(String endpoint, final int timeout) {
        String host = System.getProperty("ralf.host");
        if (host != null && !host.isEmpty()) {
            endpoint = endpoint.replaceFirst("^[a-zA-Z]+://[^/]+", host);
        }
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(endpoint)
                .setClient(new UrlConnectionClient() {
                    @Override
                    protected HttpURLConnection openConnection(Request request) throws IOException {
                        HttpURLConnection connection = super.openConnection(request);
                        connection.setConnectTimeout((int) TimeUnit.SECONDS.toMillis(timeout));
                        connection.setReadTimeout((int) TimeUnit.SECONDS.toMillis(timeout));
                        return connection;
                    }
                })
                .setLogLevel(BuildConfig.RESTFULL_LOG ? RestAdapter.LogLevel.FULL : RestAdapter.LogLevel.NONE)
                .build();
        return restAdapter.create(RalfRequest.class);
    }
}
