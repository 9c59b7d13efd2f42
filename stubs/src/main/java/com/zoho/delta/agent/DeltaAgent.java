// Stand-in for the delta-agent host (the maker's hot-patch agent, a program not on any registry): loads the product's plug-ins by class name from its config and asks them about one offered patch; it downloads and applies nothing.
package com.zoho.delta.agent;

import com.adventnet.db.api.RelationalAPI;
import com.zoho.tools.util.ProxyProperties;
import com.zoho.versioning.Component;
import com.zoho.versioning.PatchType;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;

/**
 * The host's config is ${server.home}/conf/delta-agent.properties with the plug-in classes under
 * the keys component, inputProvider, proxyProvider and patchInstaller.
 *
 * For an offered patch version the host does what the agent does before it installs: it asks
 * the component for the product name and installed version and ranks the patch; a patch of the
 * same or a lower version is not taken. It takes the proxy for the download, asks whether to
 * halt, for EULA consent, for the schedule time (null: now) and for hot-swap consent, and then
 * creates the patch-install step. The steps run are returned in order, ending with "result".
 *
 * Command line: java -Dserver.home=... com.zoho.delta.agent.DeltaAgent PATCH_VERSION (the database is the
 * one ${server.home}/conf/database_params.conf names).
 */
public class DeltaAgent {

    public static String getConfFile() {
        return System.getProperty("server.home") + File.separator + "conf" + File.separator + "delta-agent.properties";
    }

    public static Map<String, Object> offerPatch(String patchVersion) throws Exception {
        Properties conf = new Properties();
        try (InputStream in = new FileInputStream(getConfFile())) {
            conf.load(in);
        }
        Component component = (Component) load(conf, "component");
        AgentInputProvider inputProvider = (AgentInputProvider) load(conf, "inputProvider");
        ProxyProvider proxyProvider = (ProxyProvider) load(conf, "proxyProvider");

        Map<String, Object> steps = new LinkedHashMap<>();
        steps.put("product", component.name());
        steps.put("installedVersion", component.version());
        PatchType patchType = component.getPatchType(patchVersion);
        steps.put("patchType", patchType);
        if (patchType == PatchType.SAME || patchType == PatchType.LOWER) {
            return result(steps, "not taken: not newer than the installed version");
        }
        PatchInfo patch = new PatchInfo(component.name() + "-" + patchVersion, patchVersion);
        ProxyProperties proxy = proxyProvider.getProxyProperties();
        steps.put("proxy", proxy == null ? "none" : proxy.getProxyAddress() + ":" + proxy.getProxyPort());
        if (inputProvider.haltAgent()) {
            return result(steps, "halted by the product");
        }
        if (!inputProvider.getEULAConsentForPatch(patch)) {
            return result(steps, "not installed: no EULA consent");
        }
        LocalDateTime scheduleTime = inputProvider.getScheduleTime(LocalDateTime.now(), new SimpleDateFormat("yyyy-MM-dd HH:mm"));
        steps.put("scheduleTime", scheduleTime == null ? "now" : scheduleTime);
        steps.put("hotswap", inputProvider.getHotswapConsent(List.of(patch)));
        steps.put("installer", load(conf, "patchInstaller").getClass().getName());
        return result(steps, "installed");
    }

    private static Object load(Properties conf, String key) throws Exception {
        String className = conf.getProperty(key);
        if (className == null || className.trim().isEmpty()) {
            throw new IllegalStateException("No " + key + " class in " + getConfFile());
        }
        return Class.forName(className.trim()).getDeclaredConstructor().newInstance();
    }

    private static Map<String, Object> result(Map<String, Object> steps, String result) {
        steps.put("result", result);
        DeltaAgentUtil.getLogger().log(Level.INFO, "Delta agent: {0}", steps);
        return steps;
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 1) {
            System.out.println("usage: DeltaAgent PATCH_VERSION");
            System.exit(2);
        }
        // The product's database, so the plug-ins read the server's stored settings (proxy).
        RelationalAPI.useConfDir(System.getProperty("server.home") + File.separator + "conf");
        for (Map.Entry<String, Object> step : offerPatch(args[0]).entrySet()) {
            System.out.println(step.getKey() + "=" + step.getValue());
        }
    }
}
