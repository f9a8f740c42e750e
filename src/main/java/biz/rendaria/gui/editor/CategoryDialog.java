/*
 * A form panel that collects a group name and a discount group, with the discount field prefilled
 * from the constructor argument. It records which of its two buttons was pressed in `confirmed`.
 * The getters expose the entered text and the buttons themselves, so a host can attach further
 * listeners and read the answer afterwards.
 */
package biz.rendaria.gui.editor;

import info.clearthought.layout.TableLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class CategoryDialog extends JPanel {

    private JButton okButton;
    private JButton cancelButton;
    private JLabel nameLabel;
    private JLabel discountLabel;
    private JTextField nameField;
    private JTextField discountField;
    private final String initialDiscount;
    /**
     * Three states: null until either button is pressed, then true for OK or false for Cancel. A
     * later press overwrites an earlier one.
     */
    Boolean confirmed = null;

    public CategoryDialog(String discount) {
        initialDiscount = discount;
        // The first array gives the columns: 5px margin, 80px label, 5px gap, 80px plus FILL for
        // the fields, 5px margin. The second gives the rows: two 20px field rows split by 5px, a
        // 10px gap, then a 25px button row.
        final double[][] size = {{5, 80, 5, 80, TableLayout.FILL, 5},
            {5, 20, 5, 20, 10, 25, 5}};
        setLayout(new TableLayout(size));
        nameLabel = new JLabel("Nazev skupiny:");
        discountLabel = new JLabel("Skupina rabatu:");
        nameField = new JTextField("");
        discountField = new JTextField(initialDiscount);
        okButton = new JButton("OK");
        okButton.addActionListener(new ActionListener() {

            public void actionPerformed(final ActionEvent ae) {
                confirmed = true;
            }
        });
        cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(new ActionListener() {

            public void actionPerformed(final ActionEvent ae) {
                confirmed = false;
            }
        });
        add(nameLabel, "1,1");
        // The constraint "3,1,4,1" spans columns 3 to 4, so the field gets the fixed 80px plus
        // whatever width FILL leaves.
        add(nameField, "3,1,4,1");
        add(discountLabel, "1,3");
        add(discountField, "3,3,4,3");
        add(okButton, "1,5");
        add(cancelButton, "3,5");
    }

    /**
     * This overrides the inherited Component.getName, so it returns the typed group name rather
     * than the component's own name.
     */
    public final String getName() {
        return nameField.getText();
    }

    public final String getDiscountGroup() {
        return discountField.getText();
    }

    public final JButton getOkButton() {
        return okButton;
    }

    public final JButton getCancelButton() {
        return cancelButton;
    }

    public final Boolean getConfirmed() {
        return confirmed;
    }
}
