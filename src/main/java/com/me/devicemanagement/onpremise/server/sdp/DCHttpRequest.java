package com.me.devicemanagement.onpremise.server.sdp;

import java.security.Principal;

/**
 * Request helpers; holds the principal type used for authenticated callers.
 */
public class DCHttpRequest {

    /**
     * A principal known only by its name.
     */
    public static class SimplePrincipal implements Principal {

        private final String name;

        public SimplePrincipal(String name) {
            this.name = name;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof SimplePrincipal && name.equals(((SimplePrincipal) other).name);
        }

        @Override
        public int hashCode() {
            return name.hashCode();
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
