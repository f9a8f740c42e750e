/*
 * Renders table cells so that the focused, non-empty cell gets a black line border and a fill in
 * the text-field selection color behind its text. getTableCellRendererComponent stores the cell's
 * focus in the shared `selected` flag, and paintComponent reads it, so each paint follows the most
 * recent render call.
 */
package biz.rendaria.gui.editor;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableCellRenderer;

class SelectAllTableCellRenderer extends DefaultTableCellRenderer {

    private Color selectionColor = UIManager.getColor("TextField.selectionBackground");
    private Border border = BorderFactory.createLineBorder(Color.BLACK);
    private boolean selected;

    @Override
    public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int row, final int column) {
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        // The flag tracks focus (hasFocus), not the isSelected argument.
        selected = hasFocus;
        return this;
    }

    @Override
    protected void paintComponent(final Graphics g) {
        if (this.selected && !this.getText().equals("")) {
            this.setBorder(border);
            g.setColor(selectionColor);
            // The fill spans the preferred width, roughly the text's extent, and the full cell
            // height. super.paintComponent then draws the text over it.
            g.fillRect(0, 0, getPreferredSize().width, getSize().height);
        }
        super.paintComponent(g);
    }
}
