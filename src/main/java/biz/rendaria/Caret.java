package biz.rendaria;

import biz.rendaria.beans.CaretItem;
import biz.rendaria.beans.GlazeItem;
import biz.rendaria.beans.Setting;
import biz.rendaria.utils.Properties;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This class represents a client order which can contain multiple quantities of
 * multiple items.
 */
public class Caret implements Serializable {

	/**
	 * Generated UID
	 */
	private static final long serialVersionUID = -4871814072543637236L;
	/**
	 * Holds CaretItem objects. The XML constructor stores the caller's list itself, so later
	 * changes to that list show up in the caret.
	 */
	private final List items;
	private GlazeItem glaze;
	private final GlazeItem[] glazes;
	/** Unit price */
	public BigDecimal unitPrice;
	/** Price for the cut */
	public final BigDecimal cutPrice;
	/** VAT */
	public final BigDecimal dph;
	/** Client discounts */
	private Map rebates;

	/**
	 * Used only to build the rebates file path below.
	 */
	private String fileSeparator = System.getProperty("file.separator"); //$NON-NLS-1$

	/**
	 * The path to the caret item codes rebates file.
	 */
	private String rebatesFilePath = System.getProperty("user.home") + fileSeparator + "Rendaria.biz" //$NON-NLS-1$
			+ fileSeparator + "rebates.properties"; //$NON-NLS-1$

	/**
	 * Constructor used for loading an XML caret.
	 * 
	 * @param cutPrice
	 * @param dph
	 * @param glazes
	 * @param items
	 */
	protected Caret(final BigDecimal cutPrice, final BigDecimal dph, final GlazeItem[] glazes,
			final List items) {
		// Only cut price, VAT, glazes and items are set here. Rebates, unit price and currency are
		// filled in later through setters. Rebates must be set before addItem or getTotalPrice is
		// called.
		this.cutPrice = cutPrice;
		this.dph = dph;
		this.glazes = glazes;
		this.items = items;
	}

	/**
	 * 
	 * @param p
	 *            Settings
	 */
	public Caret(GlazeItem[] glazes, GlazeItem g, Map p) {

		this.glazeExpense = new BigDecimal(0);

		this.glazes = glazes;
		this.glaze = g;
		if (p != null) {
			// Each of these keys must map to a Setting whose value parses as a BigDecimal. A
			// missing key throws NullPointerException.
			this.unitPrice = new BigDecimal(((Setting) p.get("unitprice")).getValue()); //$NON-NLS-1$
			this.cutPrice = new BigDecimal(((Setting) p.get("cutprice")).getValue()); //$NON-NLS-1$
			this.dph = new BigDecimal(((Setting) p.get("dph")).getValue()); //$NON-NLS-1$
			// Currency is optional and stays null when absent.
			if (p.get("currency") != null) {
				currency = ((Setting) p.get("currency")).getValue();
			}
		} else {
			// Without settings, every price starts at zero.
			this.unitPrice = new BigDecimal(0);
			this.cutPrice = new BigDecimal(0);
			this.dph = new BigDecimal(0);
		}
		items = new ArrayList();

		// Load client.rebatesFilePath properties
		File f = new File(rebatesFilePath);
		// After this block rebates is never null, because loadRebates creates the map before it
		// opens the file. A failed read leaves the map empty or partly filled. A non-numeric value
		// escapes as NumberFormatException.
		try {
			if (f.exists()) {
				// Load client.rebatesFilePath
				this.loadRebates(f);
			} else {
				// Else start with an empty HashMap
				this.rebates = new HashMap();
			}
		} catch (final IOException e) {
			e.printStackTrace();
		}
	}

	public final int itemCount() {
		return items.size();
	}

	/**
	 * Returns the rebate group codes of all items in the caret.
	 * 
	 * @return Set of rebate group codes
	 */
	public final Set getItemCodes() {
		// A Set, so items sharing a rebate group are listed once.
		final Set itemCodes = new HashSet();
		final Iterator it = items.iterator();
		while (it.hasNext()) {
			final CaretItem i = (CaretItem) it.next();
			itemCodes.add(i.getRebateGroup());
		}
		return itemCodes;
	}

	/**
	 * Adds an item. If the same item is already in the caret, its piece count is
	 * increased instead.
	 * 
	 * @param item
	 */
	public final void addItem(final CaretItem item) {

		/*
		 * Check if this item was added before
		 */
		CaretItem i = null;

		/*
		 * Find an item that is the same as this item
		 */
		Iterator it = items.iterator();
		// The first item matching by isSameAs takes the merge.
		while (it.hasNext()) {
			final CaretItem ii = (CaretItem) it.next();
			if (ii.isSameAs(item)) {
				i = ii;
				break;
			}
		}

		if (i != null) {
			/*
			 * Found an item of this type in the caret. Increase its piece count.
			 */
			items.remove(i);
			i.setPieces(i.getPieces() + item.getPieces());
			items.add(i);
		}

		if (i == null) {
			/*
			 * Only if this item does not have a twin in the collection, add it.
			 */
			items.add(item);
		}

		// If rebate is not set, set it to 0
		if (!rebates.containsKey(item.getRebateGroup())) {
			// Every group in the caret gets an entry, so getTotalPrice finds a rebate. An existing
			// rebate is kept.
			rebates.put(item.getRebateGroup(), new BigDecimal(0));
		}

		// Items are sorted only while no glaze is chosen. Otherwise they keep insertion order.
		if (this.glaze == null) {
			Collections.sort(items);
		}
	}

	/**
	 * Loads rebates from the given file.
	 * 
	 * @throws IOException
	 * @param f
	 */
	private void loadRebates(final File f) throws IOException {
		// Remembered so that saveRebates writes back to the file it was loaded from.
		rebatesFilePath = f.getAbsolutePath();
		this.rebates = new HashMap();
		final Properties p = new Properties();
		try (FileReader reader = new FileReader(f)) {
			p.load(reader);
		}
		final Set s = p.keySet();

		/* Transform Properties (String:String) to HashMap (String:BigDecimal) */
		final Iterator it = s.iterator();
		String key;
		while (it.hasNext()) {
			key = (String) it.next();
			// Each value must parse as a BigDecimal.
			rebates.put(key, new BigDecimal((String) p.get(key)));
		}
	}

	/**
	 * Saves rebates to file.
	 * 
	 * @throws IOException
	 */
	public final void saveRebates() throws IOException {
		final Properties p = new Properties();
		final Set s = rebates.keySet();

		/* Transform HashMap (String:BigDecimal) to Properties (String:String) */
		final Iterator it = s.iterator();
		String key;
		while (it.hasNext()) {
			key = (String) it.next();
			// Every rebate must be non-null. BigDecimal.toString reads back through
			// BigDecimal(String) with the same value and scale.
			p.put(key, rebates.get(key).toString());
		}

		// Replaces the whole file with the current map. The directory must already exist.
		final FileWriter fw = new FileWriter(rebatesFilePath);
		p.store(fw);
		fw.close();
	}

	/**
	 * Returns an iterator over the items.
	 * 
	 * @return
	 */
	public final Iterator itemIterator() {
		// The XML constructor may have been given a null list.
		if (items == null) {
			return new ArrayList().iterator();
		}
		return items.iterator();
	}

	public final boolean removeItem(final CaretItem item) {
		return items.remove(item);
	}

	public final GlazeItem getGlaze() {
		return glaze;
	}

	public final void setGlaze(final GlazeItem glaze) {
		this.glaze = glaze;
	}

	public final List<CaretItem> getItems() {
		if (items == null) {
			return new ArrayList();
		}
		// A copy of the list, so callers cannot add or remove items. The items themselves are
		// shared.
		return new ArrayList(items);
	}

	/**
	 * 
	 * @return The total count of pieces in the caret.
	 */
	public final int getTotalPieces() {
		CaretItem item;
		int pieces = 0;
		final Iterator it = items.iterator();
		while (it.hasNext()) {
			item = (CaretItem) it.next();
			pieces += item.getPieces();
		}
		return pieces;
	}

	/**
	 * Returns total price with client rebates
	 * 
	 * @return
	 */
	public final BigDecimal getTotalPrice() {
		BigDecimal total = new BigDecimal("0");
		final Iterator it = items.iterator();
		CaretItem i;
		while (it.hasNext()) {
			i = (CaretItem) it.next();

			// Set client rebate
			i.setRebate((BigDecimal) rebates.get(i.getRebateGroup()));

			total = total.add(i.calculateTotalWithRebate(unitPrice, cutPrice));
		}
		return total;
	}

	/**
	 * Returns total (base price)
	 * 
	 * @return
	 */
	public final BigDecimal getBasePrice() {
		BigDecimal total = new BigDecimal("0");
		final Iterator it = items.iterator();
		CaretItem i;
		while (it.hasNext()) {
			i = (CaretItem) it.next();
			// Ignores rebates, unlike getTotalPrice.
			total = total.add(i.calculateTotal(unitPrice, cutPrice));
		}
		return total;
	}

	public final BigDecimal getTotalCutPrice() {
		BigDecimal total = new BigDecimal("0");
		final Iterator it = items.iterator();
		CaretItem i;
		while (it.hasNext()) {
			i = (CaretItem) it.next();
			// Example: 3 cuts at a cut price of 12 add 36.
			total = total.add(new BigDecimal(i.getCuts()).multiply(cutPrice));
		}
		return total;
	}

	public final BigDecimal getTotalItemExpense() {
		BigDecimal total = new BigDecimal("0");
		final Iterator it = items.iterator();
		CaretItem i;
		while (it.hasNext()) {
			i = (CaretItem) it.next();
			total = total.add(i.getTotalUnitPrice());
		}
		return total;
	}

	/**
	 * Sorts items.
	 */
	public final void sortItems() {
		if (items != null) {
			Collections.sort(items);
		}
	}

	/**
	 * 
	 * @return All possible glazes.
	 */
	public final GlazeItem[] getGlazes() {
		return glazes;
	}

	/**
	 * 
	 * @param glazes
	 * @return All glazes with glaze codes listed in parameter sorted in the order
	 *         of their appearance in the possible glazes set.
	 */
	public final List<GlazeItem> findGlazes(final Set glazes) {
		// The result follows the iteration order of the requested set. Unknown keys are skipped,
		// and each key adds at most one glaze.
		final List found = new ArrayList();

		String wantedGlazeKey;
		Iterator it = glazes.iterator();
		while (it.hasNext()) {
			wantedGlazeKey = (String) it.next();
			for (int i = 0; i < this.glazes.length; i++) {
				if (this.glazes[i].getKey().equals(wantedGlazeKey)) {
					found.add(this.glazes[i]);
					// Ends the inner loop after the first match.
					i = this.glazes.length;
				}
			}
		}

		return found;
	}

	private String transmission;

	public final String getTransmission() {
		return transmission;
	}

	public final void setTransmission(final String transmission) {
		this.transmission = transmission;
	}

	private String note = "";

	public final String getNote() {
		return note;
	}

	public final void setNote(final String note) {
		this.note = note;
	}

	public final BigDecimal getRebate(final String groupCode) {
		// Null for a group with no entry.
		return (BigDecimal) rebates.get(groupCode);
	}

	public final BigDecimal putRebate(final String groupCode, final BigDecimal rebate) {
		return (BigDecimal) rebates.put(groupCode, rebate);
	}

	/**
	 * 
	 * @param rebates
	 *            Customer rebate map
	 */
	protected final void setRebates(Map rebates) {
		this.rebates = rebates;
	}

	/**
	 * Expense incurred by requested glaze on one item.
	 */
	private BigDecimal glazeExpense = new BigDecimal("0");

	public final BigDecimal getGlazeExpense() {
		return glazeExpense;
	}

	public final void setGlazeExpense(BigDecimal glazeExpense) {
		// Only items already in the caret are updated. Items added later keep their own glaze
		// expense.
		this.glazeExpense = glazeExpense;
		// Propagate to all items
		for (CaretItem item : (List<CaretItem>) items) {
			item.setGlazeExpense(glazeExpense);
		}
	}

	private String currency;

	public final String getCurrency() {
		if (this.currency != null) {
			return new String(this.currency);
		}
		return null;
	}

	public final void setCurrency(String currency) {
		this.currency = currency;
	}

	/**
	 * Return caret in XML format.
	 *
	 * @param doc current document
	 *
	 * @return caret XML representation.
	 */
	public final Element toXml(final Document doc) {

		// Element order matters to CaretSAXHandler. cut_price, dph and glazes must come before
		// items, because the caret is built when items closes. Elements written after items are
		// applied to that caret.
		final Element caret = doc.createElement("caret");

		final Element cutPrice = doc.createElement("cut_price");
		cutPrice.setTextContent(this.cutPrice.toString());
		caret.appendChild(cutPrice);

		final Element dph = doc.createElement("dph");
		dph.setTextContent(this.dph.toString());
		caret.appendChild(dph);

		final Element glazes = doc.createElement("glazes");
		for (int i = 0; i < this.glazes.length; i++) {
			glazes.appendChild(this.glazes[i].toXml(doc));
		}
		caret.appendChild(glazes);

		final Element items = doc.createElement("items");
		for (CaretItem item : (List<CaretItem>) this.items) {
			items.appendChild(item.toXml(doc));
		}
		caret.appendChild(items);

		// The handler reads a glaze_item outside glazes and items as the chosen glaze.
		if (this.glaze != null) {
			// Chosen glaze
			caret.appendChild(glaze.toXml(doc));
		}

		// Caret prices are in:
		final Element currency = doc.createElement("currency");
		currency.setTextContent(this.getCurrency());
		caret.appendChild(currency);

		final Element glazeExpense = doc.createElement("glaze_expense");
		glazeExpense.setTextContent(this.glazeExpense.toString());
		caret.appendChild(glazeExpense);

		final Element note = doc.createElement("note");
		note.setTextContent(this.note);
		caret.appendChild(note);

		final Element rebates = doc.createElement("rebates");
		// Each rebate value must be non-null.
		Iterator it = this.rebates.keySet().iterator();
		while (it.hasNext()) {
			Element rebate = doc.createElement("rebate");
			Element key = doc.createElement("key");
			Element value = doc.createElement("value");
			String k = (String) it.next();
			key.setTextContent(k);
			value.setTextContent(((BigDecimal) this.rebates.get(k)).toString());
			rebate.appendChild(key);
			rebate.appendChild(value);
			rebates.appendChild(rebate);
		}
		caret.appendChild(rebates);

		final Element transmission = doc.createElement("transmission");
		transmission.setTextContent(this.transmission);
		caret.appendChild(transmission);

		final Element unitPrice = doc.createElement("unit_price");
		// Outside an item, the handler assigns this value to the caret's unit price.
		unitPrice.setTextContent(this.unitPrice.toString());
		caret.appendChild(unitPrice);

		return caret;
	}

}
