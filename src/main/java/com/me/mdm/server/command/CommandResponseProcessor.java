package com.me.mdm.server.command;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Dispatches queued device responses (check-in messages) to the processor registered for their
 * message type.
 */
public class CommandResponseProcessor {

    private static final Logger logger = Logger.getLogger("MDMLogger");
    private static final Map<String, QueuedResponseProcessor> PROCESSORS = new HashMap<>();

    static {
        registerProcessor("TokenUpdate", new com.me.mdm.server.enrollment.checkin.TokenUpdateProcessor());
    }

    public interface QueuedResponseProcessor {
        JSONObject processQueuedCommand(JSONObject dataFromQueue);
    }

    public static void registerProcessor(String messageType, QueuedResponseProcessor processor) {
        PROCESSORS.put(messageType, processor);
    }

    /**
     * Returns the processor's answer, or null when no processor handles the type.
     */
    public static JSONObject processQueuedCommand(String messageType, JSONObject dataFromQueue) {
        QueuedResponseProcessor processor = PROCESSORS.get(messageType);
        if (processor == null) {
            logger.log(Level.WARNING, "No queued response processor for {0}", messageType);
            return null;
        }
        return processor.processQueuedCommand(dataFromQueue);
    }
}
