/*
 * Checks that the sample catalogue loads into both Shop and ShopEditor, and that the shop window
 * opens on it. Each test gets its own home folder first. The window test queues its dialog answers
 * before it builds the window. Ui.edt waits until the constructor returns, and the constructor
 * needs those modal dialogs answered. The answer thread handles one job at a time, so the first
 * queued answer meets the first dialog that shows.
 */
package biz.rendaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import biz.rendaria.beans.Setting;
import biz.rendaria.gui.DetailPanel;
import biz.rendaria.gui.ItemPreviewPanel;
import biz.rendaria.gui.ShopGUI;

import java.io.File;
import java.util.List;
import java.util.concurrent.Future;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.tree.TreeModel;

import org.junit.Before;
import org.junit.Test;

/** Jobs 1 and 2: the start on the sample catalogue, and browsing it. */
public class ShopStartTest {

	@Before
	public void setUp() {
		// A new user.home per test means the catalogue copy checked later can only come from this
		// test's own start.
		Ui.freshHome();
	}

	@Test
	public void theCatalogueLoadsInTheShopAndTheEditor() throws Exception {
		Shop shop = new Shop();
		List<Item> categories = shop.getProducts();
		// The sample catalogue has two top-level categories, tiles first.
		assertEquals(2, categories.size());
		Item tiles = categories.get(0);
		assertEquals("Obklady", tiles.getName());
		assertEquals("A", tiles.getRebate());
		// getChildren returns plain objects, so each level is cast to Item.
		Item nested = (Item) tiles.getChildren().get(0);
		assertEquals("Koupelnové", nested.getLabel());
		assertEquals("A", nested.getRebate());
		Item wave = (Item) nested.getChildren().get(0);
		assertEquals("Vlna", wave.getLabel());
		assertEquals("Obklad Vlna", wave.getName());
		assertEquals("[B, M]", wave.getTags().toString());
		assertEquals("model - artikl", wave.getColumns().get(0).getName());
		assertEquals(Integer.class, wave.getColumn("pieces").getType());
		assertEquals(2, wave.getColumn("name").getCells().size());
		// Settings are kept in a map of Setting values keyed by name.
		assertEquals("1.0", ((Setting) shop.getSettings().get("version")).getValue());
		assertEquals("Brno", shop.getSeller().getAddress().getCity());
		assertEquals(3, shop.getGlazes().length);
		// the first start keeps a copy of the catalogue for the next one
		assertTrue(new File(System.getProperty("user.home"), "ShopApp/Obsah/xml/products.xml").exists());

		ShopEditor editor = new ShopEditor();
		// The path is relative to user.dir, which freshHome pointed back at the data folder.
		Item root = editor.load(new File("xml/products.xml"));
		assertEquals("Obsah", root.getLabel());
		assertEquals(2, root.getChildren().size());
		// Loading links each child back to the root as its parent.
		assertEquals(root, ((Item) root.getChildren().get(0)).getParent());
		assertEquals("12345678", editor.getPartner().getIco());
		assertEquals("B", editor.getGlazes()[0].getKey());
	}

	@Test
	public void startingAsksHowToBeginAndANewOrderShowsTheGallery() {
		Shop shop = new Shop();
		// Queued in the order the dialogs show: first the start question, then the glaze dialog.
		Future<String> question = Ui.answer("Nová objednávka");
		Future<String> glazes = Ui.answer("OK");
		ShopGUI gui = Ui.edt(() -> new ShopGUI(shop, 0, null));
		// Ui.get waits up to 30 seconds and returns the texts the dialog showed.
		assertTrue(Ui.get(question).contains("Chcete začít novou objednávku"));
		Ui.get(glazes);
		// Choosing a new order gives the shop a caret, with glaze B as its default.
		assertNotNull(shop.getCaret());
		assertEquals("B", shop.getCaret().getGlaze().getKey());
		TreeModel tree = gui.getTreePanel().getTree().getModel();
		assertEquals(2, tree.getChildCount(tree.getRoot()));
		// The gallery is the view of the scroll pane, with one preview per product shown.
		JPanel gallery = (JPanel) gui.scrollPane.getViewport().getView();
		assertEquals(4, Ui.all(gallery, ItemPreviewPanel.class).size());
		// Disposed on the event thread, like every other Swing call here.
		Ui.run(gui::dispose);
	}

	@Test
	public void aProductShowsItsVariantsImagesAndLinks() {
		// shopWindow sets a caret before building the window.
		ShopGUI gui = Ui.shopWindow();
		Item stone = (Item) gui.getShop().getProducts().get(1);
		// The second category's second product, the stone tiles.
		stone = (Item) stone.getChildren().get(1);
		DetailPanel detail = new DetailPanel(gui, stone, gui.getProperties(), gui.getShop().getSettings(),
				gui.getShop().getGlazes(), gui.getShop().getCaret());
		// The first table found holds the product's variants, one row each.
		JTable table = Ui.find(detail, JTable.class, t -> true);
		assertEquals(2, table.getRowCount());
		assertEquals("Kámen velký", table.getValueAt(1, 2));
		List<JLabel> labels = Ui.all(detail, JLabel.class);
		// The main image is shown as a 200-pixel-wide icon.
		assertTrue(labels.stream().anyMatch(l -> l.getIcon() != null && l.getIcon().getIconWidth() == 200));
		assertTrue(Ui.texts(detail).contains("Barevné varianty"));
		Ui.run(gui::dispose);
	}
}
