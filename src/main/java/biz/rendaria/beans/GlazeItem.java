package biz.rendaria.beans;

import java.io.Serializable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Položka glazury.
 *
 */
public class GlazeItem implements Serializable {


	/**
	 * Verze pro serializaci
	 */
	private static final long serialVersionUID = 2120652898399422858L;


	/**
	 * Klíč glazury
	 */
	private String key;

	/**
	 * Název glazury
	 */
	private String value;


	/**
	 * Konstruktor
	 */
	public GlazeItem() {
	}

	/**
	 * Konstruktor
	 *
	 * @param key   Klíč glazury
	 * @param value Název glazury
	 */
	public GlazeItem(final String key,
			final String value) {
		this.key = key;
		this.value = value;
	}


	/*
	 * Shodnost s jinou glazurou
	 */
	public final boolean matches(final GlazeItem item) {
		boolean matches;
		// Both key and value must be equal. This item's key and value must be non-null; a null in
		// the other item only yields false.
		if (this.key.equals(item.key) &&
		    this.value.equals(item.value)) {
			matches = true;
		} else {
			matches = false;
		}
		return matches;
	}


	/**
	 * Přístup k syntetickému klíči
	 *
	 * @return Klíč glazury
	 */
	public final String getKey() {
		return this.key;
	}

	/**
	 * Nastavení klíče glazury
	 *
	 * @param key Klíč glazury
	 */
	public final void setKey(final String key) {
		this.key = key;
	}

	/**
	 * Přístup k hodnotě
	 *
	 * @return Hodnota kódu glazury
	 */
	public final String getValue() {
		return this.value;
	}

	/**
	 * Nastavení hodnot
	 *
	 * @param value Hodnota glazury
	 */
	public final void setValue(final String value) {
		this.value = value;
	}

	/**
	 * Textová podoba glazury, název a klíč zarovnané na šířku 20 znaků
	 *
	 * @return Název a klíč glazury
	 */
	@Override
	public final String toString() {
		String padding;
		// Pads so value, spaces and key span 20 characters, always keeping at least one space.
		// Value "Blue" (4) and key "B1" (2) get 14 spaces. At 19 or more combined characters a
		// single space is used, so the text can exceed 20.
		if ((20 - this.value.length() - this.key.length())
			< 2) {
			padding = " ";
		} else {
			StringBuffer buffer = new StringBuffer();
			for (int index = 0;
				index <
				20 - this.value.length() -
				this.key.length();
				index++) {
				buffer.append(" ");
			}
			padding = buffer.toString();
		}
		return this.value + padding + this.key;
	}

	/**
	 * Vytvoří prvek položky glazury
	 *
	 * @param xml Externí reprezentace
	 *
	 * @return XML uzel s položkou glazury
	 */
	public final Element toXml(final Document xml) {
		Element glaze;
		// The glaze_item element holds key, then value.
		glaze = xml.createElement("glaze_item");

		// Klíč
		Element key;
		key = xml.createElement("key");
		key.setTextContent(this.key);
		glaze.appendChild(key);

		// Název
		Element value;
		value = xml.createElement("value");
		value.setTextContent(this.value);
		glaze.appendChild(value);

		return glaze;
	}


}
