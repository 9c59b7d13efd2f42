// Stand-in program (not part of the product): HTTP/1.1 messages for the OutsideWorld proxy (reading and writing requests and responses, forms, multipart bodies, JSON answers).
package standin.world;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public final class Http {

    private Http() {
    }

    static final SecureRandom RANDOM = new SecureRandom();

    /** A fake host: answers the requests sent to it and the control calls under /_world/{prefix}/. */
    public interface Host {
        Response serve(Request request) throws Exception;

        default Response control(Request request, String path) throws Exception {
            return Response.text(404, "unknown control call " + path);
        }
    }

    public static final class Request {
        public String method;
        public String target;
        public String version = "HTTP/1.1";
        public String host;
        public String path;
        public String query;
        public final Map<String, String> headers = new LinkedHashMap<>();
        public byte[] body = new byte[0];
        /** Subject of the TLS client certificate, when one was presented. */
        public String clientCertSubject;

        public String header(String name) {
            return headers.get(name.toLowerCase(Locale.ROOT));
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }

        public JSONObject json() {
            String text = bodyText().trim();
            return text.isEmpty() ? new JSONObject() : new JSONObject(text);
        }

        public Map<String, String> params() {
            return parseForm(query);
        }

        public String param(String name) {
            return params().get(name);
        }

        /** Query parameters plus an urlencoded form body. */
        public Map<String, String> formParams() {
            Map<String, String> all = parseForm(query);
            String type = header("content-type");
            if (type != null && type.toLowerCase(Locale.ROOT).startsWith("application/x-www-form-urlencoded")) {
                all.putAll(parseForm(bodyText()));
            }
            return all;
        }

        /** Splits an absolute or relative target into host, path and query. */
        void setTarget(String target, String defaultHost) {
            this.target = target;
            String rest = target;
            host = defaultHost;
            int scheme = rest.indexOf("://");
            if (scheme > 0 && scheme < 8) {
                rest = rest.substring(scheme + 3);
                int slash = rest.indexOf('/');
                host = slash < 0 ? rest : rest.substring(0, slash);
                rest = slash < 0 ? "/" : rest.substring(slash);
            }
            int q = rest.indexOf('?');
            path = q < 0 ? rest : rest.substring(0, q);
            query = q < 0 ? null : rest.substring(q + 1);
            if (host != null) {
                host = host.toLowerCase(Locale.ROOT);
                int colon = host.indexOf(':');
                if (colon > 0) {
                    host = host.substring(0, colon);
                }
            }
        }
    }

    public static final class Response {
        public int status;
        public final Map<String, String> headers = new LinkedHashMap<>();
        public byte[] body = new byte[0];

        public Response(int status, String contentType, byte[] body) {
            this.status = status;
            if (contentType != null) {
                headers.put("Content-Type", contentType);
            }
            this.body = body;
        }

        public static Response json(int status, Object json) {
            return new Response(status, "application/json; charset=UTF-8", json.toString().getBytes(StandardCharsets.UTF_8));
        }

        public static Response text(int status, String text) {
            return new Response(status, "text/plain; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
        }

        public Response header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    /** Reads one request; null at the end of the stream. */
    static Request readRequest(InputStream in, OutputStream out, String defaultHost) throws IOException {
        String line = readLine(in);
        while (line != null && line.isEmpty()) {
            line = readLine(in);
        }
        if (line == null) {
            return null;
        }
        String[] parts = line.split(" ");
        if (parts.length < 3) {
            throw new IOException("bad request line: " + line);
        }
        Request request = new Request();
        request.method = parts[0].toUpperCase(Locale.ROOT);
        request.version = parts[2];
        readHeaders(in, request.headers);
        request.setTarget(parts[1], request.header("host") != null ? request.header("host") : defaultHost);
        if (!parts[1].contains("://") && defaultHost != null) {
            request.host = defaultHost;
        }
        if ("100-continue".equalsIgnoreCase(request.header("expect"))) {
            out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
        }
        request.body = readBody(in, request.headers);
        if ("gzip".equalsIgnoreCase(request.header("content-encoding"))) {
            request.body = new java.util.zip.GZIPInputStream(new java.io.ByteArrayInputStream(request.body)).readAllBytes();
            request.headers.remove("content-encoding");
        }
        return request;
    }

    static void readHeaders(InputStream in, Map<String, String> headers) throws IOException {
        String line;
        while ((line = readLine(in)) != null && !line.isEmpty()) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                // When a header line appears more than once, only its last value is kept, whereas
                // HTTP/1.1 lets repeated field lines be combined into one comma-separated value.
                headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
            }
        }
    }

    static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
        String encoding = headers.get("transfer-encoding");
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if (encoding != null && encoding.toLowerCase(Locale.ROOT).contains("chunked")) {
            while (true) {
                String size = readLine(in);
                if (size == null) {
                    throw new IOException("end of stream in chunked body");
                }
                int semi = size.indexOf(';');
                int length = Integer.parseInt((semi < 0 ? size : size.substring(0, semi)).trim(), 16);
                if (length == 0) {
                    String trailer;
                    while ((trailer = readLine(in)) != null && !trailer.isEmpty()) {
                        // trailers are dropped
                    }
                    break;
                }
                body.write(readFully(in, length));
                readLine(in);
            }
        } else if (headers.get("content-length") != null) {
            body.write(readFully(in, Integer.parseInt(headers.get("content-length").trim())));
        }
        return body.toByteArray();
    }

    static byte[] readFully(InputStream in, int length) throws IOException {
        byte[] data = in.readNBytes(length);
        if (data.length != length) {
            throw new IOException("end of stream in body");
        }
        return data;
    }

    /** A CRLF (or LF) ended line in ISO-8859-1, without the line end; null at the end of the stream. */
    static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        int c;
        while ((c = in.read()) != -1) {
            if (c == '\n') {
                int end = line.length();
                if (end > 0 && line.charAt(end - 1) == '\r') {
                    line.setLength(end - 1);
                }
                return line.toString();
            }
            line.append((char) c);
        }
        return line.length() == 0 ? null : line.toString();
    }

    static void writeResponse(OutputStream out, Response response, boolean close) throws IOException {
        StringBuilder head = new StringBuilder();
        head.append("HTTP/1.1 ").append(response.status).append(' ').append(reason(response.status)).append("\r\n");
        for (Map.Entry<String, String> header : response.headers.entrySet()) {
            head.append(header.getKey()).append(": ").append(header.getValue()).append("\r\n");
        }
        // Content-Length is written for every status here, 204 included, whereas HTTP does not
        // allow that field in a 204 response.
        head.append("Content-Length: ").append(response.body.length).append("\r\n");
        if (close) {
            head.append("Connection: close\r\n");
        }
        head.append("\r\n");
        out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
        out.write(response.body);
        out.flush();
    }

    static String reason(int status) {
        switch (status) {
            case 200: return "OK";
            case 201: return "Created";
            case 204: return "No Content";
            case 400: return "Bad Request";
            case 401: return "Unauthorized";
            case 403: return "Forbidden";
            case 404: return "Not Found";
            case 405: return "Method Not Allowed";
            case 410: return "Gone";
            case 413: return "Payload Too Large";
            case 500: return "Internal Server Error";
            case 502: return "Bad Gateway";
            default: return "Status";
        }
    }

    public static Map<String, String> parseForm(String text) {
        Map<String, String> form = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) {
            return form;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return form;
    }

    /** The value of a parameter such as boundary in a Content-Type header. */
    public static String typeParameter(String contentType, String name) {
        if (contentType == null) {
            return null;
        }
        for (String part : contentType.split(";")) {
            String p = part.trim();
            if (p.toLowerCase(Locale.ROOT).startsWith(name + "=")) {
                String value = p.substring(name.length() + 1).trim();
                if (value.startsWith("\"") && value.endsWith("\"") && value.length() >= 2) {
                    value = value.substring(1, value.length() - 1);
                }
                return value;
            }
        }
        return null;
    }

    /** One part of a multipart body: its headers (lower-case names) and its content. */
    public static final class Part {
        public final Map<String, String> headers = new LinkedHashMap<>();
        public byte[] content;

        public String dispositionParameter(String name) {
            return typeParameter(headers.get("content-disposition"), name);
        }
    }

    /** Splits a multipart body on its boundary. */
    public static List<Part> parseMultipart(byte[] body, String boundary) {
        List<Part> parts = new ArrayList<>();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int lineEnd = start + delimiter.length;
            if (lineEnd + 1 < body.length && body[lineEnd] == '-' && body[lineEnd + 1] == '-') {
                break;
            }
            while (lineEnd < body.length && body[lineEnd] != '\n') {
                lineEnd++;
            }
            int next = indexOf(body, delimiter, lineEnd);
            if (next < 0) {
                break;
            }
            int end = next;
            if (end > 0 && body[end - 1] == '\n') {
                end--;
            }
            if (end > 0 && body[end - 1] == '\r') {
                end--;
            }
            Part part = new Part();
            int pos = lineEnd + 1;
            while (pos < end) {
                int eol = pos;
                while (eol < end && body[eol] != '\n') {
                    eol++;
                }
                String line = new String(body, pos, eol - pos, StandardCharsets.ISO_8859_1);
                if (line.endsWith("\r")) {
                    line = line.substring(0, line.length() - 1);
                }
                pos = eol + 1;
                if (line.isEmpty()) {
                    break;
                }
                int colon = line.indexOf(':');
                if (colon > 0) {
                    part.headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
                }
            }
            part.content = pos < end ? java.util.Arrays.copyOfRange(body, pos, end) : new byte[0];
            parts.add(part);
            start = next;
        }
        return parts;
    }

    static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** Random letters and digits. */
    public static String randomId(int length) {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder id = new StringBuilder();
        for (int i = 0; i < length; i++) {
            id.append(chars.charAt(RANDOM.nextInt(chars.length())));
        }
        return id.toString();
    }

    public static String randomHex(int length) {
        StringBuilder id = new StringBuilder();
        for (int i = 0; i < length; i++) {
            id.append(Character.forDigit(RANDOM.nextInt(16), 16));
        }
        return id.toString();
    }

    /** The bearer token of an Authorization header, without the scheme (any case). */
    public static String bearer(Request request) {
        String auth = request.header("authorization");
        if (auth == null || !auth.regionMatches(true, 0, "Bearer ", 0, 7)) {
            return null;
        }
        return auth.substring(7).trim();
    }
}
