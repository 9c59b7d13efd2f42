/*
 * Builds OAuth metadata readers for a given provider type. Each reader queries OauthMetadata by
 * customer and type, adding domain and scope filters only when those arguments are non-null. It
 * copies the client id, tenant id and redirect URL of the first matching row into a Properties
 * object. Errors are logged, and the caller still receives a Properties object.
 */
package com.me.idps.core.factory;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Hands out the identity-provider implementations by type (201 is Azure AD / Entra ID OAuth).
 */
public class IdpsFactoryProvider {

    private static final Logger logger = Logger.getLogger("IDPSLogger");

    /** OAuth settings of one identity provider. */
    public interface OauthAPI {
        /**
         * The OAuth metadata (OAUTH_CLIENT_ID, OAUTH_TENANT_ID, ...) the customer configured for
         * the provider; domainId and scope narrow it when given.
         */
        Properties fetchMetadata(Long customerId, Long domainId, String scope);
    }

    private static class OauthMetadataImpl implements OauthAPI {
        /**
         * Fixed per instance, so one reader always queries a single provider type.
         */
        private final int oauthType;

        OauthMetadataImpl(int oauthType) {
            this.oauthType = oauthType;
        }

        @Override
        public Properties fetchMetadata(Long customerId, Long domainId, String scope) {
            // Created before the query so that a failure or a missing row still returns an empty,
            // non-null Properties.
            Properties metadata = new Properties();
            try {
                Criteria criteria = new Criteria(Column.getColumn("OauthMetadata", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL)
                        .and(new Criteria(Column.getColumn("OauthMetadata", "OAUTH_TYPE"), oauthType, QueryConstants.EQUAL));
                // A null domainId leaves the domain column unfiltered, so rows for any domain of
                // the customer can match; the same holds for a null scope.
                if (domainId != null) {
                    criteria = criteria.and(new Criteria(Column.getColumn("OauthMetadata", "DM_DOMAIN_ID"), domainId, QueryConstants.EQUAL));
                }
                if (scope != null) {
                    criteria = criteria.and(new Criteria(Column.getColumn("OauthMetadata", "SCOPE"), scope, QueryConstants.EQUAL));
                }
                DataObject dataObject = DataAccess.get("OauthMetadata", criteria);
                // When several rows match, only the first is used, and this query sets no ordering
                // that decides which one comes first.
                if (!dataObject.isEmpty()) {
                    Row row = dataObject.getFirstRow("OauthMetadata");
                    putIfPresent(metadata, "OAUTH_CLIENT_ID", row.get("OAUTH_CLIENT_ID"));
                    putIfPresent(metadata, "OAUTH_TENANT_ID", row.get("OAUTH_TENANT_ID"));
                    putIfPresent(metadata, "OAUTH_REDIRECT_URL", row.get("OAUTH_REDIRECT_URL"));
                }
            } catch (Exception ex) {
                logger.log(Level.SEVERE, "Exception while fetching OAuth metadata of type " + oauthType, ex);
            }
            return metadata;
        }

        /**
         * Properties extends Hashtable, which rejects null values, so absent columns are skipped
         * instead of stored.
         */
        private void putIfPresent(Properties properties, String key, Object value) {
            if (value != null) {
                properties.put(key, value);
            }
        }
    }

    /**
     * A new reader is created on each call; it holds no state beyond the type.
     */
    public static OauthAPI getOauthImpl(int oauthType) {
        return new OauthMetadataImpl(oauthType);
    }
}
