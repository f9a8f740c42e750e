/*
 * Shows one catalogue item as a printable panel: a title bar with a vertical accent strip,
 * optional images and description, a table of its variants, the selected variant's image and links
 * that open images in modal dialogs. The constructor first refills the item's pieces and price (or
 * units) cells from matching caret entries. It then builds the layout and components in
 * layoutContent, and selecting row 0 afterwards fires the selection listener that shows the first
 * variant image. Clicking a row or pressing Enter opens showPurchaseDialog, whose OK button adds a
 * CaretItem to the shared caret and raises that row's piece count in the table.
 */
package biz.rendaria.gui;

import biz.rendaria.Caret;
import biz.rendaria.Item;
import biz.rendaria.beans.CaretItem;
import biz.rendaria.beans.GlazeItem;
import biz.rendaria.beans.LinkedImage;
import biz.rendaria.gui.editor.VariantsTableModel;
import biz.rendaria.utils.Properties;

import info.clearthought.layout.TableLayout;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

public class DetailPanel extends PrintablePanel {
	private static final long serialVersionUID = 1L;
	/**
	 * Its column cells are rewritten by the constructor and back the variants table model, so the
	 * table shows the refilled values.
	 */
	final Item item;
	JTable table;
	JLabel imageLabel;
	private final Properties properties;
	JDialog purchaseDialog;
	private KeyEventDispatcher dispatcher;
	/**
	 * Replaced on each showPurchaseDialog call; the Enter dispatcher reads this field, so it
	 * clicks the OK button of the latest form.
	 */
	VariantPurchase purchase;
	final Caret caret;
	private final JFrame frame;
	/**
	 * Strip in column 0 beside the content; paint resets its height because the panel's height
	 * when layout runs is not its final one.
	 */
	private Rect accentRect;
	/**
	 * Column widths in [0] and row heights in [1] as given to TableLayout; paint reads the first
	 * two row heights.
	 */
	private double[][] layoutSizes;
	private final Color background = new Color(0xfc, 0xfc, 0xfe);
	/**
	 * Set when the item has a "price" column; caret totals then go into "price", otherwise into
	 * "units".
	 */
	private boolean usesPrice = false;

	public DetailPanel(final JFrame frame, final Item item,
			final Properties properties, final Map settings,
			final GlazeItem[] glazes, final Caret caret) {
		super();
		// initilize purchases if there had been made an earlier purchase
		if (item.isLeaf() && item != null && item.getColumns() != null) {
			// The row count comes from the first column, and every column named below must have at
			// least that many cells. Cells are reset to zero before summing, so opening the panel
			// again does not double the caret quantities.
			for (int i = 0; i < item.getColumns().get(0).getCells().size(); i++) {
				item.getColumn("pieces").getCells().get(i).setValue(
						new Integer(0));
				if (item.getColumn("price") != null) {
					usesPrice = true;
					item.getColumn("price").getCells().get(i).setValue(
							new BigDecimal(0));
				} else {
					item.getColumn("units").getCells().get(i).setValue(
							new BigDecimal(0));
				}
				// A caret entry matches when model, size and name are equal and either the unit
				// price or the piece price is equal. The caret keeps a Float unit price as the
				// BigDecimal of its text, so unit prices are compared by their text.
				for (CaretItem caretItem : caret.getItems()) {
					if (caretItem.getModel().equals(
							item.getColumn("model - artikl").getCells()
									.get(i).getValue())
							&& caretItem.getSize().equals(
									item.getColumn("size").getCells().get(i)
											.getValue())
							&& caretItem.getName().equals(
									item.getColumn("name").getCells().get(i)
											.getValue())
							&& ((item.getColumn("unit-price") != null && caretItem
									.getUnitPrice().toString().equals(String.valueOf(
											item.getColumn("unit-price")
													.getCells().get(i)
													.getValue()))) || (item
									.getColumn("piece-price") != null && caretItem
									.getPiecePrice().equals(
											item.getColumn("piece-price")
													.getCells().get(i)
													.getValue())))) {
						// Every matching caret entry is summed into the row: entries of 3 and 2
						// pieces give 5, and their total prices add likewise.
						int nPieces = caretItem.getPieces()
								+ ((Integer) item.getColumn("pieces")
										.getCells().get(i).getValue())
										.intValue();
						item.getColumn("pieces").getCells().get(i).setValue(
								nPieces);
						if (usesPrice) {
							BigDecimal orgPrice = (BigDecimal) item.getColumn(
									"price").getCells().get(i).getValue();
							BigDecimal newPrice = caretItem.getTotalPiecePrice()
									.add(orgPrice);
							item.getColumn("price").getCells().get(i).setValue(
									newPrice);
						} else {
							BigDecimal orgPrice = (BigDecimal) item.getColumn(
									"units").getCells().get(i).getValue();
							BigDecimal newPrice = caretItem.getTotalUnitPrice()
									.add(orgPrice);
							item.getColumn("units").getCells().get(i).setValue(
									newPrice);
						}
					}
				}
			}
		}
		this.frame = frame;
		this.properties = properties;
		this.item = item;
		this.caret = caret;
		if (background != null) {
			setBackground(background);
		}
		layoutContent(item);
		// Runs after layoutContent because the selection listener needs imageLabel, so the first
		// variant image shows at once; the table needs at least one row.
		table.setRowSelectionInterval(0, 0);
	}

	public void paint(Graphics g) {
		// Recomputed on every paint so the accent bar follows the panel's current height. Below the
		// title rows of 5 and 30, a 400-pixel panel gives 365.
		accentRect.setHeight((int) (getHeight() - layoutSizes[1][0] - layoutSizes[1][1]));
		super.paint(g);
	}

	/**
	 * Builds the TableLayout row list in the same order as the components are added later. Each
	 * optional section (images, description) adds a content row and a 5-pixel spacer, and the cell
	 * counter further down must skip the same rows.
	 */
	private void layoutContent(Item item) {
		// create a layout
		// start & end empty space
		List<Double> yPos = new ArrayList<Double>();
		yPos.add(new Double(5));
		// title
		yPos.add(new Double(30));
		// space
		yPos.add(new Double(5));
		boolean hasImage = item.getImageIcons() != null
				&& item.getImageIcons().size() > 0;
		JPanel imagePanel = new JPanel();
		if (background != null) {
			imagePanel.setBackground(background);
		}
		if (hasImage) {
			int maxH = 0;
			for (ImageIcon imageIcon : item.getImageIcons()) {
				JLabel imageLabel = new JLabel(imageIcon, JLabel.RIGHT);
				imagePanel.add(imageLabel);
				if (imageIcon.getIconHeight() > maxH) {
					// The reserve becomes an icon's height plus 5 only when that icon is taller
					// than the current reserve: heights 100 then 110 give 105 then 115, while 100
					// then 104 stay at 105.
					maxH = imageIcon.getIconHeight() + 5;
				}
			}
			yPos.add(new Double(maxH));
			yPos.add(new Double(5));
		}
		// text
		boolean hasDesc = item.getDescription() != null
				&& !item.getDescription().trim().equals("");
		if (hasDesc) {
			yPos.add(new Double(20));
			yPos.add(new Double(5));
		}
		// table
		int noRows = 2;
		// With two or fewer columns the table is sized for 2 rows.
		if (item.getColumns() != null && item.getColumns().size() > 2) {
			noRows = item.getColumns().get(0).getCells().size();
		}
		// Allows 16 pixels per variant plus 22 for the header and border: 3 variants give 20 + 2 +
		// 48 = 70.
		yPos.add(new Double(20 + 2 + (noRows << 4)));
		// selected variant image
		yPos.add(new Double(5));
		// This row takes the variant image's own height.
		yPos.add(new Double(TableLayout.PREFERRED));
		// links
		for (Object link : item.getLinks()) {
			yPos.add(new Double(15));
			yPos.add(new Double(5));
		}
		// last entry; the row sizes below leave it out
		yPos.add(new Double(5));
		// x coords
		double[] xPos = {
			10, 5, TableLayout.FILL, 10
		};
		// y coords
		double[] yPosd = new double[yPos.size()];
		Iterator iter = yPos.iterator();
		// The loop stops one short, so that final row is 0 pixels tall.
		for (int i = 0; i < yPosd.length - 1; i++) {
			yPosd[i] = ((Double) iter.next()).doubleValue();
		}
		layoutSizes = new double[2][];
		layoutSizes[0] = xPos;
		layoutSizes[1] = yPosd;
		setLayout(new TableLayout(layoutSizes));
		// draw the block/name
		JLabel nameLabel = new JLabel("<HTML><font size=+2>"
				+ item.getName() + "</font></HTML>");
		nameLabel.setForeground(Color.WHITE);
		Color emphasis = new Color(45, 135, 220);
		// The name panel covers rows 0 and 1 and receives their combined height, 5 + 30 = 35.
		NamePanel namePanel = new NamePanel(nameLabel, yPosd[0] + yPosd[1], emphasis);
		if (background != null) {
			namePanel.setBackground(background);
		}
		// Spans all four columns across rows 0 and 1.
		add(namePanel, "0,0,3,1");
		accentRect = new Rect(0, 0, 10, (int) (getHeight() - yPosd[0] - yPosd[1]), emphasis);
		// The accent strip fills column 0 from row 2 down to the last row.
		add(accentRect, "0,2,0," + (yPosd.length - 1));
		// Row 3 is the first after the title and its spacer; each section then advances by 2 to
		// pass its own spacer row.
		int cell = 3;

		// images
		if (hasImage) {
			add(imagePanel, "2," + Integer.toString(cell));
			cell += 2;
		}
		// description
		if (hasDesc) {
			add(new JLabel("<HTML><font color=red>"
					+ item.getDescription() + "</font></HTML>"), "2,"
					+ Integer.toString(cell));
			cell += 2;
		}
		// table
		List columns = item.getColumns();
		TableModel tableModel = new VariantsTableModel(columns);
		table = new JTable(tableModel) {
			private static final long serialVersionUID = -8803033319808804587L;
			// Picks the renderer by the model's column class, so every BigDecimal column uses
			// bigDecimalRenderer. That field is initialised before the constructor body runs, so
			// it is already set when the table first paints.
			public TableCellRenderer getCellRenderer(int row, int col) {
				if (((VariantsTableModel) getModel()).getColumnClass(col).getName()
						.equals("java.math.BigDecimal")) {
					return bigDecimalRenderer;
				}
				return super.getCellRenderer(row, col);
			}
		};
		// create a listener which shows the options for selecting which
		// glazes we're interested for, the count of articles, etc
		table.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				showPurchaseDialog(table.getSelectedRow());
			}
		});
		table.addMouseMotionListener(new MouseMotionAdapter() {
			// Starts at -2, which rowAtPoint never returns, so the first move always selects a
			// row.
			private int lastRow = -2;
			public void mouseMoved(MouseEvent e) {
				table.grabFocus();
				// Hovering moves the selection only while the enclosing JFrame is active, or when
				// the root pane is not in a JFrame, so the row does not change under a modal
				// dialog.
				boolean frameActive = true;
				if (getRootPane().getParent() instanceof JFrame) {
					frameActive = ((JFrame) getRootPane().getParent()).isActive();
				}
				int rowAtPoint = table.rowAtPoint(new Point(e.getX(), e
						.getY()));
				if (lastRow != rowAtPoint && frameActive) {
					lastRow = rowAtPoint;
					table.setRowSelectionInterval(rowAtPoint, rowAtPoint);
				}
			}
		});
		table.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					// user has chosen the row
					showPurchaseDialog(table.getSelectedRow());
				}
			}
		});
		table.getSelectionModel().addListSelectionListener(
				new ListSelectionListener() {
					// Shows the item's image for the newly selected row in the label below the
					// table.
					public void valueChanged(ListSelectionEvent e1) {
						ImageIcon icon = getItem().getImageAt(
								table.getSelectedRow());
						imageLabel.setIcon(icon);
					}
				});
		table.setSurrendersFocusOnKeystroke(true);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Widths are set for model columns 0 to 6, so the model must supply at least seven
		// columns; column 2 gets three times and column 3 twice its default width.
		table.getColumnModel().getColumn(0).setPreferredWidth(60);
		table.getColumnModel().getColumn(1).setPreferredWidth(60);
		TableColumn tableColumn = table.getColumnModel().getColumn(2);
		tableColumn.setPreferredWidth(tableColumn.getPreferredWidth() * 3);
		tableColumn = table.getColumnModel().getColumn(3);
		tableColumn.setPreferredWidth(tableColumn.getPreferredWidth() << 1);
		table.getColumnModel().getColumn(4).setPreferredWidth(60);
		table.getColumnModel().getColumn(5).setPreferredWidth(40);
		table.getColumnModel().getColumn(6).setPreferredWidth(40);
		JScrollPane paneTab = new JScrollPane(table);
		table.grabFocus();
		add(paneTab, "2," + Integer.toString(cell));
		cell += 2;
		// image
		imageLabel = new JLabel("", JLabel.CENTER);
		add(imageLabel, "1," + Integer.toString(cell) + ",2,"
				+ Integer.toString(cell));

		// links
		cell++;
		for (final LinkedImage iconImage : item.getLinks()) {
			JLabel linkLabel = new JLabel("<HTML><a href=\"\">"
					+ iconImage.getLabel() + "</a></HTML>");
			linkLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			linkLabel.addMouseListener(new MouseAdapter() {
				public void mouseClicked(MouseEvent e) {
					// Builds a modal dialog whose single filling cell holds the link's image in a
					// scroll pane; clicking the image disposes the dialog.
					double[] columns = {
							0, TableLayout.FILL, 0
					};
					double[] rows = {
							0, TableLayout.FILL, 0
					};
					double[][] size = {
							columns, rows
					};
					TableLayout layout = new TableLayout(size);
					final JDialog dialog = new JDialog((Frame) null,
							iconImage.getLabel(), true);
					dialog.getContentPane().setLayout(layout);
					JLabel imageLab = new JLabel(iconImage.getIcon());
					imageLab.addMouseListener(new MouseAdapter() {
						public void mouseClicked(MouseEvent e) {
							dialog.dispose();
						}
					});
					dialog.getContentPane().add(new JScrollPane(imageLab),
							"1,1");
					// Adds 15 and 35 pixels around the icon, so a 400x300 image gives a 415x335
					// dialog, centred on the screen.
					dialog
							.setSize(iconImage.getIcon().getIconWidth() + 15,
									iconImage.getIcon().getIconHeight() + 35);
					Dimension screenSize = Toolkit.getDefaultToolkit()
							.getScreenSize();
					dialog.setLocation(
							(screenSize.width - dialog.getWidth()) / 2,
							(screenSize.height - dialog.getHeight()) / 2);
					dialog.setVisible(true);
				}
			});
			add(linkLabel, "2," + Integer.toString(cell));
			cell += 2;
		}
	}

	/**
	 * Creates a new VariantPurchase form for the row, offering only the glazes that match the
	 * item's tags, or all caret glazes when it has none. It wires the form's buttons and shows it
	 * in the shared modal dialog, returning once the dialog closes.
	 */
	public final void showPurchaseDialog(final int selectedRow) {
		GlazeItem[] glazes;
		if (item.getTags().size() > 0) {
			glazes = caret.findGlazes(item.getTags()).toArray(
					new GlazeItem[0]);
		} else {
			glazes = caret.getGlazes();
		}
		purchase = new VariantPurchase(properties, item, selectedRow,
				glazes, caret.getGlaze());
		final Dimension screenSize = Toolkit.getDefaultToolkit()
				.getScreenSize();
		purchase.getCancelButton().addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				purchaseDialog.dispose();
			}
		});
		purchase.getOkButton().addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				// A count of zero or less only shows the error; the dialog is disposed in both
				// branches.
				if (purchase.getPieces() <= 0) {
					// user was wrong
					JOptionPane.showMessageDialog(purchaseDialog,
							translate("info17"), translate("purchase.error"),
							JOptionPane.ERROR_MESSAGE);
				} else {
					// add the article and pricing to the basket
					BigDecimal unitPrice = null;
					BigDecimal piecePrice = new BigDecimal(0);
					// A missing unit-price column leaves unitPrice null. A Float cell is converted
					// through its text, so 1.1f becomes 1.1 rather than the float's exact binary
					// expansion.
					if (item.getColumn("unit-price") != null) {
						Object prices = item.getColumn("unit-price").getCells()
								.get(table.getSelectedRow()).getValue();
						if (prices instanceof BigDecimal) {
							unitPrice = (BigDecimal) prices;
						} else {
							unitPrice = new BigDecimal(((Float) prices).toString());
						}
					}
					// The piece price stays 0 when there is no piece-price column.
					if (item.getColumn("piece-price") != null) {
						piecePrice = (BigDecimal) item.getColumn("piece-price")
								.getCells().get(table.getSelectedRow()).getValue();
					}
					// we save money to BigDecimal type explicitly
					caret.addItem(new CaretItem(purchase.getModel(), purchase
							.getName(), purchase.getNote(), purchase.getGlaze(),
							purchase.getArticleSize(), unitPrice,
							piecePrice, item.getRebate(), item.getTags(),
							purchase.getPieces(), purchase.getCuts()));
					// Uses the table's current selection, not selectedRow, and adds to model
					// column 5, so the row's count includes the new purchase without reopening the
					// panel.
					int row = table.getSelectedRow();
					int pieces = ((Integer) table.getValueAt(row, 5)).intValue();
					pieces += purchase.getPieces();
					table.setValueAt(pieces, row, 5);
					table.repaint();
				}
				purchaseDialog.dispose();
			}
		});
		// The dialog and its key dispatcher are created only once. The dispatcher clicks the
		// current purchase's OK button on Enter while the dialog is displayable. It returns false,
		// so the key event is still delivered as usual. It is registered only while the dialog
		// shows.
		if (purchaseDialog == null) {
			purchaseDialog = new JDialog(frame, translate("purchase"), true);
			dispatcher = new KeyEventDispatcher() {
				public boolean dispatchKeyEvent(KeyEvent e) {
					if (e.getID() == KeyEvent.KEY_PRESSED && purchaseDialog.isDisplayable()) {
						if (e.getKeyCode() == KeyEvent.VK_ENTER) {
							purchase.getOkButton().doClick();
						}
					}
					return false;
				}
			};
		} else {
			// Later calls reuse the same dialog; its content, size and position are set again
			// below.
			purchaseDialog.pack();
		}
		purchaseDialog.setContentPane(purchase);
		// Fixed at 600x170 and centred: on a 1920x1080 screen its corner lands at 660,455.
		purchaseDialog.setSize(600, 170);
		purchaseDialog.setLocation((screenSize.width - 600) / 2,
				(screenSize.height - 170) / 2);
		purchaseDialog.setResizable(true);
		// Registered just before the blocking setVisible, so Enter works while the modal dialog is
		// open.
		KeyboardFocusManager.getCurrentKeyboardFocusManager()
				.addKeyEventDispatcher(dispatcher);
		purchaseDialog.setVisible(true);
		// The dialog is modal, so it is closed here.
		KeyboardFocusManager.getCurrentKeyboardFocusManager()
				.removeKeyEventDispatcher(dispatcher);
	}

	public final Item getItem() {
		return item;
	}

	/**
	 * Falls back to the key itself when there are no properties or no entry for it, so a missing
	 * text shows as its key, for example "info17".
	 */
	private String translate(final String prop) {
		if (properties == null) {
			return prop;
		}
		String text;
		if ((text = properties.getProperty(prop)) != null) {
			return text;
		}
		return prop;
	}

	/**
	 * Shared by every BigDecimal column through getCellRenderer above.
	 */
	final BigDecimalCellRenderer bigDecimalRenderer = new BigDecimalCellRenderer();
}
