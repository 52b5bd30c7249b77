package android.arch.sdk.core.net;

/**
 * The one setting for where the SDK's posts go. By default (no base set) each URL is used as the
 * code names it. With a base set, from the field or the system property "sdk.server.base", e.g.
 * "http://127.0.0.1:8123", "https://users.vendor.example/EncryptPost.aspx" goes to
 * "http://127.0.0.1:8123/users.vendor.example/EncryptPost.aspx".
 */
public class SdkHosts
{
    public static volatile String baseUrl = System.getProperty("sdk.server.base");

    public static String url(String url)
    {
        String base = baseUrl;
        if (base == null || base.isEmpty())
        {
            return url;
        }
        int scheme = url.indexOf("://");
        String hostAndPath = scheme < 0 ? url : url.substring(scheme + 3);
        return (base.endsWith("/") ? base : base + "/") + hostAndPath;
    }
}
