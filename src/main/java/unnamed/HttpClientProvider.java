/*
 * Lazily created singleton that builds a new OkHttpClient on every call, with retry on connection
 * failure turned on.
 */
package unnamed;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

class HttpClientProvider {
    private static HttpClientProvider provider;

    private HttpClientProvider() {
    }

    static synchronized HttpClientProvider getInstance() {
        if (provider == null) {
            provider = new HttpClientProvider();
        }
        return provider;
    }

    OkHttpClient createClient(int seconds) {
        // Read and write timeouts are half the connect timeout by integer division, e.g. 30 gives
        // 15 seconds.
        return new OkHttpClient.Builder().connectTimeout(seconds, TimeUnit.SECONDS).readTimeout(seconds / 2, TimeUnit.SECONDS).writeTimeout(seconds / 2, TimeUnit.SECONDS).retryOnConnectionFailure(true).build();
    }
}
