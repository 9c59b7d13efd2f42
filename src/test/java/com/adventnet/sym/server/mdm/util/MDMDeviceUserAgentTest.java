/*
 * Unit checks on MDMDeviceUserAgent: the two-argument constructor turns a model string and an OS
 * string into numeric model and platform types, and getOSName maps an OS name, giving "iOS" for a
 * macOS name when its flag is true.
 */
package com.adventnet.sym.server.mdm.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class MDMDeviceUserAgentTest {

    @Test
    void classifiesModelAndPlatform() {
        MDMDeviceUserAgent agent = new MDMDeviceUserAgent("TABLET", "Mac OS X");
        assertEquals(2, agent.modelType);
        assertEquals(MDMUtil.PLATFORM_IOS, agent.platformType);
        // The lowercase model and the unlisted OS both leave their types at 0, while the uppercase
        // "TABLET" above gives 2.
        MDMDeviceUserAgent unknown = new MDMDeviceUserAgent("tablet", "Linux");
        assertEquals(0, unknown.modelType);
        assertEquals(0, unknown.platformType);
    }

    @Test
    void osNameForcesIOSForMacIpad() {
        MDMDeviceUserAgent agent = new MDMDeviceUserAgent();
        assertEquals("iOS", agent.getOSName("macOS", true));
        assertEquals("macOS", agent.getOSName("macOS", false));
        // An OS name the method does not map comes back as an empty string, not null.
        assertEquals("", agent.getOSName("Linux", false));
    }
}
