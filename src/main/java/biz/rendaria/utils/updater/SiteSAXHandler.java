/*
 * SAX callbacks that build a Feature from a feature element's url and version attributes.
 * getFeature returns it after parsing, or null if no such element was seen. A later feature
 * element replaces an earlier one, and a malformed url leaves the URL null.
 */
package biz.rendaria.utils.updater;

import java.net.MalformedURLException;
import java.net.URL;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class SiteSAXHandler extends DefaultHandler {

    private Feature feature;
    private String text;

    public void startElement(String uri, String localName, String name, Attributes attributes) {
        if (name.equals("feature")) {
            feature = new Feature();
            try {
                feature.setUrl(new URL(attributes.getValue("url")));
            } catch (MalformedURLException e) {
                feature.setUrl(null);
            }
            feature.setVersion(attributes.getValue("version"));
        }
    }

    public void characters(char ch[], int start, int length) {
        text += new String(ch, start, length);
    }

    public void endElement(String uri, String localName, String name) {

    }

    public final Feature getFeature() {
        return feature;
    }

}
