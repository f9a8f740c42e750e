/*
 * Forms the content of a partner dialog: a PartnerDetailPanel above Cancel and OK buttons. OK runs
 * missingFields and either shows an error listing the blank fields or sets confirmed and disposes
 * the dialog; Cancel clears confirmed and disposes it. After the dialog closes the caller reads
 * isConfirmed and, when it is true, the entered values through getDetailPanel.
 */
package biz.rendaria.gui;

import biz.rendaria.utils.Properties;

import info.clearthought.layout.TableLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/** dialogovy panel s udaji partnera */
public class PartnerDialogPanel extends JPanel {

    private static final long serialVersionUID = 1L;
    private JButton cancelButton;
    private JButton okButton;
    Properties properties;
    private PartnerDetailPanel detailPanel;
    /**
     * Written by the button listeners; stays false unless OK passes validation.
     */
    boolean confirmed = false;
    private JDialog dialog;

    public PartnerDialogPanel(JDialog dialog, Properties properties) {
        this.dialog = dialog;
        this.properties = properties;
        // Columns are a 5 px margin, fill, an 80 px Cancel column, a 10 px gap, an 80 px OK column
        // and a 5 px margin; rows are 5, fill for the form, 5, 25 for the buttons and 10.
        double[][] dim = new double[2][];
        dim[0] = new double[6];
        dim[0][0] = 5.0;
        dim[0][1] = TableLayout.FILL;
        dim[0][2] = 80.0;
        dim[0][3] = 10.0;
        dim[0][4] = 80.0;
        dim[0][5] = 5.0;

        dim[1] = new double[5];
        dim[1][0] = 5;
        dim[1][1] = TableLayout.FILL;
        dim[1][2] = 5;
        dim[1][3] = 25;
        dim[1][4] = 10;

        this.setLayout(new TableLayout(dim));

        detailPanel = new PartnerDetailPanel(this.properties);

        cancelButton = new JButton(properties.getProperty("cancel"));
        okButton = new JButton(properties.getProperty("ok"));


        // The form spans columns 1 to 4, above both buttons.
        this.add(detailPanel, "1,1,4,1");

        this.add(cancelButton, "2,3");
        this.add(okButton, "4,3");


        cancelButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                confirmed = false;
                // The dialog may be null, so disposing is skipped then.
                if (getDialog() != null) {
                    getDialog().dispose();
                }
            }
        });

        okButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                // confirmed becomes true only when the required fields are filled and the dialog
                // closes.
                if (getDetailPanel().missingFields().length() > 0) {
                    // Missing translations fall back to the keys "info11" and "error".
                    String errorMessage = PartnerDialogPanel.this.properties.getProperty("info11");
                    if (errorMessage == null) {
                        errorMessage = "info11";
                    }
                    String title = PartnerDialogPanel.this.properties.getProperty("error");
                    if (title == null) {
                        title = "error";
                    }


                    // The list of blank fields follows the message, and the dialog stays open for
                    // another try.
                    JOptionPane.showMessageDialog(null,
                            errorMessage + " " + getDetailPanel().missingFields(),
                            title, JOptionPane.ERROR_MESSAGE);
                } else {
                    confirmed = true;
                    if (getDialog() != null) {
                        getDialog().dispose();
                    }
                }
            }
        });
    }

    /**
     * vrati panel detailu
     */
    public final PartnerDetailPanel getDetailPanel() {
        return detailPanel;
    }

    /**
     * vrati dialog
     */
    public final JDialog getDialog() {
        return dialog;
    }

    /** test zda uzivatel stiskl ok
     * @return stiskl ok
     */
    public final boolean isConfirmed() {
        return confirmed;
    }
}
