/*
 * Builds a printable purchase price sheet and keeps its totals live as the cut count and markup
 * fields are edited. The constructor creates the two input fields once and calls buildLayout,
 * which reads units and weight from the calc map and prices from the settings map. It then
 * computes the first totals and adds labels to a TableLayout grid. Both fields get document
 * listeners that rerun the same calculation on the event thread, reading and writing the shared
 * price fields and refreshing the labels. formatMoney and translate format every amount and
 * caption.
 */
package biz.rendaria.gui;

import biz.rendaria.beans.Setting;
import biz.rendaria.utils.Properties;

import info.clearthought.layout.TableLayout;

import java.awt.Color;
import java.math.BigDecimal;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class PricePurchase extends PrintablePanel {
  JTextField cutCountField;
  BigDecimal assessmentBase;
  JLabel modificationPriceLabel;
  BigDecimal cutPrice;
  BigDecimal units;
  BigDecimal unitPrice;
  /**
   * Last cut count that parsed; restored into the field when new text fails to parse.
   */
  int cutCount;
  BigDecimal vatRate;
  BigDecimal vatAmount;
  private JLabel vatLabel;
  BigDecimal modificationPrice;
  JLabel assessmentBaseLabel;
  JLabel assessmentLabel;
  BigDecimal totalPrice;
  JLabel totalPriceLabel;
  /**
   * 100 plus the markup percent, e.g. markup 25 gives 125, which scales the base by 1.25.
   */
  int percentFactor;
  private JLabel markupLabel;
  final JTextField markupField;
  BigDecimal deposit;
  BigDecimal payUp;
  JLabel depositLabel;
  JLabel payUpLabel;
  private final Map settings;
  private Properties properties;

  public PricePurchase(final PurchaseHead head, final Map calc, final Map settings, final Properties properties) {
    this.properties = properties;
    this.settings = settings;
    this.setBackground(Color.WHITE);

    cutCountField = new JTextField("0");

    // Default markup of 25 percent, used by the first calculation in buildLayout.
    markupField = new JTextField("25");
    buildLayout(head, calc);
  }

  public final void buildLayout(final PurchaseHead head, final Map calc) {
    // Clears earlier children so the panel can be laid out again from new data.
    this.removeAll();
    // TableLayout sizes: 10 px margins, two quarter-width columns and one half-width column. Rows
    // are a 320 px header, 20 px lines with 5 px gaps, a fill row for notes and a 40 px row
    // for the stamp.
    final double size[][] = {
        { 10, 0.25, 0.25, 0.5, 10 }, { 5, 320, 10, 20, 5, 20, 5, 20, 5, 20, 5, 20, 5, 20, 5, 20, 5, 20, 5, 20, 5, 20, 5, 20, 5, TableLayout.FILL, 40 }
    };

    // Constraints below are "column,row" or "col1,row1,col2,row2" spans into the size grid; odd
    // rows from 3 on hold content and even ones are gaps.
    this.setLayout(new TableLayout(size));
    this.add(head, "1,1,3,1");

    // The value's toString must be a plain decimal, or the BigDecimal constructor throws
    // NumberFormatException.
    units = new BigDecimal(calc.get("units").toString());
    this.add(new JLabel(this.translate("total.units") + units.toString()), "1,3");

    this.add(new JLabel(this.translate("tile.wight") + calc.get("weight")
        .toString() + " kg"), "3,3");
    // Each Setting value must be a decimal string; a missing key makes the cast's result null and
    // getValue throws.
    unitPrice = new BigDecimal(((Setting) this.settings.get("unitprice")).getValue());
    this.add(new JLabel(this.translate("price.unit") + this.formatMoney(unitPrice) + " " + this
        .translate("currency")), "1,5");
    // cena navic za rezani
    cutPrice = new BigDecimal(((Setting) this.settings.get("cutprice")).getValue());
    this.add(new JLabel(this.translate("info12") + cutPrice.toString() + " " + this
        .translate("currency")), "1,7, 2,7");

    this.add(new JLabel(this.translate("cut.count")), "1,9");
    this.add(cutCountField, "2,9");
    modificationPriceLabel = new JLabel(this.translate("modification.price") + " 0 " + this
        .translate("currency"));
    this.add(modificationPriceLabel, "1,11, 2,11");
    // The percentage shown applies from the start, as in refresh below.
    percentFactor = markupField.getText().equals("") ? 100 : 100 + Integer.parseInt(markupField.getText());
    markupLabel = new JLabel(this.translate("info13") + " ");
    this.add(markupLabel, "1,13");
    markupField.setBackground(Color.WHITE);
    this.add(markupField, "2,13");

    markupField.getDocument().addDocumentListener(new DocumentListener() {

      @Override
      public void insertUpdate(final DocumentEvent e) {
        refresh();
      }

      @Override
      public void removeUpdate(final DocumentEvent e) {
        refresh();
      }

      @Override
      public void changedUpdate(final DocumentEvent e) {
        refresh();
      }

      // Mutating a document from inside its own DocumentListener throws IllegalStateException in
      // Swing, so the recalculation, which may reset field text, is deferred with invokeLater.
      private void refresh() {
        SwingUtilities.invokeLater(new Runnable() {
          @Override
          public void run() {
            try {
              // An empty field counts as zero cuts.
              if (cutCountField.getText().equals("")) {
                cutCount = 0;
              } else {
                cutCount = Integer.parseInt(cutCountField.getText());
              }
            } catch (final NumberFormatException nfe) {
              cutCountField.setText(Integer.toString(cutCount));
            }
            try {
              if (markupField.getText().equals("")) {
                percentFactor = 100;
              } else {
                percentFactor = 100 + Integer.parseInt(markupField.getText());
              }
            } catch (final NumberFormatException nfe) {
              markupField.setText(Integer.toString(percentFactor - 100));
            }
            // Example: cutPrice 50 and 2 cuts give 100.00.
            modificationPrice = cutPrice.multiply(new BigDecimal(Integer.toString(cutCount)))
                .setScale(
                    2, BigDecimal.ROUND_UP);
            modificationPriceLabel.setText(translate("modification.price") + " " + formatMoney(modificationPrice) + " " + translate("currency"));

            // Example: 10 units at 100 plus 100.00 in cuts gives 1100.00, then markup 125 gives
            // 1.25 × 1100.00 = 1375.00. Dividing by 100 always terminates, so divide needs no
            // rounding mode.
            assessmentBase = unitPrice.multiply(units).add(modificationPrice).setScale(2, BigDecimal.ROUND_UP);
            assessmentBase = new BigDecimal(Integer.toString(percentFactor)).divide(new BigDecimal(
                "100")).multiply(assessmentBase).setScale(2, BigDecimal.ROUND_UP);
            assessmentBaseLabel.setText(translate("assessment.base") + " " + formatMoney(assessmentBase) + " "
                + translate("currency"));
            // Example: VAT rate 21 gives 0.21 × 1375.00 = 288.75, so the total is 1663.75.
            vatAmount = vatRate.divide(new BigDecimal("100")).multiply(assessmentBase)
                .setScale(2, BigDecimal.ROUND_UP);

            assessmentLabel
                .setText(translate("assessment") + " " + formatMoney(vatAmount) + " " + translate("currency"));
            totalPrice = vatAmount.add(assessmentBase);
            totalPriceLabel.setText(translate("total.price") + " " + formatMoney(totalPrice) + " " + translate("currency"));

            // compareTo returns 1 only when strictly greater, so a total of exactly 10000.00 takes
            // no deposit.
            if (totalPrice.compareTo(new BigDecimal("10000")) == 1) {
              deposit = totalPrice.multiply(new BigDecimal("40").divide(new BigDecimal("100")))
                  .setScale(
                      2, BigDecimal.ROUND_UP);
              // Scale -3 rounds the deposit to whole thousands. Example: a total of 12345.67 gives
              // 40 percent = 4938.27, which rounds to 5E+3, leaving a pay-up of 7345.67.
              deposit = deposit.setScale(-3, BigDecimal.ROUND_HALF_UP);
              payUp = totalPrice.subtract(deposit);
            } else {
              deposit = new BigDecimal("0");
              payUp = totalPrice;
            }

            depositLabel.setText(translate("deposit") + " " + translate("currency") + ":"
                + " "
                + formatMoney(deposit) + " " + translate("currency"));
            payUpLabel.setText(translate("payup") + " " + formatMoney(payUp) + " " + translate("currency"));
          }

        });
      }

    });
    // cena docastna - jednotkova krat ks, s prirazkou
    assessmentBase = unitPrice.multiply(units).setScale(2, BigDecimal.ROUND_UP);
    assessmentBase = new BigDecimal(Integer.toString(percentFactor)).divide(new BigDecimal(
        "100")).multiply(assessmentBase).setScale(2, BigDecimal.ROUND_UP);
    assessmentBaseLabel = new JLabel(this.translate("assessment.base") + " " + formatMoney(assessmentBase) + " " + this
        .translate("currency"));
    this.add(assessmentBaseLabel, "1,15");
    this.add(new JLabel(this.translate("info6")), "3,15");
    // sazba DPH
    vatRate = new BigDecimal(((Setting) this.settings.get(this.translate("vat"))).getValue());
    vatLabel = new JLabel(this.translate("vat2") + " " + vatRate + " %");
    this.add(vatLabel, "1,17");

    // castka DPH
    vatAmount = vatRate.divide(new BigDecimal("100")).multiply(assessmentBase)
        .setScale(2, BigDecimal.ROUND_UP);
    assessmentLabel = new JLabel(this.translate("assessment") + " " + formatMoney(vatAmount) + " " + this
        .translate("currency"));
    this.add(assessmentLabel, "1,19");

    // suma
    totalPrice = vatAmount.add(assessmentBase);
    totalPriceLabel = new JLabel(this.translate("total.price") + " " + formatMoney(totalPrice) + " " + this
        .translate("currency"));
    this.add(totalPriceLabel, "1,21");

    // zaloha a doplatek
    if (totalPrice.compareTo(new BigDecimal("10000")) == 1) {
      // Unlike the listeners, no two-decimal rounding is applied before rounding to thousands;
      // results match except when that rounding crosses a 500 boundary.
      deposit = totalPrice.multiply(new BigDecimal("40").divide(new BigDecimal("100")));
      deposit = deposit.setScale(-3, BigDecimal.ROUND_HALF_UP);
      payUp = totalPrice.subtract(deposit);
    } else {
      deposit = new BigDecimal("0");
      payUp = totalPrice;
    }
    depositLabel = new JLabel(this.translate("deposit") + " " + this
        .translate("currency") + ":" + " " + formatMoney(deposit) + " "
        + this.translate("currency"));
    payUpLabel = new JLabel(this.translate("payup") + " " + formatMoney(payUp) + " "
        + this.translate("currency"));
    // Deposit and pay-up sit in the right column beside the VAT and tax lines.
    this.add(depositLabel, "3,17");
    this.add(payUpLabel, "3,19");

    this.add(new JLabel(this.translate("notices")), "1,23");
    final JTextArea infoTextArea = new JTextArea();
    infoTextArea.setBackground(Color.WHITE);
    // The notes area fills the FILL row across all three content columns.
    this.add(infoTextArea, "1,25, 3,25");

    // razitko + podpis
    final JLabel buyerStamp = new JLabel("<html><table>"
        + "<tr><td align='center'>........................................</td></tr>"
        + "<tr><td align='center'>" + this.translate("stamp.signature") + "</td></tr>" + "</table></html>");
    buyerStamp.setBackground(Color.WHITE);
    this.add(buyerStamp, "3,26");

    // Runs the same recalculation as the markup listener, because the totals depend on both fields
    // whichever one changed.
    cutCountField.getDocument().addDocumentListener(new DocumentListener() {
      @Override
      public void insertUpdate(final DocumentEvent e) {
        refresh();
      }

      @Override
      public void removeUpdate(final DocumentEvent e) {
        refresh();
      }

      @Override
      public void changedUpdate(final DocumentEvent e) {
        refresh();
      }

      private void refresh() {
        SwingUtilities.invokeLater(new Runnable() {
          @Override
          public void run() {
            try {
              if (cutCountField.getText().equals("")) {
                cutCount = 0;
              } else {
                cutCount = Integer.parseInt(cutCountField.getText());
              }
            } catch (final NumberFormatException nfe) {
              cutCountField.setText(Integer.toString(cutCount));
            }
            try {
              if (markupField.getText().equals("")) {
                percentFactor = 100;
              } else {
                percentFactor = 100 + Integer.parseInt(markupField.getText());
              }
            } catch (final NumberFormatException nfe) {
              markupField.setText(Integer.toString(percentFactor - 100));
            }
            modificationPrice = cutPrice.multiply(new BigDecimal(Integer.toString(cutCount)))
                .setScale(
                    2, BigDecimal.ROUND_UP);
            modificationPriceLabel.setText(translate("modification.price") + " " + formatMoney(modificationPrice) + " "
                + translate("currency"));

            assessmentBase = unitPrice.multiply(units).add(modificationPrice).setScale(2, BigDecimal.ROUND_UP);
            assessmentBase = new BigDecimal(Integer.toString(percentFactor)).divide(new BigDecimal(
                "100")).multiply(assessmentBase).setScale(2, BigDecimal.ROUND_UP);
            assessmentBaseLabel.setText(translate("assessment.base") + " " + formatMoney(assessmentBase) + " "
                + translate("currency"));
            vatAmount = vatRate.divide(new BigDecimal("100")).multiply(assessmentBase)
                .setScale(2, BigDecimal.ROUND_UP);

            assessmentLabel
                .setText(translate("assessment") + " " + formatMoney(vatAmount) + " " + translate("currency"));
            totalPrice = vatAmount.add(assessmentBase);
            totalPriceLabel.setText(translate("total.price") + " " + formatMoney(totalPrice) + " " + translate("currency"));
            if (totalPrice.compareTo(new BigDecimal("10000")) == 1) {
              deposit = totalPrice.multiply(new BigDecimal("40").divide(new BigDecimal("100")))
                  .setScale(
                      2, BigDecimal.ROUND_UP);
              deposit = deposit.setScale(-3, BigDecimal.ROUND_HALF_UP);
              payUp = totalPrice.subtract(deposit);
            } else {
              deposit = new BigDecimal("0");
              payUp = totalPrice;
            }

            depositLabel.setText(translate("deposit") + " " + translate("currency") + ":"
                + " "
                + formatMoney(deposit) + " " + translate("currency"));
            payUpLabel.setText(translate("payup") + " " + formatMoney(payUp) + " " + translate("currency"));
          }
        });
      }
    });
  }

  private String formatMoney(final BigDecimal money) {
    // Rounds up to two decimals first, so the string always contains a decimal point and the first
    // branch handles it.
    final String value = money.setScale(2, BigDecimal.ROUND_UP).toString();
    StringBuffer newValue = new StringBuffer(value);
    int pos = 3;
    if (value.indexOf(".") != -1) {
      int dec = -1;
      // Walks right to left; inserting at i shifts only characters at or after i, so the saved dec
      // index stays valid for earlier positions. Example: "1234567.50" has dec 7, a space at 4
      // gives "1234 567.50", then a space at 1 gives "1 234 567.50".
      for (int i = newValue.length() - 1; i > 0; i--) {
        if (newValue.charAt(i) == '.') {
          dec = i;
        }
        // pos grows by 3 after each insert, so a separator lands before every group of three
        // integer digits. The loop stops above index 0, so no space is put before the first digit.
        if (dec != -1 && i == dec - pos) {
          newValue = newValue.insert(i, " ");
          pos += 3;
        }
      }
    } else {
      final int length = newValue.length();
      for (int i = length - 1; i > 0; i--) {
        if (i == (length - pos)) {
          newValue = newValue.insert(i, " ");
          pos += 3;
        }
      }
    }

    return newValue.toString();
  }

  /**
   * Falls back to the key itself when the properties have no entry, so untranslated captions show
   * their key.
   */
  private String translate(final String key) {
    final String val = this.properties.getProperty(key);
    if (val != null) {
      return val;
    } else {
      return key;
    }
  }
}
