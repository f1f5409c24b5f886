/*
 * Gives controllers the signed-in UserSession from the HTTP session and turns the request's
 * parameters into a map that always carries the session's tenantCode; the tenant and channel
 * helpers need a signed-in session.
 */
package com.altelio.laser.controller.springmvc;

import com.altelio.laser.controller.core.auth.UserSession;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base of the controllers: the signed-in session and the request's parameters.
 */
public abstract class SpringmvcController {
    /** HTTP session attribute that holds the UserSession */
    public static final String USER_SESSION = "userSession";

    /**
     * getClass() names the logger after the concrete controller, not this base class.
     */
    protected final Logger logger = LoggerFactory.getLogger(getClass());

    protected abstract String getContext();

    protected UserSession getUserSession(HttpServletRequest request) {
        // false keeps a request without a session from creating one; such a request, or a session
        // without the attribute, gives null.
        HttpSession session = request.getSession(false);
        return session == null ? null : (UserSession) session.getAttribute(USER_SESSION);
    }

    protected String getTenantCode(HttpServletRequest request) {
        // Precondition: a signed-in session, since the UserSession is dereferenced directly.
        return getUserSession(request).getTenantCode();
    }

    protected String getNowChannel(HttpServletRequest request) {
        return getUserSession(request).getChannelCode();
    }

    /** The request's parameters, one value each, and the session's tenantCode. */
    protected Map<String, Object> assemMapParam(HttpServletRequest request) {
        Map<String, Object> param = new HashMap<>();
        // Only the first value of a repeated parameter is kept.
        request.getParameterMap().forEach((name, values) -> param.put(name, values[0]));
        // Put last, so a tenantCode sent in the request is replaced by the session's.
        param.put("tenantCode", getTenantCode(request));
        return param;
    }

    protected Map<String, Object> makeMapParam(HttpServletRequest request) {
        return assemMapParam(request);
    }
}
