/*
 * Tests on-premise server jobs. The DB crash hook, chat bot flags, machine specs, delta agent and
 * patch ranking run in this JVM. Jobs that end with System.exit run in a child JVM through
 * runMain, using the class path from classPath and a server.home given by -D, and the test
 * searches their output. Several tests build a temporary server home holding only the conf files
 * that job reads. NativeQueryMain and TechnicianGateMain are the main classes those child JVMs
 * start.
 */
package com.me.devicemanagement.onpremise.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.me.devicemanagement.onpremise.delta.agent.EMSDeltaAgentComponent;
import com.me.devicemanagement.onpremise.server.sql.DMDBCrashHandler;
import com.me.devicemanagement.onpremise.server.syscheck.MachineSpecsMonitor;
import com.me.devicemanagement.onpremise.server.util.FIPSJarReplication;
import com.me.devicemanagement.onpremise.server.util.NativeSQLQueryUtil;
import com.me.devicemanagement.onpremise.server.util.StandAloneToolUtil;
import com.me.devicemanagement.onpremise.server.util.SyMUtil;
import com.me.devicemanagement.onpremise.server.util.ToolsFlags;
import com.me.devicemanagement.onpremise.start.servertroubleshooter.util.ServerTroubleshooterUtil;
import com.zoho.delta.agent.DeltaAgent;
import com.zoho.versioning.PatchType;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Properties;
import java.util.logging.Logger;
import org.json.JSONArray;
import org.junit.jupiter.api.Test;

public class OnPremiseServerJobsTest {

    /** Runs a main class of the product in its own JVM (the jobs end with System.exit). */
    private static String runMain(Class<?> mainClass, String serverHome, String... args) throws Exception {
        // The class path and -D option come before the main class name, so the args added next
        // reach main rather than the JVM.
        List<String> command = new java.util.ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java", "-cp", classPath(),
                "-Dserver.home=" + serverHome, mainClass.getName()));
        command.addAll(List.of(args));
        Process process = new ProcessBuilder(command).redirectErrorStream(true).redirectInput(ProcessBuilder.Redirect.PIPE).start();
        // Closing the child's stdin at once means a job that reads input sees end of stream
        // instead of waiting.
        process.getOutputStream().close();
        // All output is read before waitFor, so the child cannot block on a full output pipe.
        String out = new String(process.getInputStream().readAllBytes());
        process.waitFor();
        return out;
    }

    /** The test's class path, also when a launcher loads it through its own class loader. */
    public static String classPath() throws Exception {
        StringBuilder path = new StringBuilder(location(OnPremiseServerJobsTest.class) + File.pathSeparator + location(StandAloneToolUtil.class));
        // The standard application class loader is not a URLClassLoader, so this branch adds
        // entries only when a launcher loaded the test through one.
        if (OnPremiseServerJobsTest.class.getClassLoader() instanceof java.net.URLClassLoader) {
            for (java.net.URL url : ((java.net.URLClassLoader) OnPremiseServerJobsTest.class.getClassLoader()).getURLs()) {
                path.append(File.pathSeparator).append(new File(url.toURI()).getPath());
            }
        }
        return path.append(File.pathSeparator).append(System.getProperty("java.class.path")).toString();
    }

    private static String location(Class<?> type) throws Exception {
        // Going through the URI turns the code-source URL into a plain file path, with escapes
        // such as %20 decoded.
        return new File(type.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
    }

    @Test
    void dbCrashHookReportsTheFailureOnceAndClearsItWhenTheConnectionIsBack() throws Exception {
        // The failure file is removed and isTroubleshooterWindowInvoked cleared so the first call
        // writes a fresh report for DB_DOWN_3.
        Files.deleteIfExists(Path.of(ServerTroubleshooterUtil.getFailureFile()));
        System.setProperty("stsErrorCode", "DB_DOWN_3");
        System.clearProperty("isTroubleshooterWindowInvoked");
        DMDBCrashHandler handler = new DMDBCrashHandler();
        handler.preHandleForSystemHalt();
        assertTrue(Files.readString(Path.of(ServerTroubleshooterUtil.getFailureFile())).contains("stsErrorCode=DB_DOWN_3"));
        Files.delete(Path.of(ServerTroubleshooterUtil.getFailureFile()));
        // After the file is deleted, a second call writes nothing, so the failure is reported once
        // only.
        handler.preHandleForSystemHalt();
        assertFalse(Files.exists(Path.of(ServerTroubleshooterUtil.getFailureFile())));

        // Once the connection counts as restored, stsErrorCode is left as an empty string.
        assertTrue(handler.isDBConnectionRestored());
        assertEquals("", System.getProperty("stsErrorCode"));
        System.clearProperty("isTroubleshooterWindowInvoked");
    }

    @Test
    void nativeQueryByIdGivesTheFirstRowAndAnUnknownIdOrBadSqlGivesNothing() throws Exception {
        Path home = Files.createTempDirectory("g3y-sql");
        Files.createDirectories(home.resolve("conf/DeviceManagementFramework"));
        // Id 3501 is a valid query and 3503 names a column that does not exist; 3502 is not
        // defined at all.
        Files.writeString(home.resolve("conf/DeviceManagementFramework/native-sql.properties"),
                "3501=SELECT PARAM_NAME, PARAM_VALUE, NULL AS NOTE FROM SyMParameter WHERE PARAM_NAME IN ('proxyHost', 'proxyPort') ORDER BY PARAM_NAME\n"
                        + "3503=SELECT NO_SUCH_COLUMN FROM SyMParameter\n");
        String out = runMain(NativeQueryMain.class, home.toString(), "3501", "3502", "3503");
        // ORDER BY makes proxyHost the first row. A SQL NULL in NOTE comes back as the text
        // "null", while MISSING, which no query selects, maps to a real null.
        assertTrue(out.contains("3501={MISSING=<null>, NOTE='null', PARAM_NAME='proxyHost', PARAM_VALUE='localhost'}"), out);
        // An unknown id and failing SQL both give an empty map.
        assertTrue(out.contains("3502={}") && out.contains("3503={}"), out);
    }

    @Test
    void chatBotIsOffForPmpAndForProfessionalOrToolsAddonEditions() throws Exception {
        // With no show_only_patch row and the default license, the chat bot is on.
        assertTrue(ToolsFlags.isChatBotEnabled());
        assertFalse(ToolsFlags.isProfessionalOrToolsAddon());
        try {
            SyMUtil.updateSyMParameter("show_only_patch", "true");
            assertFalse(ToolsFlags.isChatBotEnabled());
        } finally {
            SyMUtil.deleteSyMParameter("show_only_patch");
        }

        String home = System.getProperty("server.home");
        Path licensedHome = Files.createTempDirectory("g3y-edition");
        Files.createDirectories(licensedHome.resolve("conf"));
        try {
            // The license.props under server.home is read again on each call, since rewriting it
            // changes the answer.
            System.setProperty("server.home", licensedHome.toString());
            Files.writeString(licensedHome.resolve("conf/license.props"), "license.edition=ToolsAddon\n");
            assertTrue(ToolsFlags.isProfessionalOrToolsAddon());
            assertFalse(ToolsFlags.isChatBotEnabled());
            Files.writeString(licensedHome.resolve("conf/license.props"), "license.edition=Enterprise\n");
            assertFalse(ToolsFlags.isProfessionalOrToolsAddon());
            assertTrue(ToolsFlags.isChatBotEnabled());
        } finally {
            System.setProperty("server.home", home);
        }
    }

    @Test
    void machineSpecsComeFromTheSpecsScript() {
        // The result has nine entries; entry 4 must equal this JVM's processor count and entry 5
        // must be positive.
        JSONArray specs = MachineSpecsMonitor.instance().getResult();
        assertEquals(9, specs.length());
        assertEquals(Runtime.getRuntime().availableProcessors(), specs.getInt(4));
        assertTrue(specs.getLong(5) > 0);
    }

    @Test
    void deltaAgentHostLoadsThePlugInsByNameAndIsRefusedTheEulaConsent() throws Exception {
        // The current proxy values are saved so finally can restore them, with a missing value
        // written back as empty.
        String host = SyMUtil.getSyMParameter("proxyHost");
        String port = SyMUtil.getSyMParameter("proxyPort");
        try {
            SyMUtil.updateSyMParameter("proxyHost", "proxy.g3");
            SyMUtil.updateSyMParameter("proxyPort", "3503");
            // 111000 is above the installed 110230 and ranks MAJOR; the proxy is reported as
            // host:port, and installation is refused without EULA consent.
            Map<String, Object> newer = DeltaAgent.offerPatch("111000");
            assertEquals("MDMP", newer.get("product"));
            assertEquals("110230", newer.get("installedVersion"));
            assertEquals(PatchType.MAJOR, newer.get("patchType"));
            assertEquals("proxy.g3:3503", newer.get("proxy"));
            assertEquals("not installed: no EULA consent", newer.get("result"));

            // With host and port empty, the proxy is reported as "none".
            SyMUtil.updateSyMParameter("proxyHost", "");
            SyMUtil.updateSyMParameter("proxyPort", "");
            assertEquals("none", DeltaAgent.offerPatch("110231").get("proxy"));
        } finally {
            SyMUtil.updateSyMParameter("proxyHost", host == null ? "" : host);
            SyMUtil.updateSyMParameter("proxyPort", port == null ? "" : port);
        }
        // A version equal to the installed one is not taken, and a non-integer version such as
        // "11.0" throws NumberFormatException.
        assertEquals("not taken: not newer than the installed version", DeltaAgent.offerPatch("110230").get("result"));
        assertThrows(NumberFormatException.class, () -> DeltaAgent.offerPatch("11.0"));
    }

    @Test
    void patchesAreRankedAgainstTheInstalledBuild() {
        // Against installed 110230, a change in the hundreds digit (110300) ranks MINOR and one in
        // the tens or units (110234, 110240) ranks MAINTENANCE. Any lower build (110100, 110229)
        // ranks LOWER, whichever digit differs.
        EMSDeltaAgentComponent component = new EMSDeltaAgentComponent();
        assertEquals(PatchType.SAME, component.getPatchType("110230"));
        assertEquals(PatchType.MINOR, component.getPatchType("110300"));
        assertEquals(PatchType.MAINTENANCE, component.getPatchType("110234"));
        assertEquals(PatchType.MAINTENANCE, component.getPatchType("110240"));
        assertEquals(PatchType.LOWER, component.getPatchType("110100"));
        assertEquals(PatchType.LOWER, component.getPatchType("110229"));
    }

    @Test
    void technicianGateRefusesBadIdsAndStopsWithoutAConsoleBeforeAnyTry() throws Exception {
        // Without runasTech as the first argument, the gate returns false in this JVM.
        assertFalse(StandAloneToolUtil.runAsTechnician(new String[]{"other"}));
        String home = System.getProperty("server.home");
        // Both child runs must stop before main prints anything: "12ab" is not numeric, and with
        // piped stdin the child has no console for the prompt.
        String badId = runMain(TechnicianGateMain.class, home, "runasTech", "-t", "12ab");
        assertTrue(badId.contains("Support Technician ID should be in numeric value") && !badId.contains("result="), badId);
        String noConsole = runMain(TechnicianGateMain.class, home, "runasTech", "-t", "8888");
        assertTrue(noConsole.contains("Failed to get Console instance") && !noConsole.contains("result="), noConsole);
    }

    @Test
    void technicianGateTakesThePasswordWhoseSaltedHashIsSetInTheSecrets() throws Exception {
        // The temporary home holds the copied api-factory.properties and a Productresource.prop
        // with the salt and salted hash the gate checks.
        Path home = Files.createTempDirectory("g3x-gate");
        Files.createDirectories(home.resolve("conf"));
        Files.copy(Path.of(System.getProperty("server.home"), "conf", "api-factory.properties"), home.resolve("conf/api-factory.properties"));
        // the SHA-256 of "try-pass" followed by "tsalt"
        Files.writeString(home.resolve("conf/Productresource.prop"),
                "supportTech.salt=tsalt\nsupportTech.saltedSHA256=3de63aeeca83dc842f5a8722a05cbdd8801b62e92f5df8c4f486ba8f5c253cf6\n");
        // The nested class name contains $, so single quotes keep the shell that script starts
        // from expanding it; script takes the whole command line as one string.
        String command = String.join(" ", System.getProperty("java.home") + "/bin/java", "-cp", classPath(), "-Dserver.home=" + home,
                "'" + TechnicianGateMain.class.getName() + "'", "runasTech", "-t", "8888");
        // script gives the tool the console that the password prompt needs
        Process process = new ProcessBuilder("script", "-qec", command, "/dev/null").redirectErrorStream(true).start();
        // The password is typed into the terminal and input is then closed.
        process.getOutputStream().write("try-pass\n".getBytes());
        process.getOutputStream().close();
        String out = new String(process.getInputStream().readAllBytes());
        assertTrue(out.contains("result=true"), out);
    }

    @Test
    void fipsJarsAreSwappedOnlyWhenTheCustomerConfigAsksForIt() throws Exception {
        // The temporary home holds an old versioned jar in lib/fips, a new jar in tools/fips/lib,
        // wrapper.conf class path entries with versioned names, and the customer-config flag.
        Path home = Files.createTempDirectory("g3x-fips");
        Files.createDirectories(home.resolve("conf"));
        Files.createDirectories(home.resolve("lib/fips"));
        Files.createDirectories(home.resolve("tools/fips/lib"));
        Files.writeString(home.resolve("lib/fips/bc-fips-1.0.2.3.jar"), "old");
        Files.writeString(home.resolve("tools/fips/lib/bc-fips.jar"), "new");
        Files.writeString(home.resolve("conf/wrapper.conf"), "wrapper.java.classpath.7=../lib/fips/bc-fips-1.0.2.3.jar\nwrapper.java.classpath.8=../lib/fips/bcpkix-fips-1.0.7.jar\nwrapper.app.parameter.1=x\n");
        Files.writeString(home.resolve("conf/customer-config.xml"), "<customer-config><configuration name=\"fips.file.changes.configured\" value=\"false\"/></customer-config>");
        // With the flag false, the job leaves the old jar in place.
        runMain(FIPSJarReplication.class, home.toString());
        assertTrue(Files.exists(home.resolve("lib/fips/bc-fips-1.0.2.3.jar")));

        Files.writeString(home.resolve("conf/customer-config.xml"), "<customer-config><configuration name=\"fips.file.changes.configured\" value=\"true\"/></customer-config>");
        // With the flag true, bc-fips.jar replaces the versioned jar, no lib/fips_old remains, and
        // both wrapper.conf class path entries lose their version suffix while other lines stay as
        // they were.
        runMain(FIPSJarReplication.class, home.toString());
        assertTrue(Files.exists(home.resolve("lib/fips/bc-fips.jar")));
        assertFalse(Files.exists(home.resolve("lib/fips/bc-fips-1.0.2.3.jar")) || Files.exists(home.resolve("lib/fips_old")));
        assertEquals("wrapper.java.classpath.7=../lib/fips/bc-fips.jar\nwrapper.java.classpath.8=../lib/fips/bcpkix-fips.jar\nwrapper.app.parameter.1=x\n",
                Files.readString(home.resolve("conf/wrapper.conf")));
    }

    /** Runs the native queries whose ids are given and prints each result map, sorted, with null and "null" told apart. */
    public static class NativeQueryMain {
        public static void main(String[] args) {
            for (String id : args) {
                // MISSING is asked for though no query selects it, and the TreeMap sorts the keys
                // so the printed line is stable.
                Map<String, String> row = new TreeMap<>(NativeSQLQueryUtil.getQueryResults(Integer.parseInt(id), List.of("PARAM_NAME", "PARAM_VALUE", "NOTE", "MISSING"), Logger.getLogger("g3y")));
                StringBuilder text = new StringBuilder();
                // A comma goes before every entry but the first; null prints as <null> and any
                // other value in quotes.
                row.forEach((k, v) -> text.append(text.length() == 0 ? "" : ", ").append(k).append("=").append(v == null ? "<null>" : "'" + v + "'"));
                System.out.println(id + "={" + text + "}");
            }
        }
    }

    /** The main of a command-line tool that begins behind the support-technician gate. */
    public static class TechnicianGateMain {
        public static void main(String[] args) {
            // The line is printed only if runAsTechnician returns, so the tests take a missing
            // "result=" to mean the tool stopped before it.
            System.out.println("result=" + StandAloneToolUtil.runAsTechnician(args));
        }
    }
}
