package biz.rendaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import biz.rendaria.gui.ProxyPanel;
import biz.rendaria.gui.ShopGUI;

import java.awt.Container;
import java.io.File;
import java.util.List;
import java.util.concurrent.Future;

import javax.swing.JCheckBox;
import javax.swing.JTextField;

import org.junit.Test;

/** Job 10: the network settings. */
public class NetworkSettingsTest {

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

		Future<String> bad = Ui.onDialog(pane -> {
			fill(pane, "port");
			Ui.click(pane, "Uložit");
		});
		Future<String> error = Ui.answer(Ui.ok());
		Ui.run(settings);
		Ui.get(bad);
		assertTrue(Ui.get(error).contains("Port musí být číslo."));
		assertFalse(new File(home, "Rendaria.biz/proxy.cfg").exists());

		Future<String> good = Ui.onDialog(pane -> {
			fill(pane, "3128");
			Ui.click(pane, "Uložit");
		});
		Ui.run(settings);
		Ui.get(good);
		ProxyPanel read = Ui.edt(() -> new ProxyPanel(null, gui.getProperties()));
		assertTrue(read.isProxySelected());
		assertEquals("proxy.local", read.getAddress());
		assertEquals(3128, read.getPort());
		assertTrue(read.isAuthSelected());
		assertTrue(read.getAuthenticator() != null);
		Ui.run(gui::dispose);
	}
}
