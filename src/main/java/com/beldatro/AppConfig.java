package com.beldatro;

/**
 * Server addresses. The host comes from the setting "beldatro.host" (a system property), which
 * points at the backend on this machine.
 */
public class AppConfig {
    public static final String HOST = System.getProperty("beldatro.host", "http://127.0.0.1:8089/");
    public static final String URL = HOST + "api/";
    public static final String URL_COMMON = HOST + "common/";
    public static final String WEB_URL = HOST + "web/";
}
