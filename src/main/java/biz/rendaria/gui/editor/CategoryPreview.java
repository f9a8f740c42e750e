/*
 * Builds an editing view for a category Item: a name field on top, then the item's leaves as icon
 * labels, two per row. Clicking a leaf expands the editor tree's selected path, refreshes the tree
 * panel and opens that leaf's detail panel. The edited name is written back to the item, as both
 * label and name, only when this panel is removed from its ancestor hierarchy.
 */
package biz.rendaria.gui.editor;

import biz.rendaria.Item;

import info.clearthought.layout.TableLayout;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Iterator;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

public class CategoryPreview extends JPanel {

    private static final long serialVersionUID = 1L;
    ShopEditorGUI editor;
    Item item;
    JTextField nameField = new JTextField();

    public CategoryPreview(final Item i, final ShopEditorGUI e) {
        editor = e;
        item = i;

        nameField.setText(i.getLabel());

        // header row, then one row per pair of leaves with 4px gaps, then a filler row
        List list = i.getLeaves();
        double[] rows = new double[1 + ((list.size() / 2) + (list.size() % 2) << 1)];
        rows[0] = 20;
        // Content row y holds the leaves at list indexes y-1 (left) and y (right). For example,
        // row 3 holds leaves 2 and 3. The row height is the taller icon, or 15px where a leaf has
        // no icon.
        for (int y = 1; y < rows.length - 1; y = y + 2) {
            int leftHeight = 15;
            if (null != ( (Item) list.get(y-1) ).getMainImageIcon()) leftHeight = ( (Item) list.get(y-1) ).getMainImageIcon().getIconHeight();
            int rightHeight = 15;
            // The y < list.size() test covers an odd leaf count, where the last row has no right
            // leaf.
            if (y < list.size() && null != ( (Item) list.get(y) ).getMainImageIcon()) rightHeight = ( (Item) list.get(y) ).getMainImageIcon().getIconHeight();
            rows[y] = Math.max(leftHeight,rightHeight) ;
            rows[y+1] = 4;
        }
        rows[rows.length-1] = TableLayout.FILL;
        double[] cols = new double[]{10, TableLayout.FILL, TableLayout.FILL, 10};
        final double[][] coords = new double[][]{cols, rows};
        setLayout(new TableLayout(coords));

        add(new JLabel("N\ufffdzev: ", JLabel.RIGHT), "1,0");
        add(nameField, "2,0");

        // Leaves alternate between column 1 and column 2. The row index advances by 2, past the
        // gap row, only after a right-column leaf has been placed.
        boolean rightColumn = false;
        int row = 1;
        for (Iterator it = i.getLeaves().iterator(); it.hasNext();) {
            final Item leaf = (Item) it.next();
            final JLabel label = new JLabel(leaf.getLabel(),leaf.getMainImageIcon(),JLabel.LEFT);
            label.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            label.addMouseListener(new MouseAdapter() {

                @Override
                public void mouseClicked(final MouseEvent e) {
                    // Expands the path currently selected in the editor tree and refreshes the
                    // tree panel before switching the detail view to the clicked leaf.
                    editor.getTreePanel().getTree().expandPath(editor.getTreePanel().getTree().getSelectionPath());
                    editor.getTreePanel().refresh();
                    editor.showDetailPanel(leaf);
                }
            });
            if (!rightColumn) {
                add(label, "1," + Integer.toString(row));
            } else {
                add(label, "2," + Integer.toString(row));
                rows[row] = 15;
                if (null != leaf.getMainImageIcon())
                    rows[row] = leaf.getMainImageIcon().getIconHeight();
                row  +=2;
            }
            rightColumn = !rightColumn;
        }
        addAncestorListener(new AncestorListener() {

            public void ancestorAdded(AncestorEvent e) {
            }

            public void ancestorMoved(AncestorEvent e) {
            }

            // This is the only place where edits to the name field reach the item, so changes made
            // while the panel is shown are kept only once it leaves the component hierarchy.
            public void ancestorRemoved(AncestorEvent e) {
                item.setLabel(nameField.getText());
                item.setName(nameField.getText());
            }
        });
    }
}
