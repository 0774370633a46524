package org.lanvalio.chaaps.util;

/**
 * Builds the server addresses. Each server is a subdomain of the service domain, e.g. "api-qa"
 * gives https://api-qa.example.com. Run setups point the stored base URL elsewhere.
 */
public class WebSchemeUtil {

    /**
     * The former service domain; a stored base URL that still holds it is rewritten to ETHIZO.
     */
    public static final String CARECINCH = "example.org";
    public static final String ETHIZO = "example.com";
    /**
     * Replaces "api-" in an API base URL to give the web host that serves visit links.
     */
    public static final String TELEMED = "telemed-";

    public static String getUrl(String subdomain) {
        return "https://" + subdomain + "." + ETHIZO;
    }
}
