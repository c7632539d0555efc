/*
 * Stand-in for the request library's HTTP helper (not served by any registry), over
 * HttpURLConnection; answer headers are looked up ignoring case, as on Android. A status outside 2xx throws RequestException with that status; no
 * connection throws it with -1. The setting fenrevo.server (a system property such as
 * http://127.0.0.1:8765), when set, takes the place of each URL's scheme and host.
 */
package network;

import android.content.Context;

import exception.RequestException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.auth.UsernamePasswordCredentials;

public class HttpRequest {

    public enum HttpMethod {
        GET, POST, PUT, DELETE
    }

    /** Status, headers and body of an answer. */
    public static class HttpResponse {
        public final int status;
        public final Map<String, List<String>> headers;
        public final String body;

        HttpResponse(int status, Map<String, List<String>> headers, String body) {
            this.status = status;
            this.headers = headers;
            this.body = body;
        }
    }

    private final String url;
    private HttpMethod method = HttpMethod.GET;
    private Map<String, String> headers = new HashMap<>();
    private String body;
    private String authorization;

    public HttpRequest(Context context, String url) {
        this.url = url;
    }

    /** The URL as sent: on the server the fenrevo.server setting names, when it is set. */
    public static String resolve(String url) {
        String server = System.getProperty("fenrevo.server");
        if (server == null || server.isEmpty()) {
            return url;
        }
        int start = url.indexOf("://");
        int path = start < 0 ? -1 : url.indexOf('/', start + 3);
        return server.replaceAll("/+$", "") + (path < 0 ? "/" : url.substring(path));
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = new HashMap<>(headers);
    }

    public void setMethod(HttpMethod method) {
        this.method = method;
    }

    public void setPostText(String text, HttpMethod method) {
        this.body = text;
        this.method = method;
    }

    /** Sends the parameters as a form. */
    public void setParameters(Map<String, String> parameters) {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> parameter : parameters.entrySet()) {
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(URLEncoder.encode(parameter.getKey(), StandardCharsets.UTF_8)).append('=')
                    .append(URLEncoder.encode(String.valueOf(parameter.getValue()), StandardCharsets.UTF_8));
        }
        body = form.toString();
        headers.put("Content-Type", "application/x-www-form-urlencoded");
    }

    /** Basic authentication. */
    public void setCredentials(UsernamePasswordCredentials credentials) {
        String pair = credentials.getUserName() + ":" + credentials.getPassword();
        authorization = "Basic " + Base64.getEncoder().encodeToString(pair.getBytes(StandardCharsets.UTF_8));
    }

    public HttpResponse execute() throws RequestException {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(resolve(url)).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setRequestMethod(method.name());
            for (Map.Entry<String, String> header : headers.entrySet()) {
                if (header.getValue() != null) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            if (authorization != null) {
                connection.setRequestProperty("Authorization", authorization);
            }
            if (body != null && method != HttpMethod.GET) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = connection.getResponseCode();
            if (status < 200 || status > 299) {
                throw new RequestException(status);
            }
            Map<String, List<String>> answerHeaders = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                if (header.getKey() != null) {
                    answerHeaders.put(header.getKey(), header.getValue());
                }
            }
            return new HttpResponse(status, answerHeaders, read(connection.getInputStream()));
        } catch (IOException e) {
            throw new RequestException(e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try (InputStream stream = in) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            stream.transferTo(bytes);
            return bytes.toString(StandardCharsets.UTF_8);
        }
    }
}
