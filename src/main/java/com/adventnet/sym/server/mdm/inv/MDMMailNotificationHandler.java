/*
 * Sends an inventory location report as a CSV attachment by speaking SMTP directly over a plain
 * socket. sendLocationReportWithAddressMail reads the file and builds a localized subject and
 * body, and sendMail then assembles a multipart MIME message and runs the SMTP dialogue. command
 * writes one line and then calls expect, which reads the reply and checks its status code. An
 * unexpected reply or a closed connection raises IOException, and the mail is then not sent.
 */
package com.adventnet.sym.server.mdm.inv;

import com.adventnet.i18n.I18N;
import com.adventnet.sym.server.mdm.util.MDMUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Inventory mails. The mail server is the one set in the MDM application properties
 * (mail.smtp.host, mail.smtp.port, mail.from).
 */
public class MDMMailNotificationHandler {

    private static final Logger logger = Logger.getLogger("MDMLogger");

    /**
     * Mails the location report (with addresses) to the given addresses, the CSV attached.
     * JSON: filePath, mailIDList (array of addresses), reportGeneratedUser (address of the user
     * who asked for the report).
     */
    public static void sendLocationReportWithAddressMail(JSONObject mailJSON) throws Exception {
        String filePath = mailJSON.getString("filePath");
        JSONArray mailIDs = mailJSON.getJSONArray("mailIDList");
        List<String> recipients = new ArrayList<>();
        for (int i = 0; i < mailIDs.length(); i++) {
            recipients.add(mailIDs.getString(i));
        }
        String generatedUser = mailJSON.optString("reportGeneratedUser", "");
        byte[] attachment;
        // The whole file is read into memory before it is encoded, and try-with-resources closes
        // the stream from the file access API.
        try (InputStream inputStream = ApiFactoryProvider.getFileAccessAPI().readFile(filePath)) {
            attachment = inputStream.readAllBytes();
        }
        String subject = I18N.getMsg("mdm.inv.geoLocation.with_address.mail.subject", new Object[0]);
        // The requesting user's address fills the first placeholder of the body message.
        String body = I18N.getMsg("mdm.inv.geoLocation.with_address.mail.body", new Object[]{generatedUser});
        // The attachment is named after the last element of the file path.
        sendMail(recipients, subject, body, new File(filePath).getName(), attachment);
        logger.log(Level.INFO, "Location report with address mailed to {0}", recipients);
    }

    private static void sendMail(List<String> recipients, String subject, String body, String attachmentName, byte[] attachment) throws Exception {
        Properties properties = MDMUtil.getInstance().getMDMApplicationProperties();
        String host = properties.getProperty("mail.smtp.host");
        // The port defaults to 25 when unset, and a non-numeric value throws
        // NumberFormatException.
        int port = Integer.parseInt(properties.getProperty("mail.smtp.port", "25"));
        String from = properties.getProperty("mail.from");
        // Checked before connecting, so a missing setting fails without any network traffic.
        if (host == null || from == null) {
            throw new IOException("Mail server is not configured");
        }
        // The clock makes the boundary differ between calls.
        String boundary = "----=_MDMPart_" + System.currentTimeMillis();
        StringBuilder message = new StringBuilder();
        message.append("From: ").append(from).append("\r\n");
        message.append("To: ").append(String.join(", ", recipients)).append("\r\n");
        message.append("Subject: ").append(subject).append("\r\n");
        message.append("MIME-Version: 1.0\r\n");
        message.append("Content-Type: multipart/mixed; boundary=\"").append(boundary).append("\"\r\n\r\n");
        message.append("--").append(boundary).append("\r\n");
        message.append("Content-Type: text/plain; charset=UTF-8\r\n");
        message.append("Content-Transfer-Encoding: base64\r\n\r\n");
        // The MIME encoder breaks the base64 into lines of 76 characters joined by CRLF, so the
        // body and the attachment both stay within SMTP line limits.
        message.append(Base64.getMimeEncoder().encodeToString(body.getBytes(StandardCharsets.UTF_8))).append("\r\n");
        message.append("--").append(boundary).append("\r\n");
        message.append("Content-Type: text/csv; name=\"").append(attachmentName).append("\"\r\n");
        message.append("Content-Disposition: attachment; filename=\"").append(attachmentName).append("\"\r\n");
        message.append("Content-Transfer-Encoding: base64\r\n\r\n");
        message.append(Base64.getMimeEncoder().encodeToString(attachment)).append("\r\n");
        // The boundary with trailing dashes closes the multipart body.
        message.append("--").append(boundary).append("--\r\n");

        try (Socket socket = new Socket(host, port)) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.US_ASCII));
            OutputStream out = socket.getOutputStream();
            // The server's greeting must be 220 before any command is sent.
            expect(reader, 220);
            command(out, reader, "HELO " + InetAddress.getLocalHost().getHostName(), 250);
            command(out, reader, "MAIL FROM:<" + from + ">", 250);
            for (String recipient : recipients) {
                // Each recipient must be accepted; one refused address throws and ends the whole
                // send.
                command(out, reader, "RCPT TO:<" + recipient + ">", 250);
            }
            // 354 is the server's invitation to send the message data.
            command(out, reader, "DATA", 354);
            // Lines starting with a dot are doubled (SMTP transparency).
            String data = message.toString().replace("\r\n.", "\r\n..");
            // These bytes are not flushed here; the flush in the next command sends them together
            // with the terminator.
            out.write(data.getBytes(StandardCharsets.UTF_8));
            // Sends CRLF, a dot and CRLF, which ends the data. Because the message already ends in
            // CRLF, this adds one empty line before the dot.
            command(out, reader, "\r\n.", 250);
            command(out, reader, "QUIT", 221);
        }
    }

    private static void command(OutputStream out, BufferedReader reader, String line, int expectedCode) throws IOException {
        out.write((line + "\r\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
        expect(reader, expectedCode);
    }

    private static void expect(BufferedReader reader, int expectedCode) throws IOException {
        String line;
        // In a multi-line reply, a hyphen follows the three-digit code on every line except the
        // last, for example "250-SIZE" and then "250 HELP". Reading continues to the last line,
        // and only that line's code is checked.
        do {
            line = reader.readLine();
            if (line == null) {
                throw new IOException("Mail server closed the connection");
            }
        } while (line.length() > 3 && line.charAt(3) == '-');
        if (!line.startsWith(String.valueOf(expectedCode))) {
            throw new IOException("Mail server answered: " + line);
        }
    }
}
