/*
 * Presents a form of labelled fields for a partner's firm, customer number, names, address, two
 * numbers and contacts, with labels translated through the properties and a key fallback. Callers
 * read and fill the fields through the getters, reset them with clearFields and ask missingFields
 * which required entries are blank; PartnerDialogPanel uses missingFields to decide whether OK may
 * close its dialog.
 */
package biz.rendaria.gui;

import biz.rendaria.utils.Properties;

import info.clearthought.layout.TableLayout;

import java.text.DecimalFormat;

import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class PartnerDetailPanel extends PrintablePanel {

  private static final long serialVersionUID = 1L;
  private JTextField firmField;
  /**
   * Holds its value as a Number, read through getCustomerNumber.
   */
  private final JFormattedTextField customerNumberField;
  private JTextField firstNameField;
  private JTextField lastNameField;
  private JTextField streetField;
  private JTextField townField;
  private JTextField zipField;
  private JTextField inumField;
  private JTextField vinumField;
  private JTextField spareField1;
  private JTextField spareField2;
  private JTextField spareField3;
  private JTextField phoneField;
  private JTextField cellularField;
  private JTextField emailField;
  private JTextField faxField;
  private Properties properties;
  /**
   * Columns: an 80 px label, a 5 px gap, an 80 px plus fill field area, a gap, a 110 px right-hand
   * label, a gap, and another 80 px plus fill field area. Rows are 20 px with 5 px gaps, so the
   * seven field rows are at 0, 2, 4 up to 12.
   */
  private double[][] layoutSpec = {
    {80, 5, 80, TableLayout.FILL, 5, 110, 5, 80, TableLayout.FILL},
    {20, 5, 20, 5, 20, 5, 20, 5, 20, 5, 20, 5, 20}};

  public PartnerDetailPanel(Properties properties) {
    this.properties = properties;
    this.firmField = new JTextField();
    // The "#" pattern formats whole numbers with no grouping separators and no fraction digits.
    this.customerNumberField = new JFormattedTextField(new DecimalFormat("#"));
    // Starts at 0 so getCustomerNumber has a Number to cast before any input.
    this.customerNumberField.setValue(new Integer(0));
    this.firstNameField = new JTextField();
    this.lastNameField = new JTextField();
    this.streetField = new JTextField();
    this.townField = new JTextField();
    this.zipField = new JTextField();
    this.inumField = new JTextField();
    this.vinumField = new JTextField();
    this.spareField1 = new JTextField();
    this.spareField2 = new JTextField();
    this.spareField3 = new JTextField();
    this.phoneField = new JTextField();
    this.cellularField = new JTextField();
    this.emailField = new JTextField();
    this.faxField = new JTextField();

    this.setLayout(new TableLayout(layoutSpec));
    // Each label sits right-aligned in column 0 or 5, and its field spans to the next fill column.
    this.add(new JLabel(translate("firm") + ":", JLabel.RIGHT),
            "0," + 0);
    this.add(firmField,
            "2," + 0 + "," + 3 + "," + 0);

    this.add(new JLabel(translate("customer.number") + ":", JLabel.RIGHT),
            "5," + 0);
    this.add(customerNumberField,
            "7," + 0);

    this.add(new JLabel(translate("first.name") + ":", JLabel.RIGHT),
            "0," + 2);
    this.add(this.firstNameField,
            "2," + 2 + "," + 3 + "," + 2);

    this.add(new JLabel(translate("last.name") + ":", JLabel.RIGHT),
            "5," + 2);
    this.add(lastNameField,
            "7," + 2 + "," + 8 + "," + 2);

    this.add(new JLabel(translate("street") + ":", JLabel.RIGHT),
            "0," + 4);
    // The street field runs across columns 2 to 5, over the right-hand label column, since that
    // row has no second pair.
    this.add(streetField,
            "2," + 4 + "," + 5 + "," + 4);

    this.add(new JLabel(translate("town") + ":", JLabel.RIGHT),
            "0," + 6);
    add(townField,
            "2," + 6 + "," + 3 + "," + 6);

    add(new JLabel(translate("zip") + ":", JLabel.RIGHT),
            "5," + 6);
    add(zipField,
            "7," + 6 + "," + 8 + "," + 6);

    add(new JLabel(translate("inum") + ":", JLabel.RIGHT),
            "0," + 8);
    add(inumField,
            "2," + 8 + "," + 3 + "," + 8);

    add(new JLabel(translate("vinum") + ":", JLabel.RIGHT),
            "5," + 8);
    add(vinumField,
            "7," + 8 + "," + 8 + "," + 8);

    add(new JLabel(translate("phone") + ":", JLabel.RIGHT),
            "0," + 10);
    add(phoneField,
            "2," + 10 + "," + 3 + "," + 10);

    add(new JLabel(translate("cellular") + ":", JLabel.RIGHT),
            "5," + 10);
    add(cellularField,
            "7," + 10 + "," + 8 + "," + 10);

    add(new JLabel(translate("email") + ":", JLabel.RIGHT),
            "0," + 12);
    add(emailField,
            "2," + 12 + "," + 3 + "," + 12);

    add(new JLabel(translate("fax") + ":", JLabel.RIGHT),
            "5," + 12);
    add(faxField,
            "7," + 12 + "," + 8 + "," + 12);
  }

  private String translate(String key) {
    String s;
    if ((s = properties.getProperty(key)) != null) {
      return s;
    } else {
      return key;
    }
  }

  /**
   * Checks six required fields, counting null, empty or whitespace-only text as missing, and
   * returns their translated names each followed by "; ". With firm and zip blank the result is
   * translate("firm") + "; " + translate("zip") + "; "; with all six filled it is empty, which
   * callers test by length.
   */
  public final String missingFields() {
    StringBuffer buff = new StringBuffer("");
    if (firmField.getText() == null || firmField.getText().trim().equals("")) {
      buff.append(translate("firm")).append("; ");
    }
    if (firstNameField.getText() == null || firstNameField.getText().trim().equals("")) {
      buff.append(translate("first.name")).append("; ");
    }
    if (lastNameField.getText() == null || lastNameField.getText().trim().equals("")) {
      buff.append(translate("last.name")).append("; ");
    }
    if (streetField.getText() == null || streetField.getText().trim().equals("")) {
      buff.append(translate("street")).append("; ");
    }
    if (townField.getText() == null || townField.getText().trim().equals("")) {
      buff.append(translate("town")).append("; ");
    }
    if (zipField.getText() == null || zipField.getText().trim().equals("")) {
      buff.append(translate("zip")).append("; ");
    }
    return buff.toString();
  }

  /**
   * Clears every text field, including ones not placed in the layout.
   */
  public final void clearFields() {
    firmField.setText("");
    // The value is reset to 0, matching the initial value.
    customerNumberField.setValue(new Integer(0));
    firstNameField.setText("");
    lastNameField.setText("");
    streetField.setText("");
    townField.setText("");
    zipField.setText("");
    inumField.setText("");
    vinumField.setText("");
    spareField1.setText("");
    spareField2.setText("");
    spareField3.setText("");
    phoneField.setText("");
    cellularField.setText("");
    emailField.setText("");
    faxField.setText("");
  }

  public final JTextField getFirmField() {
    return firmField;
  }

  public final JTextField getStreetField() {
    return streetField;
  }

  public final JTextField getTownField() {
    return townField;
  }

  public final JTextField getZipField() {
    return zipField;
  }

  public final JTextField getInumField() {
    return inumField;
  }

  public final JTextField getVinumField() {
    return vinumField;
  }

  public final JTextField getPhoneField() {
    return phoneField;
  }

  public final JTextField getCellularField() {
    return cellularField;
  }

  public final JTextField getEmailField() {
    return emailField;
  }

  public final JTextField getFaxField() {
    return faxField;
  }

  public final JTextField getFirstNameField() {
    return firstNameField;
  }

  public final JTextField getLastNameField() {
    return lastNameField;
  }

  /**
   * getValue returns the last committed value, not text still being typed, and intValue drops any
   * fraction the parsed Number carries.
   */
  public final int getCustomerNumber() {
    return ((Number)customerNumberField.getValue()).intValue();
  }

    /**
     * @return the customerNumberField
     */
    public final JFormattedTextField getCustomerNumberField() {
        return customerNumberField;
    }
}
