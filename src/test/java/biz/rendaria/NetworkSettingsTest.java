/*
 * Checks that the proxy settings dialog, the third item of the third menu, refuses a non-numeric
 * port and then keeps a corrected one. Two dialog handlers run in order. The first fills every
 * field with the port "port" and saves. The second meets the error, records whether proxy.cfg
 * already exists, and then corrects the port to 3128 in the settings dialog, which is still open.
 * A new ProxyPanel built from the window's properties then reads the saved values back.
 */
package biz.rendaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import biz.rendaria.gui.ProxyPanel;
import biz.rendaria.gui.ShopGUI;

import java.awt.Container;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JCheckBox;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** Job 10: the network settings. */
public class NetworkSettingsTest {

	/**
	 * Each check box is clicked once, which the later assertions show turns on both the proxy and
	 * its authentication. The text fields are taken in order as address, port, user name and
	 * password.
	 */
	private static void fill(Container pane, String port) {
		for (JCheckBox box : Ui.all(pane, JCheckBox.class)) {
			box.doClick();
		}
		List<JTextField> fields = Ui.all(pane, JTextField.class);
		fields.get(0).setText("proxy.local");
		fields.get(1).setText(port);
		fields.get(2).setText("jan");
		fields.get(3).setText("heslo");
	}

	@Test
	public void proxySettingsAreKeptAndABadPortIsRefused() throws Exception {
		File home = Ui.freshHome();
		ShopGUI gui = Ui.shopWindow();
		Runnable settings = () -> gui.getJMenuBar().getMenu(2).getItem(2).doClick();

		File config = new File(home, "Rendaria.biz/proxy.cfg");
		AtomicReference<Container> dialog = new AtomicReference<>();
		AtomicBoolean savedBadPort = new AtomicBoolean();
		AtomicBoolean stillOpen = new AtomicBoolean();
		Future<String> bad = Ui.onDialog(pane -> {
			dialog.set(pane);
			fill(pane, "port");
			Ui.click(pane, "Uložit");
		});
		// the settings stay open after the error, and the corrected port is saved
		Future<String> error = Ui.onDialog(pane -> {
			savedBadPort.set(config.exists());
			Ui.click(pane, Ui.ok());
			// Queued with invokeLater instead of run here, so the settings dialog is inspected and
			// saved again as a later event, not inside the error's handler.
			SwingUtilities.invokeLater(() -> {
				stillOpen.set(dialog.get().isShowing());
				Ui.all(dialog.get(), JTextField.class).get(1).setText("3128");
				Ui.click(dialog.get(), "Uložit");
			});
		});
		Ui.run(settings);
		Ui.get(bad);
		assertTrue(Ui.get(error).contains("Port musí být číslo."));
		assertFalse(savedBadPort.get());
		assertTrue(stillOpen.get());
		// the file holds the password, so its owner alone reads it
		assertEquals(PosixFilePermissions.fromString("rw-------"), Files.getPosixFilePermissions(config.toPath()));
		ProxyPanel read = Ui.edt(() -> new ProxyPanel(null, gui.getProperties()));
		assertTrue(read.isProxySelected());
		assertEquals("proxy.local", read.getAddress());
		assertEquals(3128, read.getPort());
		assertTrue(read.isAuthSelected());
		assertTrue(read.getAuthenticator() != null);
		Ui.run(gui::dispose);
	}
}
