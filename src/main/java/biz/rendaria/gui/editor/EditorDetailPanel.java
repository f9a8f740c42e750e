package biz.rendaria.gui.editor;

import biz.rendaria.Item;
import biz.rendaria.gui.PrintablePanel;

import info.clearthought.layout.TableLayout;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

/**
 * Edits one product: its label, name, description, variants, images and links. The edits reach the
 * item on commitChanges, and when the panel leaves the screen.
 */
public class EditorDetailPanel extends PrintablePanel {

    private static final long serialVersionUID = 1L;
    private final Item item;
    private final JTextField labelField = new JTextField();
    private final JTextField nameField = new JTextField();
    private final JTextArea descriptionArea = new JTextArea();
    private final TablePanel tablePanel;
    private final ListPanel imagesPanel;
    private final ListPanel linksPanel;

    public EditorDetailPanel(final Item item) {
        this.item = item;
        tablePanel = new TablePanel(item);
        imagesPanel = new ListPanel(item.getImages(), 2);
        linksPanel = new ListPanel(item.getLinks(), 3);
        labelField.setText(item.getLabel());
        nameField.setText(item.getName());
        descriptionArea.setText(item.getDescription());
        descriptionArea.setLineWrap(true);
        descriptionArea.setWrapStyleWord(true);

        // Labels in column 1, fields in column 3; the variants, images and links span both.
        final double[][] coords = {{10, 80, 5, TableLayout.FILL, 10},
            {10, 20, 5, 20, 5, 60, 10, tablePanel.getPreferredHeight(), 10, 20, 150, 10, 20, 150, 10}};
        setLayout(new TableLayout(coords));
        add(new JLabel("Popisek: ", JLabel.RIGHT), "1,1");
        add(labelField, "3,1");
        add(new JLabel("Název: ", JLabel.RIGHT), "1,3");
        add(nameField, "3,3");
        add(new JLabel("Popis: ", JLabel.RIGHT), "1,5");
        add(new JScrollPane(descriptionArea), "3,5");
        add(tablePanel, "1,7,3,7");
        add(new JLabel("Obrázky"), "1,9,3,9");
        add(imagesPanel, "1,10,3,10");
        add(new JLabel("Odkazy"), "1,12,3,12");
        add(linksPanel, "1,13,3,13");

        addAncestorListener(new AncestorListener() {

            public void ancestorAdded(AncestorEvent e) {
            }

            public void ancestorMoved(AncestorEvent e) {
            }

            // Choosing another tree node removes the panel, so its edits are kept.
            public void ancestorRemoved(AncestorEvent e) {
                commitChanges();
            }
        });
    }

    /**
     * Writes the edits into the item; a table cell still being edited is ended first.
     */
    public final void commitChanges() {
        if (tablePanel.getTable().isEditing()) {
            tablePanel.getTable().getCellEditor().stopCellEditing();
        }
        item.setLabel(labelField.getText());
        item.setName(nameField.getText());
        item.setDescription(descriptionArea.getText());
        item.setImages(imagesPanel.getItems());
        item.setLinks(linksPanel.getItems());
    }

    /**
     * The item with the edits written into it.
     */
    public final Item getItem() {
        commitChanges();
        return item;
    }
}
