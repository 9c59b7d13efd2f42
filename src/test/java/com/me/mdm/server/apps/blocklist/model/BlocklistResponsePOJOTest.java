/*
 * Serializes a BlocklistResponsePOJO with Jackson's ObjectMapper and checks that only the delta
 * token, under the key delta-token, and the devices are written. The length check of 2 fails if
 * any unset section is written, even as null.
 */
package com.me.mdm.server.apps.blocklist.model;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.me.mdm.server.device.api.model.DeviceDetailsModel;

import java.util.Collections;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class BlocklistResponsePOJOTest {

    @Test
    void theResponseCarriesOnlyTheSetSectionsAndTheDeltaTokenUnderItsApiName() throws Exception {
        BlocklistResponsePOJO response = new BlocklistResponsePOJO();
        response.setDeltaToken("g5-delta");
        response.setDevices(Collections.singletonList(new DeviceDetailsModel()));

        JSONObject json = new JSONObject(new ObjectMapper().writeValueAsString(response));

        assertEquals("g5-delta", json.getString("delta-token"));
        assertEquals(1, json.getJSONArray("devices").length());
        assertEquals(2, json.length());
    }
}
