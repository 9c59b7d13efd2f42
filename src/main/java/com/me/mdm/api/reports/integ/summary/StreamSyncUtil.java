/*
 * Copies the sync flag, last row and output of a StreamResult into a map under the keys nextSync,
 * lastRow and output.
 */
package com.me.mdm.api.reports.integ.summary;

import com.me.uem.scalability.streamsync.model.StreamResult;

import java.util.HashMap;
import java.util.Map;

public class StreamSyncUtil {
	
	public static Map<String, Object> modifyStreamingOutput(StreamResult streamResult) {
		Map<String, Object> resultMap = new HashMap<>();
		// A null result gives an empty map rather than an exception.
		if(streamResult != null) {
			resultMap.put("nextSync", streamResult.isNextSync());
			resultMap.put("lastRow", streamResult.lastRow());
			resultMap.put("output", streamResult.getOutput());
		}
		return resultMap;
	}
}
