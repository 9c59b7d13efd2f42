// Stand-in program (not part of the product): an SMTP listener that keeps every mail it is sent, as .eml files and a list.
package standin.local;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Speaks enough SMTP for a sender: EHLO/HELO, AUTH PLAIN and AUTH LOGIN (any credentials are
 * accepted and noted), MAIL FROM, RCPT TO, DATA (dot-unstuffed), RSET, NOOP, VRFY, HELP, QUIT.
 * Each mail is written to the mail folder as &lt;n&gt;-&lt;time&gt;.eml (Return-Path and
 * Delivered-To lines, then the message as sent) and listed in the folder's index.tsv (file, time,
 * from, recipients, auth user, size) and in {@link #getMessages()}.
 * <p>
 * System properties: standin.smtp.port (default 2525), standin.bind (default localhost),
 * standin.smtp.dir (default ${java.io.tmpdir}/standin-mail), standin.smtp.maxSize (bytes, default
 * 52428800).
 */
public class SmtpServer {

    private static final Logger LOGGER = Logger.getLogger("StandInSmtp");

    /** One kept mail. */
    public static final class Message {
        public final Path file;
        public final long time;
        public final String from;
        public final List<String> recipients;
        public final String authUser;
        public final int size;

        Message(Path file, long time, String from, List<String> recipients, String authUser, int size) {
            this.file = file;
            this.time = time;
            this.from = from;
            this.recipients = Collections.unmodifiableList(new ArrayList<>(recipients));
            this.authUser = authUser;
            this.size = size;
        }

        @Override
        public String toString() {
            return file.getFileName() + " from=" + from + " to=" + recipients + " size=" + size;
        }
    }

    private final int port;
    private final String bindHost;
    private final Path mailDir;
    private final long maxSize;
    private final List<Message> messages = Collections.synchronizedList(new ArrayList<>());
    private final AtomicLong counter = new AtomicLong();
    private final ExecutorService workers = Executors.newCachedThreadPool();
    private ServerSocket serverSocket;
    private Thread acceptThread;
    private final String hostName;

    public SmtpServer(int port, String bindHost, Path mailDir, long maxSize) {
        this.port = port;
        this.bindHost = bindHost;
        this.mailDir = mailDir;
        this.maxSize = maxSize;
        String name;
        try {
            name = InetAddress.getLocalHost().getHostName();
        } catch (IOException e) {
            name = "localhost";
        }
        this.hostName = name;
    }

    public static SmtpServer fromSystemProperties() {
        return new SmtpServer(Integer.getInteger("standin.smtp.port", 2525),
                System.getProperty("standin.bind", "localhost"),
                Paths.get(System.getProperty("standin.smtp.dir", Paths.get(System.getProperty("java.io.tmpdir"), "standin-mail").toString())),
                Long.getLong("standin.smtp.maxSize", 52428800L));
    }

    public void start() throws IOException {
        Files.createDirectories(mailDir);
        // Numbering goes on after the mails already in the folder.
        try (var files = Files.list(mailDir)) {
            counter.set(files.filter(p -> p.getFileName().toString().endsWith(".eml")).count());
        }
        serverSocket = new ServerSocket();
        serverSocket.setReuseAddress(true);
        serverSocket.bind(new InetSocketAddress(bindHost, port));
        acceptThread = new Thread(this::acceptLoop, "standin-smtp-accept");
        acceptThread.setDaemon(true);
        acceptThread.start();
        LOGGER.log(Level.INFO, "SMTP stand-in listening on {0}:{1}, mails kept in {2}",
                new Object[]{bindHost, String.valueOf(serverSocket.getLocalPort()), mailDir});
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public Path getMailDir() {
        return mailDir;
    }

    public List<Message> getMessages() {
        synchronized (messages) {
            return new ArrayList<>(messages);
        }
    }

    public void stop() {
        try {
            if (serverSocket != null) {
                serverSocket.close();
            }
        } catch (IOException e) {
            LOGGER.log(Level.FINE, "close", e);
        }
        workers.shutdownNow();
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                workers.execute(() -> serve(socket));
            } catch (SocketException e) {
                return;
            } catch (IOException e) {
                LOGGER.log(Level.WARNING, "SMTP accept failed", e);
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            s.setSoTimeout(300000);
            new Session(new BufferedInputStream(s.getInputStream()), s.getOutputStream()).run();
        } catch (IOException e) {
            LOGGER.log(Level.FINE, "SMTP session ended", e);
        }
    }

    private final class Session {
        private final InputStream in;
        private final OutputStream out;
        private String helo;
        private String authUser;
        private String from;
        private final List<String> recipients = new ArrayList<>();

        Session(InputStream in, OutputStream out) {
            this.in = in;
            this.out = out;
        }

        void run() throws IOException {
            reply("220 " + hostName + " ESMTP stand-in ready");
            String line;
            while ((line = readLine()) != null) {
                String upper = line.toUpperCase(Locale.ROOT);
                String verb = upper.split(" ", 2)[0];
                switch (verb) {
                    case "EHLO":
                        if (line.length() < 6) {
                            reply("501 Syntax: EHLO hostname");
                            break;
                        }
                        helo = line.substring(5).trim();
                        resetTransaction();
                        reply("250-" + hostName + " greets " + helo);
                        reply("250-AUTH PLAIN LOGIN");
                        reply("250-SIZE " + maxSize);
                        reply("250-8BITMIME");
                        reply("250 HELP");
                        break;
                    case "HELO":
                        if (line.length() < 6) {
                            reply("501 Syntax: HELO hostname");
                            break;
                        }
                        helo = line.substring(5).trim();
                        resetTransaction();
                        reply("250 " + hostName);
                        break;
                    case "AUTH":
                        auth(line);
                        break;
                    case "MAIL":
                        mailFrom(line, upper);
                        break;
                    case "RCPT":
                        rcptTo(line, upper);
                        break;
                    case "DATA":
                        data();
                        break;
                    case "RSET":
                        resetTransaction();
                        reply("250 OK");
                        break;
                    case "NOOP":
                        reply("250 OK");
                        break;
                    case "VRFY":
                        reply("252 Cannot VRFY user, but will accept message and attempt delivery");
                        break;
                    case "HELP":
                        reply("214 EHLO HELO AUTH MAIL RCPT DATA RSET NOOP VRFY QUIT");
                        break;
                    case "QUIT":
                        reply("221 " + hostName + " closing connection");
                        return;
                    default:
                        reply("500 Command not recognized");
                }
            }
        }

        private void resetTransaction() {
            from = null;
            recipients.clear();
        }

        private void auth(String line) throws IOException {
            String[] parts = line.trim().split("\\s+");
            if (helo == null) {
                reply("503 Send EHLO first");
                return;
            }
            if (authUser != null) {
                reply("503 Already authenticated");
                return;
            }
            if (parts.length < 2) {
                reply("501 Syntax: AUTH mechanism");
                return;
            }
            String mechanism = parts[1].toUpperCase(Locale.ROOT);
            if ("PLAIN".equals(mechanism)) {
                String response = parts.length > 2 ? parts[2] : null;
                if (response == null) {
                    reply("334 ");
                    response = readLine();
                }
                if (response == null || "*".equals(response)) {
                    reply("501 Authentication cancelled");
                    return;
                }
                String decoded = decode(response);
                // authzid NUL authcid NUL password
                String[] fields = decoded == null ? new String[0] : decoded.split("\u0000", -1);
                if (fields.length != 3 || fields[1].isEmpty()) {
                    reply("501 Malformed AUTH PLAIN response");
                    return;
                }
                authUser = fields[1];
                reply("235 2.7.0 Authentication successful");
            } else if ("LOGIN".equals(mechanism)) {
                String user;
                if (parts.length > 2) {
                    user = decode(parts[2]);
                } else {
                    reply("334 " + Base64.getEncoder().encodeToString("Username:".getBytes(StandardCharsets.US_ASCII)));
                    String response = readLine();
                    user = response == null || "*".equals(response) ? null : decode(response);
                }
                if (user == null || user.isEmpty()) {
                    reply("501 Authentication cancelled or malformed");
                    return;
                }
                reply("334 " + Base64.getEncoder().encodeToString("Password:".getBytes(StandardCharsets.US_ASCII)));
                String password = readLine();
                if (password == null || "*".equals(password) || decode(password) == null) {
                    reply("501 Authentication cancelled or malformed");
                    return;
                }
                authUser = user;
                reply("235 2.7.0 Authentication successful");
            } else {
                reply("504 Unrecognized authentication type");
            }
        }

        private String decode(String base64) {
            try {
                return new String(Base64.getDecoder().decode(base64.trim()), StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                return null;
            }
        }

        private void mailFrom(String line, String upper) throws IOException {
            if (helo == null) {
                reply("503 Send HELO/EHLO first");
                return;
            }
            if (!upper.startsWith("MAIL FROM:")) {
                reply("501 Syntax: MAIL FROM:<address>");
                return;
            }
            if (from != null) {
                reply("503 Sender already given");
                return;
            }
            String address = address(line.substring(10));
            if (address == null) {
                reply("501 Bad sender address syntax");
                return;
            }
            from = address;
            reply("250 OK");
        }

        private void rcptTo(String line, String upper) throws IOException {
            if (from == null) {
                reply("503 Need MAIL before RCPT");
                return;
            }
            if (!upper.startsWith("RCPT TO:")) {
                reply("501 Syntax: RCPT TO:<address>");
                return;
            }
            String address = address(line.substring(8));
            if (address == null || address.isEmpty()) {
                reply("501 Bad recipient address syntax");
                return;
            }
            recipients.add(address);
            reply("250 OK");
        }

        /** The address inside &lt;&gt; (parameters after it ignored), or the first word. */
        private String address(String argument) {
            String arg = argument.trim();
            if (arg.startsWith("<")) {
                int end = arg.indexOf('>');
                if (end < 0) {
                    return null;
                }
                return arg.substring(1, end).trim();
            }
            String word = arg.split("\\s+", 2)[0];
            return word.isEmpty() ? null : word;
        }

        private void data() throws IOException {
            if (from == null) {
                reply("503 Need MAIL command");
                return;
            }
            if (recipients.isEmpty()) {
                reply("503 Need RCPT command");
                return;
            }
            reply("354 End data with <CR><LF>.<CR><LF>");
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            boolean tooBig = false;
            while (true) {
                byte[] raw = readRawLine();
                if (raw == null) {
                    throw new IOException("Connection closed during DATA");
                }
                if (raw.length == 1 && raw[0] == '.') {
                    break;
                }
                int offset = raw.length > 0 && raw[0] == '.' ? 1 : 0;
                if (!tooBig) {
                    body.write(raw, offset, raw.length - offset);
                    body.write('\r');
                    body.write('\n');
                    tooBig = body.size() > maxSize;
                }
            }
            if (tooBig) {
                resetTransaction();
                reply("552 Message size exceeds fixed maximum message size");
                return;
            }
            Message message = keep(body.toByteArray());
            resetTransaction();
            reply("250 OK queued as " + message.file.getFileName());
        }

        private Message keep(byte[] content) throws IOException {
            long time = System.currentTimeMillis();
            long number = counter.incrementAndGet();
            String stamp = new SimpleDateFormat("yyyyMMdd-HHmmss-SSS").format(new Date(time));
            Path file = mailDir.resolve(String.format("%05d-%s.eml", number, stamp));
            StringBuilder head = new StringBuilder();
            head.append("Return-Path: <").append(from).append(">\r\n");
            for (String recipient : recipients) {
                head.append("Delivered-To: ").append(recipient).append("\r\n");
            }
            try (OutputStream fileOut = Files.newOutputStream(file)) {
                fileOut.write(head.toString().getBytes(StandardCharsets.UTF_8));
                fileOut.write(content);
            }
            Message message = new Message(file, time, from, recipients, authUser, content.length);
            messages.add(message);
            String indexLine = file.getFileName() + "\t" + time + "\t" + from + "\t" + String.join(",", recipients)
                    + "\t" + (authUser == null ? "" : authUser) + "\t" + content.length + "\n";
            synchronized (SmtpServer.this) {
                Files.write(mailDir.resolve("index.tsv"), indexLine.getBytes(StandardCharsets.UTF_8),
                        StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            }
            LOGGER.log(Level.INFO, "SMTP stand-in kept {0}", message);
            return message;
        }

        private void reply(String line) throws IOException {
            out.write((line + "\r\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
        }

        private String readLine() throws IOException {
            byte[] raw = readRawLine();
            return raw == null ? null : new String(raw, StandardCharsets.UTF_8);
        }

        /** One line without its CRLF (a bare LF ends a line too); null at end of stream. */
        private byte[] readRawLine() throws IOException {
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            int b;
            while ((b = in.read()) != -1) {
                if (b == '\n') {
                    byte[] bytes = line.toByteArray();
                    int length = bytes.length;
                    if (length > 0 && bytes[length - 1] == '\r') {
                        length--;
                    }
                    byte[] result = new byte[length];
                    System.arraycopy(bytes, 0, result, 0, length);
                    return result;
                }
                line.write(b);
            }
            return line.size() == 0 ? null : line.toByteArray();
        }
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        SmtpServer smtpServer = fromSystemProperties();
        smtpServer.start();
        Runtime.getRuntime().addShutdownHook(new Thread(smtpServer::stop));
        smtpServer.acceptThread.join();
    }
}
