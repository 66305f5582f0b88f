<%= request.getAttribute(cn.braravik.sso.client.filter.Ssoconstant.SSO_CLIENT_REQUEST_KEY) %>
