/*
 * Performs a blocking HTTP request and returns the response body as UTF-8 text, choosing the
 * method from what it is given. getJSONResponseFromUrl makes a multipart POST when files are
 * present, a URL-encoded form POST when only parameters are present, and a GET otherwise. formBody
 * and writeMultipart build the two kinds of body, and readAll drains the reply. Any IOException
 * yields null, and the connection is disconnected in every case.
 */
package com.milador.api;

import com.milador.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Fetches a URL and returns the response body as text. Without parameters or files it makes a
 * GET; with parameters only it posts them as a form; with files it posts a multipart form.
 */
public class GetJsonUrl {

    /**
     * Milliseconds, used for both the connect timeout and the read timeout, so each phase of a
     * request can wait up to 30 seconds.
     */
    private static final int TIMEOUT = 30000;

    /**
     * Returns the body of the response, or null when the request fails.
     */
    public String getJSONResponseFromUrl(String url, HashMap<String, String> params, HashMap<String, File> files) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            boolean hasParams = params != null && !params.isEmpty();
            boolean hasFiles = files != null && !files.isEmpty();
            if (hasFiles) {
                // A random UUID after four dashes makes it unlikely that the boundary appears
                // inside a part; the same string must be used in the header and in the body.
                String boundary = "----" + UUID.randomUUID().toString();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                writeMultipart(connection.getOutputStream(), boundary, params, files);
            } else if (hasParams) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = connection.getOutputStream();
                out.write(formBody(params).getBytes("UTF-8"));
                out.close();
            } else {
                connection.setRequestMethod("GET");
            }
            int code = connection.getResponseCode();
            // A status of 400 or above is read from the error stream, so an error reply's body is
            // still returned as text instead of getInputStream raising an IOException. A null
            // stream gives an empty string.
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            String body = in == null ? "" : readAll(in);
            LogUtil.d("<<GetJsonUrl>> " + code + " " + url);
            return body;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String formBody(Map<String, String> params) throws IOException {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (body.length() > 0) {
                body.append('&');
            }
            // Keys and values are encoded as UTF-8 and joined as key=value pairs with '&', and a
            // null value is sent as an empty one. For example, {a="x y", b=null} gives "a=x+y&b=",
            // in the map's iteration order.
            body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
        }
        return body.toString();
    }

    private static void writeMultipart(OutputStream out, String boundary, Map<String, String> params,
                                       Map<String, File> files) throws IOException {
        String lineEnd = "\r\n";
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                out.write(("--" + boundary + lineEnd
                        + "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + lineEnd + lineEnd
                        + (entry.getValue() == null ? "" : entry.getValue()) + lineEnd).getBytes("UTF-8"));
            }
        }
        // Each file part carries its field name, the file's own name and a generic binary content
        // type, then the raw bytes copied in 8 KB chunks, then a closing line break.
        for (Map.Entry<String, File> entry : files.entrySet()) {
            File file = entry.getValue();
            out.write(("--" + boundary + lineEnd
                    + "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"; filename=\"" + file.getName() + "\"" + lineEnd
                    + "Content-Type: application/octet-stream" + lineEnd + lineEnd).getBytes("UTF-8"));
            InputStream in = new FileInputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                in.close();
            }
            out.write(lineEnd.getBytes("UTF-8"));
        }
        // The final boundary with two trailing dashes marks the end of the multipart body; the
        // stream is closed only after it is written.
        out.write(("--" + boundary + "--" + lineEnd).getBytes("UTF-8"));
        out.close();
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, read);
        }
        in.close();
        return bytes.toString("UTF-8");
    }
}
