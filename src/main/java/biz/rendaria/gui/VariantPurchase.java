package biz.rendaria.gui;

import biz.rendaria.Item;
import biz.rendaria.beans.CaretItem;
import biz.rendaria.beans.GlazeItem;
import biz.rendaria.beans.VariantColumn;
import biz.rendaria.utils.Properties;

import info.clearthought.layout.TableLayout;

import java.math.BigDecimal;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Content of the purchase dialog: buys one variant row of an item, or edits one line of the caret.
 * The callers add the listeners of the OK and cancel buttons.
 */
public class VariantPurchase extends JPanel {
	private static final long serialVersionUID = 1L;
	private final Properties properties;
	private final JComboBox glazeCombo;
	private final JTextField piecesField;
	private JTextField cutsField;
	private JTextField piecePriceField;
	private JTextField unitPriceField;
	private JTextField rebateField;
	private final JButton okButton;
	private final JButton cancelButton;
	private final String model;
	private final String name;
	private final String size;
	private String note = "";
	/** The edited caret line, null when a variant is bought. */
	private CaretItem caretItem;

	/**
	 * Buys variant row of the item. A glaze chosen for the whole caret is preset and locked.
	 */
	public VariantPurchase(Properties properties, Item item, int row, GlazeItem[] glazes, GlazeItem glaze) {
		this.properties = properties;
		model = cell(item, "model - artikl", row);
		name = cell(item, "name", row);
		size = cell(item, "size", row);
		note = cell(item, "note", row);
		if (glaze != null) {
			glazeCombo = new JComboBox(new GlazeItem[] { glaze });
			glazeCombo.setEnabled(false);
		} else {
			glazeCombo = new JComboBox(glazes);
		}
		piecesField = new JTextField();
		cutsField = new JTextField("0");
		okButton = new JButton(translate("insert"));
		cancelButton = new JButton(translate("cancel"));
		buildLayout(4);
		add(new JLabel(translate("caret.pieces") + ":", JLabel.RIGHT), "1,5");
		add(piecesField, "3,5");
		add(new JLabel(translate("cut.count"), JLabel.RIGHT), "5,5");
		add(cutsField, "7,5");
	}

	/**
	 * Edits a caret line: glaze, pieces, piece price, unit price and rebate, preset from the line.
	 */
	public VariantPurchase(Properties properties, CaretItem caretItem, GlazeItem[] glazes) {
		this.properties = properties;
		this.caretItem = caretItem;
		model = caretItem.getModel();
		name = caretItem.getName();
		size = caretItem.getSize();
		glazeCombo = new JComboBox(glazes);
		for (int i = 0; caretItem.getGlaze() != null && i < glazes.length; i++) {
			if (glazes[i].getKey().equals(caretItem.getGlaze().getKey())) {
				glazeCombo.setSelectedIndex(i);
			}
		}
		piecesField = new JTextField(Integer.toString(caretItem.getPieces()));
		piecePriceField = new JTextField(String.valueOf(caretItem.getPiecePrice()));
		unitPriceField = new JTextField(caretItem.getUnitPrice().toString());
		rebateField = new JTextField(String.valueOf(caretItem.getRebate()));
		okButton = new JButton(translate("ok"));
		cancelButton = new JButton(translate("cancel"));
		buildLayout(5);
		add(new JLabel(translate("caret.pieces") + ":", JLabel.RIGHT), "1,5");
		add(piecesField, "3,5");
		add(new JLabel(translate("price.piece") + ":", JLabel.RIGHT), "5,5");
		add(piecePriceField, "7,5");
		add(new JLabel(translate("price.unit"), JLabel.RIGHT), "1,7");
		add(unitPriceField, "3,7");
		add(new JLabel(translate("rebate") + ":", JLabel.RIGHT), "5,7");
		add(rebateField, "7,7");
	}

	/**
	 * Lays out the model, name, size and glaze rows, the given count of field rows in all, and the
	 * buttons under them.
	 */
	private void buildLayout(int fieldRows) {
		double[] rows = new double[fieldRows * 2 + 3];
		for (int i = 0; i < fieldRows; i++) {
			rows[i * 2] = 5;
			rows[i * 2 + 1] = 20;
		}
		rows[rows.length - 3] = 10;
		rows[rows.length - 2] = 25;
		rows[rows.length - 1] = 5;
		double[][] size = { { 5, 110, 5, TableLayout.FILL, 10, 110, 5, TableLayout.FILL, 5 }, rows };
		setLayout(new TableLayout(size));
		add(new JLabel(translate("caret.model.artikl") + ":", JLabel.RIGHT), "1,1");
		add(new JLabel(model), "3,1");
		add(new JLabel(translate("caret.name") + ":", JLabel.RIGHT), "5,1");
		add(new JLabel(name), "7,1");
		add(new JLabel(translate("size") + ":", JLabel.RIGHT), "1,3");
		add(new JLabel(this.size), "3,3");
		add(new JLabel(translate("glaze") + ":", JLabel.RIGHT), "5,3");
		add(glazeCombo, "7,3");
		add(cancelButton, "5," + (rows.length - 2));
		add(okButton, "7," + (rows.length - 2));
	}

	/**
	 * Text of the row's cell in the named column, "" where the item has no such column.
	 */
	private static String cell(Item item, String column, int row) {
		VariantColumn col = item.getColumn(column);
		if (col == null || col.getCells().get(row).getValue() == null) {
			return "";
		}
		return col.getCells().get(row).getValue().toString();
	}

	/**
	 * 0 where the field is empty or not a whole number.
	 */
	private static int parseInt(JTextField field) {
		try {
			return Integer.parseInt(field.getText().trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * The given value where the field is not a number.
	 */
	private static BigDecimal parseDecimal(JTextField field, BigDecimal value) {
		try {
			return new BigDecimal(field.getText().trim());
		} catch (NumberFormatException e) {
			return value;
		}
	}

	public final String getModel() {
		return model;
	}

	@Override
	public final String getName() {
		return name;
	}

	public final String getArticleSize() {
		return size;
	}

	public final String getNote() {
		return note;
	}

	/**
	 * Null when there is no glaze to choose.
	 */
	public final GlazeItem getGlaze() {
		return (GlazeItem) glazeCombo.getSelectedItem();
	}

	public final int getPieces() {
		return parseInt(piecesField);
	}

	public final int getCuts() {
		return parseInt(cutsField);
	}

	public final BigDecimal getPiecePrice() {
		return parseDecimal(piecePriceField, caretItem.getPiecePrice());
	}

	public final BigDecimal getUnitPrice() {
		return parseDecimal(unitPriceField, caretItem.getUnitPrice());
	}

	public final BigDecimal getRebate() {
		return parseDecimal(rebateField, caretItem.getRebate());
	}

	public final JButton getOkButton() {
		return okButton;
	}

	public final JButton getCancelButton() {
		return cancelButton;
	}

	private String translate(String key) {
		String value = properties.getProperty(key);
		return (value == null) ? key : value;
	}
}
