// Stand-in program (not part of the product): the endpoint management (UEM) server's RPC endpoint at the modern.mgmt.rpc.url setting; keeps the MDM devices it is sent.
package standin.local;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * The RPC calls MDM makes on the endpoint management server (POST {base}/rpc with
 * {"className", "methodName", "data"}, as the modern management RPC sends them):
 * <ul>
 * <li>DeviceActionListenerImpl.syncModernMgmtDeviceDetails keeps each entry of
 * data.ModernDeviceDetails by its RESOURCE_ID, with data.approvalStatus, and answers
 * {"isSuccessfull": true}.</li>
 * <li>DeviceActionListenerImpl.updateDeviceLastContactTime sets LAST_CONTACT_TIME of the kept
 * device data.DEVICE_ID; a device never synced answers isSuccessfull false.</li>
 * <li>Any other class or method answers isSuccessfull false with the reason.</li>
 * </ul>
 * GET {base}/rpc/devices lists the kept devices. System properties: standin.uem.port (default
 * 8091), standin.bind (default localhost).
 */
public class EndpointManagementServer {

    private static final Logger LOGGER = Logger.getLogger("StandInUem");
    private static final String DEVICE_LISTENER = "com.me.dc.integration.mdm.DeviceActionListenerImpl";

    private final int port;
    private final String bindHost;
    private final Map<String, Map<String, Object>> devices = new LinkedHashMap<>();
    private HttpServer server;

    public EndpointManagementServer(int port, String bindHost) {
        this.port = port;
        this.bindHost = bindHost;
    }

    public static EndpointManagementServer fromSystemProperties() {
        return new EndpointManagementServer(Integer.getInteger("standin.uem.port", 8091), System.getProperty("standin.bind", "localhost"));
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(bindHost, port), 0);
        server.createContext("/rpc", this::handle);
        server.setExecutor(Executors.newFixedThreadPool(2));
        server.start();
        LOGGER.log(Level.INFO, "Endpoint management RPC stand-in listening on {0}:{1}", new Object[]{bindHost, String.valueOf(getPort())});
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            ((java.util.concurrent.ExecutorService) server.getExecutor()).shutdownNow();
        }
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, Object> answer = new LinkedHashMap<>();
        try {
            if (exchange.getRequestMethod().equals("GET") && exchange.getRequestURI().getPath().equals("/rpc/devices")) {
                answer.put("devices", new ArrayList<>(devices.values()));
                GeocodeServer.send(exchange, 200, answer);
                return;
            }
            Map<String, Object> call = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).toMap();
            Map<String, Object> data = (Map<String, Object>) call.get("data");
            String method = String.valueOf(call.get("methodName"));
            boolean success = false;
            String reason = null;
            if (!DEVICE_LISTENER.equals(call.get("className")) || data == null) {
                reason = "no listener " + call.get("className") + " or no data";
            } else if (method.equals("syncModernMgmtDeviceDetails")) {
                for (Object entry : (List<Object>) data.get("ModernDeviceDetails")) {
                    Map<String, Object> device = new LinkedHashMap<>((Map<String, Object>) entry);
                    device.put("approvalStatus", data.get("approvalStatus"));
                    devices.put(String.valueOf(device.get("RESOURCE_ID")), device);
                }
                success = true;
            } else if (method.equals("updateDeviceLastContactTime")) {
                Map<String, Object> device = devices.get(String.valueOf(data.get("DEVICE_ID")));
                if (device != null) {
                    device.put("LAST_CONTACT_TIME", data.get("LAST_CONTACT_TIME"));
                    success = true;
                } else {
                    reason = "device " + data.get("DEVICE_ID") + " is not known";
                }
            } else {
                reason = "no method " + method;
            }
            answer.put("isSuccessfull", success);
            if (reason != null) {
                answer.put("reason", reason);
            }
            LOGGER.log(Level.INFO, "RPC {0}: {1}", new Object[]{method, answer});
            GeocodeServer.send(exchange, 200, answer);
        } catch (Exception ex) {
            answer.put("isSuccessfull", false);
            answer.put("reason", String.valueOf(ex));
            GeocodeServer.send(exchange, 400, answer);
        }
    }
}
