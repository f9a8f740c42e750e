/*
 * Builds a white block of label and value rows under the purchase lines from the caret's totals,
 * adding VAT worked out from the total and caret.dph. Every label goes through translate, so a
 * missing key shows the key itself, and a caret without a currency uses the translated "currency"
 * text.
 */
package biz.rendaria.gui;

import biz.rendaria.Caret;
import biz.rendaria.utils.Properties;

import info.clearthought.layout.TableLayout;

import java.awt.Color;
import java.math.BigDecimal;
import java.math.RoundingMode;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Totals under the lines of the purchase document: pieces, units, cuts, the price with rebates, the
 * VAT and the price with VAT.
 */
public class SummingPanel extends JPanel {
	private static final long serialVersionUID = 1L;
	private final Properties properties;

	public SummingPanel(Properties properties, Caret caret) {
		this.properties = properties;
		setBackground(Color.WHITE);
		String currency = caret.getCurrency() == null ? translate("currency") : caret.getCurrency();
		BigDecimal total = caret.getTotalPrice();
		// VAT is total times caret.dph over 100, rounded half up to two places: a total of 1234.56
		// with caret.dph 21 gives 25925.76 / 100 = 259.2576, shown as 259.26.
		BigDecimal vat = total.multiply(caret.dph).divide(new BigDecimal(100)).setScale(2, RoundingMode.HALF_UP);
		String[][] lines = {
				{ translate("sum.pieces"), Integer.toString(caret.getTotalPieces()) },
				{ translate("total.units"), caret.getTotalItemExpense().toString() },
				{ translate("sum.cuts"), caret.getTotalCutPrice() + " " + currency },
				{ translate("total.price"), total + " " + currency },
				{ translate("vat2") + " " + caret.dph + " %", vat + " " + currency },
				{ "<html><b>" + translate("sum.total") + "</b></html>",
						"<html><b>" + total.add(vat) + " " + currency + "</b></html>" } };
		// Each of the six lines gets a fixed 20 px row.
		double[] rows = new double[lines.length];
		for (int i = 0; i < rows.length; i++) {
			rows[i] = 20;
		}
		// The FILL column takes the spare width, which pushes the labels and the right-aligned
		// values to the right edge.
		double[][] size = { { TableLayout.FILL, 200, 5, 150 }, rows };
		setLayout(new TableLayout(size));
		for (int i = 0; i < lines.length; i++) {
			add(new JLabel(lines[i][0]), "1," + i);
			add(new JLabel(lines[i][1], SwingConstants.RIGHT), "3," + i);
		}
	}

	private String translate(String key) {
		String value = properties.getProperty(key);
		return (value == null) ? key : value;
	}
}
