package biz.rendaria;

import biz.rendaria.beans.GlazeItem;
import biz.rendaria.beans.Partner;
import biz.rendaria.beans.Setting;
import biz.rendaria.gui.editor.ShopEditorGUI;
import biz.rendaria.utils.Utilities;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.Deflater;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * Loads a product catalogue from XML into an Item tree and saves it back as a zip archive of the
 * XML and images.
 */
public class ShopEditor {

	/** Selected file. */
	private File file = null;

	/** List of glaze item data. */
	private GlazeItem[] glazes;

	private Partner partner;

	private Map settings;

	/** Current root item. */
	private Item rootItem;

	/**
	 * ShopEditor constructor.
	 */
	public ShopEditor() {
		super();
	}

	/**
	 * Load products from XML file.
	 * 
	 * @param file
	 * @return Item
	 * @throws IOException
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 */
	public final Item load(final File file) throws IOException,
			ParserConfigurationException, SAXException {

		final SAXParserFactory spf = SAXParserFactory.newInstance();
		// With a DefaultHandler, validation errors are only reported to its error method, which
		// does nothing. Only fatal errors stop the parse.
		spf.setValidating(true);
		spf.setNamespaceAware(true);
		// do not resolve external entities
		spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

		// parse xml document
		final ProductSAXHandler handler = new ProductSAXHandler();
		try {
			final SAXParser saxParser = spf.newSAXParser();
			saxParser.parse(file, handler);
		} catch (SAXException e) {
			System.err.println(e);
			throw e;
		} catch (ParserConfigurationException e) {
			System.err.println(e);
			throw e;
		}
		partner = handler.getProvider();
		settings = handler.getSettings();
		// get categories
		final Item root = new Item(((Setting) settings.get("root")).getValue());

		final List categories = handler.getCategories();
		for (final Iterator i = categories.iterator(); i.hasNext();) {
			final Item category = (Item) i.next();
			root.addChild(category);
			// The handler leaves outermost categories without a parent, so they are linked to the
			// new root here.
			if (category.getParent() == null) {
				category.setParent(root);
			}
		}
		this.rootItem = root;
		return root;
	}

	/**
	 * Load a list of glazes.
	 * 
	 * @return array of GlazeItem
	 */
	public final GlazeItem[] getGlazes() {
		// Computed once and cached, so later changes to the glazes setting are not picked up.
		// Entries look like "x=Y;u=V". An entry without exactly one '=' is skipped, and "x=Y"
		// yields GlazeItem("Y", "x").
		if (glazes == null) {
			final String[] entries = ((Setting) settings.get("glazes"))
					.getValue().split(";");
			final List list = new ArrayList();
			for (final String entry : entries) {
				final String[] pair;
				if ((pair = entry.split("=")) != null && pair.length == 2) {
					list.add(new GlazeItem(pair[1], pair[0]));
				}
			}
			glazes = (GlazeItem[]) list.toArray(new GlazeItem[0]);
		}
		return glazes;
	}

	/**
	 * Save xml file and zip it.
	 * 
	 * @throws IOException
	 */
	public final void save(final File file) throws IOException {
		final DocumentBuilderFactory domFactory = DocumentBuilderFactory
				.newInstance();
		domFactory.setValidating(true);
		domFactory.setNamespaceAware(true);
		Document document = null;
		try {
			final DocumentBuilder builder = domFactory.newDocumentBuilder();
			document = builder.newDocument();
		} catch (final Exception ex) {
			ex.printStackTrace();
		}

		final Element bid = document.createElement("bid");
		document.appendChild(bid);

		// append provider
		final Element providerElement = document.createElement("provider");
		partner.appendXml(document, providerElement);
		bid.appendChild(providerElement);

		// append settings
		final Element settingsElement = document.createElement("settings");
		for (final Iterator i = settings.keySet().iterator(); i.hasNext();) {
			final String key = (String) i.next();
			final Element setting = document.createElement("setting");
			setting.setAttribute("name", key);
			setting.setTextContent(((Setting) settings.get(key)).getValue());
			settingsElement.appendChild(setting);
		}
		bid.appendChild(settingsElement);

		// append products
		final Element productsElement = document.createElement("products");
		final Iterator iterator = this.rootItem.getChildren().iterator();

		// The directory is wiped and recreated on every save so no files from an earlier save are
		// zipped.
		final File xml = new File(System.getProperty("java.io.tmpdir"), "xml");
		if (xml.exists()) {
			Utilities.deleteRecursively(xml);
		}
		xml.mkdirs();

		// "imgs" lies in a folder of its own inside the temp dir, apart from the opened archive's
		// images that are copied into it. For example, a temp dir "C:\Temp\" gives xml
		// "C:\Temp\xml" and resource "C:\Temp\save\imgs\". It is also wiped before use.
		final File resource = new File(xml.getParentFile().getPath()
				+ System.getProperty("file.separator")
				+ "save"
				+ System.getProperty("file.separator")
				+ "imgs"
				+ System.getProperty("file.separator"));
		if (resource.exists()) {
			Utilities.deleteRecursively(resource);
		}
		resource.mkdirs();

		while (iterator.hasNext()) {
			final Item item = (Item) iterator.next();
			item.toXml(document, productsElement, xml.getParentFile(), resource);
		}
		bid.appendChild(productsElement);

		// write xml file and zip it into the selected file
		Transformer transformer = null;
		try {
			final TransformerFactory tf = TransformerFactory.newInstance();
			transformer = tf.newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		} catch (final TransformerConfigurationException ex) {
			System.err.println(ex);
		}
		final DOMSource source = new DOMSource(document);
		final StreamResult result = new StreamResult(xml
				+ System.getProperty("file.separator") + "products.xml");

		try {
			transformer.transform(source, result);

			final Utilities utilities = new Utilities();

			// Both directories are packed into the chosen file at maximum compression.
			utilities.zipFiles(Deflater.BEST_COMPRESSION, new File[] { xml,
					resource }, file);
		} catch (final TransformerException ex) {
			System.err.println(ex);
			throw new IOException(ex);
		}

		// An exception from writing or zipping skips this.
		this.file = file;
	}

	public final Partner getPartner() {
		return partner;
	}

	public final Map getSettings() {
		return settings;
	}

	public final Item getRootItem() {
		return rootItem;
	}

	public static void main(final String[] args) {
		ShopEditorGUI.main(args);
	}

	/** Getter for file. */
	public final File getFile() {
		return file;
	}

} // end ShopEditor class
