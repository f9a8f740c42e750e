/*
 * Writes an order to disk and reads it back, both through the window's save and open actions and
 * through Shop's archive methods. The setup gives each test a fresh home holding a customers.xml
 * with one active partner, Stavby, which the opened order must bring back as its customer. The
 * first test fills a caret with two differently priced lines and every caret-level field, then
 * saves, reopens and compares field by field. It then passes the saved file to a new ShopGUI and
 * finally starts a new caret from the menu. The second test covers an order with no lines, an
 * archive holding caret.xml beside an unknown entry, and an order saved without a customer.
 */
package biz.rendaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import biz.rendaria.beans.CaretItem;
import biz.rendaria.gui.ItemsPurchase;
import biz.rendaria.gui.ShopGUI;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.Future;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.swing.JMenu;

import org.junit.Before;
import org.junit.Test;

/** Job 8, and an order file given at the start: orders on disk. */
public class OrderFileTest {
	private File home;

	@Before
	public void setUp() throws Exception {
		home = Ui.freshHome();
		new File(home, "Rendaria.biz").mkdirs();
		try (FileWriter w = new FileWriter(new File(home, "Rendaria.biz/customers.xml"))) {
			w.write("<partners><partner><name>Stavby</name><number>3</number><address><street>S</street>"
					+ "<city>C</city><zip>Z</zip></address><active>true</active></partner></partners>");
		}
	}

	@Test
	public void anOrderRoundTripsThroughSaveAsAndOpen() throws Exception {
		ShopGUI gui = Ui.shopWindow();
		Caret caret = gui.getShop().getCaret();
		caret.setGlaze(gui.getShop().getGlazes()[1]);
		// The first line is priced by units (0.18 per piece, piece price 0) with rebate group B
		// and two possible glazes. The second is priced per piece at 45.00 with no unit price, so
		// both shapes must survive the round trip.
		caret.addItem(new CaretItem("K-31", "Kámen velký", "protiskluz", gui.getShop().getGlazes()[1], "30x60",
				new BigDecimal("0.18"), new BigDecimal(0), "B", new HashSet<>(Arrays.asList("B", "M")), 10, 2));
		caret.addItem(new CaretItem("T-20", "Terakota", "rohy", gui.getShop().getGlazes()[1], "20x20", null,
				new BigDecimal("45.00"), "A", new HashSet<>(), 3, 0));
		caret.setNote("Dodat do pátku");
		caret.setTransmission("poštou");
		caret.putRebate("B", new BigDecimal("7.5"));
		caret.setCurrency("EUR");
		// unitPrice is a field set directly, so the archive must carry it as well as the values
		// set through methods.
		caret.unitPrice = new BigDecimal("900");

		File file = new File(home, "order");
		Future<String> save = Ui.choose(file);
		Ui.run(gui::saveOrder);
		Ui.get(save);
		// The file chooser was given "order", but the file on disk is order.obj, so saving adds
		// the extension.
		File saved = new File(home, "order.obj");
		assertTrue(saved.exists());

		Future<String> open = Ui.choose(saved);
		assertTrue(Ui.edt(() -> gui.openFile(true, null)));
		Ui.get(open);
		Caret loaded = gui.getShop().getCaret();
		// Opening replaces the caret with a new object instead of filling the old one.
		assertNotSame(caret, loaded);
		assertEquals(2, loaded.itemCount());
		CaretItem stone = loaded.getItems().get(0);
		assertEquals("K-31", stone.getModel());
		assertEquals("protiskluz", stone.getNote());
		assertEquals("30x60", stone.getSize());
		assertEquals(10, stone.getPieces());
		assertEquals(2, stone.getCuts());
		assertEquals(new BigDecimal("0.18"), stone.getUnitPrice());
		assertEquals(new HashSet<>(Arrays.asList("B", "M")), stone.getPossibleGlazes());
		CaretItem terakota = loaded.getItems().get(1);
		assertEquals("rohy", terakota.getNote());
		assertEquals(new BigDecimal("45.00"), terakota.getPiecePrice());
		assertEquals("M", terakota.getGlaze().getKey());
		assertEquals("Dodat do pátku", loaded.getNote());
		assertEquals("poštou", loaded.getTransmission());
		assertEquals(new BigDecimal("7.5"), loaded.getRebate("B"));
		assertEquals("Modrá", loaded.getGlaze().getValue());
		assertEquals("EUR", loaded.getCurrency());
		assertEquals(new BigDecimal("900"), loaded.unitPrice);
		// Glaze index 1 was set before saving; its key "M", its name "Modrá" and the count of 3
		// glazes all come back with the loaded caret.
		assertEquals(3, loaded.getGlazes().length);
		assertEquals("Stavby", gui.getShop().getCustomer().getName());
		assertTrue(gui.scrollPane.getViewport().getView() instanceof ItemsPurchase);

		// an order file given at the start opens at once
		Shop shop = new Shop();
		// The caret is checked straight after the constructor returns, so the given file is loaded
		// during construction.
		ShopGUI started = Ui.edt(() -> new ShopGUI(shop, 0, saved));
		assertEquals(2, shop.getCaret().itemCount());
		assertTrue(Ui.texts(started.scrollPane).contains("Terakota"));

		// New offers to save first, then starts a new caret
		Future<String> noSave = Ui.choose(null);
		Future<String> glaze = Ui.answer("OK");
		JMenu purchase = gui.getJMenuBar().getMenu(1);
		// Item 0 of the second menu starts the new caret: the save offer is declined before the
		// glaze question, and the caret ends up with no lines.
		Ui.run(() -> purchase.getItem(0).doClick());
		Ui.get(noSave);
		Ui.get(glaze);
		assertEquals(0, gui.getShop().getCaret().itemCount());
		Ui.run(gui::dispose);
		Ui.run(started::dispose);
	}

	/**
	 * The timeout makes a load that never returns fail instead of hanging the run.
	 */
	@Test(timeout = 60000)
	public void anOrderWithoutLinesKeepsItsNote() throws Exception {
		Shop shop = new Shop();
		Caret caret = new Caret(shop.getGlazes(), null, shop.getSettings());
		caret.setNote("jen poznámka");
		shop.setCaret(caret);
		File file = new File(home, "empty.obj");
		shop.saveArchive(file, shop.getSeller());
		// The caret is cleared before each load, so the assertions pass only if loadArchive builds
		// a caret of its own.
		shop.setCaret(null);
		shop.loadArchive(file);
		assertEquals(0, shop.getCaret().itemCount());
		assertEquals("jen poznámka", shop.getCaret().getNote());
		// The currency was never set, so "Kč" is the value the loaded caret defaults to.
		assertEquals("Kč", shop.getCaret().getCurrency());
		// The order was saved with the seller as its customer, so the seller's name comes back as
		// the customer.
		assertEquals("Keramika Vzor s.r.o.", shop.getCustomer().getName());

		// an order of its caret alone, beside a file of another kind
		File other = new File(home, "other.obj");
		try (ZipFile zip = new ZipFile(file); ZipOutputStream out = new ZipOutputStream(new FileOutputStream(other))) {
			out.putNextEntry(new ZipEntry("caret.xml"));
			out.write(zip.getInputStream(zip.getEntry("caret.xml")).readAllBytes());
			// The second entry gets no bytes; the load must pass over it and still read the caret.
			out.putNextEntry(new ZipEntry("readme.txt"));
		}
		shop.setCaret(null);
		shop.loadArchive(other);
		assertEquals("jen poznámka", shop.getCaret().getNote());

		// an order saved before there is any customer
		File alone = new File(home, "alone.obj");
		// Even with a null customer, the archive still carries the caret and its note.
		shop.saveArchive(alone, null);
		shop.setCaret(null);
		shop.loadArchive(alone);
		assertEquals("jen poznámka", shop.getCaret().getNote());
	}
}
