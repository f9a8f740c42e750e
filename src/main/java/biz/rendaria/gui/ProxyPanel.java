/*
 * Builds a Swing form for proxy settings. A use-proxy checkbox controls the address and port
 * fields, and an authentication checkbox controls the user and password fields. Saved values are
 * stored in a per-user file as a fixed sequence of booleans and serialized strings, and the
 * constructor reads them back in the same order to prefill the form. Save checks the port only
 * when proxy use is selected, writes the file and disposes the owning dialog, while cancel only
 * disposes it. Other code reads the current choices through the public getters, including an
 * authenticator built from the typed credentials.
 */
package biz.rendaria.gui;

import biz.rendaria.utils.Properties;
import biz.rendaria.utils.ProxyAuthenticator;

import info.clearthought.layout.TableLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Authenticator;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class ProxyPanel extends JPanel {
	
	JCheckBox useProxyBox;

	JCheckBox authBox;
	
	private JTextField addressField;
	
	JTextField portField;
	
	JTextField userField;
	
	JPasswordField passwordField;
	
	private JButton saveButton;
	
	private JButton cancelButton;

	private JLabel userLabel;

	private JLabel passwordLabel;

	private JLabel addressLabel;

	private JLabel portLabel;
	
	private Properties properties;
	
	/**
	 * Declared before configPath on purpose: field initializers run top to bottom, so moving this
	 * below configPath would put "null" into the path.
	 */
	private String separator = System.getProperty("file.separator");

	/**
	 * Save and load both use this one path, so the file written by the save button is the one read
	 * on the next construction.
	 */
	final String configPath = System.getProperty("user.home")+separator+
		"Rendaria.biz"+separator+"proxy.cfg";

	private JDialog dialog;

	public ProxyPanel(JDialog dialog, Properties properties) {
		this.dialog = dialog;
		this.properties = properties;

		final double border = 5;
		final double commentHeight = 25;
		final double rowHeight = 20;
		// First array is columns, second is rows. Components sit in columns 2 (120px labels), 4
		// (160px fields), 6 and 8 (80px each), and the two FILL columns split the leftover width.
		// Rows 1, 3, 5, 7 and 9 are 20px input rows with 5px gaps, and row 11 holds the buttons.
		double[][] size = {{border, TableLayout.FILL, 120, border, 160, 2*border, 80, border, 80, TableLayout.FILL, border},
						   {2*border, rowHeight, border, rowHeight, border, rowHeight, border, rowHeight, border, rowHeight, 2*border, commentHeight, TableLayout.FILL, border}};

		setLayout(new TableLayout(size));
		useProxyBox = new JCheckBox(translate("proxy.use"));
		useProxyBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				setFieldsEnabled(useProxyBox.isSelected());
			}
		});
		addressLabel= new JLabel(translate("proxy.address"), SwingConstants.RIGHT);
		// Every input starts disabled and is enabled only through setFieldsEnabled, either by the
		// user ticking use-proxy or by loading a saved file.
		addressLabel.setEnabled(false);
		addressField= new JTextField();
		addressField.setEnabled(false);
		portLabel= new JLabel(translate("proxy.port"), SwingConstants.RIGHT);
		portLabel.setEnabled(false);
		portField= new JTextField();
		portField.setEnabled(false);
		authBox= new JCheckBox(translate("proxy.auth"));
		authBox.setEnabled(false);
		authBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				setAuthFieldsEnabled(authBox.isSelected());
			}
		});
		userLabel= new JLabel(translate("proxy.user"), SwingConstants.RIGHT);
		userLabel.setEnabled(false);
		userField= new JTextField();
		userField.setEnabled(false);
		passwordLabel= new JLabel(translate("proxy.passwd"), SwingConstants.RIGHT);
		passwordLabel.setEnabled(false);
		passwordField= new JPasswordField();
		passwordField.setEnabled(false);
		
		cancelButton= new JButton(translate("cancel"));
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				getDialog().dispose();
			}
		});
		saveButton= new JButton(translate("save"));
		saveButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				try {
					// getPort throws NumberFormatException on empty or non-numeric text, and this
					// happens before the file is opened, so a bad port leaves the existing file
					// untouched. With proxy use off, any port text is saved unchecked.
					if(useProxyBox.isSelected()) {
					    getPort();	// kontrola zadaneho cisla
					}
					ObjectOutputStream output;
					File outFile= new File(configPath);
					// If the folder cannot be created, opening the stream below throws
					// FileNotFoundException, which is handled by the matching catch.
					File parent = outFile.getAbsoluteFile().getParentFile();
		        	if ( ! parent.exists() )
		        		parent.mkdirs();
					
					output= new ObjectOutputStream(
						new FileOutputStream(outFile));
					// The file holds the password, so only its owner may read it.
					outFile.setReadable(false, false);
					// The first call with ownerOnly false clears read access for everyone, and
					// this call gives it back to the owner alone; the writable pair below works
					// the same way.
					outFile.setReadable(true, true);
					outFile.setWritable(false, false);
					outFile.setWritable(true, true);
					// This write order is the file format: proxy flag, address, port text, auth
					// flag, user, password. The constructor reads in exactly this order, so any
					// change here must be mirrored there.
					output.writeBoolean(useProxyBox.isSelected());
					output.writeObject(getAddress());
					// The port is stored as trimmed text rather than the parsed int, so text saved
					// while proxy use is off round-trips as typed.
					output.writeObject(portField.getText().trim());					
					output.writeBoolean(authBox.isSelected());
					output.writeObject(userField.getText());
					output.writeObject(new String(passwordField.getPassword()));
					output.close();
				} catch(NumberFormatException nfe) {
					// Returning skips the dispose below, unlike the file errors, which still close
					// the dialog.
					JOptionPane.showMessageDialog(null, translate("proxy.badport"),
						translate("proxy.porterror"), JOptionPane.ERROR_MESSAGE);
					// The dialog stays open, so the port can be corrected.
					return;
				} catch(FileNotFoundException fnfe) {
					// This catch must come before IOException because FileNotFoundException is its
					// subclass.
					fnfe.printStackTrace();
					JOptionPane.showMessageDialog(null, translate("proxy.save.error"),
							translate("file.error"), JOptionPane.ERROR_MESSAGE);
				} catch(IOException ioe) {
					JOptionPane.showMessageDialog(null, translate("proxy.save.error"),
							translate("file.error"), JOptionPane.ERROR_MESSAGE);				}
				getDialog().dispose();
			}
		});
		
//		use the old settings if exist
		File f;
		// Reads back the sequence written by the save button. On any exception, the form keeps
		// whatever values were read before the failure.
		if((f= new File(configPath)).exists()) {
			try {
				ObjectInputStream input;
				input= new ObjectInputStream(new FileInputStream(f));
				useProxyBox.setSelected(input.readBoolean());
				if(useProxyBox.isSelected()) {
					// At this point authBox is not yet read, so setFieldsEnabled cannot enable the
					// auth fields; that is done separately once the auth flag is known.
					setFieldsEnabled(true);
				}
				addressField.setText((String)input.readObject());
				portField.setText((String)input.readObject());
				authBox.setSelected(input.readBoolean());
				if(authBox.isSelected()) {
					// Auth fields are enabled only when both saved flags are true. With auth saved
					// but proxy off, they wait until the user ticks use-proxy, when
					// setFieldsEnabled sees authBox selected.
					if(useProxyBox.isSelected()) {
						setAuthFieldsEnabled(true);
					}
				}
				userField.setText((String)input.readObject());
				passwordField.setText((String)input.readObject());
				input.close();
			} catch(FileNotFoundException fnfe) {
				fnfe.printStackTrace();
			} catch(IOException ioe) {
				ioe.printStackTrace();
			} catch(ClassNotFoundException cnfe) {
				cnfe.printStackTrace();
			}
		}
		
		// Constraints are "column,row" for one cell or "col1,row1,col2,row2" for a span, so this
		// checkbox covers columns 2 to 4 of row 1.
		add(useProxyBox, 2+","+1+","+4+","+1);
		add(addressLabel, 2+","+3);
		add(addressField, 4+","+3);
		add(portLabel, 6+","+3);
		add(portField, 8+","+3);
		add(authBox, 2+","+5+","+4+","+5);
		add(userLabel, 2+","+7);
		add(userField, 4+","+7);
		add(passwordLabel, 2+","+9);
		add(passwordField, 4+","+9);
		add(cancelButton, 6+","+11);
		add(saveButton, 8+","+11);
	}
	
	/**
	 * Disabling always switches off the auth fields too, but enabling restores them only when
	 * authBox is ticked, so the user and password fields follow both checkboxes.
	 */
	private void setFieldsEnabled(boolean enabled) {
		addressField.setEnabled(enabled);
		portField.setEnabled(enabled);
		addressLabel.setEnabled(enabled);
		portLabel.setEnabled(enabled);
		authBox.setEnabled(enabled);
		if(!enabled) {
			setAuthFieldsEnabled(enabled);
		} else {
			if(authBox.isSelected()) {
				setAuthFieldsEnabled(enabled);
			}
		}
	}
	
	final void setAuthFieldsEnabled(boolean enabled) {
		userLabel.setEnabled(enabled);
		userField.setEnabled(enabled);
		passwordLabel.setEnabled(enabled);
		passwordField.setEnabled(enabled);
	}
	
	/**
	 * Checks only authBox, not useProxyBox, and returns null when authentication is not selected.
	 */
	public final Authenticator getAuthenticator() {
		if(authBox.isSelected()) {
			return new ProxyAuthenticator(userField.getText(), new String(passwordField.getPassword()));
		} else {
			return null;
		}
	}
	
	public final boolean isAuthSelected() { return authBox.isSelected(); }
	
	public final boolean isProxySelected() { return useProxyBox.isSelected(); }
	
	public final String getAddress() { return addressField.getText().trim(); }
	
	/**
	 * Throws NumberFormatException for empty or non-numeric text, which callers must handle as the
	 * save button does.
	 */
	public final int getPort() { return Integer.parseInt(portField.getText().trim()); }
	
	private String translate(String s) {
		return properties.getProperty(s);
	}

	/**
	 * Affects only later translate calls, such as the save error dialogs; labels built in the
	 * constructor keep their text.
	 */
	public final void setProperties(Properties properties) {
		this.properties = properties;
	}
	
	public final JDialog getDialog() { return dialog; }
}
