package com.me.mdm.server.util;

import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Logging with secrets masked: values of keys that name a token, password, secret or key, and
 * bearer credentials, are replaced by a mask before the text is logged.
 */
public class MDMSecurityLogger {

    public static final String MASK = "*****";

    private static final String SENSITIVE_KEY = "[A-Za-z_\\-]*(?:token|password|passcode|secret|key|pin|authorization|credential)[A-Za-z_\\-]*";

    /** "key" : "value" in JSON text. */
    private static final Pattern JSON_PAIR = Pattern.compile("(\"" + SENSITIVE_KEY + "\"\\s*:\\s*)\"[^\"]*\"", Pattern.CASE_INSENSITIVE);

    /** key=value in query strings, headers and property lists. */
    private static final Pattern PLAIN_PAIR = Pattern.compile("(\\b" + SENSITIVE_KEY + "\\s*[=:]\\s*)(?!\")[^&,;\\s}]+", Pattern.CASE_INSENSITIVE);

    private static final Pattern BEARER = Pattern.compile("(Bearer\\s+)\\S+", Pattern.CASE_INSENSITIVE);

    /** Credential after the scheme word of an authorization value, such as "Basic abc". */
    private static final Pattern AUTH_SCHEME = Pattern.compile("(\\b[A-Za-z_\\-]*authorization\\s*[=:]\\s*[A-Za-z]+\\s+)[^&,;\\s}]+", Pattern.CASE_INSENSITIVE);

    public static String getMaskedLog(String message) {
        if (message == null) {
            return null;
        }
        String masked = replace(JSON_PAIR, message, "\"" + MASK + "\"");
        masked = replace(BEARER, masked, MASK);
        masked = replace(AUTH_SCHEME, masked, MASK);
        masked = replace(PLAIN_PAIR, masked, MASK);
        return masked;
    }

    private static String replace(Pattern pattern, String text, String mask) {
        Matcher matcher = pattern.matcher(text);
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            matcher.appendReplacement(sb, Matcher.quoteReplacement(matcher.group(1) + mask));
        }
        matcher.appendTail(sb);
        return sb.toString();
    }

    /**
     * Logs the pattern at INFO with the argument's text masked, naming the source class and
     * method.
     */
    public static void info(Logger logger, String sourceClass, String sourceMethod, String msgPattern, Object arg) {
        if (logger.isLoggable(Level.INFO)) {
            String maskedArg = getMaskedLog(arg == null ? null : arg.toString());
            logger.logp(Level.INFO, sourceClass, sourceMethod, MessageFormat.format(msgPattern, maskedArg));
        }
    }
}
