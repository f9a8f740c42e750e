/*
 * Builds a header bar with an icon from the classpath on the left and, to its right, a title above
 * a large bold company name. The layout is a TableLayout with two equal FILL columns between side
 * margins; setTitle later replaces only the title text.
 */
package biz.rendaria.gui;

import biz.rendaria.utils.Properties;

import info.clearthought.layout.TableLayout;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class Header extends JPanel {
	private static final long serialVersionUID = -4666395013649786770L;
	private double[] columnWidths;
	private double[] rowHeights;
	private double[][] sizes;
	private JLabel iconLabel;
	private JLabel titleLabel;
	private JLabel subtitleLabel;

	public Header(final Properties bundle, String caretTitle,
			String companyTitle, double leftMargin, double headerHeight) {
		columnWidths = new double[] { 0., TableLayout.FILL, TableLayout.FILL,
				0. };
		// Two FILL rows share the height above a 15-pixel bottom row. The icon spans both FILL
		// rows, and the company name spans the second FILL row and the 15-pixel row.
		rowHeights = new double[] { 0., TableLayout.FILL, TableLayout.FILL,
				15., 0. };
		sizes = new double[2][];
		iconLabel = new JLabel();
		titleLabel = new JLabel();
		subtitleLabel = new JLabel();
		// Both side columns take leftMargin, so the content has the same margin on each side.
		columnWidths[0] = leftMargin;
		columnWidths[columnWidths.length - 1] = leftMargin;
		rowHeights[0] = 0.;
		rowHeights[rowHeights.length - 1] = 0.;
		sizes[0] = columnWidths;
		sizes[1] = rowHeights;
		this.setLayout(new TableLayout(sizes));
		// Resolved through this class's class loader, so the image must be on the classpath under
		// imgs.
		iconLabel.setIcon(new ImageIcon(getClass().getClassLoader().getResource(
				"imgs/002.gif")));
		iconLabel.setVerticalAlignment(SwingConstants.TOP);
		iconLabel.setHorizontalAlignment(SwingConstants.LEFT);
		add(iconLabel, "1,1,1,2");
		titleLabel.setText(caretTitle);
		titleLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		add(titleLabel, "2,1");
		subtitleLabel.setText("<html><font size=+2><b>" + companyTitle
				+ "</b></font><html>");
		subtitleLabel.setVerticalAlignment(SwingConstants.CENTER);
		add(subtitleLabel, "2,2,2,3");
	}

	public final void setTitle(String title) {
		titleLabel.setText(title);
	}
}
