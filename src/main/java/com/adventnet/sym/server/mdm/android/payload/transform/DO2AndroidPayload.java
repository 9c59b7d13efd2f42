package com.adventnet.sym.server.mdm.android.payload.transform;

import com.adventnet.persistence.DataObject;
import com.adventnet.sym.server.mdm.android.payload.AndroidPayload;

/**
 * Turns a profile configuration's data object into its Android payload.
 */
public interface DO2AndroidPayload {

    AndroidPayload createPayload(DataObject dataObject);
}
