/*
 * Rebuilds a Caret from the XML that Caret.toXml writes, as a SAX handler. startElement creates
 * the list, map or bean that a tag opens and clears the text buffer, characters appends to it, and
 * endElement stores the text by tag name. Flags track whether parsing is inside glazes, a glaze
 * item, an item or rebates, so shared tags such as key, value, note and glaze_expense reach the
 * right object. The Caret is built only when items closes, so cut_price, dph and glazes must
 * precede items and caret-level tags must follow it.
 */
package biz.rendaria;

import biz.rendaria.beans.CaretItem;
import biz.rendaria.beans.GlazeItem;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class CaretSAXHandler extends DefaultHandler {

	/**
	 * Null until the closing items tag, so the caret-level setters below need that tag to have
	 * been read first.
	 */
	private Caret caret;
	private String text;
	private Map rebates;
	private String rebateKey;
	private boolean inRebates = false;
	private List glazes;
	private GlazeItem glaze;
	private boolean inGlazeItem = false;
	private boolean inGlazes = false;
	private List items;
	private CaretItem currentItem;
	private boolean inItem = false;
	private Set possibleGlazes;
	private BigDecimal cutPrice;
	private BigDecimal dph;

	private String elementName;

	/**
	 * this method is called for each new tag
	 * 
	 * @param namespaceURI
	 * @param lName
	 * @param qName
	 * @param attrs
	 */
	@Override
	public void startElement(final String namespaceURI, final String lName, final String qName,
			final Attributes attrs) {
		elementName = qName;

		if (elementName.equals("glazes")) {
			glazes = new ArrayList();
			inGlazes = true;
		}

		if (elementName.equals("glaze_item")) {
			glaze = new GlazeItem();
			inGlazeItem = true;
		}

		if (elementName.equals("items")) {
			items = new ArrayList();
		}

		if (elementName.equals("item")) {
			currentItem = new CaretItem();
			inItem = true;
		}

		if (elementName.equals("possible_glazes")) {
			possibleGlazes = new HashSet();
		}

		if (elementName.equals("rebates")) {
			rebates = new HashMap();
			inRebates = true;
		}

		// Cleared at every start tag, so a parent element's text holds only what follows its last
		// child.
		text = "";
	}

	@Override
	public void characters(final char[] ch, final int start, final int length) {
		// SAX may deliver one text node in several chunks, so they are concatenated, not replaced.
		text += new String(ch, start, length);
	}

	@Override
	public void endElement(final String namespaceURI, final String sName, final String qName) {

		/*
		 * Now use the data...
		 */

		if (qName.equals("cut_price")) {
			cutPrice = new BigDecimal(text);
		}
		if (qName.equals("dph")) {
			dph = new BigDecimal(text);
		}

		if (qName.equals("glazes")) {
			inGlazes = false;
		}

		if (qName.equals("glaze_item")) {
			// Inside glazes it is one of the caret's possible glazes; outside, it is the chosen
			// glaze of the current item or, when no item is open, of the caret.
			if (inGlazes) {
				glazes.add(glaze);
			} else {
				if (!inItem) {
					caret.setGlaze(glaze);
				} else {
					currentItem.setGlaze(glaze);
				}
			}
			inGlazeItem = false;
		}

		if (qName.equals("key")) {
			// Glaze items carry their own key and value; any other key is held until the next
			// value closes a rebate entry.
			if (inGlazeItem) {
				glaze.setKey(text);
			} else {
				rebateKey = text;
			}
		}
		if (qName.equals("value")) {
			if (inGlazeItem) {
				glaze.setValue(text);
			} else if (inRebates) {
				rebates.put(rebateKey, new BigDecimal(text));
			}
		}

		if (qName.equals("items")) {
			// The protected constructor sets no rebates, currency or unit price; those come from
			// tags after items.
			caret = new Caret(cutPrice, dph, (GlazeItem[]) glazes.toArray(new GlazeItem[glazes
					.size()]), items);
		}

		if (qName.equals("item")) {
			inItem = false;
			items.add(currentItem);
		}

		if (qName.equals("cuts")) {
			currentItem.setCuts(Integer.valueOf(text).intValue());
		}

		if (qName.equals("glaze_expense")) {
			if (inItem) {
				currentItem.setGlazeExpense(new BigDecimal(text));
			} else {
				caret.setGlazeExpense(new BigDecimal(text));
			}
		}

		if (qName.equals("model")) {
			currentItem.setModel(text);
		}

		if (qName.equals("name")) {
			currentItem.setName(text);
		}

		if (qName.equals("note")) {
			// Inside an item it is the line's note, after the items the caret's.
			if (inItem) {
				currentItem.setNote(text);
			} else {
				caret.setNote(text);
			}
		}

		if (qName.equals("transmission")) {
			caret.setTransmission(text);
		}

		if (qName.equals("piece_price")) {
			currentItem.setPiecePrice(new BigDecimal(text));
		}

		if (qName.equals("pieces")) {
			currentItem.setPieces(Integer.valueOf(text).intValue());
		}

		if (qName.equals("glaze")) {
			possibleGlazes.add(text);
			inGlazeItem = false;
		}

		if (qName.equals("possible_glazes")) {
			currentItem.setPossibleGlazes(possibleGlazes);
		}

		if (qName.equals("currency")) {
			caret.setCurrency(text);
		}

		// Caret-level rebate tags only wrap key and value, so only an item's rebate text is parsed
		// as a number.
		if (qName.equals("rebate") && inItem) {
			currentItem.setRebate(new BigDecimal(text));
		}

		if (qName.equals("rebate_group")) {
			currentItem.setRebateGroup(text);
		}

		if (qName.equals("rebates")) {
			caret.setRebates(rebates);
			inRebates = false;
		}

		if (qName.equals("size")) {
			currentItem.setSize(text);
		}

		if (qName.equals("unit_price")) {
			// Trimmed, so whitespace around the number is accepted; outside an item it sets the
			// caret's public unitPrice field directly.
			final BigDecimal price = new BigDecimal(text.trim());
			if (inItem) {
				currentItem.setUnitPrice(price);
			} else {
				caret.unitPrice = price;
			}

		}

	}

	public final Caret getCaret() {
		return caret;
	}
}
