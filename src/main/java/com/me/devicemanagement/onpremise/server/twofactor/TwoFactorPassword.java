package com.me.devicemanagement.onpremise.server.twofactor;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The one-time passwords (tokens) of two-factor authentication, kept in TwoFactorToken until they
 * expire.
 */
public class TwoFactorPassword {

    private static final Logger LOGGER = Logger.getLogger(TwoFactorPassword.class.getName());

    /**
     * Deletes every token whose EXPIRY_TIME (millis) has passed.
     */
    public void twoFactorTokenCleanUp() throws Exception {
        long now = System.currentTimeMillis();
        int deleted = DataAccess.delete("TwoFactorToken", new Criteria(new Column("TwoFactorToken", "EXPIRY_TIME"), now, 7));
        LOGGER.log(Level.INFO, "Two factor token clean up removed {0} expired tokens", deleted);
    }
}
