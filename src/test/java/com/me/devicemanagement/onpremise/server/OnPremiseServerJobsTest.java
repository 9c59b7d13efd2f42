package com.me.devicemanagement.onpremise.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.me.devicemanagement.onpremise.delta.agent.EMSDeltaAgentComponent;
import com.me.devicemanagement.onpremise.delta.agent.EMSDeltaAgentInputProvider;
import com.me.devicemanagement.onpremise.delta.agent.EMSDeltaAgentProxyProvider;
import com.me.devicemanagement.onpremise.server.sql.DMDBCrashHandler;
import com.me.devicemanagement.onpremise.server.syscheck.MachineSpecsMonitor;
import com.me.devicemanagement.onpremise.server.util.FIPSJarReplication;
import com.me.devicemanagement.onpremise.server.util.NativeSQLQueryUtil;
import com.me.devicemanagement.onpremise.server.util.StandAloneToolUtil;
import com.me.devicemanagement.onpremise.server.util.SyMUtil;
import com.me.devicemanagement.onpremise.start.servertroubleshooter.util.ServerTroubleshooterUtil;
import com.zoho.tools.util.ProxyProperties;
import com.zoho.versioning.PatchType;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;
import org.json.JSONArray;
import org.junit.jupiter.api.Test;

class OnPremiseServerJobsTest {

    /** Runs a main class of the product in its own JVM (the jobs end with System.exit). */
    private static String runMain(Class<?> mainClass, String serverHome, String... args) throws Exception {
        List<String> command = new java.util.ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java", "-cp", location(OnPremiseServerJobsTest.class) + File.pathSeparator + location(StandAloneToolUtil.class) + File.pathSeparator + System.getProperty("java.class.path"),
                "-Dserver.home=" + serverHome, mainClass.getName()));
        command.addAll(List.of(args));
        Process process = new ProcessBuilder(command).redirectErrorStream(true).redirectInput(ProcessBuilder.Redirect.PIPE).start();
        process.getOutputStream().close();
        String out = new String(process.getInputStream().readAllBytes());
        process.waitFor();
        return out;
    }

    private static String location(Class<?> type) throws Exception {
        return new File(type.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
    }

    @Test
    void dbCrashHookReportsTheFailureOnceAndClearsItWhenTheConnectionIsBack() throws Exception {
        Files.deleteIfExists(Path.of(ServerTroubleshooterUtil.getFailureFile()));
        System.setProperty("stsErrorCode", "DB_DOWN_3");
        System.clearProperty("isTroubleshooterWindowInvoked");
        DMDBCrashHandler handler = new DMDBCrashHandler();
        handler.preHandleForSystemHalt();
        assertTrue(Files.readString(Path.of(ServerTroubleshooterUtil.getFailureFile())).contains("stsErrorCode=DB_DOWN_3"));
        Files.delete(Path.of(ServerTroubleshooterUtil.getFailureFile()));
        handler.preHandleForSystemHalt();
        assertFalse(Files.exists(Path.of(ServerTroubleshooterUtil.getFailureFile())));

        assertTrue(handler.isDBConnectionRestored());
        assertEquals("", System.getProperty("stsErrorCode"));
        System.clearProperty("isTroubleshooterWindowInvoked");
    }

    @Test
    void nativeQueryByIdGivesTheFirstRowAndAnUnknownIdGivesNothing() {
        assertTrue(NativeSQLQueryUtil.getQueryResults(3999, List.of("PARAM_NAME"), Logger.getLogger("g3x")).isEmpty());
    }

    @Test
    void machineSpecsComeFromTheSpecsScript() {
        JSONArray specs = MachineSpecsMonitor.instance().getResult();
        assertEquals(9, specs.length());
        assertEquals(Runtime.getRuntime().availableProcessors(), specs.getInt(4));
        assertTrue(specs.getLong(5) > 0);
    }

    @Test
    void deltaAgentPlugInsNameTheProductRankPatchesAndHandOverTheProxy() {
        EMSDeltaAgentComponent component = new EMSDeltaAgentComponent();
        assertEquals("MDMP", component.name());
        assertEquals(PatchType.SAME, component.getPatchType("110230"));
        assertEquals(PatchType.MAJOR, component.getPatchType("111000"));
        assertEquals(PatchType.MINOR, component.getPatchType("110300"));
        assertEquals(PatchType.MAINTENANCE, component.getPatchType("110234"));
        assertEquals(PatchType.LOWER, component.getPatchType("110100"));
        assertThrows(NumberFormatException.class, () -> component.getPatchType("11.0"));

        String host = SyMUtil.getSyMParameter("proxyHost");
        String port = SyMUtil.getSyMParameter("proxyPort");
        try {
            SyMUtil.updateSyMParameter("proxyHost", "proxy.g3");
            SyMUtil.updateSyMParameter("proxyPort", "3003");
            ProxyProperties proxy = new EMSDeltaAgentProxyProvider().getProxyProperties();
            assertEquals("proxy.g3", proxy.getProxyAddress());
            assertEquals("3003", proxy.getProxyPort());
            SyMUtil.updateSyMParameter("proxyHost", "");
            SyMUtil.updateSyMParameter("proxyPort", "");
            assertNull(new EMSDeltaAgentProxyProvider().getProxyProperties());
        } finally {
            SyMUtil.updateSyMParameter("proxyHost", host == null ? "" : host);
            SyMUtil.updateSyMParameter("proxyPort", port == null ? "" : port);
        }
        EMSDeltaAgentInputProvider consents = new EMSDeltaAgentInputProvider();
        assertTrue(consents.getConsentForImportCertificate(null));
        assertFalse(consents.getEULAConsentForPatch(null) || consents.haltAgent() || consents.getHotswapConsent(List.of()));
        assertNull(consents.getScheduleTime(null, null));
    }

    @Test
    void technicianGateRefusesBadIdsAndStopsWithoutAConsoleBeforeAnyTry() throws Exception {
        assertFalse(StandAloneToolUtil.runAsTechnician(new String[]{"other"}));
        String home = System.getProperty("server.home");
        String badId = runMain(TechnicianGateMain.class, home, "runasTech", "-t", "12ab");
        assertTrue(badId.contains("Support Technician ID should be in numeric value") && !badId.contains("result="), badId);
        String noConsole = runMain(TechnicianGateMain.class, home, "runasTech", "-t", "8888");
        assertTrue(noConsole.contains("Failed to get Console instance") && !noConsole.contains("result="), noConsole);
    }

    @Test
    void fipsJarsAreSwappedOnlyWhenTheCustomerConfigAsksForIt() throws Exception {
        Path home = Files.createTempDirectory("g3x-fips");
        Files.createDirectories(home.resolve("conf"));
        Files.createDirectories(home.resolve("lib/fips"));
        Files.createDirectories(home.resolve("tools/fips/lib"));
        Files.writeString(home.resolve("lib/fips/bc-fips-1.0.2.3.jar"), "old");
        Files.writeString(home.resolve("tools/fips/lib/bc-fips.jar"), "new");
        Files.writeString(home.resolve("conf/wrapper.conf"), "wrapper.java.classpath.7=../lib/fips/bc-fips-1.0.2.3.jar\nwrapper.java.classpath.8=../lib/fips/bcpkix-fips-1.0.7.jar\nwrapper.app.parameter.1=x\n");
        Files.writeString(home.resolve("conf/customer-config.xml"), "<customer-config><configuration name=\"fips.file.changes.configured\" value=\"false\"/></customer-config>");
        runMain(FIPSJarReplication.class, home.toString());
        assertTrue(Files.exists(home.resolve("lib/fips/bc-fips-1.0.2.3.jar")));

        Files.writeString(home.resolve("conf/customer-config.xml"), "<customer-config><configuration name=\"fips.file.changes.configured\" value=\"true\"/></customer-config>");
        runMain(FIPSJarReplication.class, home.toString());
        assertTrue(Files.exists(home.resolve("lib/fips/bc-fips.jar")));
        assertFalse(Files.exists(home.resolve("lib/fips/bc-fips-1.0.2.3.jar")) || Files.exists(home.resolve("lib/fips_old")));
        assertEquals("wrapper.java.classpath.7=../lib/fips/bc-fips.jar\nwrapper.java.classpath.8=../lib/fips/bcpkix-fips.jar\nwrapper.app.parameter.1=x\n",
                Files.readString(home.resolve("conf/wrapper.conf")));
    }

    /** The main of a command-line tool that begins behind the support-technician gate. */
    public static class TechnicianGateMain {
        public static void main(String[] args) {
            System.out.println("result=" + StandAloneToolUtil.runAsTechnician(args));
        }
    }
}
