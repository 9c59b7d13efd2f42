/*
 * Enumerates two signing types, APNS and SIGN_ROOT_CA, with no extra state.
 */
package com.adventnet.sym.server.mdm.ios;

public enum SigningType {
    APNS,
    SIGN_ROOT_CA
}
