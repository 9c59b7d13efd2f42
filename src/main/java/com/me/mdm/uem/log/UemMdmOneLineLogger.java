/*
 * Writes single-line UEM event records to the UemOneLineLogger logger, with each field in brackets
 * and padded to a fixed width so that lines align in columns. logDeviceEvent records serial, UDID
 * and the EC and MDM resource IDs, and logUemEvent records a customer ID. Each value is centred by
 * formatArgument and then left-justified by String.format.
 */
package com.me.mdm.uem.log;

import java.util.logging.Level;
import java.util.logging.Logger;

public class UemMdmOneLineLogger
{
    /**
     * These are column widths in characters; formatArgument adds two to each before centring.
     */
    private static final int SERIAL_NUMBER_WIDTH = 25;
    private static final int UDID_WIDTH = 40;
    private static final int ID_WIDTH = 20;
    private static final int EVENT_WIDTH = 60;
    
    private UemMdmOneLineLogger(){
        
    }

    public static void logDeviceEvent(UemMdmLogDeviceEvent uemLogEvent, Level logLevel, String serial, String udid,long ecResourceId,long mdmResourceId)
    {
        // A value longer than its column is kept whole rather than cut, so that line runs past the
        // column. A null serial or UDID becomes a field made only of spaces.
        String formattedEventMessage = String.format("%-"+ EVENT_WIDTH +"s", formatArgument(uemLogEvent.getEventName(), EVENT_WIDTH));
        String formattedSerial = String.format("%-"+ SERIAL_NUMBER_WIDTH +"s", formatArgument(serial, SERIAL_NUMBER_WIDTH));
        String formattedUdid = String.format("%-"+ UDID_WIDTH +"s", formatArgument(udid, UDID_WIDTH));
        String formattedEcResourceId = String.format("%-"+ ID_WIDTH +"s", formatArgument("EC: " + ecResourceId, ID_WIDTH));
        String formattedMdmResourceId = String.format("%-"+ ID_WIDTH +"s", formatArgument("MDM: " + mdmResourceId, ID_WIDTH));
        
        String formattedLog = "[ UEM_DEVICE_EVENT ]"  
            + "[" + formattedEventMessage + "]"
            + "["+formattedSerial+"]"
            + "["+formattedUdid+"]"
            + "["+formattedEcResourceId+"]"
            + "["+formattedMdmResourceId+"]";

        Logger.getLogger("UemOneLineLogger").log(logLevel, formattedLog);
    }
    public static void logUemEvent(UemLogEvent uemLogEvent, Level logLevel, long customerId)
    {
        String formattedEventMessage = String.format("%-"+ EVENT_WIDTH +"s", formatArgument(uemLogEvent.getEventName(), EVENT_WIDTH));
        String formattedCustomerId = String.format("%-"+ ID_WIDTH +"s", formatArgument(String.valueOf(customerId), ID_WIDTH));
        

        String formattedLog = "[ UEM_GLOBAL_EVENT ]" + "[" + formattedEventMessage + "]"
            + "["+formattedCustomerId+"]";

        Logger.getLogger("UemOneLineLogger").log(logLevel, formattedLog);
    }

    /**
     * Centres arg by putting an equal count of spaces on each side within width plus two. For
     * example, "ABC" with width 20 gives width 22 and padding (22-3)/2 = 9, so the result is 21
     * characters, and the caller's %-20s adds nothing more. A value of at least width plus two
     * characters is returned unchanged, and null gives an empty string.
     */
    public static String formatArgument(String arg, int width) {
        if (arg == null) {
            return "";
        }
        width+=2;
        if (arg.length() >= width) {
            return arg;
        }
        int padding = (width - arg.length()) / 2;
        StringBuilder formattedText = new StringBuilder();
        for(int i=0;i<padding; i++){
            formattedText.append(" ");
        }
        formattedText.append(arg);
        for(int i=0;i<padding; i++){
            formattedText.append(" ");
        }
        return formattedText.toString();
    }
}
