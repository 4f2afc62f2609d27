/*
 * Builds a multipart/form-data body for a Volley request and hands the raw NetworkResponse to the
 * listener unchanged. getBody writes every getParams entry as a text part, then every getByteData
 * entry as a file part, then the closing boundary. Subclasses supply the parts by overriding those
 * two methods. The boundary is fixed when the request is created and is shared by
 * getBodyContentType and every part, so the header and the body always agree.
 */
package app.network;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * A Volley multipart/form-data request for the screens that upload documents (profile, member and
 * AEPS uploads). The text parts are the subclass's getParams (already encrypted names and values,
 * with the fixed session fields); the file parts are its getByteData, each sent under its plain
 * part name with the attachment's file name and MIME type. The raw reply goes to the listener as
 * a NetworkResponse, which the listener decrypts itself.
 */
public class BaseRequest extends Request<NetworkResponse> {

    /**
     * Chosen once per request from the clock in milliseconds. The same value must appear in the
     * Content-Type header and between the parts.
     */
    public final String boundary = "apiclient-" + System.currentTimeMillis();
    public final Response.Listener<NetworkResponse> listener;

    public BaseRequest(int method, String url, Response.Listener<NetworkResponse> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    /** The file parts keyed by part name; none unless the subclass adds them. */
    public Map<String, Attachment> getByteData() {
        return new HashMap<>();
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data;boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        // The whole body, files included, is built in memory before it is sent.
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            Map<String, String> params = getParams();
            if (params != null) {
                for (Map.Entry<String, String> param : params.entrySet()) {
                    // A null value is sent as an empty part rather than skipped, so the server
                    // still sees the field name.
                    writeText(body, param.getKey(), param.getValue() == null ? "" : param.getValue());
                }
            }
            Map<String, Attachment> files = getByteData();
            if (files != null) {
                for (Map.Entry<String, Attachment> file : files.entrySet()) {
                    writeFile(body, file.getKey(), file.getValue());
                }
            }
            // The closing delimiter is the boundary followed by two dashes; without it the server
            // cannot tell where the last part ends.
            write(body, "--" + boundary + "--\r\n");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return body.toByteArray();
    }

    public void writeText(ByteArrayOutputStream body, String name, String value) throws IOException {
        write(body, "--" + boundary + "\r\n");
        write(body, "Content-Disposition: form-data; name=\"" + name + "\"\r\n");
        // The blank line (double CRLF) ends the part's headers; the content starts right after it,
        // as multipart requires.
        write(body, "Content-Type: text/plain; charset=" + getParamsEncoding() + "\r\n\r\n");
        write(body, value + "\r\n");
    }

    public void writeFile(ByteArrayOutputStream body, String name, Attachment file) throws IOException {
        write(body, "--" + boundary + "\r\n");
        write(body, "Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + file.fileName + "\"\r\n");
        // An attachment without a MIME type is labelled as generic binary data.
        String mimeType = file.mimeType == null ? "application/octet-stream" : file.mimeType;
        write(body, "Content-Type: " + mimeType + "\r\n\r\n");
        // A null data array still writes the part headers, giving an empty file part.
        if (file.data != null) {
            body.write(file.data);
        }
        write(body, "\r\n");
    }

    public static void write(ByteArrayOutputStream body, String text) throws IOException {
        // Headers and text values are written as UTF-8 bytes.
        body.write(text.getBytes("UTF-8"));
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        // Every successful HTTP reply is passed on as it is; decrypting and parsing it is left to
        // the listener.
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        listener.onResponse(response);
    }
}
