/*
 * Builds a multipart/form-data body by hand for Volley. getBody writes each getParams entry as a
 * text part and each getByteData entry as a file part, all through writePart, and then closes the
 * body with the boundary's end marker. The same boundary field feeds both getBodyContentType and
 * the body, so they always agree within one request. Overrides supply the parts, and the response
 * goes to the listener unparsed.
 */
package com.evmedor.etima.loginandregistration.app;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.evmedor.etima.model.DataPart;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Sends getParams() as text parts and getByteData() as file parts of one multipart/form-data
 * body, and hands the raw NetworkResponse to the listener.
 */
public class VolleyMultipartRequest extends Request<NetworkResponse> {
    /**
     * Fixed at construction from the clock; for example, a time of 1000 gives etima1000. It must
     * not appear inside any part's content.
     */
    private final String boundary = "etima" + System.currentTimeMillis();
    private final Response.Listener<NetworkResponse> mListener;

    public VolleyMultipartRequest(int method, String url, Response.Listener<NetworkResponse> listener,
                                  Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.mListener = listener;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data;boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            // getParams may return null, which writes no text parts.
            Map<String, String> params = getParams();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    writePart(bos, "name=\"" + entry.getKey() + "\"\r\n",
                            entry.getValue().getBytes(StandardCharsets.UTF_8));
                }
            }
            Map<String, DataPart> data = getByteData();
            if (data != null) {
                for (Map.Entry<String, DataPart> entry : data.entrySet()) {
                    // Every file part is declared as octet-stream whatever the file holds, and is
                    // named by its DataPart's file name.
                    writePart(bos, "name=\"" + entry.getKey() + "\"; filename=\"" + entry.getValue().getFileName()
                            + "\"\r\nContent-Type: application/octet-stream\r\n", entry.getValue().getContent());
                }
            }
            // The closing delimiter ends with two dashes; a body with no parts consists of this
            // line only.
            bos.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            // The IOException is rethrown as AuthFailureError because that is the only checked
            // exception getBody may declare.
            throw new AuthFailureError("Could not write the multipart body", e);
        }
        return bos.toByteArray();
    }

    private void writePart(ByteArrayOutputStream bos, String disposition, byte[] content) throws IOException {
        // Each part is written as a delimiter line, the Content-Disposition header, a blank line,
        // the content and a CRLF. The disposition string ends with its own CRLF, so the CRLF added
        // here forms the blank line.
        bos.write(("--" + boundary + "\r\nContent-Disposition: form-data; " + disposition + "\r\n")
                .getBytes(StandardCharsets.UTF_8));
        bos.write(content);
        bos.write("\r\n".getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The files to send, by part name; none unless a subclass overrides it.
     */
    protected Map<String, DataPart> getByteData() throws AuthFailureError {
        return null;
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        // Always reports success, so the listener gets status, headers and bytes to interpret
        // itself.
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        mListener.onResponse(response);
    }
}
