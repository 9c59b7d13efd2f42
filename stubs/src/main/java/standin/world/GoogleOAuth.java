// Stand-in program (not part of the product): oauth2.googleapis.com/token for the OutsideWorld proxy; issues access tokens for service-account JWT grants and refresh-token grants and remembers who holds each.
package standin.world;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class GoogleOAuth implements Http.Host {

    static final long TOKEN_SECONDS = 3599;

    /** An access token issued here. */
    static final class Token {
        final String value;
        final String clientEmail;
        final String scope;
        final long expiresAt;

        Token(String value, String clientEmail, String scope, long expiresAt) {
            this.value = value;
            this.clientEmail = clientEmail;
            this.scope = scope == null ? "" : scope;
            this.expiresAt = expiresAt;
        }

        boolean hasScope(String... any) {
            for (String wanted : any) {
                for (String s : scope.split(" ")) {
                    if (s.equals(wanted)) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    /** A refresh token registered through the control API, for an OAuth client. */
    static final class Refresh {
        String clientId;
        String clientSecret;
        String scope;
        String user;
    }

    private final Map<String, Token> tokens = new ConcurrentHashMap<>();
    private final Map<String, Refresh> refreshTokens = new ConcurrentHashMap<>();

    static JSONObject error(int code, String message, String status) {
        return new JSONObject().put("error", new JSONObject().put("code", code).put("message", message).put("status", status));
    }

    static JSONObject oauthError(String error, String description) {
        return new JSONObject().put("error", error).put("error_description", description);
    }

    public Http.Response serve(Http.Request request) {
        if (!request.method.equals("POST") || !(request.path.equals("/token") || request.path.equals("/oauth2/v4/token"))) {
            return Http.Response.json(404, error(404, "Not found: " + request.path, "NOT_FOUND"));
        }
        Map<String, String> form = request.formParams();
        String grant = form.get("grant_type");
        if ("urn:ietf:params:oauth:grant-type:jwt-bearer".equals(grant)) {
            return jwtGrant(form.get("assertion"));
        }
        if ("refresh_token".equals(grant)) {
            Refresh refresh = form.get("refresh_token") == null ? null : refreshTokens.get(form.get("refresh_token"));
            if (refresh == null) {
                return Http.Response.json(400, oauthError("invalid_grant", "Bad Request"));
            }
            if (!refresh.clientId.equals(form.get("client_id")) || (refresh.clientSecret != null && !refresh.clientSecret.equals(form.get("client_secret")))) {
                return Http.Response.json(401, oauthError("invalid_client", "The OAuth client was not found."));
            }
            return issue(refresh.user, form.getOrDefault("scope", refresh.scope));
        }
        return Http.Response.json(400, oauthError("unsupported_grant_type", "Invalid grant_type: " + grant));
    }

    /** The JWT bearer grant: the payload's iss, scope, aud and exp decide the token. */
    private Http.Response jwtGrant(String assertion) {
        if (assertion == null || assertion.split("\\.").length != 3) {
            return Http.Response.json(400, oauthError("invalid_grant", "Invalid JWT: malformed assertion"));
        }
        JSONObject claims;
        try {
            // The payload is only Base64-decoded and the signature part is never checked, so any
            // well-formed assertion is accepted here; Google verifies the assertion's signature
            // against the service account's public key.
            claims = new JSONObject(new String(Base64.getUrlDecoder().decode(assertion.split("\\.")[1]), StandardCharsets.UTF_8));
        } catch (Exception ex) {
            return Http.Response.json(400, oauthError("invalid_grant", "Invalid JWT: payload is not JSON"));
        }
        String iss = claims.optString("iss", null);
        String aud = claims.optString("aud", "");
        long now = System.currentTimeMillis() / 1000;
        long iat = claims.optLong("iat", 0);
        long exp = claims.optLong("exp", 0);
        if (iss == null) {
            return Http.Response.json(400, oauthError("invalid_grant", "Invalid JWT: No issuer"));
        }
        if (!aud.endsWith("/token")) {
            return Http.Response.json(400, oauthError("invalid_grant", "Invalid JWT: Audience is not a token URL: " + aud));
        }
        if (exp < now || iat > now + 300 || exp - iat > 3600) {
            return Http.Response.json(400, oauthError("invalid_grant", "Invalid JWT: Token must be a short-lived token (60 minutes) and in a reasonable timeframe. Check your iat and exp values in the JWT claim."));
        }
        if (claims.optString("scope", "").isEmpty() && !claims.has("target_audience")) {
            return Http.Response.json(400, oauthError("invalid_scope", "Invalid OAuth scope or ID token audience provided."));
        }
        // An assertion that has target_audience but no scope gets an access token with an empty
        // scope here, whereas Google answers such a grant with an id_token.
        return issue(iss, claims.optString("scope", ""));
    }

    private Http.Response issue(String clientEmail, String scope) {
        String value = "ya29.world-" + Http.randomId(60);
        tokens.put(value, new Token(value, clientEmail, scope, System.currentTimeMillis() + TOKEN_SECONDS * 1000));
        return Http.Response.json(200, new JSONObject().put("access_token", value).put("expires_in", TOKEN_SECONDS).put("token_type", "Bearer"));
    }

    /** The unexpired token named by the request's bearer header, or null. */
    Token check(Http.Request request) {
        String value = Http.bearer(request);
        Token token = value == null ? null : tokens.get(value);
        if (token == null || token.expiresAt < System.currentTimeMillis()) {
            return null;
        }
        return token;
    }

    /** The Google answer for a request without a valid token (401) or with a token lacking the scope (403); null when allowed. */
    Http.Response refuse(Http.Request request, String... scopes) {
        Token token = check(request);
        if (token == null) {
            return Http.Response.json(401, error(401, "Request had invalid authentication credentials. Expected OAuth 2 access token, login cookie or other valid authentication credential.", "UNAUTHENTICATED"))
                    .header("WWW-Authenticate", "Bearer realm=\"https://accounts.google.com/\", error=\"invalid_token\"");
        }
        if (!token.hasScope(scopes) && !token.hasScope("https://www.googleapis.com/auth/cloud-platform")) {
            return Http.Response.json(403, error(403, "Request had insufficient authentication scopes.", "PERMISSION_DENIED"));
        }
        return null;
    }

    /** POST /_world/google/refresh-tokens {client_id, client_secret, scope, user} -> {refresh_token}; GET /_world/google/tokens. */
    public Http.Response control(Http.Request request, String path) {
        if (path.equals("refresh-tokens") && request.method.equals("POST")) {
            JSONObject body = request.json();
            Refresh refresh = new Refresh();
            refresh.clientId = body.optString("client_id", Http.randomHex(12) + ".apps.googleusercontent.com");
            refresh.clientSecret = body.optString("client_secret", null);
            refresh.scope = body.optString("scope", "");
            refresh.user = body.optString("user", refresh.clientId);
            String value = "1//world-" + Http.randomId(40);
            refreshTokens.put(value, refresh);
            return Http.Response.json(200, new JSONObject().put("refresh_token", value).put("client_id", refresh.clientId));
        }
        if (path.equals("tokens")) {
            JSONObject all = new JSONObject();
            for (Token token : tokens.values()) {
                all.put(token.value, new JSONObject().put("client_email", token.clientEmail).put("scope", token.scope).put("expires_at", token.expiresAt));
            }
            return Http.Response.json(200, all);
        }
        return Http.Response.text(404, "google control: POST refresh-tokens, GET tokens");
    }
}
