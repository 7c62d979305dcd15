/*
 * Server addresses for ApiCenter and HttpHelper. Both come from the rgoogle_hostname setting and
 * are set by RGoogleApi.init: HOST_ADDRESS is the API root, BASE_HOST the web root whose
 * /index.html HttpHelper probes after a failed request.
 */
package com.garneza.android.core;

public class Constants {
    public static String HOST_ADDRESS = "";
    public static String BASE_HOST = "";
}
