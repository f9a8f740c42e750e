/*
 * Shop loads the product catalogue, its settings and the seller from a validated products XML,
 * holds the current order (the caret) and the customer, and serves translated texts from a UTF-8
 * dictionary on the classpath. The constructor chooses between the bundled catalogue and a
 * per-user copy under the home folder, and loadProducts replaces seller, settings and products
 * together. Orders travel as zip archives through loadArchive and saveArchive; catalogue updates
 * arrive as zip streams from a file or a URL and pass through installUpdate. computeTotals walks
 * the category tree to add up weight, pieces and prices. main builds the window and wires every
 * menu action to these methods; anything that reads settings needs a catalogue to have been loaded
 * first.
 */
package biz.rendaria;

import biz.rendaria.beans.GlazeItem;
import biz.rendaria.beans.Partner;
import biz.rendaria.beans.Setting;
import biz.rendaria.beans.VariantCell;
import biz.rendaria.beans.VariantColumn;
import biz.rendaria.gui.PopupWindow;
import biz.rendaria.gui.ProxyPanel;
import biz.rendaria.gui.ShopGUI;
import biz.rendaria.utils.HttpDownloader;
import biz.rendaria.utils.Properties;
import biz.rendaria.utils.Utilities;
import biz.rendaria.utils.updater.Updater;

import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigDecimal;
import java.net.Authenticator;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultTreeModel;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class Shop {
	/**
	 * Filled by loadProducts from the catalogue's provider; customer is filled by loadArchive from
	 * customer.xml.
	 */
	Partner seller;
	Partner customer;
	private final Properties properties = new Properties();
	/**
	 * Raw list of top-level category Items from ProductSAXHandler, replaced whenever a catalogue
	 * is loaded or an update is installed.
	 */
	private List products;
	/**
	 * Maps setting names to Setting objects; the keys read here are "glazes", "root", "url.update"
	 * and "version".
	 */
	Map settings;
	private String fileSeparator = System.getProperty("file.separator");
	/**
	 * Ends with a separator, so file and folder names can be appended directly.
	 */
	final String appDataPath = System.getProperty("user.home") + fileSeparator
			+ "ShopApp" + fileSeparator;
	/**
	 * The bundled catalogue, relative to the working directory; its timestamp is the baseline that
	 * per-user and updated copies must beat.
	 */
	private final File productsFile = new File("xml" + fileSeparator
			+ "products.xml");
	private Caret caret;
	/**
	 * Built on first call to getGlazes and then kept, so a later catalogue change does not rebuild
	 * it.
	 */
	private GlazeItem[] glazeItems;
	private String lastPath;
	private ClassLoader classLoader;
	Setting updateSetting;
	private HttpDownloader downloader;
	PopupWindow popupWindow;

	public Shop() {
		try {
			ShopGUI.setLookAndFeel(2, this);
			classLoader = getClass().getClassLoader();
			properties.load(new InputStreamReader(classLoader
					.getResourceAsStream("dictionary.properties"), "UTF-8"));

			// This local names the per-user copy and shadows the field, which stays the bundled
			// copy.
			File productsFile = new File(appDataPath + "Obsah" + fileSeparator
					+ "xml" + fileSeparator + "products.xml");
			// The per-user copy wins only when strictly newer: bundled at time 100 and user copy
			// at 200 picks the user copy, while equal times fall through to the bundled one.
			if (productsFile.exists() && (this.productsFile.lastModified() < productsFile.lastModified())) {
				// Points user.dir at the folder that holds the xml directory of the chosen
				// catalogue.
				System.setProperty("user.dir", productsFile.getParentFile()
						.getParentFile().getAbsolutePath());
				this.products = loadProducts(productsFile);
			} else if (this.productsFile != null && this.productsFile.exists()) {
				this.products = loadProducts(this.productsFile);
				// Seeds the per-user folder with the bundled xml and imgs so it can be compared
				// and updated on later runs.
				Utilities.copyDirectory(new File("xml"), new File(appDataPath
						+ "Obsah"));
				Utilities.copyDirectory(new File("imgs"), new File(appDataPath
						+ "Obsah"));
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Runs even after a failed load, since the last path lives in its own file.
		this.lastPath = loadLastPath();
	}

	/**
	 * Reads an order archive in one of two layouts, chosen by its first entry: a serialized caret,
	 * or XML entries for caret and customer.
	 */
	public final void loadArchive(File archiveFile) throws IOException,
			ClassNotFoundException, ParserConfigurationException, SAXException {
		ZipFile archive = new ZipFile(archiveFile);
		try {
			Enumeration files = archive.entries();
			ZipEntry entry = (ZipEntry) files.nextElement();
			if (entry.getName().equals("objednavka.obj")) {
				ObjectInputStream objectInputStream = new ObjectInputStream(
						archive.getInputStream(entry));
				// An order file may come from anyone: only the caret's own classes are read from it.
				objectInputStream.setObjectInputFilter(ObjectInputFilter.Config.createFilter(
						"biz.rendaria.*;biz.rendaria.beans.*;java.lang.*;java.math.*;java.util.*;!*"));
				this.caret = (Caret) objectInputStream.readObject();
			} else {
				// Counts parsed XML entries; the loop ends after both are found, when the count
				// reaches the entry total, or when entries run out, so an archive holding
				// caret.xml, a readme and customer.xml ends with the count at 2.
				byte i = 0;
				while (i < 2 && i < archive.size()) {
					SAXParserFactory spf = SAXParserFactory.newInstance();
					spf.setValidating(true);
					spf.setNamespaceAware(true);
					// Validating parsing needs the document type the XML declares; a missing
					// caret.xml leaves the previous caret in place.
					if (entry.getName().equals("caret.xml")) {
						CaretSAXHandler handler = new CaretSAXHandler();
						try {
							SAXParser saxParser = spf.newSAXParser();
							saxParser
									.parse(archive.getInputStream(entry), handler);
							this.caret = handler.getCaret();
							i++;
						} catch (SAXException se) {
							System.err.println(se);
							throw se;
						} catch (ParserConfigurationException pce) {
							System.err.println(pce);
							throw pce;
						}
					}
					if (entry.getName().equals("customer.xml")) {
						PartnerSAXHandler handler = new PartnerSAXHandler();
						try {
							SAXParser saxParser = spf.newSAXParser();
							saxParser
									.parse(archive.getInputStream(entry), handler);
							// Only the first partner listed in customer.xml becomes the customer.
							this.customer = (Partner) handler.getPartners().get(0);
							i++;
						} catch (SAXException se) {
							System.err.println(se);
							throw se;
						} catch (ParserConfigurationException pce) {
							System.err.println(pce);
							throw pce;
						}
					}
					if (files.hasMoreElements()) {
						entry = (ZipEntry) files.nextElement();
					} else {
						break;
					}
				}
			}
		} finally {
			// Closes the archive on every path, including the rethrown parse errors.
			archive.close();
		}
	}

	/**
	 * Writes the order as a zip whose entry names, caret.xml and customer.xml, are the ones
	 * loadArchive looks for; this.caret must be set.
	 */
	public final void saveArchive(File file, Partner customer)
			throws IOException, ParserConfigurationException,
			TransformerException {
		DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory
				.newInstance();
		documentBuilderFactory.setValidating(true);
		documentBuilderFactory.setNamespaceAware(true);
		DocumentBuilder documentBuilder = documentBuilderFactory
				.newDocumentBuilder();
		Document caretDocument = documentBuilder.newDocument();
		caretDocument.appendChild(this.caret.toXml(caretDocument));

		Transformer transformer = TransformerFactory.newInstance()
				.newTransformer();
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");

		DOMSource source = new DOMSource(caretDocument);
		FileOutputStream dest = new FileOutputStream(file);
		ZipOutputStream out = new ZipOutputStream(dest);
		try {
			out.setLevel(Deflater.BEST_COMPRESSION);
			// putNextEntry ends the previous entry, so the customer document can follow in the
			// same stream.
			ZipEntry zipEntry = new ZipEntry("caret.xml");
			out.putNextEntry(zipEntry);
			StreamResult result = new StreamResult(out);
			transformer.transform(source, result);

			// An order saved before any customer exists holds the caret alone.
			if (customer != null) {
				Document customerDocument = documentBuilder.newDocument();
				// The partner's content is appended to a "customer" element, which then becomes
				// the document root.
				Element customerElement = customerDocument.createElement("customer");
				customer.appendXml(customerDocument, customerElement);
				customerDocument.appendChild(customerElement);
				DOMSource customerDomSource = new DOMSource(customerDocument);
				zipEntry = new ZipEntry("customer.xml");
				out.putNextEntry(zipEntry);
				StreamResult customerResult = new StreamResult(out);
				transformer.transform(customerDomSource, customerResult);
			}
		} finally {
			// The zip stream is closed before the file stream so its closing data reaches the
			// file.
			out.close();
			dest.close();
		}
	}

	/**
	 * Parses the "glazes" setting, for example "g1=Matte;g2=Gloss", into GlazeItem("Matte", "g1")
	 * and GlazeItem("Matte"...) pairs built with the right-hand part first.
	 */
	public final GlazeItem[] getGlazes() {
		if (this.glazeItems == null) {
			String[] glazes = ((Setting) this.settings.get("glazes")).getValue()
					.split(";");
			List glazeItems = new ArrayList();
			for (String glaze : glazes) {
				String[] pair = glaze.split("=");
				// Pieces without exactly one "=", such as "x" or "a=b=c", are skipped.
				if (pair != null && pair.length == 2) {
					glazeItems.add(new GlazeItem(pair[1], pair[0]));
				}
			}
			this.glazeItems = (GlazeItem[]) glazeItems
					.toArray(new GlazeItem[0]);
		}
		return this.glazeItems;
	}

	/**
	 * The field is updated before writing, so the path holds for this run even if the file cannot
	 * be written.
	 */
	public final void saveLastPath(String lastPath) {
		this.lastPath = lastPath;
		File lastPathFile = new File(appDataPath + "lastPath.obj");
		try {
			ObjectOutputStream outputStream = new ObjectOutputStream(
					new FileOutputStream(lastPathFile));
			outputStream.writeObject(lastPath);
			outputStream.close();
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Returns null when no saved file exists; on a read failure it returns the value already in
	 * memory, and the field changes only on success.
	 */
	private String loadLastPath() {
		File lastPathFile = new File(appDataPath + "lastPath.obj");
		if (lastPathFile.exists() && lastPathFile.isFile()) {
			String lastPath = this.lastPath;
			try {
				ObjectInputStream inputStream = new ObjectInputStream(
						new FileInputStream(lastPathFile));
				lastPath = (String) inputStream.readObject();
				inputStream.close();
				this.lastPath = lastPath;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
			return lastPath;
		}
		return null;
	}

	/**
	 * Looks the key up in the dictionary loaded by the constructor.
	 */
	public final String translate(String key) {
		return this.properties.getProperty(key);
	}

	private void installUpdate(ZipInputStream zis, ShopGUI win) throws IOException {
		// Unpacks into a per-user folder named by the "root" setting.
		String unzipPath = appDataPath
				+ ((Setting) this.settings.get("root")).getValue()
				+ fileSeparator;
		File unzipDirectory = new File(unzipPath);
		// A new target folder is first seeded with the bundled imgs and xml from the working
		// folder, two levels above products.xml, so the zip only has to carry changed files.
		if (!unzipDirectory.exists()) {
			String programDataPath = productsFile.getAbsoluteFile()
					.getParentFile().getParent()
					+ fileSeparator;
			Utilities.copyDirectory(new File(programDataPath + "imgs"),
					unzipDirectory);
			Utilities.copyDirectory(new File(programDataPath + "xml"),
					unzipDirectory);
		}
		// Entries from the zip overwrite the seeded files.
		Utilities.unzip(zis, unzipPath);
		File updateProductsFile = new File(unzipPath + "xml" + fileSeparator
				+ "products.xml");
		// An update without products.xml gives lastModified 0 for the missing file, so it reaches
		// the message branch and the catalogue is kept.
		if (this.productsFile.lastModified() < updateProductsFile
				.lastModified()) {
			System.setProperty("user.dir", updateProductsFile.getParentFile()
					.getParentFile().getAbsolutePath());
			this.products = loadProducts(updateProductsFile);

			// The tree is rebuilt from the new products, and the three purchase views are closed
			// so none shows data from the old catalogue.
			DefaultTreeModel treeModel = new DefaultTreeModel(
					win.buildTree(this.products));
			treeModel.setAsksAllowsChildren(true);
			win.getTreePanel().getTree().setModel(treeModel);
			win.onItemsPurchaseDisposed(null);
			win.onPricePurchaseDisposed(null);
			win.onPurchaseHeadDisposed(null);
		} else {
			JOptionPane.showMessageDialog(win, translate("info1"),
					translate("update"), JOptionPane.INFORMATION_MESSAGE);
		}
	}

	/**
	 * Both failures show the same message; try-with-resources closes the stream either way.
	 */
	public final void installUpdateFromFile(File file, ShopGUI win) {
		try (ZipInputStream foundZipStream = new ZipInputStream(
					new FileInputStream(file))) {
			installUpdate(foundZipStream, win);
		} catch (FileNotFoundException e1) {
			JOptionPane.showMessageDialog(win, translate("info2"),
					translate("error"), JOptionPane.ERROR_MESSAGE);
		} catch (IOException ioe) {
			JOptionPane.showMessageDialog(win, translate("info2"),
					translate("error"), JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Reads the update address, applies the user's proxy choices and downloads and installs the
	 * update on a separate thread.
	 */
	public final void startUpdate(ShopGUI gui) {
		this.updateSetting = (Setting)settings.get("url.update");
		if (updateSetting == null || updateSetting.getValue() == null) {
			JOptionPane
					.showMessageDialog(gui, translate("info4"),
							translate("update"), JOptionPane.INFORMATION_MESSAGE);
		} else {
			this.downloader = new HttpDownloader();
			final ProxyPanel proxyPanel = new ProxyPanel(null, this.properties);
			proxyPanel.setProperties(properties);
			if (proxyPanel.isProxySelected()) {
				downloader.setProxyHost(proxyPanel.getAddress());
				downloader.setProxyPort(proxyPanel.getPort());
			}
			if (proxyPanel.isAuthSelected()) {
				// Authenticator.setDefault applies to the whole JVM, not only to this download.
				Authenticator.setDefault(proxyPanel.getAuthenticator());
			}
			// Runs off the event thread so the window stays painted while the download runs; the
			// window is disabled meanwhile and re-enabled after success or a handled failure.
			Thread t = new Thread() {
				public void run() {
					try {
						popupWindow = new PopupWindow(gui);
						popupWindow.toFront();
						gui.setEnabled(false);
						// PopupWindow is handed to invokeLater as the Runnable to run on the event
						// thread.
						SwingUtilities.invokeLater(popupWindow);
						try (ZipInputStream foundZipStream = HttpDownloader
								.openZipStream(new URL(
										updateSetting.getValue()))) {
							installUpdate(foundZipStream, gui);
						}
					} catch (MalformedURLException e) {
						JOptionPane.showMessageDialog(gui,
								translate("info4"),
								translate("update"), JOptionPane.ERROR_MESSAGE);
					} catch (IOException ioe) {
						JOptionPane.showMessageDialog(gui,
								translate("info5"),
								translate("update"), JOptionPane.ERROR_MESSAGE);
					}
					if (popupWindow != null) {
						popupWindow.dispose();
					}
					gui.setEnabled(true);
				}
			};
			t.start();
		}
	}

	/**
	 * Parses with a validating, namespace-aware parser and turns parser errors into IOException.
	 */
	public final List loadProducts(File productsFile) throws IOException {
		SAXParserFactory spf = SAXParserFactory.newInstance();
		spf.setValidating(true);
		spf.setNamespaceAware(true);
		ProductSAXHandler handler = new ProductSAXHandler();
		try {
			SAXParser saxParser = spf.newSAXParser();
			saxParser.parse(productsFile, handler);
		} catch (SAXException se) {
			// Thrown on, so a catalogue that cannot be read leaves the loaded one in place.
			System.err.println(se);
			throw new IOException(se);
		} catch (ParserConfigurationException pce) {
			System.err.println(pce);
			throw new IOException(pce);
		}
		// Seller, settings and products are set together, so all three always come from the same
		// file.
		this.seller = handler.getProvider();
		this.settings = handler.getSettings();
		List result = handler.getCategories();
		this.products = result;
		return result;
	}

	/**
	 * Keys and meanings: "weight" and "units" (from unit-price) and "price" (from piece-price) are
	 * BigDecimal sums weighted by pieces; "pieces" is a plain Integer sum.
	 */
	public final Map computeTotals() {
		Map totals = new HashMap();
		totals.put("weight", sumValues(this.products, "weight", BigDecimal.class));
		totals.put("pieces", sumValues(this.products, "pieces", Integer.class));
		totals.put("units", sumValues(this.products, "unit-price", BigDecimal.class));
		totals.put("price", sumValues(this.products, "piece-price", BigDecimal.class));
		return totals;
	}

	/**
	 * Recurses through the tree: items without columns are categories whose children are summed,
	 * items with columns add the values of the column named by type, row by row.
	 */
	private Number sumValues(final Collection items, String type,
			Class valueClass) {
		BigDecimal priceSum = new BigDecimal(0);
		int intSum = 0;
		for (Iterator i = items.iterator(); i.hasNext();) {
			final Item it = (Item) i.next();
			if (it.getColumns() == null) {
				if (valueClass.getName().equals("java.math.BigDecimal")) {
					priceSum = priceSum.add((BigDecimal) sumValues(it.getChildren(),
							type, valueClass));
				} else if (valueClass.getName().equals("java.lang.Integer")) {
					intSum += ((Integer) sumValues(it.getChildren(), type,
							valueClass)).intValue();
				}
			} else {
				for (Iterator i2 = it.getColumns().iterator(); i2.hasNext();) {
					VariantColumn col = (VariantColumn) i2.next();
					if (col.getName().equals(type)) {
						// Row j of the value column pairs with row j of the owning item's "pieces"
						// column, whose cells must hold Integer values.
						for (int j = 0; j < col.getCells().size(); j++) {
							Object cellval = ((VariantCell) col.getCells()
									.get(j)).getValue();
							if (valueClass.getName().equals(
									"java.math.BigDecimal")) {
								int pcsper = (Integer) ((VariantCell) col
										.getItem().getColumn("pieces")
										.getCells().get(j)).getValue();
								BigDecimal floatprice;
								// Float values go through their string form, so 0.1f becomes
								// exactly 0.1 instead of its long binary expansion.
								if (cellval instanceof BigDecimal) {
									floatprice = (BigDecimal) cellval;
								} else {
									floatprice = new BigDecimal(((Float) cellval)
											.toString());
								}
								// Weight cells 0.5 and 1.2 with pieces 4 and 2 give 0.5×4 + 1.2×2
								// = 4.4.
								priceSum = priceSum.add(floatprice
										.multiply(new BigDecimal(Integer
												.toString(pcsper))));
							} else if (valueClass.getName().equals(
									"java.lang.Integer") && !type.equals("pieces")) {
								int pcsper = (Integer) ((VariantCell) col
										.getItem().getColumn("pieces")
										.getCells().get(j)).getValue();
								intSum += (((Integer) cellval).intValue() * pcsper);
							} else if(valueClass.getName().equals("java.lang.Integer")
								&& type.equals("pieces")) { 
								// The pieces column is summed without weighting: cells 4 and 2
								// give 6.
								intSum += ((Integer) cellval).intValue();
							}
						}
					}
				}
			}
		}
		if (valueClass == null)
			return null;
		// The result type follows valueClass, which lets the recursive calls cast their child sums
		// back.
		if (valueClass.getName().equals("java.math.BigDecimal")) {
			return priceSum;
		}
		if (valueClass.getName().equals("java.lang.Integer")) {
			return new Integer(intSum);
		}
		return null;
	}

	public final List getProducts() {
		return this.products;
	}

	public final Partner getSeller() {
		return this.seller;
	}

	public final Properties getProperties() {
		return this.properties;
	}

	/**
	 * An argument is passed to the window only when it names an existing regular file.
	 */
	public static void main(String[] args) {
		final Shop shop = new Shop();
		final ShopGUI win;
		if (args.length > 0 && new File(args[0]).exists()
				&& new File(args[0]).isFile()) {
			win = new ShopGUI(shop, 2, new File(args[0]));
		} else {
			win = new ShopGUI(shop, 2, null);
		}
		win.setTitle(shop.translate("offer"));
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		win.pack();
		win.setSize(1024, 768);
		// Centers a 1024×768 window, for example at (448, 156) on a 1920×1080 screen, before
		// maximizing it.
		win
				.setLocation((screenSize.width - 1024) / 2,
						(screenSize.height - 768) / 2);
		win.setExtendedState(Frame.MAXIMIZED_BOTH);
		win.setVisible(true);
		win.exitItem.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				Object[] possibleValues = { shop.translate("yes"),
						shop.translate("no") };
				int selectedValue = JOptionPane.showOptionDialog(null, shop
						.translate("question.end"), shop
						.translate("confirm"), JOptionPane.DEFAULT_OPTION,
						JOptionPane.QUESTION_MESSAGE, null, possibleValues,
						possibleValues[0]);
				// Index 0 is the "yes" option; the order and the caret's rebates are saved before
				// the process exits.
				if (selectedValue == 0) {
					win.saveOrder();
					if (shop.getCaret() != null) {
						try {
							shop.getCaret().saveRebates();
						} catch (IOException e1) {
							e1.printStackTrace();
						}
					}
					System.exit(0);
				}
			}
		});
		win.aboutItem.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent arg0) {
				JLabel about = new JLabel("<HTML>"
						+ shop.translate("made")
						+ "<P><a href=\"http://www.shop.example\">"
						+ "www.shop.example</a><HTML>");
				// The link is made clickable only where Desktop browsing is supported.
				if (Desktop.isDesktopSupported()) {
					about.setCursor(Cursor
							.getPredefinedCursor(Cursor.HAND_CURSOR));
					about.addMouseListener(new MouseAdapter() {
						public void mouseClicked(MouseEvent e) {
							try {
								Desktop.getDesktop().browse(
										new URI("http://www.shop.example"));
							} catch (IOException e2) {
								e2.printStackTrace();
							} catch (URISyntaxException e2) {
								e2.printStackTrace();
							}
						}
					});
				}
				JOptionPane.showMessageDialog(win, about, shop
						.translate("about"), JOptionPane.INFORMATION_MESSAGE);
			}
		});
		win.versionDataItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Setting version = (Setting)shop.settings.get("version");
				String versionText = "";
				if (version == null) {
					versionText = shop.translate("unlisted");
				} else {
					versionText = version.getValue();
				}
				JOptionPane.showMessageDialog(win, "<HTML>"
						+ shop.translate("version.data") + ": " + versionText,
						shop.translate("version.data"),
						JOptionPane.INFORMATION_MESSAGE);
			}
		});
		win.printItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				win.printView();
			}
		});
		win.itemsItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				shop.computeTotals();
				win.showItemsPurchase(shop.customer);
			}
		});
		win.priceItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Totals are recomputed on each opening so they match the current order.
				Map totals = shop.computeTotals();
				win.showPricePurchase(shop.seller, totals);
			}
		});
		win.consumersItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				win.scrollPane.setViewportView(win.partnerPanel);
			}
		});
		win.updateInternetItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int i = JOptionPane.showConfirmDialog(win, shop.translate("warning1"),
						shop.translate("update"), JOptionPane.YES_NO_OPTION);
				if (i == JOptionPane.YES_OPTION) {
					// Without an address startUpdate tells so.
					Setting url = (Setting) shop.settings.get("url.update");
					// A missing address or one ending in ".jar" goes through startUpdate, which
					// reads the download as a zip; any other address is handed to Updater with the
					// per-user folder.
					if (url == null || url.getValue() == null || url.getValue().endsWith(".jar")) {
						shop.startUpdate(win);
					} else {
						Updater updater = new Updater(shop.appDataPath);
						try {
							updater.runUpdate(new URL(((Setting) shop.settings.get("url.update")).getValue()), shop, win);
						} catch (MalformedURLException e2) {
							e2.printStackTrace();
						}
					}
				}
			}
		});
		win.updateFileItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The current order is saved before the catalogue it refers to is replaced.
				win.saveOrder();
				File file = win.chooseUpdateFile();
				if (file != null) {
					shop.installUpdateFromFile(file, win);
					Caret caret = win.selectCaret();
					if (caret != null) {
						shop.setCaret(caret);
						// Shows the first category and selects the first tree row, so products
						// must hold at least one item here.
						win.showItemGallery((Item) shop.getProducts().get(0));
						win.getTreePanel().getTree().collapseRow(0);
						win.getTreePanel().getTree().setSelectionInterval(0, 0);
					}
				}
			}
		});
	}

	/**
	 * The current order: set by loadArchive or setCaret and written by saveArchive.
	 */
	public final Caret getCaret() {
		return this.caret;
	}

	public final void setCaret(Caret caret) {
		this.caret = caret;
	}

	public final String getLastPath() {
		return this.lastPath;
	}

	public final ClassLoader getClassLoader() {
		return this.classLoader;
	}

	public final Map getSettings() {
		return this.settings;
	}
	
	public final Partner getCustomer() {
		return this.customer;
	}
	
}
