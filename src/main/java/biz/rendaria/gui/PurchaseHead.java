/*
 * Lays out the header of a purchase document on a white panel: a title with a logo, an editable
 * notes area prefilled with today's date, a provider block shown as HTML in a label, and a
 * consumer block as plain text in an editable area. The constructor calls setConsumer before the
 * consumer area exists, so the text is kept in partnerInfo and copied into the area once it is
 * created. Labels come from a properties lookup that falls back to the key itself.
 */
package biz.rendaria.gui;

import biz.rendaria.beans.Partner;
import biz.rendaria.utils.Properties;

import info.clearthought.layout.TableLayout;

import java.awt.Color;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;

public class PurchaseHead extends JPanel {
	private String partnerInfo;
	
	private JTextArea consumerArea;
	
	private String defaultNotes;

	private JLabel titleLabel;

	private JLabel providerLabel;

	private JTextArea notesArea;

	private Properties properties;

	private int pageNumber= -1;
	
	private int pageFrom= -1;

	public PurchaseHead(String title, Partner provider, Partner consumer, Properties properties) {
		// Must be set before the setConsumer call below, because setConsumer builds its text
		// through translate, which reads this field.
		this.properties= properties;
		// initialize consumer
		setConsumer(consumer);
		
		setBackground(Color.WHITE);
		// Two equal FILL columns sit between 10px margins: the left holds the logo and provider,
		// the right the title, notes and consumer. Rows are 50, 40, 20 and 210px tall.
		double[] col= {10, TableLayout.FILL, TableLayout.FILL, 10};		
		double[] row= {50, 40, 20, 210};
		double[][] size= {col, row};
		setLayout(new TableLayout(size));
		
		// purchase title
		titleLabel= new JLabel("<html><font size=+2><b>"+
				translate("purchase")+" - "+title+"</b></font><html>");
		add(titleLabel, "2,0");
		
		ImageIcon logo= new ImageIcon(getClass().getClassLoader().getResource("imgs/002.gif"));
		System.out.println("Sirka: "+logo.getIconWidth());
		JLabel imageLabel= new JLabel(logo);
		imageLabel.setVerticalAlignment(SwingConstants.TOP);
		imageLabel.setHorizontalAlignment(SwingConstants.LEFT);
		// The logo spans rows 0 and 1 of the left column, beside the title and the notes.
		add(imageLabel, "1,0,1,1");
		
		// date of purchase
		SimpleDateFormat dateFormat= new SimpleDateFormat("d.M.yyyy");
		// Day and month without leading zeros and a four-digit year, separated by dots.
		String currentDate= dateFormat.format(new Date());

		// When no notes text is set, it defaults to the translated purchase-date label followed by
		// today's date.
		if(defaultNotes == null) {
			defaultNotes= translate("purchase.date")+" "+currentDate;
		}
		if(pageNumber != -1) {
			String pages= translate("page")+" "+pageNumber;
			if(pageFrom != -1) {
				pages+= " "+translate("from")+" "+pageFrom;
			}
			pages+= '\n';
		}
		
		notesArea= new JTextArea(defaultNotes);
		notesArea.setBackground(Color.WHITE);
		add(notesArea, "2,1");

		// labels and text areas
		add(new JLabel("<html><font size=+1><b>"+
				translate("provider")+"</b></font></html>"), "1,2");
		providerLabel= new JLabel();
		// The provider block uses HTML with br tags because a JLabel renders HTML, while the
		// consumer block uses newlines because it goes into a JTextArea.
		providerLabel.setText("<html>"+provider.getName()+"<br>"+provider.getAddress().getHtmlAddress()+"<br>"+
				translate("inum")+" "+provider.getIco()+"<br>"+
				translate("vinum")+" "+provider.getDic()+"<br>"+
				translate("phone")+" "+provider.getPhone()+"<br>"+
				translate("fax")+" "+provider.getFax()+"</html>");
		add(providerLabel, "1,3");
		add(new JLabel("<html><font size=+1><b>"+
				translate("consumer")+"</b></font></html>"), "2,2");
		consumerArea= new JTextArea();
		consumerArea.setText(partnerInfo);
		add(consumerArea,"2,3");
	}
	
	/**
	 * With a null partner, this builds a fill-in template: three blank lines for name, street and
	 * zip/city, then labels with empty values. A real partner adds a trailing transport line. The
	 * null check on consumerArea is needed because the constructor calls this before the area
	 * exists.
	 */
	public final void setConsumer(Partner partner) {
		if(partner == null) {
			partnerInfo= "\n\n\n"+
			translate("inum")+" \n"+
			translate("vinum")+" \n" +
			"\n"+
			translate("phone")+" \n"+
			translate("cellular")+" \n"+
			translate("fax")+" \n"+
			translate("email")+" ";
		} else {
			partnerInfo= partner.getName()+"\n"+
			partner.getAddress().getStreet()+"\n"+
			partner.getAddress().getZip()+" "+partner.getAddress().getCity()+"\n"+
			translate("inum")+" "+partner.getIco()+"\n"+
			translate("vinum")+" "+partner.getDic()+"\n"+
			"\n"+
			translate("phone")+" "+partner.getPhone()+"\n"+
			translate("cellular")+" "+partner.getMobile()+"\n"+
			translate("fax")+" "+partner.getFax()+"\n"+
			translate("email")+" "+partner.getEmail()+"\n"+
			translate("purchase.transport")+": \n";
		}
		if(consumerArea != null) {
			consumerArea.setText(partnerInfo);
		}
	}
	
	/**
	 * Unlike the constructor's provider block, this version adds bank, account, variable, mobile
	 * and email lines. providerLabel must already exist, so call it only after construction.
	 */
	public final void setProvider(Partner partner) {
		providerLabel.setText("<html>"+partner.getName()+"<br>"+partner.getAddress().getHtmlAddress()+"<br>"+
				translate("inum")+" "+partner.getIco()+"<br>"+
				translate("vinum")+" "+partner.getDic()+"<br>"+
				"<i>"+translate("bank")+"</i><br>"+
				partner.getBank()+"<br>"+
				translate("account.num")+" "+partner.getAccount()+"<br>"+
				translate("variable")+" "+partner.getVariable()+"<br>"+
				translate("phone")+" "+partner.getPhone()+"<br>"+
				translate("cellular")+" "+partner.getMobile()+"<br>"+
				translate("fax")+" "+partner.getFax()+"<br>"+
				translate("email")+" "+partner.getEmail()+"</html>");
 	}
	
	public final void setTitle(String text) {
		titleLabel.setText("<html><font size=+2><b>"+
				translate("purchase")+" - "+text+"</b></font><html>");
 	}
		
	/**
	 * A missing key shows the key itself; for example, an absent "fax" entry displays "fax".
	 */
	private String translate(String s) {
		String r;
		if((r= properties.getProperty(s)) != null) {
			return r;
		} else {
			return s;
		}
	}
}
