package standin;

import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

/**
 * Reads a request body as the app sends it: url-encoded (Volley's StringRequest) or
 * multipart/form-data (the upload requests). Every field name is encrypted and decrypted here;
 * a value is decrypted when it is a message of the cipher, else kept as sent (the app sends some
 * values plain). File parts keep their plain part names.
 */
final class Form {

    private Form() {
    }

    static void read(Request request, String contentType, byte[] body) {
        if (contentType != null && contentType.startsWith("multipart/form-data")) {
            readMultipart(request, contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", ""), body);
            unpack(request);
            return;
        }
        String text = new String(body, StandardCharsets.UTF_8);
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            add(request, name, value);
        }
    }

    private static void add(Request request, String name, String value) {
        String plainName = Crypto.decrypt(name);
        String plainValue = Crypto.decrypt(value);
        request.add(plainName == null ? name : plainName, plainValue == null ? value : plainValue);
    }

    private static void readMultipart(Request request, String boundary, byte[] body) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 2 <= body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delimiter, start);
            if (headersEnd < 0 || next < 0) {
                break;
            }
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            int contentStart = headersEnd + 4;
            int contentEnd = next - 2;
            String name = attribute(headers, "name");
            String fileName = attribute(headers, "filename");
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            content.write(body, contentStart, Math.max(0, contentEnd - contentStart));
            if (fileName != null) {
                request.files.put(name, content.toByteArray());
            } else if (name != null) {
                add(request, name, new String(content.toByteArray(), StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    /** An upload that packs its fields into one encrypted JSON part "data" with its "hash" (teldevik UploadRequest): the fields, when the hash matches. */
    private static void unpack(Request request) {
        try {
            String data = request.get("data");
            if (data.startsWith("{") && app.security.HashUtils.hash(data).equals(request.get("hash"))) {
                org.json.JSONObject fields = new org.json.JSONObject(data);
                for (java.util.Iterator<String> names = fields.keys(); names.hasNext(); ) {
                    String name = names.next();
                    request.add(name, fields.optString(name));
                }
            }
        } catch (Exception e) {
            // not such an upload
        }
    }

    private static String attribute(String headers, String key) {
        String marker = key + "=\"";
        int at = headers.indexOf("; " + marker);
        if (at < 0) {
            return null;
        }
        int begin = at + 2 + marker.length();
        return headers.substring(begin, headers.indexOf('"', begin));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
