/*
 * Rewrites only requests whose URL starts with the placeholder base, replacing that prefix with
 * the active server's API base URL and adding the stored token as the Authorization header. Any
 * other request passes through unchanged and gets no header. The server is read from
 * SettingsManager on each request, so a change of server takes effect on the next call.
 */
package at.sollaria.knowledgepulse.business.api;

import java.io.IOException;

import at.sollaria.knowledgepulse.business.SettingsManager;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/** Sends relative API calls to the server set at the time of the request, with the stored auth token. */
public class ServerUrlInterceptor implements Interceptor {
    /**
     * The .invalid host cannot resolve, so the prefix marks relative API calls that still need a
     * real server.
     */
    static final String PLACEHOLDER_BASE_URL = "http://placeholder.invalid" + ApiBuilder.API_PATH;
    static final String AUTH_HEADER = "Authorization";

    private final SettingsManager settingsManager;

    public ServerUrlInterceptor(SettingsManager settingsManager) {
        this.settingsManager = settingsManager;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String url = request.url().toString();
        // Full URLs, such as those given through @Url, keep their host and get no token.
        if (!url.startsWith(PLACEHOLDER_BASE_URL)) return chain.proceed(request);
        // For example, the placeholder base followed by "courses/available" becomes
        // apiBaseUrl(active server) followed by "courses/available", so the path and query after
        // the prefix are kept.
        Request.Builder builder = request.newBuilder()
                .url(ApiBuilder.apiBaseUrl(settingsManager.getActiveServerUrl()) + url.substring(PLACEHOLDER_BASE_URL.length()));
        String token = settingsManager.getAuthToken();
        // A null or empty token sends no header, and header() replaces any Authorization value
        // already on the request.
        if (token != null && !token.isEmpty()) builder.header(AUTH_HEADER, token);
        return chain.proceed(builder.build());
    }
}
