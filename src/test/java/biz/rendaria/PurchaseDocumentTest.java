/*
 * Checks the order document, the price summary and printing against a shop window opened in a
 * fresh home. open() builds the window and keeps its caret, and addLines fills the caret with
 * numbered stone lines. A test that writes customers.xml does so before open(). The first test
 * walks the caret button's customer dialog through a cancel and a refused empty form before the
 * document appears. The summary test buys a variant and follows the cut, surcharge and deposit
 * arithmetic. The print test runs a Printable page by page into images and compares two runs pixel
 * for pixel.
 */
package biz.rendaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import biz.rendaria.beans.CaretItem;
import biz.rendaria.gui.DetailPanel;
import biz.rendaria.gui.ItemsPurchase;
import biz.rendaria.gui.PricePurchase;
import biz.rendaria.gui.PrintablePanel;
import biz.rendaria.gui.ShopGUI;

import java.awt.Container;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.Test;

/** Jobs 5, 6 and 9: the order document, the price summary and printing. */
public class PurchaseDocumentTest {
	private File home;
	private ShopGUI gui;
	private Caret caret;

	@Before
	public void setUp() {
		home = Ui.freshHome();
	}

	private void open() {
		gui = Ui.shopWindow();
		caret = gui.getShop().getCaret();
	}

	/**
	 * Each line is K-3i with 10 pieces of 0.18 units, glaze 0 and rebate group B, so the lines
	 * differ only in model and name.
	 */
	private void addLines(int count) {
		for (int i = 0; i < count; i++) {
			caret.addItem(new CaretItem("K-3" + i, "Kámen " + i, "protiskluz", gui.getShop().getGlazes()[0],
					"30x60", new BigDecimal("0.18"), new BigDecimal(0), "B", new HashSet<>(), 10, 0));
		}
	}

	@Test
	public void theCaretButtonAsksForTheFirstCustomerAndShowsTheDocument() {
		open();
		addLines(1);
		caret.addItem(new CaretItem("T-20", "Terakota čtverec", "", gui.getShop().getGlazes()[1], "20x20", null,
				new BigDecimal("45.00"), "B", new HashSet<>(), 2, 1));
		// This first click only switches the view; the customer dialog comes with the following
		// clicks.
		Ui.run(() -> gui.getTreePanel().getCaretButton().doClick());
		// OK with the fields missing, then the dialog closed: no customer and no document
		AtomicReference<Container> closing = new AtomicReference<>();
		Future<String> unfilled = Ui.onDialog(pane -> {
			closing.set(pane);
			Ui.click(pane, "OK");
		});
		Future<String> closed = Ui.onDialog(pane -> {
			Ui.click(pane, Ui.ok());
			SwingUtilities.invokeLater(() -> {
				// The customer dialog is closed by a WINDOW_CLOSING event dispatched as a later
				// event, after the error's OK, as a user closing the window would.
				Window window = SwingUtilities.getWindowAncestor(closing.get());
				window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING));
			});
		});
		Ui.run(() -> gui.getTreePanel().getCaretButton().doClick());
		Ui.get(unfilled);
		Ui.get(closed);
		// Closing without valid data stores no partner and leaves the document unshown.
		assertEquals(0, gui.partnerPanel.getPartners().size());
		assertFalse(gui.scrollPane.getViewport().getView() instanceof ItemsPurchase);

		AtomicReference<Container> dialog = new AtomicReference<>();
		Future<String> empty = Ui.onDialog(pane -> {
			dialog.set(pane);
			Ui.click(pane, "OK");
		});
		// the error closes, and the customer dialog, still open, is filled in
		Future<String> missing = Ui.onDialog(pane -> {
			Ui.click(pane, Ui.ok());
			List<JTextField> fields = Ui.all(dialog.get(), JTextField.class);
			// Seven text fields are filled in order; the second is left empty and is not among the
			// six fields the error message requires.
			String[] values = { "Stavby s.r.o.", null, "Jan", "Novák", "Dlouhá 1", "Praha", "110 00" };
			for (int i = 0; i < values.length; i++) {
				if (values[i] != null) {
					fields.get(i).setText(values[i]);
				}
			}
			Ui.click(dialog.get(), "OK");
		});
		Ui.run(() -> gui.getTreePanel().getCaretButton().doClick());
		Ui.get(empty);
		assertTrue(Ui.get(missing).contains("Vyplňte povinné údaje: Firma; Jméno; Příjmení; Ulice; Město; PSČ;"));

		ItemsPurchase document = (ItemsPurchase) gui.scrollPane.getViewport().getView();
		String text = Ui.texts(document);
		assertTrue(text.contains("Stavby s.r.o."));
		assertTrue(text.contains("Keramika Vzor s.r.o."));
		assertTrue(text.contains("K-30"));
		// The stone line is 10 x 0.18 = 1.80 units at 850, which gives 1530.00.
		assertTrue(text.contains("1530.00"));
		assertTrue(text.contains("T-20"));
		// 2 pieces of 45 and one cut of 15
		assertTrue(text.contains("105.00"));
		assertTrue(text.contains("1635.00 Kč"));
		// 1530 + 105 = 1635.00 before tax; 21 % of that is 343.35, and together they make 1978.35.
		assertTrue(text.contains("343.35 Kč"));
		assertTrue(text.contains("1978.35 Kč"));
		// customers.xml exists afterwards, so the new customer has been written to disk.
		assertTrue(new File(home, "Rendaria.biz/customers.xml").exists());
	}

	@Test
	public void customersWithoutAnActiveOneAreAnError() throws Exception {
		new File(home, "Rendaria.biz").mkdirs();
		try (FileWriter w = new FileWriter(new File(home, "Rendaria.biz/customers.xml"))) {
			w.write("<partners><partner><name>Stavby</name><address><street>S</street><city>C</city>"
					+ "<zip>Z</zip></address><active>false</active></partner></partners>");
		}
		// The only partner is inactive, so there is no customer for the document.
		open();
		addLines(1);
		Future<String> error = Ui.answer(Ui.ok());
		// showItemsPurchase returns null instead of a document, after the error asking for an
		// active customer.
		assertNull(Ui.edt(() -> gui.showItemsPurchase(null)));
		assertTrue(Ui.get(error).contains("Nejprve vyberte aktivního zákazníka."));
	}

	@Test
	public void thePriceSummaryComputesFromTheOrderedPieces() throws Exception {
		open();
		Item stone = (Item) ((Item) gui.getShop().getProducts().get(1)).getChildren().get(1);
		DetailPanel detail = Ui.edt(() -> new DetailPanel(gui, stone, gui.getProperties(),
				gui.getShop().getSettings(), gui.getShop().getGlazes(), caret));
		Future<String> buy = Ui.onDialog(pane -> {
			// Only the pieces field is set, to 10, so the row is bought without cuts.
			Ui.all(pane, JTextField.class).get(0).setText("10");
			Ui.click(pane, "Vložit");
		});
		Ui.run(() -> {
			Ui.find(detail, JTable.class, t -> true).setRowSelectionInterval(1, 1);
			detail.showPurchaseDialog(1);
		});
		Ui.get(buy);

		PricePurchase summary = (PricePurchase) Ui.edt(() -> gui.showPricePurchase(gui.getShop().getSeller(),
				gui.getShop().computeTotals()));
		String text = Ui.texts(summary);
		// 10 pieces x 0.18 = 1.8000 units.
		assertTrue(text, text.contains("Celkem jednotek: 1.8000"));
		assertTrue(text, text.contains("Hmotnost dlaždic: 43.00 kg"));
		// the preset 25 % applies from the start: 1.25 x 1530, with VAT 21 % rounded up
		assertTrue(text, text.contains("Základ daně: 1 912.50 Kč"));
		// 1912.50 x 1.21 = 2314.125, shown as 2314.13.
		assertTrue(text, text.contains("Celková cena: 2 314.13 Kč"));
		assertTrue(text, text.contains("Záloha v Kč: 0.00 Kč"));
		// two cuts of 15: 1.25 x 1560, in cents
		List<JTextField> fields = Ui.all(summary, JTextField.class);
		// Field 0 is the number of cuts and field 1 the surcharge percent. Two cuts add 2 x 15 =
		// 30 to 1530, and 1560 x 1.25 = 1950.00.
		Ui.run(() -> fields.get(0).setText("2"));
		Ui.run(() -> { });
		text = Ui.texts(summary);
		assertTrue(text, text.contains("Základ daně: 1 950.00 Kč"));
		// plus 600 %: 7 x 1560 = 10920, with VAT 13213.20, 40 % deposit to thousands
		Ui.run(() -> fields.get(1).setText("600"));
		Ui.run(() -> { });
		text = Ui.texts(summary);
		assertTrue(text, text.contains("Cena úprav: 30.00 Kč"));
		assertTrue(text, text.contains("Celková cena: 13 213.20 Kč"));
		// 40 % of 13213.20 is 5285.28. The deposit comes out as 5000.00, its whole thousands,
		// which leaves 13213.20 - 5000 = 8213.20 to pay.
		assertTrue(text, text.contains("Záloha v Kč: 5 000.00 Kč"));
		assertTrue(text, text.contains("Doplatek: 8 213.20 Kč"));
	}

	/**
	 * The imageable area covers the whole paper, so the page has no margins and is width x height
	 * points in portrait.
	 */
	private static PageFormat page(double width, double height) {
		Paper paper = new Paper();
		paper.setSize(width, height);
		paper.setImageableArea(0, 0, width, height);
		PageFormat format = new PageFormat();
		format.setPaper(paper);
		return format;
	}

	/** Prints every page, each on an image of its own, and gives the pixels of each. */
	private static List<int[]> printed(Printable printable, PageFormat format) throws Exception {
		List<int[]> pages = new ArrayList<>();
		// Page indexes run 0, 1, 2 and on until print stops returning PAGE_EXISTS. The assertion
		// ends the loop at 50 pages if it never stops.
		while (true) {
			// Each page is drawn on a fresh image, so no pixels from one page carry into the next.
			BufferedImage image = new BufferedImage(600, 850, BufferedImage.TYPE_INT_RGB);
			if (printable.print(image.createGraphics(), format, pages.size()) != Printable.PAGE_EXISTS) {
				return pages;
			}
			pages.add(image.getRGB(0, 0, 600, 850, null, 0, 600));
			assertTrue(pages.size() < 50);
		}
	}

	private static int pages(Printable printable, PageFormat format) throws Exception {
		return printed(printable, format).size();
	}

	@Test
	public void printingSplitsAViewIntoPagesScaledToTheWidth() throws Exception {
		PrintablePanel panel = new PrintablePanel();
		panel.setSize(1000, 1500);
		// scaled to half, 750 high on pages of 700: two pages
		assertEquals(2, pages(panel, page(500, 700)));
		// At 1000 x 1500 the scale is 1, and the whole panel fits on one page.
		assertEquals(1, pages(panel, page(1000, 1500)));

		open();
		addLines(40);
		caret.putRebate("B", new BigDecimal(0));
		Ui.run(gui::pack);
		ItemsPurchase document = Ui.edt(() -> new ItemsPurchase(gui.getProperties(), caret,
				gui.getShop().getSeller(), gui.getShop().getSeller()));
		Ui.run(() -> {
			gui.scrollPane.setViewportView(document);
			gui.setSize(1024, 768);
			gui.validate();
		});
		PageFormat a4 = page(549.92, 782.36);
		// painted once first, so its labels are laid out before either print run
		Ui.run(() -> document.paint(new BufferedImage(600, 850, BufferedImage.TYPE_INT_RGB).createGraphics()));
		List<int[]> first = Ui.edt(() -> printed(document, a4));
		assertTrue(first.size() > 1);
		// a second print run prints the same pages, the totals on the last one
		List<int[]> second = Ui.edt(() -> printed(document, a4));
		// Equal page counts and equal pixels show that a print run leaves nothing behind that
		// changes the next run.
		assertEquals(first.size(), second.size());
		for (int i = 0; i < first.size(); i++) {
			assertTrue("page " + i, Arrays.equals(first.get(i), second.get(i)));
		}
		// rows go onto short pages whole, and the pages go on until every row is placed
		Ui.edt(() -> printed(document, page(549.92, 190)));
		// Reading the private field rowIndex by reflection ties this check to that field's name.
		// After the short pages it must equal 40, the number of lines added.
		Field placed = ItemsPurchase.class.getDeclaredField("rowIndex");
		placed.setAccessible(true);
		assertEquals(40, placed.get(document));
	}
}
