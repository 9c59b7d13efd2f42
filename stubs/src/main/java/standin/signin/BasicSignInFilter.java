// Stand-in for the product's sign-in (not part of this code and not rebuilt): a plain filter that runs each request as the login named in its HTTP Basic Authorization header; the password is not checked.
package standin.signin;

import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.webclient.common.SYMClientUtil;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

/**
 * A request without an Authorization header runs as no user. Otherwise the header's user name
 * becomes the request's remote user and its AaaLogin row the login of the request
 * (DMUserHandler.setLoginId, cleared afterwards); a name with no login answers 401.
 */
public class BasicSignInFilter implements Filter {

    @Override
    public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain) throws IOException, ServletException {
        HttpServletRequest request = (HttpServletRequest) req;
        String header = request.getHeader("Authorization");
        if (header == null) {
            chain.doFilter(req, res);
            return;
        }
        String userName = basicUserName(header);
        HttpServletRequest signedIn = new HttpServletRequestWrapper(request) {
            @Override
            public String getRemoteUser() {
                return userName;
            }
        };
        Long loginId = userName == null ? null : SYMClientUtil.getLoginId(signedIn);
        if (loginId == null) {
            HttpServletResponse response = (HttpServletResponse) res;
            response.setHeader("WWW-Authenticate", "Basic realm=\"mdm\"");
            response.sendError(HttpServletResponse.SC_UNAUTHORIZED);
            return;
        }
        DMUserHandler.setLoginId(loginId);
        try {
            chain.doFilter(signedIn, res);
        } finally {
            DMUserHandler.clearLoginId();
        }
    }

    /** The user name of "Basic base64(name:password)", or null for another header. */
    private static String basicUserName(String header) {
        if (!header.regionMatches(true, 0, "Basic ", 0, 6)) {
            return null;
        }
        try {
            String credentials = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
            int colon = credentials.indexOf(':');
            return colon < 0 ? credentials : credentials.substring(0, colon);
        } catch (IllegalArgumentException ex) {
            return null;
        }
    }
}
