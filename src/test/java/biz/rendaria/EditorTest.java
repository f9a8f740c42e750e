/*
 * Runs the catalogue editor against zip archives built from the working folder's xml/products.xml
 * and imgs folder, and drives its tree, detail, list and settings panels on the Swing thread
 * through the Ui helper. Each test starts in setUp with a fresh home, a temp folder under a unique
 * target directory and an editor already opened on catalogue.jar; tearDown disposes it. File
 * choosers and option dialogs are answered by futures registered before the action that opens them
 * and awaited after it. Saved archives are reopened, and one is installed into the shop window to
 * check that the edits survive.
 */
package biz.rendaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import biz.rendaria.beans.LinkedImage;
import biz.rendaria.beans.Setting;
import biz.rendaria.gui.ShopGUI;
import biz.rendaria.gui.editor.CategoryPreview;
import biz.rendaria.gui.editor.DetailPanel;
import biz.rendaria.gui.editor.ListPanel;
import biz.rendaria.gui.editor.ShopEditorGUI;

import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Future;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Jobs 15 to 21: the catalogue editor. */
public class EditorTest {
	private File dir;
	private ShopEditorGUI editor;

	/** A zip of the given folders of the data folder, or of a products.xml with the given text. */
	private File archive(String name, String xml) throws Exception {
		// The folder entries come first. products.xml is written only when xml is not null, so a
		// null gives an archive without it for the error case. Every file of the working imgs
		// folder is then copied under imgs/.
		File file = new File(dir, name);
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
			zip.putNextEntry(new ZipEntry("xml/"));
			zip.putNextEntry(new ZipEntry("imgs/"));
			if (xml != null) {
				zip.putNextEntry(new ZipEntry("xml/products.xml"));
				zip.write(xml.getBytes("UTF-8"));
			}
			for (File image : new File("imgs").listFiles()) {
				zip.putNextEntry(new ZipEntry("imgs/" + image.getName()));
				zip.write(Files.readAllBytes(image.toPath()));
			}
		}
		return file;
	}

	private static String sample() throws Exception {
		return new String(Files.readAllBytes(new File("xml/products.xml").toPath()), "UTF-8");
	}

	@Before
	public void setUp() throws Exception {
		Ui.freshHome();
		// The nano time keeps each run's folder apart, so archives saved by an earlier run cannot
		// be picked up.
		dir = new File("../target/editor-" + System.nanoTime()).getAbsoluteFile();
		new File(dir, "work").mkdirs();
		// The temp folder is given here with its trailing separator; the rebate test gives it
		// without one.
		System.setProperty("java.io.tmpdir", new File(dir, "work").getPath() + File.separator);
		// The chooser answer must exist before main runs, because the editor asks for an archive
		// as it starts; Ui.showing then returns the visible editor window.
		Future<String> choose = Ui.choose(archive("catalogue.jar", sample()));
		Ui.run(() -> ShopEditorGUI.main(new String[0]));
		Ui.get(choose);
		editor = Ui.showing(ShopEditorGUI.class);
	}

	@After
	public void tearDown() {
		Ui.run(editor::dispose);
	}

	/**
	 * Walks the tree breadth first and selects the first node whose Item label matches, on the
	 * Swing thread; an unknown label fails with the label as the message.
	 */
	private DefaultMutableTreeNode select(String label) {
		JTree tree = editor.getTreePanel().getTree();
		Enumeration<?> nodes = ((DefaultMutableTreeNode) tree.getModel().getRoot()).breadthFirstEnumeration();
		while (nodes.hasMoreElements()) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodes.nextElement();
			if (label.equals(((Item) node.getUserObject()).getLabel())) {
				Ui.run(() -> tree.setSelectionPath(new TreePath(node.getPath())));
				return node;
			}
		}
		throw new AssertionError(label);
	}

	/**
	 * Clicks the tree panel's button with the given text.
	 */
	private void press(String text) {
		Ui.run(() -> Ui.click(editor.getTreePanel(), text));
	}

	@Test
	public void openingShowsTheTreeAndBadArchivesAnError() throws Exception {
		Item root = editor.getEditor().getRootItem();
		// The sample catalogue's root has two top-level categories.
		assertEquals("Obsah", root.getLabel());
		assertEquals(2, editor.getTreePanel().getTree().getModel().getChildCount(
				editor.getTreePanel().getTree().getModel().getRoot()));

		Future<String> choose = Ui.choose(archive("no-xml.jar", null));
		Future<String> error = Ui.answer(Ui.ok());
		// openArchive returns false when the chosen archive has no products.xml, and an error
		// dialog is shown.
		assertFalse(Ui.edt(() -> editor.openArchive(null)));
		Ui.get(choose);
		assertTrue(Ui.get(error).startsWith("Soubor nem"));

		// An unclosed document is rejected with an error naming the entry, and the root stays the
		// one loaded before.
		choose = Ui.choose(archive("broken.jar", "<bid><settings>"));
		error = Ui.answer(Ui.ok());
		assertFalse(Ui.edt(() -> editor.openArchive(null)));
		Ui.get(choose);
		assertTrue(Ui.get(error).contains("xml/products.xml"));
		assertEquals(root, editor.getEditor().getRootItem());

		// a cancelled choice at the start quits
		Future<String> cancel = Ui.choose(null);
		// Cancelling the first chooser ends the program with status 0.
		assertEquals(0, Ui.exitStatus(() -> ShopEditorGUI.main(new String[0])));
		Ui.get(cancel);
	}

	@Test
	public void theTreeAddsCategoriesAndProductsAndDeletesNodes() {
		DefaultMutableTreeNode floors = select("Dlažby");
		Item floorsItem = (Item) floors.getUserObject();
		// The category dialog's first field is the label and its second the rebate group.
		Future<String> category = Ui.onDialog(pane -> {
			List<JTextField> fields = Ui.all(pane, JTextField.class);
			fields.get(0).setText("Mozaiky");
			fields.get(1).setText("C");
			Ui.click(pane, "OK");
		});
		press("Pridat kategorii");
		Ui.get(category);
		// Adding a child leaves the parent's name and rebate as they were; the new category lands
		// at index 2 after the two existing children, takes its label as its name, and links back
		// to its parent.
		assertEquals("Dlažby", floorsItem.getName());
		assertEquals("B", floorsItem.getRebate());
		Item added = (Item) floorsItem.getChildren().get(2);
		assertEquals("Mozaiky", added.getLabel());
		assertEquals("Mozaiky", added.getName());
		assertEquals("C", added.getRebate());
		assertEquals(floorsItem, added.getParent());

		select("Mozaiky");
		Future<String> product = Ui.onDialog(pane -> {
			Ui.find(pane, JTextField.class, f -> true).setText("Kostka");
			Ui.click(pane, Ui.ok());
		});
		press("Pridat zbozi");
		Ui.get(product);
		Item cube = (Item) added.getChildren().get(0);
		assertEquals("Kostka", cube.getLabel());
		// A new product is created with 10 variant columns.
		assertEquals(10, cube.getColumns().size());

		select("Kostka");
		press("Smazat");
		// Deleting removes the product both from the item's children and from the tree node.
		assertEquals(0, added.getChildren().size());
		assertEquals(0, ((DefaultMutableTreeNode) floors.getChildAt(2)).getChildCount());
	}

	@Test
	public void aCategoryIsRenamedAndOpensItsProducts() {
		select("Obklady");
		CategoryPreview preview = (CategoryPreview) editor.scrollPane.getViewport().getView();
		// Editing the preview's text field renames the category's label and name alike, as the
		// asserts below show.
		Ui.run(() -> Ui.find(preview, JTextField.class, f -> true).setText("Obklady stěn"));
		Item wall = (Item) editor.getEditor().getRootItem().getChildren().get(0);
		Ui.run(() -> {
			// A click on a product's label in the preview opens that product in a DetailPanel.
			Ui.find(preview, javax.swing.JLabel.class, l -> "Mozaika".equals(l.getText()))
					.dispatchEvent(new java.awt.event.MouseEvent(preview, java.awt.event.MouseEvent.MOUSE_CLICKED,
							0, 0, 1, 1, 1, false));
		});
		assertEquals("Obklady stěn", wall.getLabel());
		assertEquals("Obklady stěn", wall.getName());
		DetailPanel detail = Ui.find(editor.getContentPane(), DetailPanel.class, d -> true);
		assertTrue(Ui.texts(detail).contains("Mozaika Kostka"));
		// the product's edits stay when another node is chosen
		Ui.run(() -> Ui.all(detail, JTextComponent.class).get(1).setText("Mozaika Kolečko"));
		select("Vlna");
		assertEquals("Mozaika Kolečko", ((Item) wall.getChildren().get(1)).getName());
	}

	@Test
	public void aProductAndTheSettingsAreEditedSavedReopenedAndInstalled() throws Exception {
		select("Kámen");
		DetailPanel detail = Ui.find(editor.getContentPane(), DetailPanel.class, d -> true);
		List<JTextComponent> fields = Ui.all(detail, JTextComponent.class);
		JTable table = Ui.find(detail, JTable.class, t -> true);
		Ui.run(() -> {
			// Component 1 is the name and 2 the description; table column 2 of row 0 is the
			// variant name read back below.
			fields.get(1).setText("Dlažba Žula");
			fields.get(2).setText("Žula z lomu.");
			table.setValueAt("Žula šedá", 0, 2);
			table.setRowSelectionInterval(0, 0);
			Ui.click(detail, "Bez n\ufffdhledu");
		});
		// a second image and a second link
		Future<String> image = Ui.choose(new File("imgs/vlna.jpg").getAbsoluteFile());
		// The second and third buttons with this text add to the images and the links; a link also
		// asks for a title.
		Ui.run(() -> Ui.all(detail, JButton.class).stream().filter(b -> "P\ufffdidat".equals(b.getText()))
				.skip(1).findFirst().get().doClick());
		Ui.get(image);
		Future<String> link = Ui.choose(new File("imgs/terakota_plan.jpg").getAbsoluteFile());
		Future<String> title = Ui.onDialog(pane -> {
			Ui.find(pane, JTextField.class, f -> true).setText("Plán");
			Ui.click(pane, Ui.ok());
		});
		Ui.run(() -> Ui.all(detail, JButton.class).stream().filter(b -> "P\ufffdidat".equals(b.getText()))
				.skip(2).findFirst().get().doClick());
		Ui.get(link);
		Ui.get(title);
		// each added entry moves to the top of its list
		for (ListPanel list : Ui.all(detail, ListPanel.class)) {
			Ui.run(() -> {
				Ui.find(list, JList.class, l -> true).setSelectedIndex(1);
				Ui.click(list, "Nahoru");
			});
		}
		// the catalogue tab shows the unsaved edits
		Ui.run(() -> detail.setSelectedIndex(1));
		assertTrue(Ui.texts(detail).contains("Dlažba Žula"));
		// pieces give the units at their unit price; the units cell takes a value of its own
		Ui.run(() -> {
			// Row 1 gets 3 pieces, which later reads back as 0.54 units; row 0 gets 2.5 units
			// typed directly.
			table.setValueAt(3, 1, 5);
			table.setValueAt(new BigDecimal("2.5"), 0, 6);
		});

		// The first item of the second menu shows the settings panel. Its first field is the
		// provider name, and the field holding 1.0 is the version setting.
		Ui.run(() -> editor.getJMenuBar().getMenu(1).getItem(0).doClick());
		List<JTextField> settings = Ui.all(editor.scrollPane, JTextField.class);
		Ui.run(() -> {
			settings.get(0).setText("Keramika Nová");
			Ui.find(editor.scrollPane, JTextField.class, f -> "1.0".equals(f.getText())).setText("1.2");
		});
		// Selecting a node removes the settings panel, whose ancestorRemoved hook commits the
		// fields before the save.
		select("Kámen");

		File saved = new File(dir, "saved.jar");
		Future<String> saveAs = Ui.choose(saved);
		Ui.run(editor::saveAs);
		Ui.get(saveAs);
		List<String> entries = new ArrayList<>();
		try (ZipFile zip = new ZipFile(saved)) {
			zip.stream().forEach(e -> entries.add(e.getName()));
		}
		// The saved archive holds products.xml, both added files and an image the catalogue
		// already had.
		assertTrue(entries.toString(), entries.contains("xml/products.xml"));
		assertTrue(entries.contains("imgs/vlna.jpg"));
		assertTrue(entries.contains("imgs/terakota_plan.jpg"));
		assertTrue(entries.contains("imgs/kamen_nahled.jpg"));

		Future<String> reopen = Ui.choose(saved);
		// The first item of the first menu opens an archive, here the one just saved.
		Ui.run(() -> editor.getJMenuBar().getMenu(0).getItem(0).doClick());
		Ui.get(reopen);
		ShopEditor reopened = editor.getEditor();
		// The edited product is the second child of the second top-level category.
		Item stone = (Item) ((Item) reopened.getRootItem().getChildren().get(1)).getChildren().get(1);
		assertEquals("Kámen", stone.getLabel());
		assertEquals("Dlažba Žula", stone.getName());
		assertEquals("Žula z lomu.", stone.getDescription());
		assertEquals("Žula šedá", stone.getColumn("name").getCells().get(0).getValue());
		assertEquals("", stone.getColumn("img").getCells().get(0).getValue());
		assertEquals(new BigDecimal("2.5"), stone.getColumn("units").getCells().get(0).getValue());
		assertEquals(new BigDecimal("0.54"), stone.getColumn("units").getCells().get(1).getValue());
		assertEquals(2, stone.getImages().size());
		assertEquals("vlna.jpg", ((File) stone.getImages().get(0)).getName());
		assertEquals(2, stone.getLinks().size());
		assertEquals("Plán", ((LinkedImage) stone.getLinks().get(0)).getLabel());
		Item walls = (Item) reopened.getRootItem().getChildren().get(0);
		// The top category's tags are B and M, and its first child has the same set.
		assertEquals(new HashSet<>(Arrays.asList("B", "M")), walls.getTags());
		assertEquals(walls.getTags(), ((Item) walls.getChildren().get(0)).getTags());
		assertTrue(stone.getMainImageIcon().getIconWidth() > 0);
		assertEquals("1.2", ((Setting) reopened.getSettings().get("version")).getValue());
		assertEquals("Keramika Nová", reopened.getPartner().getName());

		// the shop installs the saved archive
		ShopGUI shop = Ui.shopWindow();
		// The shop installs the saved archive; the product's second image icon loads with a real
		// width.
		Ui.run(() -> shop.getShop().installUpdateFromFile(saved, shop));
		Item installed = (Item) ((Item) shop.getShop().getProducts().get(1)).getChildren().get(1);
		assertEquals("Dlažba Žula", installed.getName());
		assertEquals(2, installed.getImageIcons().size());
		assertTrue(installed.getImageIcons().get(1).getIconWidth() > 0);
		Ui.run(shop::dispose);

		// Save writes the shown edits to the same file
		select("Terakota");
		DetailPanel terakota = Ui.find(editor.getContentPane(), DetailPanel.class, d -> true);
		Ui.run(() -> Ui.all(terakota, JTextComponent.class).get(1).setText("Dlažba Cihla"));
		// Save writes to the archive last saved, without a chooser.
		Ui.run(editor::save);
		assertTrue(new String(unzipped(saved), "UTF-8").contains("Dlažba Cihla"));

		// closing the question whether to overwrite keeps the file as it was
		Ui.run(() -> Ui.all(terakota, JTextComponent.class).get(1).setText("Dlažba Tvárnice"));
		Future<String> again = Ui.choose(saved);
		// The overwrite question is closed through its window, and the file keeps the content
		// saved before.
		Future<String> closed = Ui.onDialog(pane -> {
			Window question = SwingUtilities.getWindowAncestor(pane);
			question.dispatchEvent(new WindowEvent(question, WindowEvent.WINDOW_CLOSING));
		});
		Ui.run(editor::saveAs);
		Ui.get(again);
		assertTrue(Ui.get(closed).contains("Chcete ho p"));
		assertTrue(new String(unzipped(saved), "UTF-8").contains("Dlažba Cihla"));

		// opening another archive replaces the product shown
		Future<String> other = Ui.choose(new File(dir, "catalogue.jar"));
		Ui.run(() -> editor.getJMenuBar().getMenu(0).getItem(0).doClick());
		Ui.get(other);
		// Opening another archive leaves no product detail on screen.
		assertTrue(Ui.all(editor.getContentPane(), DetailPanel.class).isEmpty());
	}

	/**
	 * The timeout stops the test if the save or reopen does not come back.
	 */
	@Test(timeout = 60000)
	public void aCatalogueWithoutATopRebateIsSavedInsideTheTempFolder() throws Exception {
		// A file in dir/imgs, beside the temp folder, must still exist after the save.
		File beside = new File(dir, "imgs/keep.jpg");
		beside.getParentFile().mkdirs();
		Files.copy(new File("imgs/vlna.jpg").toPath(), beside.toPath());
		// a temp folder given without its separator
		System.setProperty("java.io.tmpdir", new File(dir, "work").getPath());
		// Dropping the rebate attribute leaves the first top-level category without a rebate.
		Future<String> choose = Ui.choose(archive("no-rebate.jar",
				sample().replace("<category name=\"Obklady\" rebate=\"A\"", "<category name=\"Obklady\"")));
		assertTrue(Ui.edt(() -> editor.openArchive(null)));
		Ui.get(choose);
		File saved = new File(dir, "no-rebate-saved.jar");
		Future<String> saveAs = Ui.choose(saved);
		Ui.run(editor::saveAs);
		Ui.get(saveAs);
		assertTrue(beside.exists());

		Future<String> reopen = Ui.choose(saved);
		assertTrue(Ui.edt(() -> editor.openArchive(null)));
		Ui.get(reopen);
		Item walls = (Item) editor.getEditor().getRootItem().getChildren().get(0);
		// After saving and reopening, that category and its first child have no rebate, while the
		// second category keeps B.
		assertNull(walls.getRebate());
		assertNull(((Item) walls.getChildren().get(0)).getRebate());
		assertEquals("B", ((Item) editor.getEditor().getRootItem().getChildren().get(1)).getRebate());
	}

	private static byte[] unzipped(File archive) throws Exception {
		try (ZipFile zip = new ZipFile(archive)) {
			// Only the products.xml entry is read, as raw bytes.
			return zip.getInputStream(zip.getEntry("xml/products.xml")).readAllBytes();
		}
	}

	@Test
	public void aboutAndExitOfferingToSave() throws Exception {
		Future<String> about = Ui.answer(Ui.ok());
		// The first item of the third menu shows the about dialog.
		Ui.run(() -> editor.getJMenuBar().getMenu(2).getItem(0).doClick());
		assertTrue(Ui.get(about).contains("Aplikaci vytvo"));

		File saved = new File(dir, "exit.jar");
		// The answers are queued before the exit click: yes to saving, then the file for the save
		// chooser.
		Future<String> confirm = Ui.answer(Ui.yes());
		Future<String> saveAs = Ui.choose(saved);
		// The fifth item of the first menu exits. Ui.exitStatus catches the exit, which must be 0,
		// and the archive must exist afterwards.
		assertEquals(0, Ui.exitStatus(() -> editor.getJMenuBar().getMenu(0).getItem(4).doClick()));
		assertTrue(Ui.get(confirm).contains("Chcete ulo"));
		Ui.get(saveAs);
		assertTrue(saved.exists());
	}
}
