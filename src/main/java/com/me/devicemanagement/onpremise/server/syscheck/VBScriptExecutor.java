/*
 * Runs a script under cscript and turns its combined output into a name-to-value map. The
 * list-based executeVBScript builds the command, starts the process with stderr merged into
 * stdout, and hands it to executeScript, which reads every line until the stream closes. The
 * string and no-argument overloads only wrap their input into a list and delegate.
 */
package com.me.devicemanagement.onpremise.server.syscheck;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VBScriptExecutor {

    private static final Logger LOGGER = LoggerFactory.getLogger(VBScriptExecutor.class);

    private VBScriptExecutor(){
        // nothing to do.
    }

    public static Map<String, String> executeVBScript(String scriptPath, List<String> commands) throws IOException{
        // Inserts the interpreter, the flag and the script path at the front of the caller's list,
        // so the list must be modifiable and still holds these entries after the call.
        commands.add(0,"cscript");
        commands.add(1,"//NoLogo");
        commands.add(2,scriptPath);
        LOGGER.debug("Executing VB scripts with the command: {}", commands);
        ProcessBuilder pb = new ProcessBuilder(commands);
        // Error output goes through the same parser, so only error lines shaped as name__value end
        // up in the map.
        pb.redirectErrorStream(true);
        Process process = pb.start();
        return executeScript(process);
    }

    /**
     * Any exception while reading is logged, and the entries read so far are returned; the process
     * is not waited on here.
     */
    public static Map<String, String> executeScript(Process process) {
        Map<String, String> metricsByAttributes = new HashMap<>();
        try {
            try (InputStream inputStream = process.getInputStream();
                    InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                    BufferedReader bufferedReader = new BufferedReader(inputStreamReader);) {
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    if (line.isEmpty()) {
                        continue;
                    }
                    // Lines are expected as "name__value". A line without "__" or without a value
                    // is skipped and reading goes on. A repeated name keeps the last value.
                    final String[] metrics = line.split("__");
                    if (metrics.length < 2) {
                        LOGGER.debug("Skipping vb script output line without a value: {}", line);
                        continue;
                    }
                    final String name = metrics[0];
                    // Only the second piece is kept: "disk__C__80" maps disk to C.
                    metricsByAttributes.put(name, metrics[1]);
                }
            }
        } catch (final Exception ex) {
            LOGGER.error("Exception raised in reading vb script file: ", ex);
        }
        return metricsByAttributes;
    }

    public static Map<String, String> executeVBScript(String scriptPath, String arguments) throws IOException{
        LinkedList<String> argumentList = new LinkedList<String>();
        // The whole string becomes one argument and is not split on spaces.
        argumentList.addFirst(arguments);
        return executeVBScript(scriptPath, argumentList);
    }

    public static Map<String, String> executeVBScript(String scriptPath) throws IOException{
        return executeVBScript(scriptPath,"");
    }
}
