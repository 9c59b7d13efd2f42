/*
 * Builds a temporary server home for tests. copyConf mirrors the running home's conf tree into it.
 * addApnsCertificate then writes a keystore inside that copy and edits the copied apns.properties,
 * so copyConf must run first.
 */
package com.me.mdm.server.start;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

/** Test helper: a temporary server home made from the current one's conf folder. */
public final class TestServerHome {

    private TestServerHome() {
    }

    public static void copyConf(Path home) throws Exception {
        // The source is the conf folder under the server.home system property; each file lands
        // under home/conf at the same relative path.
        Path conf = Path.of(System.getProperty("server.home"), "conf");
        // Files.walk yields each directory before its contents, so every target folder exists
        // before files are copied into it; try-with-resources closes the walk's stream.
        try (Stream<Path> files = Files.walk(conf)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                Path target = home.resolve("conf").resolve(conf.relativize(p).toString());
                if (Files.isDirectory(p)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    /** Generates the APNs push certificate keystore that conf/mdm/apns.properties names. */
    public static void addApnsCertificate(Path home, String commonName) throws Exception {
        // Runs the JDK's own keytool to make a self-signed 2048-bit RSA key pair under alias apns,
        // valid for two days, in a PKCS12 file at conf/mdm/apns-push.p12; inheritIO sends
        // keytool's output to the test's console.
        Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair", "-alias", "apns",
                "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=" + commonName, "-validity", "2", "-storetype", "PKCS12",
                "-keystore", home.resolve("conf/mdm/apns-push.p12").toString(), "-storepass", "changeit").inheritIO().start();
        if (keytool.waitFor() != 0) {
            throw new IllegalStateException("keytool failed");
        }
        Path apns = home.resolve("conf/mdm/apns.properties");
        // The multiline regex replaces the whole apns.keystore.password line so it matches the
        // keystore's store password; a file without that line is written back unchanged.
        Files.writeString(apns, Files.readString(apns).replaceAll("(?m)^apns.keystore.password=.*$", "apns.keystore.password=changeit"));
    }
}
