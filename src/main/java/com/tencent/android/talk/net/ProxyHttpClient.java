/*
 * An Apache DefaultHttpClient set up for uploads over mobile networks. The constructor turns off
 * Expect: 100-continue and sets ten-second connect, read and pool-wait timeouts. On a WAP-type APN
 * it also routes requests through the system proxy. createClientConnectionManager, which the base
 * client calls when it needs a connection manager, registers HTTP on port 80 and HTTPS on 443
 * behind a thread-safe pool of at most 10 connections. BaseRequest also uses getNetworkType to
 * decide whether an upload goes through a proxy.
 */
package com.tencent.android.talk.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.text.TextUtils;

import org.apache.http.HttpHost;
import org.apache.http.HttpVersion;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

@SuppressWarnings("deprecation")
public class ProxyHttpClient extends DefaultHttpClient {

    public ProxyHttpClient(Context ctx) {
        HttpParams params = getParams();
        // Keeps the client from sending Expect: 100-continue and waiting for the server's go-ahead
        // before a body.
        params.setBooleanParameter("http.protocol.expect-continue", false);
        applyProxy(ctx, params);
        // 10 * 1000 ms is ten seconds for connecting and for each socket read; the third call
        // bounds the wait for a pooled connection.
        HttpConnectionParams.setConnectionTimeout(params, 10 * 1000);
        HttpConnectionParams.setSoTimeout(params, 10 * 1000);
        ConnManagerParams.setTimeout(params, 10 * 1000L);
    }

    /**
     * 网络参数配置
     */
    @Override
    protected ClientConnectionManager createClientConnectionManager() {
        // getParams returns the same parameter object the constructor edits, so these settings and
        // the timeouts end up in one set.
        HttpParams params = getParams();
        ConnManagerParams.setMaxTotalConnections(params, 10);
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);

        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        // The thread-safe manager lets several requests share this client at once.
        return new ThreadSafeClientConnManager(params, schemeRegistry);
    }

    private void applyProxy(Context ctx, HttpParams params) {
        String netType = getNetworkType(ctx);
        if (netType.equals("cmwap") || netType.equals("ctwap") || netType.equals("uniwap")
                || netType.equals("3gwap")) {
            String defaultHost = Proxy.getDefaultHost();
            int defaultPort = Proxy.getDefaultPort();
            // A missing host or a port of -1 leaves the client with no proxy, so it connects
            // directly.
            if (!TextUtils.isEmpty(defaultHost) && defaultPort != -1) {
                HttpHost proxy = new HttpHost(defaultHost, defaultPort, "http");
                params.setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
            }
        }
    }

    /**
     * Returns one of eight lower-case APN names for a connected mobile network whose extra info
     * matches one of them, ignoring case. Another mobile APN, a non-mobile connection or no
     * connection yields the empty string, never null. Example: extra info "3GWAP" gives "3gwap".
     */
    public static String getNetworkType(Context ctx) {
        ConnectivityManager connMgr = (ConnectivityManager) ctx
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkinfo = connMgr.getActiveNetworkInfo();
        if ((networkinfo != null) && (networkinfo.isConnected())) {
            // Upper-cased so that the compare with MOBILE ignores case.
            String typeName = networkinfo.getTypeName().toUpperCase();
            if ((typeName != null) && (typeName.equals("MOBILE"))) {
                String extra = networkinfo.getExtraInfo();
                if (!TextUtils.isEmpty(extra)) {
                    String netType = extra.toLowerCase();
                    if (netType.equalsIgnoreCase("cmnet"))
                        return "cmnet";
                    if (netType.equalsIgnoreCase("cmwap"))
                        return "cmwap";
                    if (netType.equalsIgnoreCase("ctnet"))
                        return "ctnet";
                    if (netType.equalsIgnoreCase("ctwap"))
                        return "ctwap";
                    if (netType.equalsIgnoreCase("3gnet"))
                        return "3gnet";
                    if (netType.equalsIgnoreCase("3gwap"))
                        return "3gwap";
                    if (netType.equalsIgnoreCase("uninet"))
                        return "uninet";
                    if (netType.equalsIgnoreCase("uniwap")) {
                        return "uniwap";
                    }
                }

                return "";
            }

            return "";
        }

        return "";
    }

}
