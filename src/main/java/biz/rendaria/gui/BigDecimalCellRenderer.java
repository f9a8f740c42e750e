/*
 * Renders BigDecimal table cells right-aligned in the default locale's number format, with as many
 * decimal places as the value's scale.
 */
package biz.rendaria.gui;

import java.math.BigDecimal;
import java.text.NumberFormat;

import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

public class BigDecimalCellRenderer extends DefaultTableCellRenderer {

    private static final long serialVersionUID = -8135415197546863099L;

    private NumberFormat numberFormat;

    /* (non-Javadoc)
     * @see javax.swing.table.DefaultTableCellRenderer#setValue(java.lang.Object)
     */
    public void setValue(Object value) {
        if (numberFormat == null)
            numberFormat = NumberFormat.getInstance();
        
        // A non-null value that is not a BigDecimal throws ClassCastException here. For 1234.50
        // the scale is 2, so exactly two fraction digits appear, grouped by the locale.
        BigDecimal bd = (BigDecimal) value;
        if (bd != null) {
            numberFormat.setMinimumFractionDigits(bd.scale());
            numberFormat.setMaximumFractionDigits(bd.scale());
        }
        // Null shows an empty cell. Non-null values are formatted through doubleValue.
        setText(value == null ? "" : numberFormat.format(bd.doubleValue()));
        setHorizontalAlignment(SwingConstants.RIGHT);
    }

}
