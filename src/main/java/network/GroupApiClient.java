package network;

import android.content.Context;

import altitude.alarm.erol.apps.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The live-location group server's client (its address: group_server_url). One call posts a position with the
 * group's key and the member's role: "init" registers a group, "check" asks whether it exists ("-1" when it does not),
 * "update" keeps the member's position and answers the other member's last one ({"lat","lon","date"}, or "-1").
 */
public class GroupApiClient {
    private final String baseUrl;

    public GroupApiClient(Context context) {
        // Read once; a changed resource needs a new client.
        baseUrl = context.getString(R.string.group_server_url);
    }

    /** Blocking: call it off the main thread. The answer is the server's text. */
    public String sendRequest(double lat, double lon, String action, String groupKey, String person, String type,
                              String date) throws JSONException, IOException {
        JSONObject body = new JSONObject();
        body.put("lat", lat);
        body.put("lon", lon);
        // Null strings are sent as empty text, so the body always holds all seven keys.
        body.put("action", action == null ? "" : action);
        body.put("key", groupKey == null ? "" : groupKey);
        body.put("person", person == null ? "" : person);
        body.put("type", type == null ? "" : type);
        body.put("date", date == null ? "" : date);
        HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl).openConnection();
        try {
            // 10 s to connect and 10 s between reads; a timeout surfaces as an IOException.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            // Any status but 200 throws, other 2xx codes included, and the body is not read then.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("group server answered " + connection.getResponseCode());
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream text = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                // Reads until read stops returning bytes; -1 marks the end of the stream.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    text.write(buffer, 0, n);
                }
                // Trimmed so that a trailing newline does not spoil comparisons with answers such
                // as "-1".
                return text.toString("UTF-8").trim();
            }
        } finally {
            // Runs on every path, including a thrown status error.
            connection.disconnect();
        }
    }
}
