package biz.rendaria.gui;

import biz.rendaria.beans.CaretItem;

import info.clearthought.layout.TableLayout;

import java.math.BigDecimal;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * One line of the caret, or the header of the lines. The columns have fixed widths, so a header
 * and its lines stand in the same columns: model | name with the note under it | glaze | unit price
 * | pieces | total units | total price.
 */
public class CaretRowPanel extends JPanel {
	private static final long serialVersionUID = 1L;
	private final CaretItem item;
	private final BigDecimal cutPrice;
	private final JLabel glazeLabel = new JLabel();
	private final JLabel unitPriceLabel = new JLabel();
	private final JLabel piecesLabel = new JLabel();
	private final JLabel totalUnitsLabel = new JLabel();
	private final JLabel totalPriceLabel = new JLabel();

	/**
	 * Header: the texts are shown as given.
	 */
	public CaretRowPanel(CaretItem item, String model, String nameAndNote, String note, String glaze,
			String unit, String pieces, String totalUnits, String totalPrice, BigDecimal cutPrice,
			double inset) {
		this.item = item;
		this.cutPrice = cutPrice;
		buildLayout(model, nameAndNote + note, inset);
		glazeLabel.setText(glaze);
		unitPriceLabel.setText(unit);
		piecesLabel.setText(pieces);
		totalUnitsLabel.setText(totalUnits);
		totalPriceLabel.setText(totalPrice);
	}

	/**
	 * Line of a caret item. The rebate is the item's rebate group's, already applied to the total.
	 */
	public CaretRowPanel(CaretItem item, String model, String name, String note, String glaze,
			BigDecimal unitPrice, int pieces, BigDecimal totalUnits, BigDecimal totalPrice,
			BigDecimal cutPrice, BigDecimal rebate, double extra) {
		this.item = item;
		this.cutPrice = cutPrice;
		buildLayout(model, "<html>" + name + "<br><i>" + note + "</i></html>", extra);
		glazeLabel.setText(glaze);
		unitPriceLabel.setText(String.valueOf(unitPrice));
		piecesLabel.setText(Integer.toString(pieces));
		totalUnitsLabel.setText(String.valueOf(totalUnits));
		totalPriceLabel.setText(String.valueOf(totalPrice));
	}

	/**
	 * Columns: left inset, then model, name, glaze, unit price, pieces, total units and total price
	 * with 5 px gaps.
	 */
	private void buildLayout(String model, String name, double inset) {
		double[][] size = { { inset, 90, 5, 200, 5, 60, 5, 70, 5, 50, 5, 80, 5, 90 },
				{ TableLayout.PREFERRED } };
		setLayout(new TableLayout(size));
		add(new JLabel(model), "1,0");
		add(new JLabel(name), "3,0");
		add(glazeLabel, "5,0");
		JLabel[] numbers = { unitPriceLabel, piecesLabel, totalUnitsLabel, totalPriceLabel };
		for (int i = 0; i < numbers.length; i++) {
			numbers[i].setHorizontalAlignment(SwingConstants.RIGHT);
			add(numbers[i], (7 + 2 * i) + ",0");
		}
	}

	public final CaretItem getItem() {
		return item;
	}

	/**
	 * Shows the item's glaze, unit price, pieces, total units and total price again.
	 */
	public final void update(CaretItem item, BigDecimal unitPrice, BigDecimal cutPrice) {
		glazeLabel.setText(item.getGlaze() == null ? null : item.getGlaze().getKey());
		unitPriceLabel.setText(String.valueOf(item.getUnitPrice()));
		piecesLabel.setText(Integer.toString(item.getPieces()));
		totalUnitsLabel.setText(String.valueOf(item.getTotalUnitPrice()));
		totalPriceLabel.setText(String.valueOf(item.calculateTotalWithRebate(unitPrice, cutPrice)));
	}

	/**
	 * Recomputes the total for a new unit price of the caret.
	 */
	public final void updatePrice(BigDecimal unitPrice) {
		totalPriceLabel.setText(String.valueOf(item.calculateTotalWithRebate(unitPrice, cutPrice)));
	}

	public final void updateRebate(BigDecimal unitPrice, BigDecimal rebate) {
		item.setRebate(rebate);
		updatePrice(unitPrice);
	}

	public final void updateInfoRate(BigDecimal unitPrice, BigDecimal rate) {
		item.setGlazeExpense(rate);
		updatePrice(unitPrice);
	}
}
