package biz.rendaria.beans;

import java.io.File;
import java.io.Serializable;

import javax.swing.ImageIcon;

/**
 * Obrázek použitý v odkazu.
 *
 */
public class LinkedImage implements Serializable {


	/**
	 * Ikona
	 */
	private ImageIcon icon;

	/**
	 * Popisek
	 */
	private String label;

	/**
	 * Soubor s obrázkem
	 */
	private File file;


	/**
	 * Přístup k ikoně
	 *
	 * @return Ikona
	 */
	public final ImageIcon getIcon() {
		return this.icon;
	}

	/**
	 * Nastavení ikony
	 *
	 * @param icon Ikona
	 */
	public final void setIcon(final ImageIcon icon) {
		this.icon = icon;
	}

	/**
	 * Přístup k popisku
	 *
	 * @return Popisek
	 */
	public final String getLabel() {
		return this.label;
	}

	/**
	 * Nastavení popisku
	 *
	 * @param label Popisek
	 */
	public final void setLabel(final String label) {
		this.label = label;
	}

	/**
	 * Přístup ke obrázkovému souboru
	 *
	 * @return Soubor s obrázkem
	 */
	public final File getFile() {
		return this.file;
	}

	/**
	 * Nastavení souboru s obrázkem
	 * @param file Soubor s obrázkem
	 */
	public final void setFile(final File file) {
		this.file = file;
	}

	/**
	 * Popisek
	 *
	 * @return Popisek
	 */
	@Override
	public final String toString() {
		// Returns the label alone, so any view that renders this object through toString shows
		// only the label; with no label set it returns null.
		return this.label;
	}


}
