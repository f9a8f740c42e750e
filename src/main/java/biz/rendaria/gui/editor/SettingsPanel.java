/*
 * Shows the provider's thirteen fields and one text field per setting in a two-column grid, then
 * writes every field back through commitChanges, which also runs when the panel is removed from
 * its parent. The constructor reads the provider and the settings into fields, and commitChanges
 * writes them back by position. So the labels array, the values array and the setters must stay in
 * the same order, and settingKeys and settingFields must stay index-aligned.
 */
package biz.rendaria.gui.editor;

import biz.rendaria.beans.Partner;
import biz.rendaria.beans.Setting;
import biz.rendaria.gui.PrintablePanel;

import info.clearthought.layout.TableLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

/**
 * Edits the provider's data and the values of the settings. The edits reach them on commitChanges,
 * and when the panel leaves the screen.
 */
public class SettingsPanel extends PrintablePanel {

    private static final long serialVersionUID = 1L;
    private final Partner partner;
    /**
     * Raw map from key to Setting; each value is cast to Setting when read and when written.
     */
    private final Map settings;
    private final String[] partnerLabels = {"Název", "Ulice", "Město", "PSČ", "IČO", "DIČ", "Banka",
        "Číslo účtu", "Variabilní symbol", "Telefon", "Mobil", "E-mail", "Fax"};
    /**
     * Index i holds the field for partnerLabels[i] and values[i]; commitChanges addresses these
     * slots by fixed number.
     */
    private final JTextField[] partnerFields = new JTextField[partnerLabels.length];
    private final List<String> settingKeys = new ArrayList<String>();
    private final List<JTextField> settingFields = new ArrayList<JTextField>();

    public SettingsPanel(final ShopEditorGUI owner, final Partner partner, final Map settings) {
        this.partner = partner;
        this.settings = settings;
        // Copying the keys through a TreeSet sorts them, so the settings appear in key order, and
        // this list fixes the order both loops use.
        settingKeys.addAll(new TreeSet<String>(settings.keySet()));
        final String[] values = {partner.getName(), partner.getAddress().getStreet(),
            partner.getAddress().getCity(), partner.getAddress().getZip(), partner.getIco(),
            partner.getDic(), partner.getBank(), partner.getAccount(), partner.getVariable(),
            partner.getPhone(), partner.getMobile(), partner.getEmail(), partner.getFax()};

        // A title row, a 20 px row with a 5 px gap for each field, a second title and the settings.
        final double[] rows = new double[4 + (partnerLabels.length + settingKeys.size()) * 2];
        // Rows come in pairs of a 5 px gap and a 20 px line; the length is always even, so i + 1
        // stays in range. With 13 provider fields and 2 settings there are 4 + 15 * 2 = 34 rows.
        for (int i = 0; i < rows.length; i += 2) {
            rows[i] = 5;
            rows[i + 1] = 20;
        }
        setLayout(new TableLayout(new double[][] {{10, 130, 5, 300, TableLayout.FILL}, rows}));
        add(new JLabel("<html><b>Dodavatel</b></html>"), "1,1,3,1");
        // Row 1 holds the title and the provider fields take odd rows 3 to 27, so row ends at 29
        // for the second title. The settings start at 31, and the last of n settings lands on 29 +
        // 2n, the last index of the 30 + 2n rows.
        int row = 3;
        for (int i = 0; i < partnerLabels.length; i++, row += 2) {
            partnerFields[i] = new JTextField(values[i]);
            add(new JLabel(partnerLabels[i] + ": ", JLabel.RIGHT), "1," + row);
            add(partnerFields[i], "3," + row);
        }
        add(new JLabel("<html><b>Nastavení</b></html>"), "1," + row + ",3," + row);
        row += 2;
        for (String key : settingKeys) {
            // A value that is not a Setting fails here with ClassCastException.
            final JTextField field = new JTextField(((Setting) settings.get(key)).getValue());
            settingFields.add(field);
            add(new JLabel(key + ": ", JLabel.RIGHT), "1," + row);
            add(field, "3," + row);
            row += 2;
        }
        addAncestorListener(new AncestorListener() {

            public void ancestorAdded(AncestorEvent e) {
            }

            public void ancestorMoved(AncestorEvent e) {
            }

            // Choosing a tree node removes the panel, so its edits are kept.
            public void ancestorRemoved(AncestorEvent e) {
                commitChanges();
            }
        });
    }

    /**
     * Writes the fields back into the provider, its address and the settings.
     */
    public final void commitChanges() {
        // Slot numbers follow the constructor's values array: 0 is the name, 1 to 3 are the
        // address, and 12 is the fax.
        partner.setName(partnerFields[0].getText());
        partner.getAddress().setStreet(partnerFields[1].getText());
        partner.getAddress().setCity(partnerFields[2].getText());
        partner.getAddress().setZip(partnerFields[3].getText());
        partner.setIco(partnerFields[4].getText());
        partner.setDic(partnerFields[5].getText());
        partner.setBank(partnerFields[6].getText());
        partner.setAccount(partnerFields[7].getText());
        partner.setVariable(partnerFields[8].getText());
        partner.setPhone(partnerFields[9].getText());
        partner.setMobile(partnerFields[10].getText());
        partner.setEmail(partnerFields[11].getText());
        partner.setFax(partnerFields[12].getText());
        // Field i belongs to settingKeys.get(i), because both lists were filled in the same loop.
        for (int i = 0; i < settingKeys.size(); i++) {
            ((Setting) settings.get(settingKeys.get(i))).setValue(settingFields.get(i).getText());
        }
    }
}
