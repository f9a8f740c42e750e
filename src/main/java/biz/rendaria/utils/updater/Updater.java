/*
 * Checks an update site for a newer version and, when one exists, downloads it, unpacks it and
 * reloads the product tree. runUpdate sets the proxy from the shop's properties, fetches the
 * site's XML, parses it into a Feature and compares its version with the "version" setting before
 * it starts a background thread. That thread shows a popup, disables the GUI, unzips the download
 * under basePath plus the "root" setting, and reloads products when the unpacked products.xml is
 * newer than the local one. The thread reads fields that runUpdate sets beforehand.
 */
package biz.rendaria.utils.updater;

import biz.rendaria.Shop;
import biz.rendaria.beans.Setting;
import biz.rendaria.gui.PopupWindow;
import biz.rendaria.gui.ProxyPanel;
import biz.rendaria.gui.ShopGUI;
import biz.rendaria.utils.HttpDownloader;
import biz.rendaria.utils.Utilities;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.zip.ZipInputStream;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultTreeModel;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

public class Updater {

    Shop shop;
    ShopGUI gui;
    private HttpDownloader downloader;
    Map settings;
    /**
     * Joined directly with the root setting, so it must end with a separator unless it is empty.
     */
    final String basePath;
    /**
     * Relative path resolved against the working directory. Its parent's parent is the data
     * directory used to fill a new root.
     */
    final File productsFile = new File("xml" + System.getProperty("file.separator") + "products.xml");
    Feature feature;
    PopupWindow popup;

    public Updater(String basePath) {
        this.basePath = basePath;
    }

    public final void runUpdate(URL updateUrl, Shop shop, final ShopGUI gui) {
        this.shop = shop;
        this.gui = gui;
        settings = this.shop.getSettings();

        // With no URL, an information message is shown and nothing is downloaded.
        if (updateUrl == null) {
            JOptionPane.showMessageDialog(this.gui, this.shop.translate("info4"), this.shop.translate("update"), JOptionPane.INFORMATION_MESSAGE);
            return;
        }

        this.downloader = new HttpDownloader();
        ProxyPanel proxyPanel = new ProxyPanel(null, this.shop.getProperties());
        proxyPanel.setProperties(this.shop.getProperties());

        // The host and port go into system properties and the authenticator becomes the JVM
        // default, so they stay in effect for later connections too.
        if (proxyPanel.isProxySelected()) {
            this.downloader.setProxyHost(proxyPanel.getAddress());
            this.downloader.setProxyPort(proxyPanel.getPort());
        }

        if (proxyPanel.isAuthSelected()) {
            Authenticator.setDefault(proxyPanel.getAuthenticator());
        }

        //---- dotazat se na akutalni version na strance
        try {
            HttpURLConnection urlConnection = (HttpURLConnection) updateUrl.openConnection();
            urlConnection.setDoOutput(true);
            urlConnection.connect();

            InputStream inputStream = urlConnection.getInputStream();
            SAXParserFactory spf = SAXParserFactory.newInstance();
            spf.setValidating(true);
            spf.setNamespaceAware(true);
            // With external general and parameter entities switched off, the site's XML cannot
            // make the parser read external files or URLs.
            spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

            SiteSAXHandler siteSAXHandler = new SiteSAXHandler();
            SAXParser saxParser = spf.newSAXParser();
            try {
                saxParser.parse(inputStream, siteSAXHandler);
            } finally {
                inputStream.close();
            }
            feature = siteSAXHandler.getFeature();

        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            JOptionPane.showMessageDialog(this.gui, this.shop.translate("info5"), this.shop.translate("update"), JOptionPane.ERROR_MESSAGE);
            e.printStackTrace();
            return;
        } catch (IOException e) {
            JOptionPane.showMessageDialog(this.gui, this.shop.translate("info5"), this.shop.translate("update"), JOptionPane.ERROR_MESSAGE);
            e.printStackTrace();
            return;
        }

        // Stops unless the site version is strictly newer than the stored "version" setting; an
        // equal version counts as up to date.
        if (!Feature.isNewerVersion(feature.getVersion(), ((Setting)settings.get("version")).getValue())) {
            JOptionPane.showMessageDialog(this.gui, this.shop.translate("info1"), this.shop.translate("update"), JOptionPane.INFORMATION_MESSAGE);
            return;
        }

        //---- probiha stahovani a update obrazku
        Thread myThread = new Thread() {
            public void run() {
                try {
                    popup = new PopupWindow(gui);
                    popup.toFront();
                    gui.setEnabled(false);
                    SwingUtilities.invokeLater(popup);

                    ZipInputStream zis = HttpDownloader.openZipStream(feature.getUrl());
                    String separator = System.getProperty("file.separator");
                    String path = basePath + ((Setting) settings.get("root")).getValue() + separator;
                    File file = new File(path);
                    // A missing root is first filled with copies of the local imgs and xml
                    // directories, which become root/imgs and root/xml, so unzip then overwrites a
                    // copy of the current data.
                    if (!file.exists()) {
                        String basePathData = productsFile.getAbsoluteFile().getParentFile().getParent() + separator;
                        Utilities.copyDirectory(new File(basePathData + "imgs"), file);
                        Utilities.copyDirectory(new File(basePathData + "xml"), file);
                    }
                    // unzip closes zis when it finishes, even on failure.
                    Utilities.unzip(zis, path);
                    File products = new File(path + "xml" + separator + "products.xml");

                    //---- je zde novejsi verze <products.xml>
                    if (productsFile.lastModified() < products.lastModified()) {
                        System.setProperty("user.dir", products.getParentFile().getParentFile().getAbsolutePath());
                        shop.loadProducts(products);
                        // A new model replaces the old one. setAsksAllowsChildren makes each
                        // node's allowsChildren flag, not its child count, decide whether it is
                        // shown as a leaf.
                        DefaultTreeModel model = new DefaultTreeModel(gui.buildTree(shop.getProducts()));
                        model.setAsksAllowsChildren(true);
                        gui.getTreePanel().getTree().setModel(model);
                        gui.onItemsPurchaseDisposed(null);
                        gui.onPricePurchaseDisposed(null);
                        gui.onPurchaseHeadDisposed(null);
                    } else {
                        JOptionPane.showMessageDialog(gui, shop.translate("info1"), shop.translate("update"), JOptionPane.INFORMATION_MESSAGE);
                    }
                } catch (IOException e) {
                    JOptionPane.showMessageDialog(gui, shop.translate("info5"), shop.translate("update"), JOptionPane.ERROR_MESSAGE);
                } finally {
                    // Also after any other failure, so the window is never left disabled.
                    if (popup != null) {
                        popup.dispose();
                    }
                    gui.setEnabled(true);
                }
            }
        };
        myThread.start();
    }




}
