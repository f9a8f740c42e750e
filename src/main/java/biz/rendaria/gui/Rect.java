/*
 * Fills a rectangle of one color, starting at the component's own top-left corner, with the size
 * kept in its own fields.
 */
package biz.rendaria.gui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JComponent;

class Rect extends JComponent {
	
	private Color color;
	
	private int x;
	
	private int y;
	
	private int width;
	
	private int height;
	
	public Rect(int x, int y, int w, int h, Color c) {
		this.color= c;
		this.x= 0;
		this.y= 0;
		this.width= w;
		this.height= h;
	}
	
	public void paint(Graphics g) {
		Graphics2D g2= (Graphics2D) g;
		g2.setColor(color);
		g2.fillRect(x, y, width, height);
	}
	
	/**
	 * These getters return the stored size rather than the component's layout bounds, so setWidth
	 * and setHeight change what paint fills and what callers read without resizing the component.
	 */
	public int getWidth() { return width; }

	public final void setWidth(int width) { this.width= width; }

	public int getHeight() { return height; }

	public final void setHeight(int height) { this.height=height; } 
}
