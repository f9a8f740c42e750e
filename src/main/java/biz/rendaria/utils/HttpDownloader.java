/*
 * Opens an HTTP resource as a zip stream and sets the JVM-wide proxy settings that such
 * connections read. openZipStream connects and wraps the response body in a buffer and then a
 * ZipInputStream, so the caller reads entries with getNextEntry and must close the stream. The
 * proxy setters write system properties, so they affect every later HTTP connection in the
 * process, not only this instance. main sets host, port and a default authenticator before it
 * opens and unzips.
 */
package biz.rendaria.utils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.zip.ZipInputStream;

public class HttpDownloader {

    public static ZipInputStream openZipStream(URL url) throws IOException {
        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
        urlConnection.setDoOutput(true);
        urlConnection.connect();

        InputStream inputStream = urlConnection.getInputStream();
        BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
        return new ZipInputStream(bufferedInputStream);
    }

    public final void setProxyPort(int port) {
        // System properties hold only strings, so the port is stored as its decimal text; for
        // example 8080 becomes "8080".
        System.getProperties().setProperty("http.proxyPort", Integer.toString(port));
    }

    public final void setProxyHost(String host) {
        System.getProperties().setProperty("http.proxyHost", host);
    }

    public static void main(String[] args) {
        HttpDownloader downloader = new HttpDownloader();
        downloader.setProxyHost("proxy.example");
        downloader.setProxyPort(8080);
        Authenticator authenticator = new ProxyAuthenticator("USERNAME", "PASSWORD");
        Authenticator.setDefault(authenticator);
        try {
            ZipInputStream zis = downloader.openZipStream(new URL("http://updates.example/ziping.zip"));
            Utilities.unzip(zis, "C:\\data\\smazat");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

}
