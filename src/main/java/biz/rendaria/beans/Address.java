package biz.rendaria.beans;

import java.io.Serializable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Adresa.
 *
 */
public class Address implements Serializable {


	/**
	 * Verze pro serializaci
	 */
	private static final long serialVersionUID = -2176626017958901168L;


	/**
	 * Ulice
	 */
	private String street;

	/**
	 * Město
	 */
	private String city;

	/**
	 * PSČ
	 */
	private String zip;


	/**
	 * Přístup k ulici
	 *
	 * @return Ulice
	 */
	public final String getStreet() {
		return street;
	}

	/**
	 * Nastavení ulice
	 *
	 * @param street Ulice
	 */
	public final void setStreet(final String street) {
		this.street = street;
	}

	/**
	 * Přístup k městu
	 *
	 * @return Město
	 */
	public final String getCity() {
		return city;
	}

	/**
	 * Nastavení města
	 *
	 * @param city Město
	 */
	public final void setCity(final String city) {
		this.city = city;
	}

	/**
	 * Přístup k PSČ
	 *
	 * @return PSČ
	 */
	public final String getZip() {
		return zip;
	}

	/**
	 * Nastavení PSČ
	 *
	 * @param zip PSČ
	 */
	public final void setZip(final String zip) {
		this.zip = zip;
	}

	/**
	 * Formátovaní adresy pro HTML
	 *
	 * @return Adresa
	 */
	public final String getHtmlAddress() {
		// Fields are joined as street, a line break, then zip and city separated by a space; a
		// null field appears as the text "null". Street "S", zip "Z" and city "C" give "S<br>Z C".
		return this.street + "<br>" + this.zip + " " + this.city;
	}


	/**
	 * Formátovaní adresy pro XML
	 *
	 * @param xml  Externí reprezentace
	 * @param root Kořen pro uložení adresy
	 */
	public final void appendXml(final Document xml,
			final Element root) {

		// Ulice
		Element street;
		// Children go under the root passed in, in the order street, city, zip; the caller creates
		// and places that root.
		street = xml.createElement("street");
		street.setTextContent(this.street);
		root.appendChild(street);

		// Město
		Element city;
		city = xml.createElement("city");
		city.setTextContent(this.city);
		root.appendChild(city);

		// PSČ
		Element zip;
		zip = xml.createElement("zip");
		zip.setTextContent(this.zip);
		root.appendChild(zip);
	}


}
