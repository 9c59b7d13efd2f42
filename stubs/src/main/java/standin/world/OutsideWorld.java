// Stand-in program (not part of the product): the outside world for the server. An HTTP proxy that answers CONNECT, ends TLS with certificates from its own CA, and serves the Google, Apple and Zoho hosts the jobs call from its own state; plus a small control API on plain HTTP for tries and tests.
package standin.world;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;

/**
 * Start: java -cp <classpath> standin.world.OutsideWorld, with the system properties
 * world.port (3128), world.bind (localhost), world.dir (target/world), world.password (changeit).
 * It writes world.dir/world-ca.p12 (trust store for -Djavax.net.ssl.trustStore) and world-ca.pem.
 */
public class OutsideWorld {

    private final Map<String, Http.Host> hosts = new LinkedHashMap<>();
    private final Map<String, Http.Host> controls = new LinkedHashMap<>();
    private final WorldCa ca;

    public OutsideWorld(WorldCa ca) {
        this.ca = ca;
        GoogleOAuth oauth = new GoogleOAuth();
        Fcm fcm = new Fcm(oauth);
        AndroidManagementHost amapi = new AndroidManagementHost(oauth);
        Vpp vpp = new Vpp();
        ZohoAccounts accounts = new ZohoAccounts();
        ZohoCreator creator = new ZohoCreator(accounts);
        Apns apns = new Apns();
        hosts.put("oauth2.googleapis.com", oauth);
        hosts.put("www.googleapis.com", oauth);
        hosts.put("fcm.googleapis.com", fcm);
        hosts.put("androidmanagement.googleapis.com", amapi);
        hosts.put("vpp.itunes.apple.com", vpp);
        hosts.put("uclient-api.itunes.apple.com", vpp);
        hosts.put("accounts.zoho.com", accounts);
        hosts.put("creator.zoho.com", creator);
        hosts.put("api.push.apple.com", apns);
        hosts.put("api.sandbox.push.apple.com", apns);
        hosts.put("api.development.push.apple.com", apns);
        controls.put("google", oauth);
        controls.put("fcm", fcm);
        controls.put("amapi", amapi);
        controls.put("vpp", vpp);
        controls.put("accounts", accounts);
        controls.put("creator", creator);
        controls.put("apns", apns);
    }

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(System.getProperty("world.port", "3128"));
        String bind = System.getProperty("world.bind", "localhost");
        File dir = new File(System.getProperty("world.dir", "target/world"));
        char[] password = System.getProperty("world.password", "changeit").toCharArray();
        WorldCa ca = new WorldCa(dir, password);
        OutsideWorld world = new OutsideWorld(ca);
        ServerSocket server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getByName(bind), port));
        log("listening on " + bind + ":" + port + ", trust store " + new File(dir, "world-ca.p12").getAbsolutePath());
        ExecutorService pool = Executors.newCachedThreadPool();
        while (true) {
            Socket socket = server.accept();
            pool.execute(() -> world.handle(socket));
        }
    }

    static void log(String line) {
        System.out.println("[world] " + line);
        System.out.flush();
    }

    void handle(Socket socket) {
        try (Socket s = socket) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            OutputStream out = new BufferedOutputStream(s.getOutputStream());
            while (true) {
                Http.Request request = Http.readRequest(in, out, null);
                if (request == null) {
                    return;
                }
                if (request.method.equals("CONNECT")) {
                    connect(s, in, out, request);
                    return;
                }
                boolean close = wantsClose(request);
                if (request.target.startsWith("/")) {
                    Http.writeResponse(out, control(request), close);
                } else if (hosts.containsKey(request.host)) {
                    Http.writeResponse(out, serve(request), close);
                } else if (isLoopback(request.host)) {
                    forward(request, out);
                    return;
                } else {
                    log(request.method + " " + request.target + " -> 502 unknown host");
                    Http.writeResponse(out, Http.Response.text(502, "unknown host " + request.host), close);
                }
                if (close) {
                    return;
                }
            }
        } catch (java.net.SocketException ex) {
            // the client closed the connection
        } catch (Exception ex) {
            log("connection ended: " + ex);
        }
    }

    private static boolean wantsClose(Http.Request request) {
        String connection = request.header("connection");
        if (connection == null) {
            connection = request.header("proxy-connection");
        }
        if (request.version.equals("HTTP/1.0")) {
            return connection == null || !connection.equalsIgnoreCase("keep-alive");
        }
        return connection != null && connection.equalsIgnoreCase("close");
    }

    /** CONNECT host:port: TLS ended here for a fake host, a plain tunnel for a loopback one, else 502. */
    private void connect(Socket socket, InputStream in, OutputStream out, Http.Request request) throws Exception {
        String target = request.target;
        int colon = target.lastIndexOf(':');
        String host = (colon > 0 ? target.substring(0, colon) : target).toLowerCase(Locale.ROOT);
        int port = colon > 0 ? Integer.parseInt(target.substring(colon + 1)) : 443;
        if (hosts.containsKey(host)) {
            log("CONNECT " + target);
            out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
            byte[] early = in.readNBytes(in.available());
            SSLSocket ssl = (SSLSocket) ca.contextFor(host).getSocketFactory().createSocket(socket, new ByteArrayInputStream(early), true);
            ssl.setUseClientMode(false);
            SSLParameters parameters = ssl.getSSLParameters();
            // Only http/1.1 is offered over ALPN, for every fake host including the APNs ones,
            // whereas Apple serves its push provider API over HTTP/2 only.
            parameters.setApplicationProtocols(new String[]{"http/1.1"});
            if (hosts.get(host) instanceof Apns) {
                parameters.setWantClientAuth(true);
            }
            ssl.setSSLParameters(parameters);
            ssl.startHandshake();
            String subject = null;
            try {
                Certificate[] peer = ssl.getSession().getPeerCertificates();
                subject = ((X509Certificate) peer[0]).getSubjectX500Principal().getName();
            } catch (SSLPeerUnverifiedException none) {
                // no client certificate
            }
            InputStream tlsIn = new BufferedInputStream(ssl.getInputStream());
            OutputStream tlsOut = new BufferedOutputStream(ssl.getOutputStream());
            while (true) {
                Http.Request inner = Http.readRequest(tlsIn, tlsOut, host);
                if (inner == null) {
                    return;
                }
                inner.clientCertSubject = subject;
                boolean close = wantsClose(inner);
                Http.writeResponse(tlsOut, serve(inner), close);
                if (close) {
                    return;
                }
            }
        } else if (isLoopback(host)) {
            log("CONNECT " + target + " (tunnel)");
            try (Socket upstream = new Socket(host, port)) {
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
                Thread back = new Thread(() -> pipe(upstreamIn(upstream), out));
                back.start();
                pipe(in, upstream.getOutputStream());
                back.join();
            }
        } else {
            log("CONNECT " + target + " -> 502 unknown host");
            Http.writeResponse(out, Http.Response.text(502, "unknown host " + host), true);
        }
    }

    private static InputStream upstreamIn(Socket socket) {
        try {
            return socket.getInputStream();
        } catch (IOException ex) {
            return InputStream.nullInputStream();
        }
    }

    private static void pipe(InputStream in, OutputStream out) {
        byte[] buffer = new byte[8192];
        try {
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
                out.flush();
            }
        } catch (IOException ex) {
            // one side closed
        }
        try {
            out.close();
        } catch (IOException ex) {
            // already closed
        }
    }

    private static boolean isLoopback(String host) {
        try {
            return host != null && InetAddress.getByName(host).isLoopbackAddress();
        } catch (IOException ex) {
            return false;
        }
    }

    /** Plain HTTP to a service on this machine: sent on with Connection: close, the answer copied back. */
    private void forward(Http.Request request, OutputStream out) throws IOException {
        String rest = request.target.substring(request.target.indexOf("://") + 3);
        int slash = rest.indexOf('/');
        String authority = slash < 0 ? rest : rest.substring(0, slash);
        int colon = authority.lastIndexOf(':');
        int port = colon > 0 ? Integer.parseInt(authority.substring(colon + 1)) : 80;
        log(request.method + " " + request.target + " (forwarded)");
        try (Socket upstream = new Socket(request.host, port)) {
            OutputStream up = new BufferedOutputStream(upstream.getOutputStream());
            StringBuilder head = new StringBuilder(request.method).append(' ').append(slash < 0 ? "/" : rest.substring(slash)).append(" HTTP/1.1\r\n");
            for (Map.Entry<String, String> header : request.headers.entrySet()) {
                String name = header.getKey();
                if (!name.startsWith("proxy-") && !name.equals("connection") && !name.equals("transfer-encoding") && !name.equals("content-length")) {
                    head.append(name).append(": ").append(header.getValue()).append("\r\n");
                }
            }
            head.append("content-length: ").append(request.body.length).append("\r\nconnection: close\r\n\r\n");
            up.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
            up.write(request.body);
            up.flush();
            upstream.getInputStream().transferTo(out);
            out.flush();
        }
    }

    /** A request to a fake host; POST /batch on a Google host is split into its parts. */
    Http.Response serve(Http.Request request) {
        Http.Host host = hosts.get(request.host);
        Http.Response response;
        try {
            if (host == null) {
                response = Http.Response.text(502, "unknown host " + request.host);
            } else if (request.method.equals("POST") && request.host.endsWith("googleapis.com")
                    && (request.path.equals("/batch") || request.path.startsWith("/batch/"))) {
                response = batch(request);
            } else {
                response = host.serve(request);
            }
        } catch (org.json.JSONException ex) {
            response = Http.Response.json(400, GoogleOAuth.error(400, "Invalid JSON payload received. " + ex.getMessage(), "INVALID_ARGUMENT"));
        } catch (Exception ex) {
            ex.printStackTrace(System.out);
            response = Http.Response.text(500, String.valueOf(ex));
        }
        log(request.method + " " + request.host + request.path + (request.query == null ? "" : "?" + request.query) + " -> " + response.status);
        return response;
    }

    /**
     * The Google batch endpoint: a multipart/mixed body of application/http parts, each an HTTP
     * request; answered as multipart/mixed with one application/http response per part, in order.
     */
    private Http.Response batch(Http.Request request) throws Exception {
        String boundary = Http.typeParameter(request.header("content-type"), "boundary");
        if (boundary == null) {
            return Http.Response.json(400, GoogleOAuth.error(400, "Missing multipart boundary.", "INVALID_ARGUMENT"));
        }
        List<Http.Part> parts = Http.parseMultipart(request.body, boundary);
        String answerBoundary = "batch_" + Http.randomId(24);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        int index = 0;
        for (Http.Part part : parts) {
            index++;
            Http.Request inner = Http.readRequest(new ByteArrayInputStream(part.content), OutputStream.nullOutputStream(), request.host);
            if (inner == null) {
                continue;
            }
            if (!inner.target.contains("://")) {
                inner.host = request.host;
            }
            if (inner.header("authorization") == null && request.header("authorization") != null) {
                inner.headers.put("authorization", request.header("authorization"));
            }
            Http.Response answer = serve(inner);
            String contentId = part.headers.get("content-id");
            if (contentId == null) {
                contentId = "<" + index + ">";
            }
            StringBuilder head = new StringBuilder();
            head.append("--").append(answerBoundary).append("\r\n");
            head.append("Content-Type: application/http\r\n");
            head.append("Content-ID: <response-").append(contentId.replace("<", "").replace(">", "")).append(">\r\n\r\n");
            head.append("HTTP/1.1 ").append(answer.status).append(' ').append(Http.reason(answer.status)).append("\r\n");
            for (Map.Entry<String, String> header : answer.headers.entrySet()) {
                head.append(header.getKey()).append(": ").append(header.getValue()).append("\r\n");
            }
            head.append("Content-Length: ").append(answer.body.length).append("\r\n\r\n");
            body.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
            body.write(answer.body);
            body.write("\r\n".getBytes(StandardCharsets.ISO_8859_1));
        }
        body.write(("--" + answerBoundary + "--\r\n").getBytes(StandardCharsets.ISO_8859_1));
        return new Http.Response(200, "multipart/mixed; boundary=" + answerBoundary, body.toByteArray());
    }

    /** Control API: /_world/ca.pem, /_world/{google|fcm|amapi|vpp|accounts|creator|apns}/... */
    Http.Response control(Http.Request request) {
        Http.Response response;
        try {
            String path = request.path;
            if (path.equals("/_world/ca.pem")) {
                response = new Http.Response(200, "application/x-pem-file", ca.pem().getBytes(StandardCharsets.US_ASCII));
            } else if (path.startsWith("/_world/")) {
                String rest = path.substring("/_world/".length());
                int slash = rest.indexOf('/');
                String prefix = slash < 0 ? rest : rest.substring(0, slash);
                Http.Host host = controls.get(prefix);
                response = host == null ? Http.Response.text(404, "control prefixes: ca.pem " + controls.keySet())
                        : host.control(request, slash < 0 ? "" : rest.substring(slash + 1));
            } else {
                response = Http.Response.text(404, "control API is under /_world/; proxy requests need an absolute URI or CONNECT");
            }
        } catch (Exception ex) {
            ex.printStackTrace(System.out);
            response = Http.Response.text(500, String.valueOf(ex));
        }
        log(request.method + " " + request.target + " -> " + response.status);
        return response;
    }
}
