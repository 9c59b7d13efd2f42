/*
 * Looks up which profile a collection belongs to by reading the ProfileToCollection table. Any
 * failure in the lookup is logged and reported as null, the same answer as when no row matches.
 */
package com.adventnet.sym.server.mdm.config;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Profiles and their collections.
 */
public class ProfileHandler {

    private static final Logger logger = Logger.getLogger("MDMConfigLogger");

    /**
     * The profile the collection belongs to; null when unknown.
     */
    public Long getProfileIDFromCollectionID(Long collectionID) {
        try {
            DataObject dataObject = DataAccess.get("ProfileToCollection", new Criteria(Column.getColumn("ProfileToCollection", "COLLECTION_ID"), collectionID, 0));
            // When several rows match, the first row's PROFILE_ID is returned, and the cast
            // expects that column to hold a Long.
            return dataObject.isEmpty() ? null : (Long) dataObject.getFirstValue("ProfileToCollection", "PROFILE_ID");
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception while getting profile of collection " + collectionID, ex);
        }
        // Reached only after an exception, so callers cannot tell a failed lookup from a
        // collection with no profile.
        return null;
    }
}
