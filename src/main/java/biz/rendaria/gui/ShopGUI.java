/*
 * Builds the application's main Swing window: a menu bar, a product tree on the left, and a scroll
 * pane on the right whose viewport shows one content panel at a time (gallery, item detail, caret,
 * purchase list or price summary). Tree selection, gallery clicks, menu items and the caret button
 * all swap that viewport view, and a container listener on the viewport switches the caret button
 * between its two roles. Startup blocks in dialogs until the shop has a caret or an order file was
 * given. Orders are saved and loaded through the shop's archive methods, and every visible text
 * passes through localize, which falls back to the key.
 */
package biz.rendaria.gui;

import biz.rendaria.Caret;
import biz.rendaria.Item;
import biz.rendaria.Shop;
import biz.rendaria.beans.Partner;
import biz.rendaria.utils.Properties;

import com.jgoodies.looks.plastic.Plastic3DLookAndFeel;
import com.jgoodies.looks.plastic.theme.ExperienceBlue;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.JobName;
import javax.print.attribute.standard.MediaPrintableArea;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.LookAndFeel;
import javax.swing.ScrollPaneConstants;
import javax.swing.UIManager;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactoryConfigurationError;

import org.xml.sax.SAXException;

/**
 * Main window of application with access to menu commands and content panels.
 */
public class ShopGUI extends JFrame {
	/**
	 * Model behind every panel; products, caret, customer, seller, settings and properties are all
	 * read from it on demand rather than copied here.
	 */
	final Shop shop;
	/**
	 * Holds exactly one content view at a time; printView searches this viewport for a Printable,
	 * and the viewport's container listener reacts to each view swap.
	 */
	public JScrollPane scrollPane;
	private final JSplitPane splitPane;
	/**
	 * Assigned only after openFile may already have run for a command-line order file, so code
	 * reachable from openFile must tolerate this being null.
	 */
	final TreePanel treePanel;
	/**
	 * Last DetailPanel shown, replaced on each leaf selection in the tree or click in a gallery.
	 */
	PrintablePanel detailPanel;

	// Menu items
	private JMenuBar menuBar;
	private JMenu fileMenu, purchaseMenu, toolsMenu, helpMenu;
	/**
	 * These public items get no action listener in this class; the private ones below are wired in
	 * the constructor.
	 */
	public JMenuItem
		exitItem,    // shutdown menu item
		printItem,
		itemsItem,
		priceItem,
		consumersItem;
	private JMenuItem
		newItem,     // starts new order
		openItem,    // opens order file
		saveAsItem,  // saves order to file
		netSettingsItem; // shows proxy panel
	public JMenuItem
		updateInternetItem,
		updateFileItem,
		versionDataItem,
		aboutItem;
	/**
	 * Lazily created by the partner insert button or by showPricePurchase, and reset to null by
	 * onPurchaseHeadDisposed so the next use builds a fresh one.
	 */
	PurchaseHead purchaseHead = null;
	/**
	 * Created once and then rebuilt in place with buildLayout until onPricePurchaseDisposed clears
	 * it.
	 */
	private PricePurchase pricePurchase;
	/**
	 * Replaced by a new ItemsPurchase on every showItemsPurchase call.
	 */
	private ItemsPurchase itemsPurchase;
	/**
	 * Created before any order file is opened, because showItemsPurchase and saveOrder read its
	 * selected partner.
	 */
	public PartnerPanel partnerPanel;
	private static final long serialVersionUID = -2404505044917207337L;

	/**
	 * lookAndFeelType 0 keeps the current look, 1 selects the system look and 2 the Plastic look;
	 * a non-null orderFile skips the startup dialog and is loaded directly.
	 */
	public ShopGUI(Shop shop, int lookAndFeelType, File orderFile) {
		this.shop = shop;
		
		// use localized strings in file choosers
		UIManager.put("FileChooser.lookInLabelText", localize("look.in"));
		UIManager.put("FileChooser.saveInLabelText", localize("save.in"));
		UIManager.put("FileChooser.fileNameLabelText", localize("file.name"));
		UIManager.put("FileChooser.filesOfTypeLabelText", localize("files.type"));
		UIManager.put("FileChooser.acceptAllFileFilterText", localize("files.all"));
		UIManager.put("FileChooser.cancelButtonText", localize("cancel"));
		UIManager.put("FileChooser.openButtonText", localize("open"));
		UIManager.put("FileChooser.saveButtonText", localize("save"));

		// On startup, if user did not set caret yet, show appropriate dialog
		boolean isOrderOpened = false;
		// Repeats until the shop reports a caret; cancelling the glaze dialog makes selectCaret
		// return null, so the question is asked again.
		while (shop.getCaret() == null && orderFile == null) {
			boolean isOpened = false;
			// The third option is the default, so pressing Enter chooses the exit path.
			Object[] options = {localize("option1"), localize("option2"), localize("option3")};
			int n = JOptionPane.showOptionDialog(this,
				    localize("optionQuestion"),
				    localize("purchase.select.question"),
				    JOptionPane.YES_NO_CANCEL_OPTION,
				    JOptionPane.QUESTION_MESSAGE,
				    null,
				    options,
				    options[2]);
			// n is the index of the chosen option (0, 1 or 2, matching YES, NO and CANCEL);
			// closing the dialog yields CLOSED_OPTION, which also exits.
			switch (n) {
				case JOptionPane.YES_OPTION:
					shop.setCaret(selectCaret());
					break;
				case JOptionPane.NO_OPTION:
					// Only loads the archive; the purchase cannot be shown yet because the tree
					// and panels do not exist, so showing it is deferred to the end of the
					// constructor.
					openFile(false, null);
					isOpened = true;
					break;
				case JOptionPane.CANCEL_OPTION:
				case JOptionPane.CLOSED_OPTION:
					System.exit(0);
					break;
			}
			// Holds the value from the last pass of the loop only.
			isOrderOpened = isOpened;
		}
		setIconImage(loadIcon("imgs/iconapp.jpg").getImage());

		// Look And Feel
		if (lookAndFeelType > 0) {
			setLookAndFeel(lookAndFeelType, this);
		}

		// close window behavior
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent we) {
				new WindowEvent(we.getWindow(), WindowEvent.WINDOW_ACTIVATED);
				confirmExit();
			}
		});
		// With DO_NOTHING_ON_CLOSE the frame closes only when confirmExit ends the program;
		// answering no leaves the window open.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

		// --- Building components ---
		Container cp = getContentPane();

		// Menu
		menuBar = new JMenuBar();

		// Menu File
		fileMenu = new JMenu(localize("file"));
		fileMenu.setMnemonic('S');
		printItem = new JMenuItem(localize("print"), loadIcon("imgs/printer.png"));
		printItem.setMnemonic('T');
		fileMenu.add(printItem);
		exitItem = new JMenuItem(localize("exit"), loadIcon("imgs/shut.png"));
		exitItem.setMnemonic('K');
		fileMenu.add(exitItem);

		// Menu Purchase
		purchaseMenu = new JMenu(localize("purchase"));
		purchaseMenu.setMnemonic('B');
		newItem = new JMenuItem(localize("new"), loadIcon("imgs/window.png"));
		newItem.setMnemonic('N');
		purchaseMenu.add(newItem);
		itemsItem = new JMenuItem(localize("items"), loadIcon("imgs/box.png"));
		itemsItem.setMnemonic('L');
		purchaseMenu.add(itemsItem);
		// This constructor takes VK_C as the mnemonic and attaches no icon.
		priceItem = new JMenuItem(localize("price"), KeyEvent.VK_C);
		purchaseMenu.add(priceItem);
		saveAsItem = new JMenuItem(localize("save.as"), loadIcon("imgs/floppy.png"));
		saveAsItem.setMnemonic('A');
		purchaseMenu.add(saveAsItem);
		openItem = new JMenuItem(localize("open"), loadIcon("imgs/folder.png"));
		openItem.setMnemonic('O');
		purchaseMenu.add(openItem);
		consumersItem = new JMenuItem(localize("consumers"), loadIcon("imgs/users.png"));
		consumersItem.setMnemonic('D');
		purchaseMenu.add(consumersItem);

		// Menu  Tools
		toolsMenu = new JMenu(localize("tools"));
		toolsMenu.setMnemonic('P');
		updateFileItem = new JMenuItem(localize("update.file"), loadIcon("imgs/dvd.png"));
		updateFileItem.setMnemonic('S');
		toolsMenu.add(updateFileItem);
		updateInternetItem = new JMenuItem(localize("update.internet"), loadIcon("imgs/globe.png"));
		updateInternetItem.setMnemonic('I');
		toolsMenu.add(updateInternetItem);
		netSettingsItem = new JMenuItem(localize("net.settings"), loadIcon("imgs/config.png"));
		netSettingsItem.setMnemonic('N');
		toolsMenu.add(netSettingsItem);

		// Menu Help
		helpMenu = new JMenu(localize("help"));
		helpMenu.setMnemonic('P');
		aboutItem = new JMenuItem(localize("about"), loadIcon("imgs/si.png"));
		aboutItem.setMnemonic('O');
		// versionDataItem is added before aboutItem, so it appears first in the Help menu.
		versionDataItem = new JMenuItem(localize("version.data"), loadIcon("imgs/box.png"));
		versionDataItem.setMnemonic('V');
		helpMenu.add(versionDataItem);
		helpMenu.add(aboutItem);

		// Menu - joins menus to menu bar
		menuBar.add(fileMenu);
		menuBar.add(purchaseMenu);
		menuBar.add(toolsMenu);
		menuBar.add(helpMenu);
		setJMenuBar(menuBar);

		// - Menu listener
		// File - open
		openItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent el) {
				// true makes a successful load also display the restored purchase; null makes
				// openFile show a chooser first.
				openFile(true, null);
			}
		});
		// File - new
		newItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent el) {
				// Offers to save the current order before the caret is replaced; cancelling the
				// save dialog still continues to the glaze selection.
				saveOrder();
				Caret newCaret;
				if ((newCaret = selectCaret()) != null) {
					shop.setCaret(newCaret);
					// Requires at least one product, since get(0) fails on an empty list.
					showItemGallery((Item)shop.getProducts().get(0));
					getTreePanel().getTree().collapseRow(0);
					// Selecting row 0 normally fires the tree selection listener, which replaces
					// the gallery with the view for that row.
					getTreePanel().getTree().setSelectionInterval(0, 0);
				}
			}
		});
		// File - save as
		saveAsItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent el) {
				saveOrder();
			}
		});
		// Tools - net settings
		netSettingsItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent el) {
				// Modal, so setVisible below blocks until the proxy panel closes the dialog; on a
				// 1920x1080 screen the 480x195 dialog is placed at (720, 442).
				JDialog settingsDialog = new JDialog(ShopGUI.this, localize("connection.settings"), true);
				ProxyPanel proxyPanel = new ProxyPanel(settingsDialog, shop.getProperties());
				Dimension windowSize = Toolkit.getDefaultToolkit().getScreenSize();
				Dimension dialogSize = new Dimension(480, 195);
				settingsDialog.setContentPane(proxyPanel);
				settingsDialog.setSize(dialogSize);
				settingsDialog.setLocation((windowSize.width - dialogSize.width) / 2,
					(windowSize.height - dialogSize.height) / 2);
				settingsDialog.setResizable(false);
				settingsDialog.setVisible(true);
			}
		});

		// Partner panel
		partnerPanel = new PartnerPanel(shop.getProperties());
		// Partner panel listeners
		partnerPanel.getInsertButton().addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent el) {
				// Creates the head with an empty title on first use, then always sets the consumer
				// to the partner currently chosen in the panel.
				if (purchaseHead == null) {
					purchaseHead = new PurchaseHead("", getShop().getSeller(), partnerPanel.getSelectedPartner(), getProperties());
				}
				purchaseHead.setConsumer(partnerPanel.getChosenPartner());
			}
		});

		// Detail panel
		PrintablePanel emptyPanel = new PrintablePanel();
		// Placeholder view so the viewport has content before the first tree selection.
		scrollPane = new JScrollPane(emptyPanel);
		// Should open order file (exists in argument)?
		if (orderFile != null) {
			// Runs before treePanel is assigned, which is why showItemsPurchase checks treePanel
			// for null.
			isOrderOpened = openFile(true, orderFile);
		}

		// Tree panel
		final DefaultTreeModel treeModel = new DefaultTreeModel(buildTree(shop.getProducts()));
		// Leaf or folder display now follows each node's allowsChildren flag set in buildTreeNode,
		// not its child count, so an empty folder still shows as a folder.
		treeModel.setAsksAllowsChildren(true);
		treePanel = new TreePanel(treeModel, shop.getProperties());

		// --- Treepanel Listeners ---
		// products selection
		treePanel.getTree().addTreeSelectionListener(new TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent tse) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) treePanel.getTree().getLastSelectedPathComponent();
				// clearSelection, used by several views, fires this listener with no selected
				// node.
				if (node == null) {
					return;
				}
				Object nodeInfo = node.getUserObject();
				// Nodes built with allowsChildren false become a detail panel; every other node,
				// including top-level products, whose nodes keep the default true, opens a gallery
				// of its leaves.
				if (!node.getAllowsChildren()) {
					Item item = (Item) nodeInfo;
					detailPanel = new DetailPanel(ShopGUI.this, item, shop.getProperties(),
						shop.getSettings(), shop.getGlazes(), shop.getCaret());
					scrollPane.setViewportView(detailPanel);
					// Detail views force a vertical scrollbar, while the gallery and purchase
					// views show one only as needed.
					scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
				} else {
					Item item = (Item) (node.getUserObject());
					showItemGallery(item);
				}
			}
		});
		// caret button
		treePanel.getCaretButton().addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent el) {
				// Shows the caret panel and clears the tree selection; adding the panel triggers
				// the container listener, which turns this button into a purchase button.
				Caret caret = shop.getCaret();
				CaretPanel caretPanel = new CaretPanel(ShopGUI.this, caret, shop.getProperties());
				scrollPane.setViewportView(caretPanel);
				scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
				treePanel.getTree().clearSelection();
			}
		});

		// - container listener
		scrollPane.getViewport().addContainerListener(new ContainerListener() {
			public void componentAdded(ContainerEvent ce) {
				Component component = ce.getChild();
				if (component.getClass().equals(CaretPanel.class)) {
					JButton actionButton = treePanel.getCaretButton();
					// Swaps the button's first registered listener for one that opens the purchase
					// list, so each click has a single action.
					actionButton.removeActionListener(actionButton.getActionListeners()[0]);
					actionButton.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent el) {
							// Totals are recomputed before the purchase list is built so it shows
							// current sums.
							getShop().computeTotals();
							showItemsPurchase(getShop().getCustomer());
						}
					});
					actionButton.setText(localize("purchase"));
				}
			}
			// setViewportView removes the previous view, so leaving the caret panel restores the
			// button's caret label and its original action.
			public void componentRemoved(ContainerEvent ce) {
				Component component = ce.getChild();
				if (component.getClass().equals(CaretPanel.class)) {
					JButton caretButton = treePanel.getCaretButton();
					caretButton.setText(localize("caret"));
					caretButton.removeActionListener(caretButton.getActionListeners()[0]);
					caretButton.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent el) {
							Caret caret = shop.getCaret();
							CaretPanel caretPanel = new CaretPanel(ShopGUI.this, caret, shop.getProperties());
							scrollPane.setViewportView(caretPanel);
							scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
							treePanel.getTree().clearSelection();
						}
					});
				}
			}
		});

		// Split pane with detail and tree panel
		splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, false, treePanel, scrollPane);
		splitPane.setOneTouchExpandable(true);
		splitPane.setDividerLocation(250);
		splitPane.setResizeWeight(0);
		cp.add(splitPane, BorderLayout.CENTER);

		// Sets selected first tree node
		treePanel.getTree().setSelectionRow(0);

		// --- Display only selected customer on startup ---
		if (isOrderOpened) {
			Partner customer = shop.getCustomer();
			shop.computeTotals();
			showItemsPurchase(customer);
		}
	}


	/**
	 * Loads icon from application resources.
	 */
  private ImageIcon loadIcon(String path) {
    // Resolves the path through the shop's class loader, relative to the resource root rather than
    // to this package.
    return new ImageIcon(shop.getClassLoader().getResource(path));
  }

	/**
	 * Only the first option, yes, maps to YES_OPTION; no or closing the dialog keeps the program
	 * running.
	 */
	public final void confirmExit() {
		Object[] options = { localize("yes"), localize("no") };
		int n = JOptionPane.showOptionDialog(null,
			localize("question.end"),
			localize("confirm"),
			JOptionPane.DEFAULT_OPTION,
			JOptionPane.QUESTION_MESSAGE,
			null,
			options,
			options[0]);

		if (n == JOptionPane.YES_OPTION) {
			// Save comes first, and exiting continues even if that dialog is cancelled; a failure
			// while saving rebates is only printed and does not stop the exit.
			saveOrder();
			if (shop.getCaret() != null) {
				try {
					shop.getCaret().saveRebates();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			System.exit(0);
		}
	}

	/**
	 * Used by the startup loop and by the new-order item; returns null when the glaze dialog is
	 * not confirmed, and nothing in the shop changes here.
	 */
	public final Caret selectCaret() {
		Caret newCaret;
		JDialog glazeDialog = new JDialog(this, localize("glaze.select.question"), true);
		GlazeSelectionPanel glazePanel = new GlazeSelectionPanel(glazeDialog, shop.getProperties(), shop.getGlazes());
		glazeDialog.setContentPane(glazePanel);
		glazeDialog.setSize(200, 140);
		Dimension windowSize = Toolkit.getDefaultToolkit().getScreenSize();
		glazeDialog.setLocation((windowSize.width - glazeDialog.getWidth()) / 2,
			(windowSize.height - glazeDialog.getHeight()) / 2);
		glazeDialog.setResizable(false);
		// Blocks until the glaze panel closes the modal dialog.
		glazeDialog.setVisible(true);
		if (!glazePanel.isConfirmed()) return null;
		newCaret = new Caret(shop.getGlazes(), glazePanel.getSelectedGlaze(), shop.getSettings());
		return newCaret;
	}

	public final Shop getShop() {
		return shop;
	}

	/**
	 * Starts in the working directory and shows only files accepted by ArchiveFileFilter; returns
	 * null when the user cancels.
	 */
	public final File chooseUpdateFile() {
		File updateFile = null;
		ArchiveFileFilter filter = new ArchiveFileFilter();
		JFileChooser chooseFileDialog = new JFileChooser(System.getProperty("user.dir"));
		chooseFileDialog.setDialogTitle(localize("update.file"));
		chooseFileDialog.setDialogType(JFileChooser.OPEN_DIALOG);
		chooseFileDialog.setFileFilter(filter);
		int result = chooseFileDialog.showOpenDialog(ShopGUI.this);
		if (result == JFileChooser.APPROVE_OPTION) {
			updateFile = chooseFileDialog.getSelectedFile();
		}
		return updateFile;
	}
	
	public final void printView() {
		PrinterJob printerJob = PrinterJob.getPrinterJob();
		PrintRequestAttributeSet aset = new HashPrintRequestAttributeSet();
		aset.add(new JobName(localize("printjob.name"), null));
		// Set the margins to 1/4 inch
		aset.add(new MediaPrintableArea(0.25f, 0.25f, 8f, 10.5f, MediaPrintableArea.INCH));
		// Search component printable
		Printable printable = null;
		// Keeps the last Printable in the viewport, which normally holds a single view.
		for (Component component : scrollPane.getViewport().getComponents()) {
			if (component instanceof Printable) {
				printable = (Printable) component;
			}
		}
		if (printable != null) {
			// Get a PageFormat object.  
			PageFormat pageFormat = printerJob.defaultPage();

			// A Paper object is used to manipulate the page size, margins, etc.  
			Paper paper = pageFormat.getPaper(); 

			// A4 paper size in pt (1 pt = 1/72 inch)
			paper.setSize(595.275590551181, 841.8897637795275);

			// Margins convert millimetres to points as mm times 72 divided by 25.4; 8 mm gives
			// 22.677 pt.
			final double leftMarginInPt = 22.677165354330707;   // 8 mm
			final double rightMarginInPt = 22.677165354330707;  // 8 mm
			final double topMarginInPt = 17.00787401574803;     // 6 mm
			final double bottomMarginInPt = 42.519685039370074; // 15 mm
			// For A4 this leaves an imageable area of 595.28 - 45.35 = 549.92 pt wide and 841.89 -
			// 17.01 - 42.52 = 782.36 pt high.
			paper.setImageableArea(leftMarginInPt, topMarginInPt,
					paper.getWidth() - leftMarginInPt - rightMarginInPt,
					paper.getHeight() - topMarginInPt - bottomMarginInPt);

			// Set the new page format  
			pageFormat.setPaper(paper);

			// Pass the PageFormat and the printable component
			// to the PrinterJob object for printing. 
			printerJob.setPrintable(printable, pageFormat);
			// Returns false when the user cancels, and nothing is printed then.
			boolean dialogResult = printerJob.printDialog();
			if (dialogResult) {
				try { printerJob.print(); }
				catch (Exception ex) {
					ex.printStackTrace();
					JOptionPane.showMessageDialog(ShopGUI.this, localize("print.error"),
						localize("error"), JOptionPane.ERROR_MESSAGE);
				}
			}
		// Can't print nor set printable, at least one printable component must be in trees subpanel 
		} else {
			// Shown when the viewport holds no Printable view.
			JOptionPane.showMessageDialog(ShopGUI.this, localize("info14"),
				localize("error"), JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Shows panel with order summary.
	 */	
	public final JPanel showPricePurchase(Partner customer, Map<String, String> properties) {
		// Clearing first fires the tree listener with no node, which returns early, so the tree
		// does not replace the summary shown below.
		treePanel.getTree().clearSelection();
		if (purchaseHead == null) {
			// The passed partner goes into the same constructor slot the insert button fills with
			// the seller, and the partner panel's selected partner into the consumer slot; for an
			// existing head only the provider and title are changed.
			purchaseHead = new PurchaseHead(
				localize("price.small"), 
				customer, 
				partnerPanel.getSelectedPartner(), 
				shop.getProperties());
		} else {
			purchaseHead.setProvider(customer);
			purchaseHead.setTitle(localize("price.small"));
		}
		// Create or update layout
		if (pricePurchase == null) {
			pricePurchase = new PricePurchase(purchaseHead, properties, shop.getSettings(), shop.getProperties());
		} else {
			// Reuses the cached panel and rebuilds its content for the current head and
			// properties.
			pricePurchase.buildLayout(purchaseHead, properties);
		}
		scrollPane.setViewportView(pricePurchase);
		scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		return pricePurchase;
	}
	
	/**
	 * Shows gallery of products belonging to branch.
	 * @param folderItem Item whose leaves are shown in gallery.
	 * @return Gallery panel shown in scroll pane.
	 */
	public final JPanel showItemGallery(Item folderItem) {
		JPanel galleryPanel = new PrintablePanel();
		List<Item> children = folderItem.getLeaves();
		// Gives one image row and one spacer row per pair of leaves plus a top row: 5 leaves give
		// 5/2 + 1 = 3 pairs, so 1 + 6 = 7 rows; no leaves give a single row.
		int rowCount = 1 + ((children.size() / 2 + (int) Math.signum(children.size() % 2)) << 1);
		double rowSize[] = new double[rowCount];
		rowSize[0] = 5;
		rowSize[rowCount - 1] = TableLayout.FILL;
		for (int index = 1; index < rowCount - 1; index += 2) {
			// A missing left icon still reserves 20 px, and a missing right icon adds nothing; a
			// 120 px left icon with no right neighbour gives a row of 136 px.
			int imageHeightLeft = 20;
			// Row index i holds leaves i-1 (left) and i (right), so row 3 holds leaves 2 and 3.
			if (children.get(index - 1).getMainImageIcon() != null) {
				imageHeightLeft = children.get(index - 1).getMainImageIcon().getIconHeight();
			}
			int imageHeightRight = 0;
			// The index check covers an odd count, where the last row has no right leaf.
			if (index < children.size() &&
				children.get(index).getMainImageIcon() != null) {
				imageHeightRight = children.get(index).getMainImageIcon().getIconHeight();
			}
			rowSize[index] = Math.max(imageHeightLeft, imageHeightRight) + 16;
			rowSize[index + 1] = 4;
		}
		// Images sit in the PREFERRED columns 1 and 3, while the FILL columns share the remaining
		// width around and between them.
		double[] columnSize = {TableLayout.FILL, TableLayout.PREFERRED, TableLayout.FILL, TableLayout.PREFERRED, TableLayout.FILL};
		double[][] tableSize = {columnSize, rowSize};
		galleryPanel.setLayout(new TableLayout(tableSize));
		boolean isLeftColumn = true;
		int rowNumber = 1;
		for (final Item leaf : children) {
			final ItemPreviewPanel imagePanel = new ItemPreviewPanel(leaf.getName(), leaf.getMainImageIcon());
			imagePanel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			imagePanel.addMouseListener(new MouseAdapter() {
				public void mouseClicked(MouseEvent me) {
					// Clearing the selection fires the tree listener with no node, which returns
					// early, so the detail panel set below is not replaced.
					treePanel.getTree().expandPath(treePanel.getTree().getSelectionPath());
					// Force tree to a state without selection
					treePanel.getTree().clearSelection();
					detailPanel = new DetailPanel(ShopGUI.this, leaf, shop.getProperties(), 
						shop.getSettings(), shop.getGlazes(), shop.getCaret());
					scrollPane.setViewportView(detailPanel);
					scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
				}
			});
			if (isLeftColumn) {
				// TableLayout constraint in "column,row" form; column 1 is the left image column.
				galleryPanel.add(imagePanel, "1," + Integer.toString(rowNumber));
			} else { // right column
				galleryPanel.add(imagePanel, "3," + Integer.toString(rowNumber));
				if (leaf.getMainImageIcon() != null) {
					rowSize[rowNumber] = leaf.getMainImageIcon().getIconHeight();
				} else {
					rowSize[rowNumber] = 0;
				}
				// Moves past the spacer row to the next image row once a row holds two leaves.
				rowNumber += 2;
			}
			isLeftColumn = !isLeftColumn; // toggle column
		}
		scrollPane.setViewportView(galleryPanel);
		scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		return galleryPanel;
	}

	/**
	 * Builds and shows partners shopping list.
	 * @param customer Customer partner object
	 * @return Panel with purchased products.
	 */
	public final JPanel showItemsPurchase(Partner customer) {
		// Clear selection in tree panel
		if (treePanel != null) {
			treePanel.getTree().clearSelection();
		}
		// -- Partner selection --
		if (partnerPanel.getSelectedPartner() == null) {
			// If some consumers are already set, return an error
			if (partnerPanel.getPartners().size() > 0) {
				JOptionPane.showMessageDialog(null, localize("info19"),
					localize("error"), JOptionPane.ERROR_MESSAGE);
				return null;
			}
			// Select first partner
			JDialog consumersDialog = new JDialog(this, localize("customer"), true);
			PartnerDialogPanel consumerSelectionPanel = new PartnerDialogPanel(consumersDialog, shop.getProperties());
			consumersDialog.setContentPane(consumerSelectionPanel);
			consumersDialog.setSize(390, 240);
			Dimension windowSize = Toolkit.getDefaultToolkit().getScreenSize();
			consumersDialog.setLocation((windowSize.width - consumersDialog.getWidth()) / 2,
				(windowSize.height - consumersDialog.getHeight()) / 2);
			consumersDialog.setResizable(false);
			consumersDialog.setVisible(true);
			// Returns null if the dialog is cancelled, and the view stays unchanged.
			if (!consumerSelectionPanel.isConfirmed()) return null;
			partnerPanel.addPartner(consumerSelectionPanel.getDetailPanel());
		}
		if (customer == null) {
			// A null customer falls back to the partner panel's selected partner.
			customer = partnerPanel.getSelectedPartner();
		}
		// Load partner from first record and build layout
		Properties properties = shop.getProperties();
		Caret caret = shop.getCaret();
		itemsPurchase = new ItemsPurchase(properties, caret, shop.getSeller(), customer);
		scrollPane.setViewportView(itemsPurchase);
		scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		return itemsPurchase;
	}

	/**
	 * Builds tree from list of items.
	 */
	final public DefaultMutableTreeNode buildTree(List<Item> products) {
		// The root item gets every product as a child, but only products without a parent become
		// top-level nodes; nested products appear through buildTreeNode's recursion, so product B
		// with parent A shows only under A.
		Item treeRoot = new Item("Obsah");
		DefaultMutableTreeNode root = new DefaultMutableTreeNode(treeRoot);

		for (Item product : products) {
			treeRoot.addChild(product);
			if (product.getParent() == null) {
				root.add(buildTreeNode(product, products));
			}
		}
		return root;
	}

	private DefaultMutableTreeNode buildTreeNode(Item product, List<Item> products) {
		DefaultMutableTreeNode treeNode = new DefaultMutableTreeNode(product);
		DefaultMutableTreeNode childNode;
		List<Item> children = product.getChildren();
		// A node with a null child list gets no children; the same null test below decides leaf or
		// folder for each child.
		if (children != null) {
			for (Item child : children) {
				// A non-null child list, even an empty one, makes the child a folder; null makes
				// it a leaf that shows a detail panel.
				if (child.getChildren() != null) {
					childNode = buildTreeNode(child, products);
					childNode.setAllowsChildren(true);
				} else {
					childNode = new DefaultMutableTreeNode(child);
					childNode.setAllowsChildren(false);
				}
				treeNode.add(childNode);
			}
		}
		return treeNode;
	}

	/**
	 * Sets application visual design (plastic or system).
	 */
	public final static void setLookAndFeel(int lookAndFeelType, Object component) {
		// Gives UIManager a class loader from which it can load the look-and-feel classes.
		UIManager.put("ClassLoader", UIManager.class.getClassLoader());
		// Set look and feel
		String lafName = null;
		LookAndFeel laf = null;
    try {
			switch (lookAndFeelType) {
				case 1 :
					lafName = UIManager.getSystemLookAndFeelClassName();
					break;
				case 2 :
					laf = new Plastic3DLookAndFeel();
					Plastic3DLookAndFeel.setPlasticTheme(new ExperienceBlue());
					break;
			}
			// Type 1 installs by class name, and any other type installs the LookAndFeel instance;
			// failures are only printed, leaving the previous look active.
			if (lookAndFeelType == 1) {
				UIManager.setLookAndFeel(lafName);
			} else {
				UIManager.setLookAndFeel(laf);
			}
    } catch (Exception e) {
      e.printStackTrace();
    }
    // Lets UI delegates load resources through the class loader of the given component's class.
    UIManager.getLookAndFeelDefaults().put("ClassLoader", component.getClass().getClassLoader());
  }

	// Save orders to file with filechooser dialog
	final public void saveOrder() {
		// Display save dialog
		JFileChooser saveOrderDialog = new JFileChooser(shop.getLastPath());
		// Proposes a default name in the last used directory; nothing is written if the dialog is
		// cancelled.
		saveOrderDialog.setSelectedFile(new File("objednavka.obj"));
		saveOrderDialog.setDialogType(JFileChooser.SAVE_DIALOG);
		saveOrderDialog.setDialogTitle(localize("save.purchase"));
		int showDialogResult = saveOrderDialog.showSaveDialog(ShopGUI.this);
		if (showDialogResult == JFileChooser.APPROVE_OPTION) {
			File orderFile = saveOrderDialog.getSelectedFile();
			// The directory is remembered before writing, so it is kept even if the save then
			// fails.
			shop.saveLastPath(saveOrderDialog.getCurrentDirectory().getAbsolutePath());
			// The check is case-sensitive: "order" becomes "order.obj" and "order.OBJ" becomes
			// "order.OBJ.obj".
			if (!orderFile.getAbsolutePath().endsWith(".obj")) {
				orderFile = new File(orderFile.getAbsolutePath() + ".obj");
			}
			try {
				// The shop's customer takes precedence; the partner panel's selection is used only
				// when the shop has none.
				if (shop.getCustomer() != null) {
					shop.saveArchive(orderFile, shop.getCustomer());
				} else {
					shop.saveArchive(orderFile, partnerPanel.getSelectedPartner());
				}
			} catch(FileNotFoundException ffne) {
				JOptionPane.showMessageDialog(ShopGUI.this,
					localize("file.not.producible"), localize("file.error"),
					JOptionPane.ERROR_MESSAGE);
			} catch (IOException ioe) {
				ioe.printStackTrace();
				JOptionPane.showMessageDialog(ShopGUI.this,
					localize("file.write.error"), localize("file.error"),
					JOptionPane.ERROR_MESSAGE);
			} catch (ParserConfigurationException ex) {
				ex.printStackTrace();
				JOptionPane.showMessageDialog(ShopGUI.this,
					localize("file.write.error"), localize("file.error"),
					JOptionPane.ERROR_MESSAGE);
			} catch (TransformerFactoryConfigurationError e) {
				// This error is only printed, with no message shown to the user.
				e.printStackTrace();
			} catch (TransformerException e) {
				e.printStackTrace();
				JOptionPane.showMessageDialog(ShopGUI.this,
					localize("file.write.error"), localize("file.error"),
					JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	/**
	 * Open archivate file.
	 * @param isPurchaseRecovered Able purchase to be restored and displayed in gui.
	 * @param file File to be opened, if null file open chooser is displayed.
	 * @return Operation success.
	 */
	public final boolean openFile(boolean isPurchaseRecovered, File file) {
		// If file is null, open dialog is displayed to let user select file
		if (file == null) {
			// Starts in the last used directory; cancelling leaves file null, so the method
			// returns false.
			JFileChooser chooseFileDialog = new JFileChooser(shop.getLastPath());
			chooseFileDialog.setDialogType(JFileChooser.OPEN_DIALOG);
			int result = chooseFileDialog.showOpenDialog(ShopGUI.this);
			if (result == JFileChooser.APPROVE_OPTION) {
				file = chooseFileDialog.getSelectedFile();
				shop.saveLastPath(chooseFileDialog.getCurrentDirectory().getAbsolutePath());
			}
		}
		// Open archivated xml file
		if (file != null) {
			try {
					shop.loadArchive(file);
					// Loads first, then recomputes totals before the purchase list is built so the
					// restored sums are current.
					if (isPurchaseRecovered) {
						Partner customer = shop.getCustomer();
						shop.computeTotals();
						showItemsPurchase(customer);
					}
					// Returns true once the archive has loaded, even if showItemsPurchase then
					// returns null.
					return true;
			} catch (IOException ioe) {
				ioe.printStackTrace();
				JOptionPane.showMessageDialog(ShopGUI.this,
					localize("file.read.error"), localize("file.error"),
					JOptionPane.ERROR_MESSAGE);
			} catch(ClassNotFoundException|SAXException|ParserConfigurationException cnfe) {
				// Format and class errors show the unreadable-file message without printing a
				// stack trace.
				JOptionPane.showMessageDialog(ShopGUI.this,
					localize("file.not.readable"), localize("file.error"),
					JOptionPane.ERROR_MESSAGE);
			} 
		}
		return false;
	}
	
	// --- Listeners for disposed components ---
	public final void onItemsPurchaseDisposed(ItemsPurchase itemsPurchase) {
		// Clearing the cache makes the next show build a new panel; the passed instance is not
		// checked.
		this.itemsPurchase = null;
	}
	
	public final void onPricePurchaseDisposed(PricePurchase pricePurchase) {
		this.pricePurchase = null;
	}

	public final void onPurchaseHeadDisposed(PurchaseHead purchaseHead) {
		this.purchaseHead = null;
	}

	public static void main(String[] args) {
		Shop shop = new Shop();
		// Type 0 leaves the look unchanged; the constructor may block in startup dialogs before
		// the window is sized or shown.
		ShopGUI gui = new ShopGUI(shop, 0, null);
		gui.setTitle("Nabidka");

		Dimension wd = Toolkit.getDefaultToolkit().getScreenSize();
		int width = 1024;
		int height = 768;
		gui.setSize(width, height);
		// Centred on screen; a 1920x1080 screen places the 1024x768 window at (448, 156).
		gui.setLocation((wd.width - width) / 2, (wd.height - height) / 2);
		gui.setVisible(true);
	}

	/**
	 * Returns user and application configuration.
	 */
	public final Properties getProperties() {
		return shop.getProperties();
	}

	/**
	 * Returns localized string.
	 * @param localeKey Property of current locale file to be translated.
	 * @return Translated text, or the key itself if no translation exists.
	 */
	final String localize(String localeKey) {
		// A missing translation shows the key itself, such as "print", instead of null.
		String value = shop.translate(localeKey);
		if (value != null) { 
			return value;
		} else {
			return localeKey;
		}
	}

	/**
	 * Returns tree panel.
	 */
	public final TreePanel getTreePanel() {
		// Still null while the constructor runs before the tree panel is created.
		return treePanel;
	}
}
