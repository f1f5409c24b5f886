/*
 * Stand-in for the outside sign-in service: it checks nothing and keeps the given UserSession (tenantCode,
 * userPcode, merberCompname, userinfoQuality, channelCode) in the HTTP session, as the real sign-in would.
 */
package com.altelio.laser.controller.signin;

import com.altelio.laser.controller.core.auth.UserSession;
import com.altelio.laser.controller.core.bean.HtmlJsonReBean;
import com.altelio.laser.controller.springmvc.SpringmvcController;

import javax.servlet.http.HttpServletRequest;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class SignInStubCon {
    @RequestMapping("/web/signIn.json")
    @ResponseBody
    public HtmlJsonReBean signIn(HttpServletRequest request, UserSession userSession) {
        request.getSession().setAttribute(SpringmvcController.USER_SESSION, userSession);
        return new HtmlJsonReBean();
    }
}
