// Stand-in program (not part of the product): accounts.zoho.com/oauth/v2/token for the OutsideWorld proxy; refresh-token grants for OAuth clients registered through the control API.
package standin.world;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class ZohoAccounts implements Http.Host {

    static final long TOKEN_SECONDS = 3600;

    static final class Client {
        String clientId;
        String clientSecret;
        String refreshToken;
        String scope;
    }

    static final class Token {
        final Client client;
        final long expiresAt;

        Token(Client client, long expiresAt) {
            this.client = client;
            this.expiresAt = expiresAt;
        }
    }

    private final Map<String, Client> byRefreshToken = new ConcurrentHashMap<>();
    private final Map<String, Token> tokens = new ConcurrentHashMap<>();

    /** Parameters come as the query string (as the caller sends them) or as a form body. Errors answer 200 with an error field, as the accounts server does. */
    public Http.Response serve(Http.Request request) {
        if (!request.path.equals("/oauth/v2/token") || !request.method.equals("POST")) {
            return Http.Response.json(404, new JSONObject().put("error", "not_found"));
        }
        Map<String, String> form = request.formParams();
        if (!"refresh_token".equals(form.get("grant_type"))) {
            return Http.Response.json(200, new JSONObject().put("error", "unsupported_grant_type"));
        }
        Client client = form.get("refresh_token") == null ? null : byRefreshToken.get(form.get("refresh_token"));
        if (client == null) {
            return Http.Response.json(200, new JSONObject().put("error", "invalid_code"));
        }
        if (!client.clientId.equals(form.get("client_id")) || !client.clientSecret.equals(form.get("client_secret"))) {
            return Http.Response.json(200, new JSONObject().put("error", "invalid_client"));
        }
        String value = "1000." + Http.randomHex(32) + "." + Http.randomHex(32);
        tokens.put(value, new Token(client, System.currentTimeMillis() + TOKEN_SECONDS * 1000));
        return Http.Response.json(200, new JSONObject().put("access_token", value).put("scope", client.scope)
                .put("api_domain", "https://www.zohoapis.com").put("token_type", "Bearer").put("expires_in", TOKEN_SECONDS));
    }

    /** The client holding an unexpired access token sent as "Zoho-oauthtoken X" (or Bearer), or null. */
    Client check(Http.Request request) {
        String auth = request.header("authorization");
        if (auth == null) {
            return null;
        }
        int space = auth.indexOf(' ');
        Token token = tokens.get(space < 0 ? auth : auth.substring(space + 1).trim());
        return token == null || token.expiresAt < System.currentTimeMillis() ? null : token.client;
    }

    /** POST clients {client_id?, client_secret?, scope?} -> {client_id, client_secret, refresh_token}; POST expire (all access tokens). */
    public Http.Response control(Http.Request request, String path) {
        if (path.equals("clients") && request.method.equals("POST")) {
            JSONObject body = request.json();
            Client client = new Client();
            client.clientId = body.optString("client_id", "1000." + Http.randomId(30).toUpperCase());
            client.clientSecret = body.optString("client_secret", Http.randomHex(42));
            client.scope = body.optString("scope", "ZohoCreator.form.CREATE");
            client.refreshToken = "1000." + Http.randomHex(32) + "." + Http.randomHex(32);
            byRefreshToken.put(client.refreshToken, client);
            return Http.Response.json(200, new JSONObject().put("client_id", client.clientId).put("client_secret", client.clientSecret)
                    .put("refresh_token", client.refreshToken).put("scope", client.scope));
        }
        if (path.equals("expire") && request.method.equals("POST")) {
            // plays the lapse of time: every access token issued so far has expired
            int expired = tokens.size();
            tokens.clear();
            return Http.Response.json(200, new JSONObject().put("expired", expired));
        }
        return Http.Response.text(404, "accounts control: POST clients, POST expire");
    }
}
