/*
 * Exercises UserInfoFilter against a real Redis at localhost:6379 and a Spring web context loaded
 * from the example webapp. Setup starts that context and initializes the filter with the
 * redisService bean name and the SSO and client URL prefixes. It then stores the JSON user under
 * the key for ticket T1 and deletes the key for T0. Each test sends one request through doFilter.
 * It then checks either that the chain received the request, or that the response redirected to
 * the SSO login page.
 */
package cn.braravik.sso.client.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.braravik.toolkit.common.BraravikConstant;

import javax.servlet.http.Cookie;

import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockFilterConfig;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletContext;
import org.springframework.web.context.ContextLoader;

import redis.clients.jedis.Jedis;

public class UserInfoFilterTest {

    /**
     * The tests expect this exact string back as the request attribute.
     */
    private static final String JSON = "{\"accesstoken\":\"abc\"}";

    private UserInfoFilter filter = new UserInfoFilter();
    private MockHttpServletRequest request = new MockHttpServletRequest("GET", "/index.jsp");
    private MockHttpServletResponse response = new MockHttpServletResponse();
    private MockFilterChain chain = new MockFilterChain();
    /**
     * setUp runs Redis commands on this connection, so every test depends on a Redis server
     * running locally on the default port.
     */
    private Jedis jedis = new Jedis("localhost", 6379);

    @Before
    public void setUp() throws Exception {
        // 与示例web.xml相同：ContextLoader加载applicationContext.xml
        MockServletContext servletContext = new MockServletContext("file:src/example/webapp");
        // Started before filter.init, which receives the same servlet context that now holds this
        // web application context.
        new ContextLoader().initWebApplicationContext(servletContext);
        MockFilterConfig config = new MockFilterConfig(servletContext);
        config.addInitParameter("redisService", "redisService");
        config.addInitParameter("ssoServerUrlPrefix", "http://sso/login");
        config.addInitParameter("clientUrlPrefix", "http://localhost:8080");
        filter.init(config);
        // Seeding T1 and deleting T0 means T1 resolves to the JSON user and T0 resolves to
        // nothing.
        jedis.set("fulonguser_T1", JSON);
        jedis.del("fulonguser_T0");
    }

    @Test
    public void lastTicketParameterSetsCookieAndPassesOn() throws Exception {
        // Two ticket values are sent; the assertions expect the last one, T1, in the cookie, and
        // expect no redirect even though T0 is unknown.
        request.addParameter("ticket", "T0", "T1");
        filter.doFilter(request, response, chain);
        Cookie cookie = response.getCookie("fulongsso");
        assertEquals("T1", cookie.getValue());
        assertTrue(cookie.isHttpOnly());
        assertEquals("/", cookie.getPath());
        assertEquals(request, chain.getRequest());
        assertEquals(JSON, request.getAttribute(Ssoconstant.SSO_CLIENT_REQUEST_KEY));
        // Expects the key's lifetime to be back at 30 * 60 = 1800 seconds; ttl reports whole
        // seconds, so this holds only if the check runs within the same second.
        assertEquals(BraravikConstant.REDIS_USERINFO_EXPIRE_TIME, jedis.ttl("fulonguser_T1"));
    }

    @Test
    public void cookieAlonePassesOn() throws Exception {
        // No ticket parameter is sent, so only the fulongsso cookie identifies the user here.
        request.setCookies(new Cookie("fulongsso", "T1"));
        filter.doFilter(request, response, chain);
        assertEquals(request, chain.getRequest());
        assertEquals(JSON, request.getAttribute(Ssoconstant.SSO_CLIENT_REQUEST_KEY));
    }

    @Test
    public void unknownTicketIsRedirected() throws Exception {
        request.addParameter("ticket", "T0");
        filter.doFilter(request, response, chain);
        // A null request on the chain means the filter did not pass the request on.
        assertNull(chain.getRequest());
        assertTrue(response.getRedirectedUrl().startsWith("http://sso/login?service="));
    }

    @Test
    public void noTicketRedirectsWithEncodedPage() throws Exception {
        request.setQueryString("a=1");
        filter.doFilter(request, response, chain);
        assertNull(chain.getRequest());
        assertEquals("http://sso/login?service=http%3A%2F%2Flocalhost%3A8080%2Findex.jsp%3Fa%3D1",
            response.getRedirectedUrl());
    }

}
