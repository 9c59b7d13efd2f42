// Stand-in for the maker's security wrapper around URL connections (not on any registry): opens an HttpURLConnection (directly or through a proxy) with the settings given and writes the post data or multipart body.
package com.zoho.security.api.wrapper;

import com.zoho.security.agent.MultipartFile;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class URLWrapper {

    private static final String CRLF = "\r\n";

    private final String url;
    private boolean doInput = true;
    private boolean doOutput = false;
    private int connectTimeout = -1;
    private String requestMethod = "GET";
    private boolean useCaches = true;
    private final List<String[]> requestProperties = new ArrayList<String[]>();
    private String postData;
    private Map<String, String> multipartParams;
    private List<MultipartFile> multipartFiles;

    public URLWrapper(String url) {
        this.url = url;
    }

    public void setDoInput(boolean doInput) {
        this.doInput = doInput;
    }

    public void setDoOutput(boolean doOutput) {
        this.doOutput = doOutput;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public void setRequestMethod(String requestMethod) {
        this.requestMethod = requestMethod;
    }

    public void setUseCaches(boolean useCaches) {
        this.useCaches = useCaches;
    }

    public void addRequestProperty(String key, String value) {
        requestProperties.add(new String[]{"add", key, value});
    }

    public void setRequestProperty(String key, String value) {
        requestProperties.add(new String[]{"set", key, value});
    }

    public void setPostData(String postData) {
        this.postData = postData;
    }

    public void setMultipartParams(Map<String, String> multipartParams) {
        this.multipartParams = new LinkedHashMap<String, String>(multipartParams);
    }

    public void setMultipartFiles(List<MultipartFile> multipartFiles) {
        this.multipartFiles = new ArrayList<MultipartFile>(multipartFiles);
    }

    public HttpURLConnection openURLConnection() throws IOException {
        return openURLConnection(null);
    }

    /**
     * Opens the connection (through the proxy when one is given), applies the settings and
     * request properties, and writes the multipart body or the post data when there is one. The
     * caller reads the response from the returned connection.
     */
    public HttpURLConnection openURLConnection(Proxy proxy) throws IOException {
        URL target = new URL(url);
        HttpURLConnection connection = (HttpURLConnection) (proxy != null ? target.openConnection(proxy) : target.openConnection());
        connection.setDoInput(doInput);
        connection.setRequestMethod(requestMethod);
        connection.setUseCaches(useCaches);
        if (connectTimeout >= 0) {
            connection.setConnectTimeout(connectTimeout);
        }
        for (String[] property : requestProperties) {
            if ("set".equals(property[0])) {
                connection.setRequestProperty(property[1], property[2]);
            } else {
                connection.addRequestProperty(property[1], property[2]);
            }
        }
        byte[] body = null;
        boolean multipart = (multipartParams != null && !multipartParams.isEmpty()) || (multipartFiles != null && !multipartFiles.isEmpty());
        if (multipart) {
            String boundary = "----URLWrapperBoundary" + UUID.randomUUID().toString().replace("-", "");
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            body = buildMultipartBody(boundary);
        } else if (postData != null) {
            body = postData.getBytes(StandardCharsets.UTF_8);
        }
        if (body != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
                out.flush();
            }
        } else {
            connection.setDoOutput(doOutput);
            connection.connect();
        }
        return connection;
    }

    private byte[] buildMultipartBody(String boundary) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (multipartParams != null) {
            for (Map.Entry<String, String> param : multipartParams.entrySet()) {
                write(out, "--" + boundary + CRLF);
                write(out, "Content-Disposition: form-data; name=\"" + escape(param.getKey()) + "\"" + CRLF);
                write(out, "Content-Type: text/plain; charset=UTF-8" + CRLF + CRLF);
                write(out, param.getValue() + CRLF);
            }
        }
        if (multipartFiles != null) {
            for (MultipartFile file : multipartFiles) {
                write(out, "--" + boundary + CRLF);
                write(out, "Content-Disposition: form-data; name=\"" + escape(file.getFieldName()) + "\"; filename=\"" + escape(file.getFileName()) + "\"" + CRLF);
                write(out, "Content-Type: " + file.getContentType() + CRLF + CRLF);
                out.write(file.getContent());
                write(out, CRLF);
            }
        }
        write(out, "--" + boundary + "--" + CRLF);
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        out.write(bytes, 0, bytes.length);
    }

    private static String escape(String value) {
        return value.replace("\"", "%22").replace("\r", "%0D").replace("\n", "%0A");
    }
}
