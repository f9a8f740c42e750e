/*
 * Holds the version string and download URL of an update as announced by the update site, and
 * compares dotted version strings part by part.
 */
package biz.rendaria.utils.updater;

import java.net.URL;

public class Feature {

    private URL url;

    private String version;

    public final URL getUrl() {
        return url;
    }

    public final void setUrl(URL url) {
        this.url = url;
    }

    public final String getVersion() {
        return version;
    }

    public final void setVersion(String version) {
        this.version = version;
    }

    /**
     * Returns true when siteVersion is newer, comparing the shared parts as integers, so "1.10"
     * beats "1.9". A non-numeric site part counts as newer and a non-numeric shop part as older,
     * with the site part checked first. If all shared parts match, only a longer site version
     * wins: "1.2.1" against "1.2" is true, but "1.2" against "1.2.0" is false.
     */
    public static boolean isNewerVersion(String siteVersion, String shopVersion) {
        String[] partsSite = siteVersion.split("\\.");
        String[] partsShop = shopVersion.split("\\.");

        int length;
        if (partsSite.length < partsShop.length) {
            length = partsSite.length;
        } else {
            length = partsShop.length;
        }

        for (int i = 0; i < length; i++) {
            int sitePart;
            int shopPart;
            try {
                sitePart = Integer.parseInt(partsSite[i]);
            } catch (NumberFormatException e) {
                return true;
            }
            try {
                shopPart = Integer.parseInt(partsShop[i]);
            } catch (NumberFormatException e) {
                return false;
            }

            if (sitePart > shopPart) {
                return true;
            } else if (sitePart < shopPart) {
                return false;
            }
        }
        if (partsSite.length > partsShop.length) {
            return true;
        } else {
            return false;
        }
    }

}
