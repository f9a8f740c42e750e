/*
 * Builds the pricing section of an order form: a transmission choice, a unit price with its
 * currency, a note, one percentage field per item code, an informative rate, and labels for own
 * costs and consumer price with and without VAT. Each editable field has a document listener that
 * commits the typed text and writes the parsed value into the object returned by
 * caretPanel.getCaret(). The listener then recomputes the labels through refreshPrices or
 * updateExpenseLabels and passes the new value on to the CaretRowPanel instances from
 * caretPanel.getRowPanels(). The currency label's text decides rounding and whether VAT lines are
 * shown. Every label must exist before any recomputation runs.
 */
package biz.rendaria.gui;

import biz.rendaria.utils.Properties;

import info.clearthought.layout.TableLayout;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class PricesPanel extends JPanel {

	private static final long serialVersionUID = -7361459985830821587L;

	/**
	 * Column 0 holds labels at preferred width, columns 1 and 3 are 5-pixel gaps, column 2 holds
	 * the input fields, and column 4 holds currency or "%" labels. Column 5 gives price labels
	 * extra width when they span from 2 to 5, and column 6 takes the leftover width.
	 */
	private final double[] columnWidths = new double[] { TableLayout.PREFERRED,
			5.0, 80.0, 5.0, 80.0, 160.0, TableLayout.FILL };

	/**
	 * Rozměry sloupců (layoutSizes[0]) a řádků (layoutSizes[1]) pro TableLayout.
	 */
	private final double[][] layoutSizes = new double[2][];

	/**
	 * Source of every display string through translate; a missing key shows the key itself.
	 */
	private Properties properties;
	final JComboBox transmissionCombo;
	final JFormattedTextField priceField;
	private final JTextArea noteArea;
	/** pole pro zobrazení celkové ceny zboží (bez DPH) */
	final JLabel consumerPriceLabel;
	/** pole pro zobrazení celkové ceny zboží včetně DPH */
	private final JLabel consumerVatLabel;
	/** pole pro zadávání rabatů podle kódu */
	final Map rebateFields = new HashMap();
	/** pole pro zobrazení vlastních nákladů bez DPH */
	private final JLabel expensePriceLabel;
	/** pole pro zobrazení vlastních nákladů včetně DPH */
	private final JLabel expenseVatLabel;

	/** velikost vlastních nákladů na zboží bez DPH */
	private BigDecimal netPrice;
	/** velikost vlastních nákladů na zboží včetně DPH */
	private BigDecimal grossPrice;
	/** celková cena zboží včetně DPH */
	private BigDecimal consumerGrossPrice;

	final CaretPanel caretPanel;

	/**
	 * Holds the item code being wired while the constructor loops. Each rebate listener copies it
	 * into its own field when it is created, so later changes to this field do not reach existing
	 * listeners.
	 */
	String currentRebateKey;

	/** sazba DPH */
	private final BigDecimal vatRate;

	/**
	 * Shared, default-locale formatter. formatPrice resets its fraction digits on every call, so
	 * settings from an earlier call never leak into the next one.
	 */
	private final NumberFormat numberFormat = NumberFormat.getInstance();

	/** popisek s měnou */
	final JLabel currencyLabel;

	/** pole pro zadání informativní sazby */
	final JFormattedTextField infoRateField;

	
	/**
	 * Reads the VAT rate, item codes, transmission, unit price, note, rebates, glaze expense and
	 * currency from caretPanel.getCaret(), so that object must be ready before construction.
	 */
	public PricesPanel(CaretPanel caretPanel, Properties properties) {

		super();
		this.caretPanel = caretPanel;
		this.properties = properties;

		// Used only in label text; the VAT arithmetic reads caret dph afresh on each
		// recomputation.
		vatRate = caretPanel.getCaret().dph;

		// The size of this set fixes the number of rebate rows. The same set is iterated again
		// below to create the fields in the same order.
		Set itemCodes = caretPanel.getCaret().getItemCodes();
		
		/* ----------------------------------------------------------- */
		
		// pevné řádky, za nimi dvojice řádků pro každý rabat a řádky s cenami
		layoutSizes[0] = columnWidths;
		// Nine fixed rows with indices 0 to 8: transmission in row 1, unit price in row 3, note
		// label in row 5, the 100-pixel note area in row 7.
		double[] fixedRows = new double[] { 
				5.0, 20.0, // mezera, doprava
				5.0, 20.0, // mezera, jednotková cena
				5.0, 20.0, // mezera, popisek poznámky
				5.0, 100.0, // mezera, poznámka
				5.0, // mezera
		};
		// Total rows are 9 fixed, plus 2 per item code, plus 9 for the info rate and price lines.
		// With 2 codes that gives 22 rows: rebates in rows 9 and 11, info rate in 13, own costs in
		// 15 and 17, consumer price in 19 and 21. The zero padding from copyOf is overwritten
		// below.
		layoutSizes[1] = Arrays.copyOf(fixedRows,
				fixedRows.length + (itemCodes.size() << 1) + 9);
		// řádek a mezera pro každý rabat
		for (int i = 0; i < itemCodes.size(); i++) {
			
			// Code number i gets a 20-pixel row followed by a 5-pixel gap, so its fields sit in
			// row 9 + 2i.
			layoutSizes[1][fixedRows.length + i * 2] = 20.0;
			layoutSizes[1][fixedRows.length + i * 2 + 1] = 5.0;
		}
		
		layoutSizes[1][fixedRows.length + (itemCodes.size() << 1)] = 20.0; // informativní sazba
		layoutSizes[1][fixedRows.length + (itemCodes.size() << 1) + 1] = 1.0; // mezera 1.0
		layoutSizes[1][fixedRows.length + (itemCodes.size() << 1) + 2] = 20.0; // vlastní náklady bez DPH
		layoutSizes[1][fixedRows.length + (itemCodes.size() << 1) + 3] = 5.0; //
		layoutSizes[1][fixedRows.length + (itemCodes.size() << 1) + 4] = 20.0; // vlastní náklady s DPH
		layoutSizes[1][fixedRows.length + (itemCodes.size() << 1) + 5] = 5.0; //
		layoutSizes[1][fixedRows.length + (itemCodes.size() << 1) + 6] = 20.0; // spotřebitelská cena bez DPH
		layoutSizes[1][fixedRows.length + (itemCodes.size() << 1) + 7] = 5.0; // mezera 5.0
		layoutSizes[1][fixedRows.length + (itemCodes.size() << 1) + 8] = 20.0; // spotřebitelská cena s DPH
		
		/* ----------------------------------------------------------- */

		setLayout(new TableLayout(layoutSizes));

		{ // Doprava
			// Constraints are "column,row" for one cell or "col1,row1,col2,row2" for a span.
			add(new JLabel(translate("transmission") + ":"), "0,1");
			String[] transmissions = { translate("notspecify"),
					translate("personal"), translate("post"),
					translate("post.COD"), translate("transmission.service"),
					translate("transmission.service.COD") };
			transmissionCombo = new JComboBox(transmissions);
			String transmission = caretPanel.getCaret().getTransmission();
			// A null transmission selects index 0, the translated "notspecify" entry. A stored
			// value is selected by equality, so it has to match one of the translated strings.
			if (transmission == null) {
				transmissionCombo.setSelectedIndex(0);
			} else {
				transmissionCombo.setSelectedItem(transmission);
			}
			add(transmissionCombo, "2,1,4,1");
			// Stores the translated display text rather than the index, which is the form that
			// setSelectedItem above looks up next time.
			transmissionCombo.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					getCaretPanel().getCaret().setTransmission((String) transmissionCombo.getSelectedItem());
				}
			});
		}

		{ // Jednotková cena a měna
			add(new JLabel(translate("price.unit")), "0,3");
			// The "#.00" pattern displays two decimals, so 12.5 shows as 12.50.
			priceField = new JFormattedTextField(new DecimalFormat("#.00"));
			// The value is set before the listener is attached, so the initial fill neither writes
			// to the caret nor touches labels that are still null at this point.
			priceField.setValue(caretPanel.getCaret().unitPrice);
			priceField.getDocument().addDocumentListener(new DocumentListener() {

				// changedUpdate, insertUpdate and removeUpdate run the same steps. commitEdit
				// throws ParseException for text that does not parse, such as an empty field; the
				// catch then leaves the caret and labels at their last valid state.
				public void changedUpdate(DocumentEvent e) {

					try {
						priceField.commitEdit();
						BigDecimal price = parseDecimal(priceField);
						// The unit price is stored before getBasePrice is called, so the base
						// price reflects the new value.
						caretPanel.getCaret().unitPrice = price;
						
						BigDecimal base = roundPrice(caretPanel
								.getCaret().getBasePrice());
						
						if (currencyLabel.getText().equals(
								translate("currency"))) {
							consumerPriceLabel.setText("<html><i>"
									+ formatPrice(base)
									+ " "
									+ translate("currency.noVAT")
									+ "</i></html>");
						} else {
							consumerPriceLabel.setText("<html><i>"
									+ formatPrice(base)
									+ " "
									+ translate("currency2.noVAT")
									+ "</i></html>");
						}
						
						refreshPrices();

						// Each row panel then receives the new unit price so that its own figures
						// follow.
						for (CaretRowPanel rowPanel : (List<CaretRowPanel>) caretPanel.getRowPanels()) {

							rowPanel.updatePrice(price);
						}
						
					} catch (ParseException ex) {
						// neplatná cena
					}
				}

				public void insertUpdate(DocumentEvent e) {

					try {
						priceField.commitEdit();
						BigDecimal price = parseDecimal(priceField);
						caretPanel.getCaret().unitPrice = price;
						BigDecimal base = roundPrice(caretPanel
								.getCaret().getBasePrice());
						if (currencyLabel.getText().equals(
								translate("currency"))) {
							consumerPriceLabel.setText("<html><i>"
									+ formatPrice(base)
									+ " "
									+ translate("currency.noVAT")
									+ "</i></html>");
						} else {
							consumerPriceLabel.setText("<html><i>"
									+ formatPrice(base)
									+ " "
									+ translate("currency2.noVAT")
									+ "</i></html>");
						}
						
						refreshPrices();

						for (CaretRowPanel rowPanel : (List<CaretRowPanel>) caretPanel.getRowPanels()) {

							rowPanel.updatePrice(price);
						}
						
					} catch (ParseException ex) {
						// neplatná cena
					}
				}

				public void removeUpdate(DocumentEvent e) {


					try {
						priceField.commitEdit();
						BigDecimal price = parseDecimal(priceField);
						caretPanel.getCaret().unitPrice = price;
						BigDecimal base = roundPrice(caretPanel
								.getCaret().getBasePrice());
						if (currencyLabel.getText().equals(
								translate("currency"))) {
							consumerPriceLabel.setText("<html><i>"
									+ formatPrice(base)
									+ " "
									+ translate("currency.noVAT")
									+ "</i></html>");
						} else {
							consumerPriceLabel.setText("<html><i>"
									+ formatPrice(base)
									+ " "
									+ translate("currency2.noVAT")
									+ "</i></html>");
						}
						
						refreshPrices();

						for (CaretRowPanel rowPanel : (List<CaretRowPanel>) caretPanel.getRowPanels()) {

							rowPanel.updatePrice(price);
						}
						
					} catch (ParseException ex) {
						// neplatná cena
					}		
				}
			});
			add(priceField, "2,3");
			// A null currency shows the translated "currency" text, which selects whole-unit
			// rounding in roundPrice. The listener above reads this label only on later edits,
			// after it has been assigned.
			if (caretPanel.getCaret().getCurrency() == null) {
				currencyLabel = new JLabel(translate("currency"));
			} else {
				currencyLabel = new JLabel(
						caretPanel.getCaret().getCurrency());
			}
			add(currencyLabel, "4,3");
		}

		{ // Textové pole pro zadání poznámky
			JLabel noteLabel = new JLabel(translate("caret.note") + ":");
			noteLabel.setFont(new Font(noteLabel.getFont().getName(), Font.ITALIC, noteLabel.getFont().getSize()));
			add(noteLabel, "0,5");
			noteArea = new JTextArea(caretPanel.getCaret().getNote());
			noteArea.setLineWrap(true);
			noteArea.setWrapStyleWord(true);
			// Every document change copies the full text into the caret, so the stored note always
			// matches the area.
			noteArea.getDocument().addDocumentListener(new DocumentListener() {
				public void changedUpdate(DocumentEvent e) {
					getCaretPanel().getCaret().setNote(getNoteArea().getText());
				}

				public void insertUpdate(DocumentEvent e) {
					getCaretPanel().getCaret().setNote(getNoteArea().getText());
				}

				public void removeUpdate(DocumentEvent e) {
					getCaretPanel().getCaret().setNote(getNoteArea().getText());
				}
			});
			// The note spans columns 0 to 5 of row 7, inside a scroll pane for longer text.
			add(new JScrollPane(noteArea), "0,7,5,7");
		}

		{ // Pole pro rabaty podle kódů
			// Rebate rows start at row 9, right after the fixed rows, and advance by 2 per code.
			int row = fixedRows.length;
			for (String key : (Set<String>) itemCodes) {
				currentRebateKey = key;
				JLabel rebateLabel = new JLabel("<html>" + translate("rebate.my").trim() + " "
						+ "<b>" + currentRebateKey + ":</b></html>");
				JFormattedTextField field = new JFormattedTextField(NumberFormat.getNumberInstance());
				// Set before the listener is attached, for the same reason as the unit price.
				field.setValue(caretPanel.getCaret().getRebate(currentRebateKey));
				field.getDocument().addDocumentListener(new DocumentListener() {
					// kód rabatu platný v okamžiku vytvoření posluchače
					private String rebateKey = currentRebateKey;

					public void changedUpdate(DocumentEvent e) {
						rebateChanged(rebateKey);
					}

					public void insertUpdate(DocumentEvent e) {
						rebateChanged(rebateKey);
					}

					public void removeUpdate(DocumentEvent e) {
						rebateChanged(rebateKey);
					}
				});
				// Stored under the same code that the listener carries, which is how rebateChanged
				// finds this field.
				rebateFields.put(key, field);
				add(rebateLabel, "0," + row);
				add(field, "2," + row);
				add(new JLabel("%"), "4," + row);
				row += 2;
			}
		}

		{ // Informativní sazba a přehled cen
			// First row after the last rebate pair, which is row 9 + 2n for n codes.
			int i = fixedRows.length + (itemCodes.size() << 1);
			
			add(new JLabel(translate("info21")), "0," + i);
			
			infoRateField = new JFormattedTextField(NumberFormat
					.getNumberInstance());
			infoRateField.setValue(caretPanel.getCaret().getGlazeExpense());
			
			infoRateField.getDocument().addDocumentListener(new DocumentListener() {

				public void changedUpdate(DocumentEvent e) {

					try {
						
						infoRateField.commitEdit();
						BigDecimal rate = parseDecimal(infoRateField);
						// The parsed rate is kept through the caret's glaze expense accessors, the
						// same value the field was initialised from.
						caretPanel.getCaret().setGlazeExpense(rate);
						
						BigDecimal base = roundPrice(caretPanel
								.getCaret().getBasePrice());
						if (currencyLabel.getText().equals(
								translate("currency"))) {
							consumerPriceLabel.setText("<html><i>"
									+ formatPrice(roundPrice(base))
									+ " "
									+ translate("currency.noVAT")
									+ "</i></html>");
						} else {
							consumerPriceLabel.setText("<html><i>"
									+ formatPrice(roundPrice(base))
									+ " "
									+ translate("currency2.noVAT")
									+ "</i></html>");
						}
						
						refreshPrices();
						
						for (CaretRowPanel rowPanel : (List<CaretRowPanel>) caretPanel.getRowPanels()) {

							// Each row panel gets the current unit price parsed from priceField
							// together with the new rate.
							rowPanel.updateInfoRate(parseDecimal(priceField), rate);
						}
						
					} catch (ParseException ex) {
						// neplatná hodnota
					}
				}

				public void insertUpdate(DocumentEvent e) {

					try {
						infoRateField.commitEdit();
						BigDecimal rate = parseDecimal(infoRateField);
						caretPanel.getCaret().setGlazeExpense(rate);
						BigDecimal base = roundPrice(caretPanel
								.getCaret().getBasePrice());
						if (currencyLabel.getText().equals(
								translate("currency"))) {
							consumerPriceLabel.setText("<html><i>"
									+ formatPrice(roundPrice(base))
									+ " "
									+ translate("currency.noVAT")
									+ "</i></html>");
						} else {
							consumerPriceLabel.setText("<html><i>"
									+ formatPrice(roundPrice(base))
									+ " "
									+ translate("currency2.noVAT")
									+ "</i></html>");
						}
						
						refreshPrices();
						
						for (CaretRowPanel rowPanel : (List<CaretRowPanel>) caretPanel.getRowPanels()) {

							rowPanel.updateInfoRate(parseDecimal(priceField), rate);
						}

					} catch (ParseException ex) {
						// neplatná hodnota
					}
				}

				public void removeUpdate(DocumentEvent e) {

					try {
						infoRateField.commitEdit();
						BigDecimal rate = parseDecimal(infoRateField);
						caretPanel.getCaret().setGlazeExpense(rate);
						
						BigDecimal base = roundPrice(caretPanel
								.getCaret().getBasePrice());
						if (currencyLabel.getText().equals(
								translate("currency"))) {
							consumerPriceLabel.setText("<html><i>"
									+ formatPrice(roundPrice(base))
									+ " "
									+ translate("currency.noVAT")
									+ "</i></html>");
						} else {
							consumerPriceLabel.setText("<html><i>"
									+ formatPrice(roundPrice(base))
									+ " "
									+ translate("currency2.noVAT")
									+ "</i></html>");
						}
						
						refreshPrices();
						
						for (CaretRowPanel rowPanel : (List<CaretRowPanel>) caretPanel.getRowPanels()) {

							rowPanel.updateInfoRate(parseDecimal(priceField), rate);
						}
						
					} catch (ParseException ex) {
						// neplatná hodnota
					}
				}
			});

			add(infoRateField, "2," + i);
			add(new JLabel("%"), "4," + i);
			
			i += 2;

			// Popisky s cenami
			expenseVatLabel = new JLabel();
			consumerPriceLabel = new JLabel();
			expensePriceLabel = new JLabel();
			consumerVatLabel = new JLabel();
			
			// refreshPrices dereferences all four price labels and currencyLabel, so it must run
			// after they are created; adding them to the layout can come later.
			refreshPrices();
			
			add(new JLabel(translate("price.expense.my") + ": "), "0," + i);
			add(expensePriceLabel, "2," + i + ",5," + i);
			add(expenseVatLabel, "2," + (i + 2) + ",5," + (i + 2));

			i += 4;

			add(new JLabel("<html><i>" + translate("price.consumer") + ": "
					+ "</i></html>"), "0," + i);
			add(consumerPriceLabel, "2," + i + ",5," + i);
			add(consumerVatLabel, "2," + (i + 2) + ",5," + (i + 2));
		}
	}

	/**
	 * Whole units when the label shows the translated "currency" text, otherwise 2 decimals, both
	 * HALF_UP: 1234.5 becomes 1235 or 1234.50.
	 */
	private BigDecimal roundPrice(BigDecimal price) {
		if (currencyLabel.getText().equals(translate("currency"))) {
			return price.setScale(0, RoundingMode.HALF_UP);
		}
		return price.setScale(2, RoundingMode.HALF_UP);
	}

	/**
	 * First writes the label's currency into the caret. Own costs come from getTotalPrice,
	 * rounded, and gross = net + net / 100 × dph, rounded again: net 1000 with dph 21 gives 10 ×
	 * 21 = 210, so 1210. Consumer prices follow the same formula on getBasePrice. In two-decimal
	 * mode the VAT labels are cleared. Dividing by 100 always terminates, so the unbounded divide
	 * cannot throw.
	 */
	public final void refreshPrices() {
		caretPanel.getCaret().setCurrency(currencyLabel.getText());
		
		netPrice = caretPanel.getCaret().getTotalPrice();
		netPrice = roundPrice(netPrice);
		grossPrice = netPrice.add(netPrice.divide(new BigDecimal(100))
				.multiply(caretPanel.getCaret().dph));
		grossPrice = roundPrice(grossPrice);
		if (currencyLabel.getText().equals(translate("currency"))) {
			expensePriceLabel.setText(formatPrice(netPrice) + " "
					+ translate("currency.noVAT"));
			expenseVatLabel.setText("<html><b><font color='red'>"
					+ formatPrice(grossPrice) + " "
					+ translate("currency.VAT") + " " + vatRate + "%"
					+ "</font></b></html>");
		} else {
			expensePriceLabel.setText(formatPrice(netPrice) + " "
					+ translate("currency2.noVAT"));
			expenseVatLabel.setText("");
		}

		BigDecimal consumerPrice = caretPanel.getCaret().getBasePrice();
		consumerPrice = roundPrice(consumerPrice);
		if (currencyLabel.getText().equals(translate("currency"))) {
			consumerPriceLabel.setText("<html><i>" + formatPrice(consumerPrice)
					+ " " + translate("currency.noVAT") + "</i></html>");
			consumerGrossPrice = consumerPrice.add(consumerPrice
					.divide(new BigDecimal(100))
					.multiply(caretPanel.getCaret().dph));
			consumerGrossPrice = roundPrice(consumerGrossPrice);
			consumerVatLabel.setText("<html><i>"
					+ formatPrice(consumerGrossPrice) + " "
					+ translate("currency.VAT") + " " + vatRate + "%"
					+ "</i></html>");
		} else {
			consumerPriceLabel.setText("<html><i>" + formatPrice(consumerPrice)
					+ " " + translate("currency2.noVAT") + "</i></html>");
			consumerVatLabel.setText("");
		}
	}
	
	/**
	 * Fraction digits equal the scale, so roundPrice output shows 0 or 2 decimals. The value
	 * passes through double before formatting.
	 */
	final String formatPrice(BigDecimal price) {
		numberFormat.setMinimumFractionDigits(price.scale());
		numberFormat.setMaximumFractionDigits(price.scale());
		if (price == null) {
			return "";
		}
		return numberFormat.format(price.doubleValue());
	}

	/**
	 * Repeats the own-cost half of refreshPrices without storing the currency or touching consumer
	 * labels. rebateChanged uses it because rebates alter own costs.
	 */
	final void updateExpenseLabels() {
		netPrice = caretPanel.getCaret().getTotalPrice();
		netPrice = roundPrice(netPrice);
		grossPrice = netPrice.add(netPrice.divide(new BigDecimal(100))
				.multiply(caretPanel.getCaret().dph));
		grossPrice = roundPrice(grossPrice);
		if (currencyLabel.getText().equals(translate("currency"))) {
			expensePriceLabel.setText(formatPrice(netPrice) + " "
					+ translate("currency.noVAT"));
			expenseVatLabel.setText("<html><b><font color='red'>"
					+ formatPrice(grossPrice) + " "
					+ translate("currency.VAT") + " " + vatRate + "%"
					+ "</font></b></html>");
		} else {
			expensePriceLabel.setText(formatPrice(netPrice) + " "
					+ translate("currency2.noVAT"));
			expenseVatLabel.setText("");
		}
	}

	/**
	 * Looks up the field by code and commits it. It then stores the rebate in the caret, refreshes
	 * the own-cost labels and updates only the row panels whose item belongs to this rebate group.
	 * Unparseable text is ignored, leaving the previous rebate in place.
	 */
	private void rebateChanged(String key) {
		try {
			JFormattedTextField field = (JFormattedTextField) rebateFields.get(key);
			field.commitEdit();
			BigDecimal rebate = parseDecimal(field);
			caretPanel.getCaret().putRebate(key, rebate);
			updateExpenseLabels();
			for (CaretRowPanel rowPanel : (List<CaretRowPanel>) caretPanel.getRowPanels()) {
				if (rowPanel.getItem().getRebateGroup().equals(key)) {
					rowPanel.updateRebate(parseDecimal(priceField), rebate);
				}
			}
		} catch (ParseException ex) {
			// neplatný rabat
		}
	}

	/**
	 * The value becomes a BigDecimal through its text, so 0.2 stays exactly 0.2. Rounding to 0 or 2
	 * decimals happens only where roundPrice is applied.
	 */
	private static BigDecimal parseDecimal(JFormattedTextField field) {
		return new BigDecimal(((Number) field.getValue()).toString());
	}

	public final JTextArea getNoteArea() {
		return noteArea;
	}

	/**
	 * Returns the key itself when the properties lack it, so a missing translation shows the raw
	 * key instead of null.
	 */
	private String translate(String key) {
		String value = properties.getProperty(key);
		return (value == null) ? key : value;
	}

	public final CaretPanel getCaretPanel() {
		return caretPanel;
	}
}
