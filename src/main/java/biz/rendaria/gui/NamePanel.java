/*
 * Shows a name label as a coloured tab: a one-row, four-column TableLayout holds an Arc, the
 * opaque label, a second Arc and a Rect bar reaching into the fill column, all in the given
 * colour.
 */
package biz.rendaria.gui;

import info.clearthought.layout.TableLayout;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JLabel;

/**
 * panel se jmenem
 */
public class NamePanel extends PrintablePanel {

    private static final long serialVersionUID = 1L;
    private Rect rect;
    private JLabel label;

    public NamePanel(JLabel nameLabel, double sideSize, Color color) {
        double nameWidth = nameLabel.getPreferredSize().getWidth();
        label = nameLabel;
        double[][] dim = new double[2][];
        // Columns are sideSize, the label's preferred width, sideSize, then fill.
        dim[0] = new double[4];
        dim[0][0] = sideSize;
        dim[0][1] = nameWidth;
        dim[0][2] = sideSize;
        dim[0][3] = TableLayout.FILL;
        dim[1] = new double[1];
        dim[1][0] = TableLayout.FILL;
        setLayout(new TableLayout(dim));
        // Opaque so the label's background paints in the tab colour.
        nameLabel.setOpaque(true);
        nameLabel.setBackground(color);
        //levy roh
        add(new Arc(0, 0, (int) sideSize << 1, (int) sideSize << 1, 90, 90, color), "0,0");
        //text
        add(nameLabel, "1,0");
        add(new Arc(-(int) sideSize, -(int) sideSize, (int) sideSize << 1, (int) sideSize << 1, 0, -90, color), "2,0");
        //prava cara
        rect = new Rect(0, 0, getWidth() - nameLabel.getHeight() - nameLabel.getWidth(), 10, color);
        add(rect,
                "2,0,3,0");
    }

    @Override
    public void paint(Graphics g) {
        // Recomputed on each paint because in the constructor the panel and label have no size yet
        // and getWidth() returns 0.
        rect.setWidth(getWidth() - label.getHeight() - label.getWidth());
        super.paint(g);
    }
}
