/*
 * Builds a read-only summary of the two invoice parties: the provider's details in the left pair
 * of columns, the customer's in the right pair, and the transmission value from the caret on the
 * last row. Each detail is one JLabel placed into a TableLayout whose outer column widths come
 * from the margin argument. Label captions go through translate, which falls back to the key when
 * no text is found.
 */
package biz.rendaria.gui;

import biz.rendaria.Caret;
import biz.rendaria.beans.Partner;
import biz.rendaria.utils.Properties;

import info.clearthought.layout.TableLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * This class create panel describing invoice party.
 */
public class PartnersPanel extends JPanel {
	/**
	 * Columns 1-2 hold the provider and columns 4-5 the customer. The value 0.1 makes the gap
	 * between them 10 % of the width.
	 */
	private double[] sectionColumns = { 0, TableLayout.FILL, TableLayout.FILL,
			0.1, TableLayout.FILL, TableLayout.FILL,0  };

	/**
	 * Nine equal-height rows, 0 to 8: headings on row 0, the details on the rows below, and the
	 * transmission line on row 8.
	 */
	private double[] detailRows = { TableLayout.FILL, TableLayout.FILL,TableLayout.FILL,
			TableLayout.FILL, TableLayout.FILL, TableLayout.FILL,TableLayout.FILL, TableLayout.FILL, TableLayout.FILL	};

	private double[][] layoutSpec = new double[2][];
	
	/**
	 * Properties file container.
	 */
	private final Properties messages;
	
	/**
	 * Construct panel.
	 */
	public PartnersPanel(Properties messages, Partner provider,Caret caret, Partner customer,double margin){
		this.messages = messages;
		// The margin is written into both outer columns; for example, margin 20 gives two 20-pixel
		// edges around the four content columns.
		sectionColumns[0]=margin;
		sectionColumns[sectionColumns.length-1]=margin;
		layoutSpec[0] = sectionColumns;
		layoutSpec[1] = detailRows;
		this.setLayout(new TableLayout(layoutSpec));
		add(new JLabel("<html><font size=+1><b>"+translate("provider")+"</b></font></html>"),"1,0");
		add(new JLabel(provider.getName()),"1,1,2,1");
		add(new JLabel(provider.getAddress().getStreet()),"1,2,2,2");
		add(new JLabel(provider.getAddress().getZip()+" "+provider.getAddress().getCity()),"1,3,2,3");
		add(new JLabel(translate("phone")+": "+provider.getPhone()),"1,4,2,4");
		add(new JLabel(translate("email")+": "+provider.getEmail()),"1,5,2,5");
		add(new JLabel(translate("fax")+": "+provider.getFax()),"1,6,1,6");
		add(new JLabel(translate("inum")+": "+provider.getIco()),"1,7,1,7");
		add(new JLabel(translate("vinum")+": "+provider.getDic()),"2,7,2,7");		
		// A positive customer number is shown in a heading that spans both customer columns;
		// otherwise a plain heading is placed in column 4 only.
		if(customer.getNumber().intValue()>0)
			add(new JLabel("<html><font size=+1><b>"+translate("consumer")+" "+translate("num")+": "+customer.getNumber()+"</b></font></html>"),"4,0,5,0");
		else
			add(new JLabel("<html><font size=+1><b>"+translate("consumer")+"</b></font></html>"),"4,0,4,0");
		add(new JLabel(customer.getName()),"4,1,5,1");		
		add(new JLabel(customer.getFirstName()+" "+customer.getLastName()),"4,2,5,2");
		add(new JLabel(customer.getAddress().getStreet()),"4,3,5,3");
		add(new JLabel(customer.getAddress().getZip()+" "+customer.getAddress().getCity()),"4,4,5,4");
		// Joins phone and mobile with "; ". For example, phone "123" and mobile "456" give "123;
		// 456", a null phone with mobile "456" gives "456", and an empty mobile leaves the phone
		// alone.
		String phones="";
		if(customer.getPhone()!=null)
			phones = customer.getPhone();
		if(customer.getMobile()!=null && customer.getMobile().length()>0) {
			if(phones.length()>0)
				phones+="; "+customer.getMobile();
			else
				phones=customer.getMobile();
		}
		add(new JLabel(translate("phone")+": "+phones),"4,5,5,5");
		add(new JLabel(translate("email")+": "+customer.getEmail()),"4,6,5,6");
		add(new JLabel(translate("inum")+": "+customer.getIco()),"4,7,4,7");
		add(new JLabel(translate("vinum")+": "+customer.getDic()),"5,7,5,7");
		// A missing transmission is shown as the translated "notspecify" text.
		String transm=caret.getTransmission();
		if(transm==null)
			transm = translate("notspecify");
		add(new JLabel(translate("transmission")+": "+transm),"4,8,5,8");

	}

	
	/**
	 * Translate text key to appropriate local value.
	 */
	private String translate(String key) {
		String message = messages.getProperty(key);
		if(message!=null)
			return message;
		else
			return key;
	}
}
