/*
 * Runs the update paths against a local HTTP server that serves a zipped catalogue at version 1.1,
 * with the stone tiles renamed. Each test opens a visible shop window. It then serves a site file,
 * sets a proxy or points the update setting at the archive, and calls Updater.runUpdate,
 * Shop.startUpdate or installUpdateFromFile on the event thread. The install can finish after that
 * call returns, so assertInstalled polls until the shop holds a new product list and the window is
 * enabled again. Cases that end in a message queue a dialog answer first and check its text.
 */
package biz.rendaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import biz.rendaria.beans.Setting;
import biz.rendaria.gui.PopupWindow;
import biz.rendaria.gui.ProxyPanel;
import biz.rendaria.gui.ShopGUI;
import biz.rendaria.utils.updater.Feature;
import biz.rendaria.utils.updater.Updater;

import com.sun.net.httpserver.HttpServer;

import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Future;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Jobs 11 and 12: updates from a file and from the update site. */
public class UpdateTest {
	/**
	 * Set anew in setUp; installed images are expected under it.
	 */
	private File home;
	private HttpServer server;
	/**
	 * Holds the port the system chose for the server.
	 */
	private String base;
	private ShopGUI gui;
	private Shop shop;

	/** The sample catalogue as version 1.1, with the stone tiles renamed. */
	private static byte[] catalogue() throws Exception {
		// Built in memory and served as the body of /catalogue.jar.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			String xml = new String(Files.readAllBytes(new File("xml/products.xml").toPath()), StandardCharsets.UTF_8);
			// Directory entries come before the files placed in them.
			zip.putNextEntry(new ZipEntry("xml/"));
			zip.putNextEntry(new ZipEntry("imgs/"));
			zip.putNextEntry(new ZipEntry("xml/products.xml"));
			// The new name and the version 1.1 let assertInstalled tell the installed catalogue
			// from the sample one.
			zip.write(xml.replace("Dlažba Kámen", "Dlažba Žula").replace(">1.0<", ">1.1<")
					.getBytes(StandardCharsets.UTF_8));
			// Each sample image goes under imgs/, so kamen_nahled.jpg is among the installed
			// files.
			for (File image : new File("imgs").listFiles()) {
				zip.putNextEntry(new ZipEntry("imgs/" + image.getName()));
				zip.write(Files.readAllBytes(image.toPath()));
			}
		}
		return bytes.toByteArray();
	}

	private void serve(String path, byte[] body) {
		server.createContext(path, exchange -> {
			// The length is known up front, so the response is sent with a fixed content length.
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
	}

	@Before
	public void setUp() throws Exception {
		home = Ui.freshHome();
		// Port 0 lets the system pick a free port, so runs cannot clash.
		server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		base = "http://localhost:" + server.getAddress().getPort();
		// Contexts can be added before or after start; the catalogue is ready before any request.
		serve("/catalogue.jar", catalogue());
		server.start();
		gui = Ui.shopWindow();
		shop = gui.getShop();
		// Shown, because the tests watch the window's enabled state during an install.
		Ui.run(() -> gui.setVisible(true));
	}

	@After
	public void tearDown() {
		// Stops at once, with no grace period for open exchanges.
		server.stop(0);
		Ui.run(gui::dispose);
	}

	/**
	 * A site file listing one feature, catalogue, with the given version and the served archive as
	 * its address.
	 */
	private void site(String version) {
		serve("/site.xml", ("<site><feature id=\"catalogue\" version=\"" + version + "\" url=\"" + base
				+ "/catalogue.jar\"/></site>").getBytes(StandardCharsets.UTF_8));
	}

	/** Waits until the shop holds another catalogue, and checks that it is the installed one. */
	private void assertInstalled(List<?> before) throws Exception {
		// Polls for at most 200 × 50 ms, that is 10 seconds. It compares by identity, since
		// installing replaces the product list object. If the wait runs out, the assertions below
		// fail.
		for (int i = 0; i < 200 && (shop.getProducts() == before || !gui.isEnabled()); i++) {
			Thread.sleep(50);
		}
		Item stone = (Item) ((Item) shop.getProducts().get(1)).getChildren().get(1);
		assertEquals("Dlažba Žula", stone.getName());
		File installed = new File(home, "ShopApp/Obsah/imgs/kamen_nahled.jpg");
		// Canonical files are compared so that relative or differently joined paths to the same
		// image still match.
		assertEquals(installed.getCanonicalFile(), new File(stone.getMainImageIcon().getDescription()).getCanonicalFile());
		Object root = gui.getTreePanel().getTree().getModel().getRoot();
		assertEquals(2, gui.getTreePanel().getTree().getModel().getChildCount(root));
		assertEquals("1.1", ((Setting) shop.getSettings().get("version")).getValue());
	}

	@Test
	public void aNewerSiteVersionIsDownloadedAndInstalled() throws Exception {
		site("1.1");
		List<?> before = shop.getProducts();
		// runUpdate returns on the event thread before the install has to be done, hence the
		// polling in assertInstalled.
		Ui.run(() -> new Updater(shop.appDataPath).runUpdate(url("/site.xml"), shop, gui));
		assertInstalled(before);
	}

	@Test
	public void theProxySettingsApply() throws Exception {
		site("1.1");
		// The panel's dialog is never shown; only its controls are driven.
		ProxyPanel proxy = Ui.edt(() -> new ProxyPanel(new JDialog(), shop.getProperties()));
		Ui.run(() -> {
			// The first check box turns the proxy on; the first two text fields take host and
			// port.
			Ui.find(proxy, JCheckBox.class, b -> true).doClick();
			List<JTextField> fields = Ui.all(proxy, JTextField.class);
			fields.get(0).setText("localhost");
			fields.get(1).setText(Integer.toString(server.getAddress().getPort()));
			Ui.click(proxy, "Uložit");
		});
		// the site's host is known to the proxy alone
		URL site = new URL("http://update.invalid/site.xml");
		List<?> before = shop.getProducts();
		Ui.run(() -> new Updater(shop.appDataPath).runUpdate(site, shop, gui));
		assertInstalled(before);
	}

	@Test
	public void theSameVersionIsNotInstalled() throws Exception {
		site("1.0");
		// The OK text comes from UIManager, so it matches the button label of the current look and
		// feel.
		Future<String> info = Ui.answer(Ui.ok());
		Ui.run(() -> new Updater(shop.appDataPath).runUpdate(url("/site.xml"), shop, gui));
		// Version 1.0 on the site equals the installed one, so only the message shows and the
		// version stays.
		assertTrue(Ui.get(info).contains("Máte nejnovější verzi dat."));
		assertEquals("1.0", ((Setting) shop.getSettings().get("version")).getValue());
	}

	@Test
	public void anUnreachableSiteEndsTheUpdate() throws Exception {
		int port;
		// Binding to port 0 and closing at once yields a port that nothing listens on, so the
		// connection is refused.
		try (ServerSocket closed = new ServerSocket(0)) {
			port = closed.getLocalPort();
		}
		Future<String> info = Ui.answer(Ui.ok());
		URL site = new URL("http://localhost:" + port + "/site.xml");
		Ui.run(() -> new Updater(shop.appDataPath).runUpdate(site, shop, gui));
		assertTrue(Ui.get(info).contains("Server s aktualizacemi není dostupný."));
	}

	@Test
	public void aFeatureWithABadAddressLeavesTheWindowUsable() throws Exception {
		// A relative address with no host stands as the feature's URL.
		serve("/site.xml", "<site><feature id=\"catalogue\" version=\"1.1\" url=\"catalogue.jar\"/></site>"
				.getBytes(StandardCharsets.UTF_8));
		// Windows that exist beforehand are left out when looking for the progress popup.
		List<Window> before = Arrays.asList(Window.getWindows());
		Ui.run(() -> new Updater(shop.appDataPath).runUpdate(url("/site.xml"), shop, gui));
		// the progress window shows, and goes again
		Window popup = null;
		// Waits up to 5 seconds for a new PopupWindow to show.
		for (int i = 0; i < 100 && popup == null; i++) {
			for (Window window : Window.getWindows()) {
				if (window instanceof PopupWindow && !before.contains(window)) {
					popup = window;
				}
			}
			Thread.sleep(50);
		}
		// Then waits up to 5 seconds more for it to close and for the shop window to be enabled
		// again.
		for (int i = 0; i < 100 && (popup.isDisplayable() || !gui.isEnabled()); i++) {
			Thread.sleep(50);
		}
		assertFalse(popup.isDisplayable());
		assertTrue(gui.isEnabled());
	}

	@Test
	public void aJarAddressIsInstalledAtOnce() throws Exception {
		((Setting) shop.getSettings().get("url.update")).setValue(base + "/catalogue.jar");
		List<?> before = shop.getProducts();
		Ui.run(() -> shop.startUpdate(gui));
		assertInstalled(before);
	}

	@Test
	public void anArchiveFileIsInstalled() throws Exception {
		// Written to disk first, so the install reads a local archive instead of downloading.
		File file = new File(home, "catalogue.jar");
		Files.write(file.toPath(), catalogue());
		List<?> before = shop.getProducts();
		Ui.run(() -> shop.installUpdateFromFile(file, gui));
		assertInstalled(before);
	}

	@Test
	public void versionsCompareByTheirNumbers() {
		// Versions compare part by part as numbers: 1.10 is newer than 1.9, and an extra part such
		// as 1.0.1 beats 1.0. Equal versions are not newer. A non-numeric part such as 1.x counts
		// as newer than 1.0, but not the other way.
		assertTrue(Feature.isNewerVersion("1.1", "1.0"));
		assertTrue(Feature.isNewerVersion("1.0.1", "1.0"));
		assertTrue(Feature.isNewerVersion("2", "1.9"));
		assertFalse(Feature.isNewerVersion("1.0", "1.0"));
		assertFalse(Feature.isNewerVersion("1.0", "1.0.1"));
		assertFalse(Feature.isNewerVersion("1.9", "1.10"));
		assertTrue(Feature.isNewerVersion("1.x", "1.0"));
		assertFalse(Feature.isNewerVersion("1.0", "1.x"));
	}

	/**
	 * Turns a malformed URL into an AssertionError, so it can be used inside lambdas without a
	 * checked exception.
	 */
	private URL url(String path) {
		try {
			return new URL(base + path);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
