/*
 * Shared helpers for the Robolectric tests. A static initializer starts StubServer and publishes
 * its base URL under the etima.server system property before any test reaches the app. newAccount,
 * logIn and loggedInWithCompany build on one another to put an account into a given state, and
 * every request goes through http. logIn also writes the user into SQLiteHandler and
 * SessionManager, so the activities under test see a logged-in session. waitFor lets a test block
 * until answers delivered on the main looper have been handled.
 */
package com.evmedor.etima;

import android.os.Looper;

import com.evmedor.etima.loginandregistration.helper.SQLiteHandler;
import com.evmedor.etima.loginandregistration.helper.SessionManager;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import server.StubServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stand-in server once, points the app at it through the etima.server setting, and
 * makes accounts on it.
 */
public final class AppTestSupport {
    /**
     * Base URL built from whatever port the started server reports, fixed once in the static block
     * and shared by every caller afterwards.
     */
    public static final String SERVER;
    /**
     * Counter behind the unique account emails; it is never reset, so each call to newAccount gets
     * the next number.
     */
    private static int accounts;

    static {
        try {
            SERVER = "http://127.0.0.1:" + StubServer.start(0).getAddress().getPort();
        } catch (IOException e) {
            // A static initializer cannot throw a checked exception, so a server that fails to
            // start is rethrown unchecked and the class cannot be used.
            throw new IllegalStateException(e);
        }
        // Set only after SERVER is known, so the property never holds a partial address.
        System.setProperty("etima.server", SERVER);
    }

    private AppTestSupport() {
    }

    /** Registers a new account and returns its email; its password is "secret". */
    public static String newAccount() throws IOException {
        String email = "user" + (++accounts) + "@example.com";
        // The reply is discarded, so a failed registration only shows up later, when logIn fails.
        http("POST", "/v1/register", null, "application/x-www-form-urlencoded",
                "name=User+" + accounts + "&email=" + email + "&password=secret");
        return email;
    }

    /** Logs the account in as the login screen does, storing it in the app; returns the api key. */
    public static String logIn(String email) throws Exception {
        // The login reply must wrap the account in a "user" object with name, api_key, created_at
        // and companyId; org.json throws JSONException if any of these is missing.
        JSONObject user = new JSONObject(http("POST", "/v1/login", null, "application/x-www-form-urlencoded",
                "email=" + email + "&password=secret")).getJSONObject("user");
        // Stores the local user row with the api key, which the tests later read back through
        // getUserDetails.
        new SQLiteHandler(RuntimeEnvironment.getApplication()).addUser(user.getString("name"), email,
                user.getString("api_key"), user.getString("created_at"));
        SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());
        session.setLogin(true, user.getString("api_key"));
        // companyId is taken from the login reply as it stood at login time.
        session.setCompany(user.getInt("companyId"));
        return user.getString("api_key");
    }

    /** Logs a new account in and gives it a company; returns its api key. */
    public static String loggedInWithCompany() throws Exception {
        // The session is stored before the company exists, so its company id is whatever the login
        // reply held then, not the id of the new company.
        String apiKey = logIn(newAccount());
        // "logo" becomes a file part whose content is the text png.
        postMultipart("/v1/company", apiKey, "name", "Acme", "leader", "Ann", "city", "Douala", "address", "1 Road",
                "email", "acme@example.com", "logo", "png");
        return apiKey;
    }

    /** Posts a multipart form; the field "logo" or "poster" goes as a file part. */
    public static String postMultipart(String path, String apiKey, String... fields) throws IOException {
        StringBuilder body = new StringBuilder();
        // Fields come as name/value pairs; an odd count makes fields[i + 1] throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < fields.length; i += 2) {
            boolean file = fields[i].equals("logo") || fields[i].equals("poster");
            // Each part is --b, a Content-Disposition header, a blank line, then the value. For
            // example, ("name", "Acme") gives --b\r\nContent-Disposition: form-data;
            // name="name"\r\n\r\nAcme\r\n.
            body.append("--b\r\nContent-Disposition: form-data; name=\"").append(fields[i])
                    .append(file ? "\"; filename=\"f.png\"\r\n\r\n" : "\"\r\n\r\n").append(fields[i + 1]).append("\r\n");
        }
        // The closing --b-- must match the boundary named in the Content-Type header.
        return http("POST", path, apiKey, "multipart/form-data; boundary=b", body + "--b--\r\n");
    }

    /**
     * Sends one request and returns the body as UTF-8 text for success and error statuses alike,
     * so callers check the content rather than catch exceptions. A path starting with http is used
     * as a full URL, which is how the tests fetch stored logo and poster links.
     */
    public static String http(String method, String path, String apiKey, String type, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(path.startsWith("http") ? path : SERVER + path)
                .openConnection();
        connection.setRequestMethod(method);
        if (apiKey != null) {
            // The api key goes into Authorization as it is, with no scheme prefix.
            connection.setRequestProperty("Authorization", apiKey);
        }
        // Only requests with a body set doOutput and Content-Type; GET calls pass null for both
        // type and body.
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", type);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        // For status 400 and above, HttpURLConnection.getInputStream throws IOException, so the
        // error stream is read instead.
        try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream()
                : connection.getErrorStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** A small image file, as the image chooser hands back. */
    public static File imageFile() throws IOException {
        File file = File.createTempFile("picked", ".png");
        Files.write(file.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        return file;
    }

    /** Runs the main looper until the condition holds, as Volley delivers its answers there. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // 500 rounds with at least 20 ms of sleep each give the 10 s in the failure message; the
        // idle and the condition add to each round, so the real limit is longer.
        for (int i = 0; i < 500; i++) {
            // Draining the queued main-looper tasks first lets responses that have already arrived
            // run before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            // The sleep gives the background request time to finish between checks.
            Thread.sleep(20);
        }
        fail("condition not met in 10 s");
    }
}
