/*
 * Runs a desktop editor for product archives: a tree of items on the left and, on the right, a
 * preview, an editor, a settings panel or a placeholder image. Construction first asks for an
 * archive and exits if none loads, then builds the tree from the loaded root item. Selecting a
 * tree node swaps the right-hand component. The field currentPanel records the panel whose edits
 * must be written back, and save and saveAs commit it before the archive is written. The user.dir
 * system property is shared state: opening sets it to the archive's folder, and saveAs starts its
 * chooser there.
 */
package biz.rendaria.gui.editor;

import biz.rendaria.Item;
import biz.rendaria.ShopEditor;
import biz.rendaria.gui.ArchiveFileFilter;
import biz.rendaria.gui.PrintablePanel;
import biz.rendaria.utils.Utilities;

import com.jgoodies.looks.plastic.Plastic3DLookAndFeel;
import com.jgoodies.looks.plastic.theme.ExperienceBlue;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;

import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.JobName;
import javax.print.attribute.standard.MediaPrintableArea;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.UIManager;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

public class ShopEditorGUI extends JFrame {
	private static final long serialVersionUID = 1L;
	public JScrollPane scrollPane;
	/**
	 * Holds the settings panel or the editor tab of a detail panel; commitChanges writes back only
	 * those two kinds, and showing a category preview leaves it unchanged.
	 */
	PrintablePanel currentPanel;
	final TreePanel treePanel;
	final JSplitPane splitPane;
	private JMenuBar menuBar;
	private JMenu fileMenu, settingsMenu, helpMenu;
	private JMenuItem openItem, exitItem, saveItem, saveAsItem, printItem,
			settingsItem, aboutItem;
	final ShopEditor editor;
	/**
	 * Placeholder shown at start-up and after each successful open, so no panel from the previous
	 * archive stays visible.
	 */
	final PrintablePanel emptyPanel;
	
	public final TreePanel getTreePanel() {
		return this.treePanel;
	}

	private ShopEditorGUI(ShopEditor shopEditor, int lookAndFeel) {
		this.editor = shopEditor;
		this.setIconImage(new ImageIcon("imgs_app/012.jpg").getImage());

		// the look and feel is always JGoodies Plastic, regardless of the argument
		final int lookAndFeelType = LF_JGOODIES;
		// Swing reads the ClassLoader key from UI defaults when it loads UI delegate classes. The
		// key is set again after setLookAndFeel, because installing a look and feel replaces the
		// look-and-feel defaults table.
		UIManager.put("ClassLoader", UIManager.class.getClassLoader());
		Plastic3DLookAndFeel lf = null;
		String lfName = null;

		try {
			switch (lookAndFeelType) {
			case LF_NATIVE:
				lfName = UIManager.getSystemLookAndFeelClassName();
				break;
			case LF_JGOODIES:
				lf = new Plastic3DLookAndFeel();
				Plastic3DLookAndFeel.setPlasticTheme(new ExperienceBlue());
				break;
			default:
				break;
			}

			if (lookAndFeelType == LF_NATIVE)
				UIManager.setLookAndFeel(lfName);
			else {
				UIManager.setLookAndFeel(lf);
			}
		} catch (Exception e) {
			e.printStackTrace(System.err);
		}

		UIManager.getLookAndFeelDefaults().put("ClassLoader",
				ShopEditorGUI.this.getClass().getClassLoader());
		// Closing the window asks whether to save, then always ends the process. This happens even
		// when the save fails or a Save As dialog is cancelled.
		ShopEditorGUI.this.addWindowListener(new WindowAdapter() {
			public void windowClosing(final WindowEvent e) {
				final int option = JOptionPane.showConfirmDialog(null,
						"Chcete ulo\ufffdit proveden\ufffd zm\ufffdny?", "Ulo\ufffdit",
						JOptionPane.YES_NO_OPTION);
				if (option == JOptionPane.YES_OPTION) {
					ShopEditorGUI.this.save();
				}
				System.exit(0);
			}
		});

		final Container contentPane = ShopEditorGUI.this.getContentPane();
		this.menuBar = new JMenuBar();

		this.fileMenu = new JMenu("Soubor");
		this.fileMenu.setMnemonic(KeyEvent.VK_S);

		this.openItem = new JMenuItem("Otev\ufffd\ufffdt", KeyEvent.VK_O);
		this.fileMenu.add(this.openItem);

		this.saveItem = new JMenuItem("Ulo\ufffdit", KeyEvent.VK_U);
		this.fileMenu.add(this.saveItem);

		this.saveAsItem = new JMenuItem("Ulo\ufffdit jako", KeyEvent.VK_J);
		this.fileMenu.add(this.saveAsItem);

		this.printItem = new JMenuItem("Tisk", KeyEvent.VK_T);
		this.fileMenu.add(this.printItem);

		this.exitItem = new JMenuItem("Konec", KeyEvent.VK_K);
		this.fileMenu.add(this.exitItem);

		this.menuBar.add(this.fileMenu);

		this.settingsMenu = new JMenu("\ufffdpravy");
		this.settingsMenu.setMnemonic(KeyEvent.VK_P);

		this.settingsItem = new JMenuItem("Nastaven\ufffd", KeyEvent.VK_T);
		this.settingsMenu.add(this.settingsItem);

		this.menuBar.add(this.settingsMenu);

		this.helpMenu = new JMenu("Pomoc");
		this.helpMenu.setMnemonic(KeyEvent.VK_P);
		this.aboutItem = new JMenuItem("O Aplikaci", KeyEvent.VK_O);
		this.helpMenu.add(this.aboutItem);
		this.menuBar.add(this.helpMenu);
		this.setJMenuBar(this.menuBar);

		// Same ask-then-exit sequence as the window-closing handler.
		this.exitItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				final int option = JOptionPane.showConfirmDialog(null,
						"Chcete ulo\ufffdit proveden\ufffd zm\ufffdny?", "Ulo\ufffdit",
						JOptionPane.YES_NO_OPTION);
				if (option == JOptionPane.YES_OPTION) {
					ShopEditorGUI.this.save();
				}
				System.exit(0);
			}
		});

		this.aboutItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				JOptionPane
						.showMessageDialog(
								ShopEditorGUI.this,
								"<HTML>Aplikaci vytvo\ufffdil:<P>www.vendor.example<HTML>",
								"O aplikaci",
								JOptionPane.INFORMATION_MESSAGE);
			}
		});

		this.openItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The argument is not read; the chooser inside openArchive picks the file. The
				// tree is rebuilt only when loading succeeds, so a cancelled or failed open keeps
				// the current archive displayed.
				if (ShopEditorGUI.this.openArchive(null)) {
					ShopEditorGUI.this.scrollPane.setViewportView(ShopEditorGUI.this.emptyPanel);
					ShopEditorGUI.this.splitPane.setRightComponent(ShopEditorGUI.this.scrollPane);
					final DefaultTreeModel model = new DefaultTreeModel(ShopEditorGUI.this
							.buildTreeNode(ShopEditorGUI.this.getEditor().getRootItem()));
					// Makes the tree treat nodes with allowsChildren false as leaves, matching the
					// flags set by buildTreeNode.
					model.setAsksAllowsChildren(true);
					ShopEditorGUI.this.treePanel.getTree().setModel(model);
				}
			}
		});

		this.saveAsItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ShopEditorGUI.this.saveAs();
			}
		});

		this.saveItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ShopEditorGUI.this.save();
			}
		});

		this.printItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				final PrinterJob pj = PrinterJob.getPrinterJob();
				final PrintRequestAttributeSet aset = new HashPrintRequestAttributeSet();
				aset.add(new JobName("Nakup", null));
				// These attributes are built but are not passed to the printer job. Page layout
				// comes from the PageFormat built below.
				aset.add(new MediaPrintableArea(.25f, .25f, 8, 10.5f,
						MediaPrintableArea.INCH));
				Printable printable = null;
				// Prints the last Printable component found in the viewport shown: the scroll
				// pane's, or that of the open tab of the detail panel in its place. If none is found,
				// an error is shown instead.
				final JScrollPane shown = splitPane.getRightComponent() == scrollPane
						? scrollPane
						: (JScrollPane) ((JTabbedPane) splitPane.getRightComponent())
								.getSelectedComponent();
				for (Component comp : shown.getViewport().getComponents()) {
					if (comp instanceof Printable) {
						printable = (Printable) comp;
					}
				}

				if (printable != null) {
					final PageFormat pageFormat = pj.defaultPage();

					final Paper paper = pageFormat.getPaper();

					// A4 in points
					paper.setSize(595.275590551181, 841.8897637795275);

					double left = 22.677165354330707;
					double right = 22.677165354330707;
					double top = 17.00787401574803;
					double bottom = 42.519685039370074;

					// Example: the imageable width is 595.28 - 22.68 - 22.68 = 549.92 points, and
					// the height is 841.89 - 17.01 - 42.52 = 782.36 points.
					paper.setImageableArea(left, top, paper.getWidth() - left
							- right, paper.getHeight() - top - bottom);

					pageFormat.setPaper(paper);
					pj.setPrintable(printable, pageFormat);
					// printDialog returns false when the user cancels, in which case nothing is
					// printed. Print failures are only logged.
					if (pj.printDialog()) {
						try {
							pj.print();
						} catch (Exception ex) {
							ex.printStackTrace();
						}

					}
				} else {
					JOptionPane.showMessageDialog(ShopEditorGUI.this, "Tuto obrazovku nelze vytisknout.", "Chyba", JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		this.settingsItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// A new settings panel is built on every click, so it reflects the editor's
				// current settings. Becoming currentPanel means the next save commits it.
				currentPanel = new SettingsPanel(ShopEditorGUI.this,
						editor.getPartner(), editor.getSettings());
				splitPane.setRightComponent(scrollPane);
				scrollPane.setViewportView(currentPanel);
				// Clears the tree selection so the right side no longer matches a tree node. The
				// selection listener returns early on a null node.
				treePanel.resetSelection();
			}
		});

		// Runs before the tree and split pane exist. This works because openArchive uses only the
		// editor and dialogs, and the application quits if nothing was loaded.
		final boolean opened = this.openArchive(null);
		if (!opened) {
			System.exit(0);
		}

		final DefaultTreeModel model = new DefaultTreeModel(
				this.buildTreeNode(shopEditor.getRootItem()));
		model.setAsksAllowsChildren(true);
		this.treePanel = new TreePanel(model);

		this.treePanel.getTree().addTreeSelectionListener(
				new TreeSelectionListener() {
					public void valueChanged(TreeSelectionEvent e) {
						final DefaultMutableTreeNode node = (DefaultMutableTreeNode) ShopEditorGUI.this
								.getTreePanel().getTree()
								.getLastSelectedPathComponent();

						if (node == null) {
							return;
						}

						Item userObj = (Item) node.getUserObject();
						// A node built from an item with a null child list is a leaf and opens the
						// detail editor. Any other node, including one with an empty child list,
						// shows the category preview.
						if (!node.getAllowsChildren()) {
							ShopEditorGUI.this.showDetailPanel(userObj);
						} else {
							ShopEditorGUI.this.showCategoryPreview(userObj);
						}
					}
				});

		this.emptyPanel = new PrintablePanel();
		this.emptyPanel.add(new JLabel(new ImageIcon("imgs\\002.gif")));

		this.scrollPane = new JScrollPane(this.emptyPanel);

		// The split is horizontal: tree on the left, content on the right. With resize weight 0,
		// extra width goes entirely to the right side.
		this.splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, false, this.treePanel,
				this.scrollPane);

		this.splitPane.setOneTouchExpandable(true);
		this.splitPane.setDividerLocation(250);
		// Moving the divider still works, and the one-touch arrows can collapse either side.
		this.splitPane.setResizeWeight(0);

		contentPane.add(this.splitPane, BorderLayout.CENTER);
	}

	/**
	 * Returns true only after editor.load succeeds. A cancelled chooser, a missing file, a
	 * directory, a failed unpack or a load error all return false, with a message shown for every
	 * case except a cancelled, missing or non-file choice. A file the filter rejects is passed to
	 * load as it is, without unpacking.
	 */
	public final boolean openArchive(File file) {
		File f = null;
		final ArchiveFileFilter filter = new ArchiveFileFilter();
		final JFileChooser chooser = new JFileChooser();
		chooser.setDialogType(JFileChooser.OPEN_DIALOG);
		chooser.setFileFilter(filter);
		int option = chooser.showOpenDialog(ShopEditorGUI.this);
		if (option == JFileChooser.APPROVE_OPTION)
			f = chooser.getSelectedFile();
		if ((f != null) && (f.exists()) && (f.isFile())) {
			// Left pointing at the chosen file's folder after this method returns. saveAs later
			// opens its chooser there.
			System.setProperty("user.dir", f.getAbsoluteFile().getParent());
			if (filter.accept(f)) {
				try {
					final ZipInputStream zipIn = new ZipInputStream(
							new FileInputStream(f));
					final File xmlDir = new File(System.getProperty("java.io.tmpdir"), "xml");
					// A leftover xml folder from an earlier open is removed first. If that fails,
					// only a warning is shown and unpacking still goes ahead over the old
					// contents.
					if ((xmlDir.exists()) && (!Utilities.deleteRecursively(xmlDir))) {
						JOptionPane.showMessageDialog(this, new StringBuilder().append("Nepoda\ufffdilo se smazat adres\ufffd\ufffd ")
								.append(xmlDir.getAbsolutePath()).toString(), "Chyba",
								JOptionPane.ERROR_MESSAGE);
					}
					// The archive is expected to unpack an xml folder containing products.xml into
					// the temporary directory. Example: with a temp dir of /tmp, the loaded file
					// becomes /tmp/xml/products.xml.
					Utilities.unzip(zipIn, System.getProperty("java.io.tmpdir"));
					f = new File(xmlDir, "products.xml");
					if (!f.exists()) {
						JOptionPane.showMessageDialog(this,
								"Soubor nem\ufffd o\ufffdek\ufffdvanou strukturu.",
								"Chyba", JOptionPane.ERROR_MESSAGE);
						return false;
					}
				} catch (final FileNotFoundException e) {
					e.printStackTrace();
					JOptionPane.showMessageDialog(this, "Soubor nebyl nalezen.",
							"Chyba", JOptionPane.ERROR_MESSAGE);
					return false;
				} catch (final IOException e) {
					JOptionPane.showMessageDialog(this, "Soubor je po\ufffdkozen.",
							"Chyba", JOptionPane.ERROR_MESSAGE);
					return false;
				}
			}

			Exception exc = null;
			// This is the value set a few lines above, the archive's folder, not the value from
			// before the open. The restore therefore returns user.dir to the archive's folder.
			final String oldProp = System.getProperty("user.dir");
			try {
				// While loading, user.dir points at the grandparent of the loaded file. For an
				// extracted file that is the folder holding the xml directory. The previous value
				// is put back once load returns or fails.
				System.setProperty("user.dir", f
						.getAbsoluteFile().getParentFile().getParent());
				
				editor.load(f);
			} catch (final Exception e) {
				exc = e;
			}
			// Done outside the try so the property is restored on both success and failure before
			// the error is reported.
			System.setProperty("user.dir", oldProp);
			if (exc != null) {
				String fileName = "";
				if (f != null)
					fileName = f.getAbsolutePath();
				JOptionPane.showMessageDialog(null, new StringBuilder()
						.append("Nepoda\ufffdilo se p\ufffde\ufffd\ufffdst soubor ")
						.append(fileName).append("\nD\ufffdvod: ")
						.append(exc.getLocalizedMessage()).toString(),
						"Chyba souboru", JOptionPane.ERROR_MESSAGE);

				return false;
			}
			return true;
		}
		return false;
	}

	/**
	 * Without a known target file this behaves exactly like Save As. With one, pending panel edits
	 * are committed first and the archive is rewritten in place.
	 */
	public final void save() {
		if (editor.getFile() != null)
			try {
				commitChanges();
				editor.save(editor.getFile());
			} catch (final FileNotFoundException e) {
				JOptionPane.showMessageDialog(this,
						"Nastala neo\ufffdek\ufffdvan\ufffd chyba - do\ufffdasn\ufffd soubor nenalezen.",
						"Chyba", JOptionPane.ERROR_MESSAGE);
			} catch (final ZipException e) {
				JOptionPane.showMessageDialog(this,
						"Nastala neo\ufffdek\ufffdvan\ufffd chyba p\ufffdi komprimaci do souboru.",
						"Chyba", JOptionPane.ERROR_MESSAGE);
			} catch (final IOException e) {
				JOptionPane.showMessageDialog(this,
						"Nastala neo\ufffdek\ufffdvan\ufffd chyba p\ufffdi z\ufffdpisu do souboru.",
						"Chyba", JOptionPane.ERROR_MESSAGE);
			}
		else
			saveAs();
	}

	/**
	 * Only panels that edit data need committing. Previews and the empty panel hold nothing to
	 * write back.
	 */
	private void commitChanges() {
		if ((currentPanel instanceof SettingsPanel))
			((SettingsPanel) currentPanel).commitChanges();
		if ((currentPanel instanceof EditorDetailPanel)) {
			((EditorDetailPanel) currentPanel).commitChanges();
		}
	}

	public final void saveAs() {
		// Committed before the dialog, so edits are applied to the model even if the user then
		// cancels.
		commitChanges();
		final JFileChooser chooser = new JFileChooser(System.getProperty("user.dir"));
		chooser.setSelectedFile(new File("products.jar"));
		chooser.setDialogType(JFileChooser.SAVE_DIALOG);
		final ArchiveFileFilter filter = new ArchiveFileFilter();
		chooser.setFileFilter(filter);
		final int option = chooser.showSaveDialog(ShopEditorGUI.this);
		if (option == JFileChooser.APPROVE_OPTION) {
			File f = chooser.getSelectedFile();

			// Paths shorter than four characters cannot hold a dot plus a three-letter extension,
			// so .jar is added.
			if (f.getAbsolutePath().length() < 4)
				f = new File(f.getAbsolutePath() + ".jar");
			else {
				String ext = f.getAbsolutePath().substring(
						f.getAbsolutePath().length() - 3);
				// Keeps the name only when it ends in a dot followed by a three-letter extension
				// from the filter's set. Example: "shop" becomes "shop.jar", and "shop.jpeg"
				// becomes "shop.jpeg.jar" because its last three characters are "peg".
				if (!(filter.getExtensionSet().contains(ext))
						|| (f.getAbsolutePath().charAt(
								f.getAbsolutePath().length() - 4) != '.')) {
					f = new File(f.getAbsolutePath() + ".jar");
				}
			}
			// An existing file is deleted before writing only when the user answers Yes.
			if (f.exists()) {
				final int selection = JOptionPane.showConfirmDialog(this,
						"Soubor ji\ufffd existuje. Chcete ho p\ufffdepsat?",
						"Soubor existuje", JOptionPane.YES_NO_OPTION);
				if (selection != JOptionPane.YES_OPTION) {
					return;
				}
				// The deletion result is not checked. If the file remains, editor.save still tries
				// to write over it.
				f.delete();
			}

			try {
				editor.save(f);
			} catch (final FileNotFoundException e) {
				JOptionPane.showMessageDialog(this,
						"Nastala neo\ufffdek\ufffdvan\ufffd chyba - do\ufffdasn\ufffd soubor nenalezen.",
						"Chyba", JOptionPane.ERROR_MESSAGE);
			} catch (final ZipException e) {
				JOptionPane.showMessageDialog(this,
						"Nastala neo\ufffdek\ufffdvan\ufffd chyba p\ufffdi komprimaci do souboru.",
						"Chyba", JOptionPane.ERROR_MESSAGE);
			} catch (final IOException e) {
				JOptionPane.showMessageDialog(this,
						"Nastala neo\ufffdek\ufffdvan\ufffd chyba p\ufffdi z\ufffdpisu do souboru.",
						"Chyba", JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	/**
	 * Returned so callers can reach the preview. The preview always goes into the scroll pane,
	 * which also replaces a detail panel previously placed directly in the split pane.
	 */
	public final JPanel showCategoryPreview(Item item) {
		CategoryPreview preview = new CategoryPreview(item, this);
		this.scrollPane.setViewportView(preview);
		this.splitPane.setRightComponent(this.scrollPane);
		return preview;
	}

	protected final JPanel showDetailPanel(Item item) {
		// Put directly into the split pane, not the scroll pane; its editor tab becomes the
		// current panel that saving commits.
		final DetailPanel detailPanel = new DetailPanel(this, item, this.editor
				.getSettings(), this.editor.getGlazes());
		// The print handler casts a non-scroll-pane right component to JTabbedPane. The detail
		// panel is the only other component placed there, so it must keep working with that cast.
		this.currentPanel = detailPanel.editorPanel;
		this.splitPane.setRightComponent(detailPanel);

		// Returns the editor tab rather than the whole detail panel.
		return this.currentPanel;
	}

	/**
	 * Recursively mirrors the item hierarchy. A null child list marks a leaf; a non-null list,
	 * even an empty one, makes a branch. Example: a category with no children still shows as a
	 * folder and opens the category preview when selected.
	 */
	public final DefaultMutableTreeNode buildTreeNode(Item parent) {
		final DefaultMutableTreeNode parentNode = new DefaultMutableTreeNode(parent);
		List childList = parent.getChildren();
		if (childList != null) {
			parentNode.setAllowsChildren(true);
			for (Object obj : childList) {
				Item item = (Item) obj;
				DefaultMutableTreeNode node;
				if (item.getChildren() != null) {
					// The recursive call already sets allowsChildren to true, because this item's
					// child list is non-null.
					node = buildTreeNode(item);
					node.setAllowsChildren(true);
				} else {
					node = new DefaultMutableTreeNode(item);
					node.setAllowsChildren(false);
				}

				parentNode.add(node);
			}
			return parentNode;
		}

		parentNode.setAllowsChildren(false);

		return parentNode;
	}

	public static void main(String[] args) {
		final ShopEditor editor = new ShopEditor();
		final ShopEditorGUI gui = new ShopEditorGUI(editor, LF_JGOODIES);
		gui.setTitle("Editor");
		final Dimension screenSize = Toolkit.getDefaultToolkit()
				.getScreenSize();
		gui.setSize(1024, 768);
		// Centers the fixed 1024×768 window. Example: on a 1920×1080 screen the location is (448,
		// 156). A screen smaller than the window gives negative coordinates.
		gui.setLocation((screenSize.width - 1024) / 2,
				(screenSize.height - 768) / 2);
		gui.setVisible(true);
	}

	/**
	 * Values for the look-and-feel switch in the constructor. The switch depends only on the two
	 * values being different.
	 */
	private static final int LF_JGOODIES = 2;

	private static final int LF_NATIVE = 1;
	public final ShopEditor getEditor() {
		return this.editor;
	}
}
