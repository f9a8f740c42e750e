package biz.rendaria.gui;

import info.clearthought.layout.TableLayout;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class ItemPreviewPanel extends PrintablePanel {

    private TableLayout layout;

    public ItemPreviewPanel(String name, ImageIcon preview) {
        String htmTitleStart = "<HTML>";
        String htmTitleEnd = "</HTML>";
        String htmSize = "<font size=+1 color=\"rgb(45,135,220)\">";
        String htmSizeEnd = "</font>";
        String htmTitle = htmTitleStart + htmSize + name + htmSizeEnd + htmTitleEnd;

        setBorder(BorderFactory.createMatteBorder(2, 4, 2, 2, new Color(45, 135, 220)));

        // Columns are a 6 px margin, a preferred-size name column, a fixed 40 px spacer, a
        // preferred-size image column and a 6 px margin. Rows are 2 px, fill and 2 px.
        double cp = 6;
        int col = 40;
        double[] cols = {cp, TableLayout.PREFERRED, col, TableLayout.PREFERRED, cp};
        double[] rows = {2.0, TableLayout.FILL, 2.0};
        double[][] dim = {cols, rows};

        layout = new TableLayout(dim);
        this.setLayout(layout);
        JLabel imageLabel = new JLabel(preview, SwingConstants.LEFT);
        // Column 3 holds the image and column 1 the name, so the 40 px column stays empty
        // between them.
        this.add(imageLabel, "3,1");

        JLabel nameLabel = new JLabel(htmTitle, SwingConstants.LEFT);

        nameLabel.setVerticalAlignment(SwingConstants.TOP);
        this.add(nameLabel, "1,1");
    }
}
