package biz.rendaria.gui;

import biz.rendaria.utils.Properties;

import info.clearthought.layout.TableLayout;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;

/**
 * Category tree of the shop with the caret button under it. The button gets its listener from
 * ShopGUI.
 */
public class TreePanel extends JPanel {
	private static final long serialVersionUID = 1L;
	private final JTree tree;
	private final JButton caretButton;
	private final Properties properties;

	public TreePanel(DefaultTreeModel model, Properties properties) {
		this.properties = properties;
		// The tree takes the height left over, the button sits in a 25 px row with 5 px gaps.
		double[][] size = { { 5, TableLayout.FILL, 5 }, { TableLayout.FILL, 5, 25, 5 } };
		setLayout(new TableLayout(size));
		tree = new JTree(model);
		add(new JScrollPane(tree), "0,0,2,0");
		caretButton = new JButton(translate("caret"));
		add(caretButton, "1,2");
	}

	public final JTree getTree() {
		return tree;
	}

	public final JButton getCaretButton() {
		return caretButton;
	}

	private String translate(String key) {
		String value = properties.getProperty(key);
		return (value == null) ? key : value;
	}
}
