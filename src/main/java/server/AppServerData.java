/*
 * Builds a form body from the added params in insertion order and sends it over HttpURLConnection
 * on a new thread. The outcome is posted back through a Handler on the main looper, so both
 * listeners may touch views. Params must be added before execute, because the worker thread reads
 * them. Each execute starts a new thread and connection, so calling it twice sends the request
 * twice. The ServerResult that onResponse returns is ignored.
 */
package server;

import android.content.Context;
import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One request to the app's server. execute() sends the params form-encoded on a background
 * thread and hands the status code and body to the response listener, or a ServerResult to the
 * error listener when the request fails, both on the main thread.
 */
public class AppServerData
{
    /**
     * The name is passed to setRequestMethod, so every constant must be a valid HTTP method name.
     */
    public enum Method { POST }

    public interface ResponseListener
    {
        ServerResult onResponse(int statusCode, String body);
    }

    public interface ErrorListener
    {
        void onError(ServerResult error);
    }

    private final Context context;
    private final String url;
    private final Method method;
    private final ResponseListener responseListener;
    private final ErrorListener errorListener;
    /**
     * LinkedHashMap keeps the order of addParam calls in the body. Adding a name again replaces
     * its value but keeps its first position.
     */
    private final Map<String, String> params = new LinkedHashMap<>();

    public AppServerData(Context context, String url, Method method,
            ResponseListener responseListener, ErrorListener errorListener)
    {
        this.context = context;
        this.url = url;
        this.method = method;
        this.responseListener = responseListener;
        this.errorListener = errorListener;
    }

    public void addParam(String name, String value)
    {
        params.put(name, value);
    }

    public void execute()
    {
        final Handler mainHandler = new Handler(context.getMainLooper());
        new Thread(() -> {
            // Stays -1 when the request fails before a status is read, and that value goes into
            // the ServerResult.
            int status = -1;
            try
            {
                StringBuilder form = new StringBuilder();
                for (Map.Entry<String, String> param : params.entrySet())
                {
                    // Example: params a=1 and b="x y" encode to a=1&b=x+y, because URLEncoder
                    // turns a space into a plus sign.
                    if (form.length() > 0) form.append('&');
                    form.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(param.getValue(), "UTF-8"));
                }
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod(method.name());
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream())
                {
                    out.write(form.toString().getBytes(StandardCharsets.UTF_8));
                }
                // For a status of 400 or above, getInputStream throws. Such responses therefore
                // reach the error listener with this status already set, not the response
                // listener.
                status = connection.getResponseCode();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                try (InputStream in = connection.getInputStream())
                {
                    byte[] buffer = new byte[4096];
                    // Reads in 4096-byte chunks until read returns -1, then decodes the whole body
                    // at once, so a multibyte UTF-8 character split across chunks stays intact.
                    for (int n; (n = in.read(buffer)) != -1; ) body.write(buffer, 0, n);
                }
                connection.disconnect();
                // Copied to final locals because the posted lambda can only capture effectively
                // final variables.
                final int code = status;
                final String text = body.toString("UTF-8");
                mainHandler.post(() -> responseListener.onResponse(code, text));
            }
            catch (Exception e)
            {
                // Every exception ends here, including a malformed URL, and the error listener
                // then runs on the main thread.
                final ServerResult failure = new ServerResult(status, e);
                mainHandler.post(() -> errorListener.onError(failure));
            }
        }).start();
    }
}
