/*
 * Requires an SSO login before a request goes on. The ticket comes from the last "ticket"
 * parameter, which is also saved in an HttpOnly "fulongsso" cookie, or else from that cookie. A
 * Redis entry "fulonguser_" plus the ticket is then looked up. On a hit its expiry is renewed, its
 * JSON string is put in the request under Ssoconstant.SSO_CLIENT_REQUEST_KEY, and the chain
 * continues. Otherwise the browser is sent to the SSO server with the current URL as the service.
 * init must fill the Redis service and both prefixes before doFilter runs.
 */
package cn.braravik.sso.client.filter;

import cn.braravik.toolkit.common.BraravikConstant;
import cn.braravik.toolkit.memoryservice.redis.service.RedisService;

import java.io.IOException;
import java.net.URLEncoder;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

public class UserInfoFilter implements Filter {

    private String ssoServerUrlPrefix;

    private RedisService redisService;

    public RedisService getRedisService() {
        return redisService;
    }

    public String getSsoServerUrlPrefix() {
        return ssoServerUrlPrefix;
    }

    public void setSsoServerUrlPrefix(String ssoServerUrlPrefix) {
        this.ssoServerUrlPrefix = ssoServerUrlPrefix;
    }

    public void setRedisService(RedisService redisService) {
        this.redisService = redisService;
    }

    public String getClientUrlPrefix() {
        return clientUrlPrefix;
    }

    public void setClientUrlPrefix(String clientUrlPrefix) {
        this.clientUrlPrefix = clientUrlPrefix;
    }

    private String clientUrlPrefix;

    @Override
    public void destroy() {

    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
        throws IOException, ServletException {

        HttpServletRequest httprequest = (HttpServletRequest) request;
        HttpServletResponse httpresponse = (HttpServletResponse) response;
        String[] tickets = request.getParameterValues("ticket");

        // 先判断参数中的ticket，如果没有，再判断cookie中是否有
        String id = "";
        if (tickets != null && tickets.length > 0) {
            // With repeated parameters, as in ?ticket=a&ticket=b, the last value "b" is used.
            String ticket = tickets[tickets.length - 1];
            Cookie cookie = new Cookie("fulongsso", ticket);
            cookie.setPath("/");
            cookie.setHttpOnly(true);
            // The Secure flag follows the request scheme, so on plain HTTP the cookie is still
            // returned.
            cookie.setSecure(httprequest.isSecure());
            httpresponse.addCookie(cookie);
            id = ticket;
        } else {
            Cookie[] cookies = httprequest.getCookies();
            if (cookies != null) {
                for (Cookie cookie : cookies) {
                    // There is no break, so if several "fulongsso" cookies arrive, the last one
                    // wins.
                    if ("fulongsso".equals(cookie.getName())) {
                        id = cookie.getValue();
                    }
                }
            }
        }
        String url = clientUrlPrefix + httprequest.getRequestURI()
                     + (httprequest.getQueryString() == null ? "" : "?"

                                                                     + httprequest
                                                                         .getQueryString());
        url = URLEncoder.encode(url, "UTF-8");
        url = "?service=" + url;

        // 第一步，判断参数或cookie中是否取到了ticket，都没有则重定向到SSO服务端
        if (!"".equals(id)) {
            // 第二步，查询redis判断是否存在缓存。
            if (redisService.exists("fulonguser_" + id)) {
                // 更新过期时间
                redisService.expire("fulonguser_" + id, BraravikConstant.REDIS_USERINFO_EXPIRE_TIME);
                // The cached value is cast to String, so it must have been stored as a JSON
                // string.
                String jsonstr = (String) redisService.getObject("fulonguser_" + id);
                httprequest.setAttribute(Ssoconstant.SSO_CLIENT_REQUEST_KEY, jsonstr);
                chain.doFilter(request, response);
            } else {
                // A ticket with no Redis entry, for example one that has expired, is treated the
                // same as having no ticket.
                httpresponse.sendRedirect(ssoServerUrlPrefix + url);
            }
        } else {
            // The id is still empty when there is no parameter and no matching cookie, or when
            // either one holds an empty value.
            httpresponse.sendRedirect(ssoServerUrlPrefix + url);

        }
    }

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
        WebApplicationContext wac = WebApplicationContextUtils
            .getRequiredWebApplicationContext(filterConfig.getServletContext());
        // The "redisService" init parameter names the Spring bean.
        // getRequiredWebApplicationContext throws if there is no root context.
        redisService = (RedisService) wac.getBean(filterConfig.getInitParameter("redisService"));
        ssoServerUrlPrefix = filterConfig.getInitParameter("ssoServerUrlPrefix");
        clientUrlPrefix = filterConfig.getInitParameter("clientUrlPrefix");
    }

}
