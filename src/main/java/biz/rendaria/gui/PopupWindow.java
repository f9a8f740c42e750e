/*
 * A borderless window owned by the parent frame that shows an animated image centered over the
 * frame and becomes visible as soon as it is constructed. Its run method only sleeps for one
 * second and neither hides nor disposes the window.
 */
package biz.rendaria.gui;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JWindow;
import javax.swing.SwingConstants;

/**
 * Popup window showing a loading animation centered over the parent frame.
 */
public class PopupWindow extends JWindow implements Runnable{

	private static final long serialVersionUID = 6209754529156660984L;

	public PopupWindow(JFrame parent){
		super(parent );		
		// getLocationOnScreen requires the parent frame to be showing on screen.
		Point parentLocation= parent.getLocationOnScreen();
		Dimension parentSize = parent.getSize();
		// The centre of the parent on screen; for example, a frame at (100,50) sized 800×600 gives
		// (500,350), and the window is shifted by half the icon's size so the icon is centered on
		// that point.
		Point midPoint = new Point(parentSize.width/2+parentLocation.x,parentSize.height/2+parentLocation.y);
		Container contentPane=getContentPane();
		ImageIcon icon=new ImageIcon("imgs/loading_ani_dark3.gif");
		this.setLocation(midPoint.x-icon.getIconWidth()/2,midPoint.y-icon.getIconHeight()/2);
		contentPane.add(new JLabel(icon,SwingConstants.CENTER));
		this.setContentPane(contentPane);		
		pack();
		setVisible(true);
	}

	public void run(){
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {		
			e.printStackTrace();
		}
	}
}
