package com.fennotro;

/**
 * The app's fixed settings. The server's address is a setting: the system property
 * "fennotro.server" when it is set, otherwise this machine's port 8080. Every image and file base
 * points at the server's media route.
 */
public class AppConfig {
    /**
     * Routes below are appended with no separator, so a value set through the property must end in
     * a slash. Without it, "media/" would run straight onto the host part.
     */
    public static final String SERVER_URL = System.getProperty("fennotro.server", "http://127.0.0.1:8080/");

    /** AES key of the request cipher (32 characters, so AES-256). */
    public static final String secretKey = "f3uH2np6kL0f5hGhXr6B5x7iqe9lK3ti";
    public static final String SECURITY_TOKEN = "edp-retailer-app-security-token";
    public static final String securityToken = SECURITY_TOKEN;

    /**
     * Every image, document, photo, profile and slider base below is this same string, so all of
     * them fetch from one media route.
     */
    public static final String IMAGE_BASE_URL = SERVER_URL + "media/";
    public static final String imageBaseUrl = IMAGE_BASE_URL;
    public static final String imageURL = IMAGE_BASE_URL;
    public static final String DOCUMENT_BASE_URL = IMAGE_BASE_URL;
    public static final String FILE_BASE_URL = IMAGE_BASE_URL;
    public static final String PHOTO_BASE_URL = IMAGE_BASE_URL;
    public static final String PHOTO_URL = IMAGE_BASE_URL;
    public static final String PROFILE_IMAGE_URL = IMAGE_BASE_URL;
    public static final String PROFILE_PHOTO_PATH = IMAGE_BASE_URL;
    public static final String PROFILE_PHOTO_URL = IMAGE_BASE_URL;
    public static final String SLIDER_BASE_URL = IMAGE_BASE_URL;
    public static final String SLIDER_IMAGE_PATH = IMAGE_BASE_URL;
    public static final String SLIDER_IMAGE_URL = IMAGE_BASE_URL;
    /**
     * The only media constant naming a file: the media base followed by certificate.png.
     */
    public static final String CERTIFICATE_URL = IMAGE_BASE_URL + "certificate.png";

    /**
     * Terms page route; the three aliases below hold the same value.
     */
    public static final String TERMS_AND_CONDITIONS_URL = SERVER_URL + "pages/terms";
    public static final String TERMS_URL = TERMS_AND_CONDITIONS_URL;
    public static final String termsAndConditionsUrl = TERMS_AND_CONDITIONS_URL;
    public static final String termsUrl = TERMS_AND_CONDITIONS_URL;
    public static final String privacyPolicyUrl = SERVER_URL + "pages/privacy";
    public static final String LINK_DOMAIN_PREFIX = SERVER_URL + "link";
    /** Answers the caller's public IP address as plain text (checkip.amazonaws.com in the original build). */
    public static final String PUBLIC_IP_URL = SERVER_URL + "checkip";
}
