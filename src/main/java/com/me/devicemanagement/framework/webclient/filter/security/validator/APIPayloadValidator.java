package com.me.devicemanagement.framework.webclient.filter.security.validator;

import com.adventnet.iam.security.IAMSecurityException;

import java.io.File;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONObject;
import org.xml.sax.InputSource;

/**
 * Checks agent payloads against the payload rules of conf/DeviceManagementFramework/security/
 * payload-rules.json. A rule is keyed by the unique id of the URL, content type and operation
 * ("uri|type|operation"), by "uri|type", or by the URL alone, and
 * gives the payload "type" (json, xml or text), its "max-length" and, for text, a "pattern".
 */
public class APIPayloadValidator {

    private static final Logger logger = Logger.getLogger("DMSecurityLogger");
    private static JSONObject payloadRules = null;

    public static String getUniqueID(String requestURI, String contentType, String operationValue) {
        String type = (contentType == null) ? "" : contentType.split(";")[0].trim().toLowerCase();
        return requestURI + "|" + type + "|" + (operationValue == null ? "" : operationValue);
    }

    /**
     * True when the payload fits its rule. Throws IAMSecurityException RULE_NOT_DEFINED when no rule
     * exists for the request.
     */
    public static boolean validatePayload(String servletContextPath, String requestURI, String contentType, String payload, String operationValue) {
        String uniqueID = getUniqueID(requestURI, contentType, operationValue);
        JSONObject rule = getRules().optJSONObject(uniqueID);
        if (rule == null) {
            // A rule may also be given for the URL and content type alone, or for the URL alone.
            rule = getRules().optJSONObject(uniqueID.substring(0, uniqueID.lastIndexOf('|')));
        }
        if (rule == null) {
            rule = getRules().optJSONObject(requestURI);
        }
        if (rule == null) {
            throw new IAMSecurityException("RULE_NOT_DEFINED", "No payload rule for " + uniqueID);
        }
        if (payload == null) {
            return false;
        }
        int maxLength = rule.optInt("max-length", -1);
        if (maxLength >= 0 && payload.length() > maxLength) {
            logger.log(Level.WARNING, "Payload of {0} longer than {1}", new Object[]{uniqueID, maxLength});
            return false;
        }
        String type = rule.optString("type", "text");
        try {
            if ("json".equalsIgnoreCase(type)) {
                new JSONObject(payload);
            } else if ("xml".equalsIgnoreCase(type)) {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                factory.newDocumentBuilder().parse(new InputSource(new StringReader(payload)));
            } else if (rule.has("pattern") && !Pattern.compile(rule.getString("pattern"), Pattern.DOTALL).matcher(payload).matches()) {
                return false;
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Payload of {0} is not valid {1}: {2}", new Object[]{uniqueID, type, e.toString()});
            return false;
        }
        return true;
    }

    private static synchronized JSONObject getRules() {
        if (payloadRules == null) {
            File rulesFile = new File(System.getProperty("server.home") + File.separator + "conf" + File.separator + "DeviceManagementFramework"
                    + File.separator + "security" + File.separator + "payload-rules.json");
            try {
                payloadRules = new JSONObject(new String(Files.readAllBytes(rulesFile.toPath()), StandardCharsets.UTF_8));
            } catch (Exception e) {
                logger.log(Level.SEVERE, "Unable to read payload rules " + rulesFile, e);
                return new JSONObject();
            }
        }
        return payloadRules;
    }
}
