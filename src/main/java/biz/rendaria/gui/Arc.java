/*
 * Fills a single arc in a fixed colour, using the position, size and angles set at construction.
 */
package biz.rendaria.gui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JComponent;

class Arc extends JComponent {

    private int x;
    private int y;
    private int width;
    private int height;
    private int startAngle;
    private int arcAngle;
    
    private final Color color;

    public Arc(int x, int y, int width, int height, int startAngle, int arcAngle, Color color) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.startAngle = startAngle;
        this.arcAngle = arcAngle;
        this.color = color;
    }

    /**
     * Only the filled arc is drawn. Coordinates are relative to this component, and the angles are
     * in degrees, as fillArc expects.
     */
    public void paint(Graphics graphics) {
        Graphics2D g2 = (Graphics2D) graphics;
        g2.setColor(color);
        g2.fillArc(x, y, width, height, startAngle, arcAngle);
    }
}
