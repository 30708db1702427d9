package com.pingplusplus;

/**
 * Pingpp for Java
 */
public abstract class Pingpp {
    // This constant is formatted as "MAJOR.MINOR.REVISION"
    public static final String VERSION = "2.3.8";

    // Live endpoints will be used by default
    public static final String LIVE_API_BASE = "https://api.pingxx.com";

    // The secret API key to be used for requests.
    public static volatile String apiKey;

    // The path to the PRIVATE KEY to be used for requests.
    public static volatile String privateKeyPath;

    // The private key to be used for requests.
    public static volatile String privateKey;

    // The secret APP ID to be used for requests.
    public static volatile String appId;

    public static volatile String apiVersion;

    public static String AcceptLanguage = "zh-CN";

    // Determines whether SSL certificates are verified
    private static volatile boolean verifySSL = true;

    // The base URL for the API.
    private static volatile String apiBase = LIVE_API_BASE;

    public static void overrideApiBase(String overriddenApiBase) {
        apiBase = overriddenApiBase;
    }

    public static Boolean DEBUG = false;

    public static void setVerifySSL(boolean verify) {
        verifySSL = verify;
    }

    public static boolean getVerifySSL() {
        return verifySSL;
    }

    public static String getApiBase() {
        return apiBase;
    }

    public static void setApiBase(String apiBase) {
        Pingpp.apiBase = apiBase;
    }
}
