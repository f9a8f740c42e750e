/*
 * Prints the panel page by page, shrinking it to the printable width when it is wider and cutting
 * it vertically into bands one page high.
 */
package biz.rendaria.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;

import javax.swing.JPanel;
import javax.swing.RepaintManager;

/**
 * Panel, který lze vytisknout.
 */
public class PrintablePanel extends JPanel implements Printable {

	private static final long serialVersionUID = 1L;

    /** Implementace printovací metody */
    @Override
    public int print(Graphics g, PageFormat pf, int page) {
        Graphics2D g2 = (Graphics2D) g;
        g2.setColor(Color.black);
        // With double buffering off, paint draws straight into the printer graphics instead of an
        // offscreen buffer. It is turned on again before returning.
        RepaintManager.currentManager(this).setDoubleBufferingEnabled(false);
        Dimension d = this.getSize();
        double panelWidth = d.width;
        double panelHeight = d.height;
        double pageHeight = pf.getImageableHeight();
        double pageWidth = pf.getImageableWidth();
        double scale = 1;
        if (panelWidth > pageWidth) {
            scale = pageWidth / panelWidth;
        }
        // A 1000×1500 panel on a 500×700 imageable page scales by 0.5 to 750 high, giving ceil(750
        // / 700) = 2 pages.
        int totalNumPages = (int) Math.ceil(scale * panelHeight / pageHeight);
        if (page >= totalNumPages) {
            RepaintManager.currentManager(this).setDoubleBufferingEnabled(true);
            return NO_SUCH_PAGE;
        }
        g2.translate(pf.getImageableX(), pf.getImageableY());
        // Shifting up by page × pageHeight brings band number "page" to the top. The clip below is
        // set before scaling, so it is measured in page units.
        g2.translate(0f, -page * pageHeight);
        g2.setClip(0, (int) (pageHeight * page), (int) pageWidth, (int) Math
                .ceil(pageHeight));
        g2.scale(scale, scale);
        this.paint(g2);
        RepaintManager.currentManager(this).setDoubleBufferingEnabled(true);
        return Printable.PAGE_EXISTS;
    }
}
