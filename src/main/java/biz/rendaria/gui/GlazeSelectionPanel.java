/*
 * Form for choosing either one glaze from a combo box or "various" glazes, shown inside the dialog
 * passed to the constructor. The OK and Cancel buttons record the choice in confirmed and dispose
 * that dialog. After a modal dialog returns, isConfirmed says whether OK closed it, and
 * getSelectedGlaze gives the chosen glaze, or null for various.
 */
package biz.rendaria.gui;

import biz.rendaria.beans.GlazeItem;
import biz.rendaria.utils.Properties;

import info.clearthought.layout.TableLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class GlazeSelectionPanel extends JPanel {
	final JComboBox glazeCombo;
	private final JRadioButton variousButton;
	private final JButton cancelButton;
	private final JButton okButton;
	private final JDialog dialog;
	/**
	 * Set to true only by OK; closing the window any other way leaves the last value, which starts
	 * as false.
	 */
	boolean confirmed = false;

	public GlazeSelectionPanel(JDialog dialog, final Properties properties,
			GlazeItem[] glazes) {
		super();
		this.dialog = dialog;
		double rowSize = 20;
		double buttonWidth = 80;
		double margin = 5;
		// Columns: a 5-pixel margin, then two halves of FILL, 80-pixel button, FILL, split by a
		// 10-pixel gap, so each button sits centred in its half. Rows: three 20-pixel rows, then a
		// 25-pixel button row.
		double[][] size = {
				{ margin, TableLayout.FILL, buttonWidth, TableLayout.FILL, margin * 2,
						TableLayout.FILL, buttonWidth, TableLayout.FILL, margin },
				{ margin, rowSize, margin, rowSize, margin, rowSize, margin,
						rowSize + margin, margin * 2 } };
		this.setLayout(new TableLayout(size));
		glazeCombo = new JComboBox(glazes);
		variousButton = new JRadioButton(properties.getProperty("glaze.various"));
		// The radio buttons only enable or disable the combo; getSelectedGlaze decides from the
		// radio state itself.
		variousButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				glazeCombo.setEnabled(false);
			}
		});
		JRadioButton oneGlazeButton = new JRadioButton(properties
				.getProperty("glaze.one"));
		oneGlazeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				glazeCombo.setEnabled(true);
			}
		});
		ButtonGroup buttonGroup = new ButtonGroup();
		buttonGroup.add(variousButton);
		buttonGroup.add(oneGlazeButton);
		// One glaze is the default, so the combo starts enabled.
		oneGlazeButton.setSelected(true);
		cancelButton = new JButton(properties.getProperty("cancel"));
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				confirmed = false;
				GlazeSelectionPanel.this.dialog.dispose();
			}
		});
		okButton = new JButton(properties.getProperty("ok"));
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				confirmed = true;
				GlazeSelectionPanel.this.dialog.dispose();
			}
		});
		add(variousButton, "1,1,7,1");
		add(oneGlazeButton, "1,3,7,3");
		add(glazeCombo, "1,5,7,5");
		add(cancelButton, "2,7");
		add(okButton, "6,7");
	}

	public final GlazeItem getSelectedGlaze() {
		// Various takes precedence over whatever the combo still shows, returning null.
		if (variousButton.isSelected()) {
			return null;
		}
		return (GlazeItem) glazeCombo.getSelectedItem();
	}

	public final JDialog getDialog() {
		return dialog;
	}

	public final boolean isConfirmed() {
		return confirmed;
	}
}
