/*
 * Exercises the caret through the detail view of a paving product and through the caret panel.
 * openPaving builds a DetailPanel over the shared caret, and buy types the pieces and cuts into
 * the purchase dialog and presses Vložit. The first test buys the same variant twice and expects
 * one merged line, shows that zero pieces is refused, and checks a row priced per piece. The other
 * two tests fill the caret with a unit-priced stone line and a piece-priced terakota line. They
 * then edit and delete a line and change the caret's unit price, rebate and info rate, checking
 * each line and total.
 */
package biz.rendaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import biz.rendaria.beans.CaretItem;
import biz.rendaria.beans.VariantCell;
import biz.rendaria.gui.CaretPanel;
import biz.rendaria.gui.CaretRowPanel;
import biz.rendaria.gui.DetailPanel;
import biz.rendaria.gui.ShopGUI;

import java.awt.Container;
import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Future;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.Before;
import org.junit.Test;

/** Jobs 3 and 4: ordering a variant, and the caret's lines and prices. */
public class OrderTest {
	private ShopGUI gui;
	private Caret caret;

	@Before
	public void setUp() {
		Ui.freshHome();
		gui = Ui.shopWindow();
		caret = gui.getShop().getCaret();
	}

	/** Opens a product of Dlažby, 0 for Terakota or 1 for Kámen, in a new detail view. */
	private DetailPanel openPaving(int index) {
		Item product = (Item) ((Item) gui.getShop().getProducts().get(1)).getChildren().get(index);
		return Ui.edt(() -> new DetailPanel(gui, product, gui.getProperties(), gui.getShop().getSettings(),
				gui.getShop().getGlazes(), caret));
	}

	/** Buys the row with the given pieces; the dialog's fields are pieces then cuts. */
	private Future<String> buy(String pieces, String cuts) {
		return Ui.onDialog(pane -> {
			List<JTextField> fields = Ui.all(pane, JTextField.class);
			fields.get(0).setText(pieces);
			fields.get(1).setText(cuts);
			Ui.click(pane, "Vložit");
		});
	}

	@Test
	public void aVariantJoinsTheCaretAndTheRowCountsItsPieces() {
		DetailPanel detail = openPaving(1);
		JTable table = Ui.find(detail, JTable.class, t -> true);
		Future<String> first = buy("4", "1");
		Ui.run(() -> {
			// Row 1 is selected before the first purchase; the second purchase passes row 1 again
			// without selecting it anew.
			table.setRowSelectionInterval(1, 1);
			detail.showPurchaseDialog(1);
		});
		assertTrue(Ui.get(first).contains("K-31"));
		Future<String> second = buy("3", "1");
		Ui.run(() -> detail.showPurchaseDialog(1));
		Ui.get(second);

		assertEquals(1, caret.itemCount());
		CaretItem line = caret.getItems().get(0);
		// Buying 4 pieces and then 3 of the same variant gives one line of 7, not two lines.
		assertEquals(7, line.getPieces());
		assertEquals("30x60", line.getSize());
		assertEquals("protiskluz", line.getNote());
		assertEquals(new BigDecimal("0.18"), line.getUnitPrice());
		assertEquals("B", line.getRebateGroup());
		assertEquals(7, table.getValueAt(1, 5));
		// Column 5 shows the line's pieces and column 6 its units: 7 x 0.18 = 1.26.
		assertEquals(new BigDecimal("1.26"), table.getValueAt(1, 6));
		// a new view of the product finds its line again, also when the unit prices are Float
		assertEquals(7, Ui.find(openPaving(1), JTable.class, t -> true).getValueAt(1, 5));
		for (VariantCell cell : detail.getItem().getColumn("unit-price").getCells()) {
			cell.setValue(Float.valueOf(cell.getValue().toString()));
		}
		assertEquals(7, Ui.find(openPaving(1), JTable.class, t -> true).getValueAt(1, 5));

		Future<String> none = buy("0", "0");
		Future<String> error = Ui.answer(Ui.ok());
		Ui.run(() -> detail.showPurchaseDialog(1));
		Ui.get(none);
		assertTrue(Ui.get(error).contains("Počet kusů musí být větší než nula."));
		// The refused purchase leaves the line at 7 pieces.
		assertEquals(7, caret.getItems().get(0).getPieces());

		// a piece-priced row counts no units
		DetailPanel terakota = openPaving(0);
		JTable tiles = Ui.find(terakota, JTable.class, t -> true);
		Future<String> pieces = buy("12", "0");
		Ui.run(() -> {
			tiles.setRowSelectionInterval(0, 0);
			terakota.showPurchaseDialog(0);
		});
		assertTrue(Ui.get(pieces).contains("T-20"));
		assertEquals(12, tiles.getValueAt(0, 5));
		// compareTo is used instead of equals, so a zero in the units column matches at any scale.
		assertEquals(0, BigDecimal.ZERO.compareTo(new BigDecimal(tiles.getValueAt(0, 6).toString())));
	}

	/**
	 * Adds two lines, both in rebate group B: 10 stone pieces of 0.18 units each (1.80 units), and
	 * 2 terakota pieces at 45.00 with one cut. The caret button then leaves a CaretPanel in the
	 * scroll pane.
	 */
	private CaretPanel showCaret() {
		caret.addItem(new CaretItem("K-31", "Kámen velký", "protiskluz", gui.getShop().getGlazes()[0], "30x60",
				new BigDecimal("0.18"), new BigDecimal(0), "B", new HashSet<>(), 10, 0));
		caret.addItem(new CaretItem("T-20", "Terakota čtverec", "", gui.getShop().getGlazes()[1], "20x20",
				null, new BigDecimal("45.00"), "B", new HashSet<>(), 2, 1));
		Ui.run(() -> gui.getTreePanel().getCaretButton().doClick());
		assertEquals("Nákup", gui.getTreePanel().getCaretButton().getText());
		return (CaretPanel) gui.scrollPane.getViewport().getView();
	}

	/**
	 * Picks the index-th button whose tooltip matches; get() throws NoSuchElementException when
	 * there are fewer such buttons.
	 */
	private static JButton button(Container c, String tip, int index) {
		return Ui.all(c, JButton.class).stream().filter(b -> tip.equals(b.getToolTipText()))
				.skip(index).findFirst().get();
	}

	@Test
	public void aLineIsEditedAndDeleted() {
		CaretPanel panel = showCaret();
		CaretItem stone = (CaretItem) ((CaretRowPanel) panel.getRowPanels().get(0)).getItem();
		Future<String> edit = Ui.onDialog(pane -> {
			List<JTextField> fields = Ui.all(pane, JTextField.class);
			// The edit dialog's fields used here are 0 for pieces, 2 for the unit price and 3 for
			// the line's rebate; combo index 2 is glaze Z.
			fields.get(0).setText("12");
			fields.get(2).setText("0.2");
			fields.get(3).setText("5");
			Ui.find(pane, JComboBox.class, c -> true).setSelectedIndex(2);
			Ui.click(pane, "OK");
		});
		Ui.run(() -> button(panel, "Upravit", 0).doClick());
		assertTrue(Ui.get(edit).contains("K-31"));
		// The row price follows from these values: 12 x 0.2 = 2.4 units, 2.4 x 850 = 2040.00, and
		// 2040.00 x 0.95 = 1938.00.
		assertEquals(12, stone.getPieces());
		assertEquals(new BigDecimal("0.2"), stone.getUnitPrice());
		assertEquals("Z", stone.getGlaze().getKey());
		// 12 x 0.2 units at 850, less the line's rebate of 5 %
		assertTrue(Ui.texts((Container) panel.getRowPanels().get(0)).contains("1938.00"));

		Future<String> zero = Ui.onDialog(pane -> {
			Ui.all(pane, JTextField.class).get(0).setText("0");
			Ui.click(pane, "OK");
		});
		Future<String> error = Ui.answer(Ui.ok());
		Ui.run(() -> button(panel, "Upravit", 0).doClick());
		Ui.get(zero);
		assertTrue(Ui.get(error).contains("Počet kusů musí být větší než nula."));
		// The refused edit leaves 12 pieces; the first Smazat button then removes the stone line,
		// so only T-20 remains.
		assertEquals(12, stone.getPieces());

		Ui.run(() -> button(panel, "Smazat", 0).doClick());
		assertEquals(1, caret.itemCount());
		assertEquals("T-20", caret.getItems().get(0).getModel());
	}

	@Test
	public void unitPriceRebateAndInfoRateRecomputeTheLinesAndPrices() {
		CaretPanel panel = showCaret();
		// The formatted fields, in panel order, are the unit price, the group B rebate and the
		// info rate.
		List<JFormattedTextField> fields = Ui.all(panel, JFormattedTextField.class);
		CaretRowPanel stoneRow = (CaretRowPanel) panel.getRowPanels().get(0);
		assertEquals("K-31", stoneRow.getItem().getModel());
		// unit price 1000: 1.80 units give 1800.00, the terakota 2 x 45 + a cut of 15 gives 105.00
		Ui.run(() -> fields.get(0).setText("1000"));
		// compareTo is used because the typed value may come back at a scale other than that of
		// 1000.
		assertEquals(0, new BigDecimal(1000).compareTo(caret.unitPrice));
		assertTrue(Ui.texts(stoneRow).contains("1800.00"));
		// The expected total, 1800.00 + 105.00 = 1905, is formatted with the default locale's
		// NumberFormat.
		String format = NumberFormat.getInstance().format(1905);
		assertTrue(Ui.texts(panel).contains(format + " Kč bez DPH"));
		// with VAT, both the expense and the consumer price
		String gross = NumberFormat.getInstance().format(2305) + " Kč s DPH";
		// 1905 x 1.21 = 2305.05, shown as 2305; splitting with limit -1 counts the occurrences,
		// and two are expected.
		assertEquals(2, Ui.texts(panel).split(gross, -1).length - 1);
		// a rebate of 10 % for group B
		Ui.run(() -> fields.get(1).setText("10"));
		assertEquals(0, new BigDecimal(10).compareTo(caret.getRebate("B")));
		assertTrue(Ui.texts(stoneRow).contains("1620.00"));
		assertEquals(new BigDecimal("1714.50"), caret.getTotalPrice());
		assertTrue(Ui.texts(panel).contains(NumberFormat.getInstance().format(1715) + " Kč bez DPH"));
		// an info rate of 5 % raises every line by 5 %, less the rebate
		Ui.run(() -> fields.get(2).setText("5"));
		assertEquals(0, new BigDecimal(5).compareTo(caret.getGlazeExpense()));
		// The info rate and the rebate add up: 1800 x (1 + 0.05 - 0.10) = 1710.00, not 1800 x 1.05
		// x 0.9 = 1701.
		assertTrue(Ui.texts(stoneRow).contains("1710.00"));
		assertTrue(Ui.texts(panel).contains(NumberFormat.getInstance().format(2000) + " Kč bez DPH"));
	}
}
