/*
 * Turns a product catalogue XML document into a tree of Item categories and products, plus a
 * provider Partner and a map of Setting objects keyed by name. startElement creates the holder for
 * each opening element and resets the text buffer, characters appends element text to it, and
 * endElement copies that text into the current holder and links finished products and categories
 * to their parents. Because text and currentElement are shared fields, endElement acts on the
 * element it closes and then restores currentElement from elementStack to the parent's name.
 * Variant columns declared under types are looked up by name when the product's property values
 * close, so types must come first.
 */
package biz.rendaria;

import biz.rendaria.beans.Address;
import biz.rendaria.beans.LinkedImage;
import biz.rendaria.beans.Partner;
import biz.rendaria.beans.Setting;
import biz.rendaria.beans.VariantCell;
import biz.rendaria.beans.VariantColumn;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import javax.swing.ImageIcon;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class ProductSAXHandler extends DefaultHandler {

	/**
	 * File from an img property of the current variant row; added to the product as an image slot
	 * when the row closes, then cleared, so a row without img adds null.
	 */
	private File imageFile;

	/** List of root product categories. */
	private final List categories = new ArrayList();

	/**
	 * Replaced at each opening product element and attached to currentCategory when that product
	 * closes.
	 */
	private Item currentProduct;

	/** Setting objects. */
	private Map settings;

	/** Provider properties. */
	private Partner provider;

	/** Current element name. */
	private String currentElement;

	/**
	 * True between provider tags, so that name and address elements set Partner fields.
	 */
	private boolean inProvider = false;

	/**
	 * Inside links, img elements become LinkedImage entries instead of view images.
	 */
	private boolean inLinks = false;

	/**
	 * Inside preview, name and img set the product's label and main image.
	 */
	private boolean inPreview = false;

	/**
	 * Inside view, name, img and description set the product's name, extra images and description.
	 */
	private boolean inView = false;

	/**
	 * Inside types, property elements declare VariantColumn headers; elsewhere they carry cell
	 * values for those columns.
	 */
	private boolean inTypes = false;

	/**
	 * Names of open elements, innermost on top.
	 */
	private final Stack elementStack = new Stack();

	/**
	 * Reset at every start tag and appended to by characters, so at a close it holds everything
	 * read since the most recent start tag, which for an element with children is the text from
	 * its last child onward.
	 */
	private String text;

	/**
	 * Open categories, innermost on top; used to inherit rebate and glazes and to find the parent
	 * when a category closes.
	 */
	private final Stack itemStack = new Stack();

	/**
	 * Cell for a property read outside types; it gets a value and joins its column when the
	 * property closes.
	 */
	private VariantCell currentCell;

	/**
	 * Method startElement.
	 * 
	 * @param uri
	 * @param localName
	 * @param qName
	 * @param attributes
	 * @see org.xml.sax.ContentHandler#startElement(String, String, String,
	 *      Attributes)
	 */
	@Override
	public void startElement(final String uri, final String localName,
			final String qName, final Attributes attributes) {
		// endElement restores this from elementStack when a child closes.
		currentElement = qName;
		elementStack.push(qName);

		if (currentElement.equals("settings")) {
			// Each settings element starts a fresh map that the following setting elements fill.
			settings = new HashMap();
		}

		// The key comes from the name attribute; the value is the element text, set in endElement.
		if (currentElement.equals("setting")) {
			currentSetting = new Setting();
			currentSetting.setKey(attributes.getValue("name"));
		}

		// Runs before links is handled below, so only img elements inside an already open links
		// element become linked images, labelled by their title attribute.
		if (inLinks && currentElement.equals("img")) {
			currentImage = new LinkedImage();
			currentImage.setLabel(attributes.getValue("title"));
		}

		if (currentElement.equals("links")) {
			inLinks = true;
			// A fresh list for each links element; endElement hands it to the current product.
			links = new ArrayList();
		}

		// create new provider
		if (currentElement.equals("provider")) {
			provider = new Partner();
			// Created here so endElement can set street, city and zip on the address directly.
			provider.setAddress(new Address());
			inProvider = true;
		}

		// create a holder for product
		if (currentElement.equals("product")) {
			currentProduct = new Item();
		}

		if (currentElement.equals("preview")) {
			inPreview = true;
		}

		if (currentElement.equals("view")) {
			inView = true;
		}

		// Reset for each types element; columnOrder keeps the declaration order that the HashMap
		// loses.
		if (currentElement.equals("types")) {
			columns = new HashMap();
			columnOrder = new ArrayList();
			inTypes = true;
		}

		// create a holder for category
		if (currentElement.equals("category")) {
			// A missing rebate is inherited from the enclosing category on itemStack. A top-level
			// category without the attribute has none.
			currentCategory = new Item(attributes.getValue("name"));
			currentCategory.setName(attributes.getValue("name"));
			final String rebate = attributes.getValue("rebate");
			// glazes is a semicolon-separated list stored as tags, so "a;b" gives tags a and b;
			// without it the tags are copied from the enclosing category, or left empty at top
			// level.
			final String glazes = attributes.getValue("glazes");
			if (rebate != null) {
				currentCategory.setRebate(rebate);
			} else if (itemStack.size() > 0) {
				currentCategory.setRebate(((Item) itemStack.peek()).getRebate());
			}
			if (glazes != null) {
				currentCategory.setTagsFromArray(glazes.split(";"));
			} else {
				if (itemStack.size() > 0) {
					currentCategory.setTagsFromArray(((Item) itemStack.peek())
							.getTags().toArray(new String[0]));
				} else {
					currentCategory.setTagsFromArray(new String[0]);
				}
			}
			// Starts empty; nested categories and products are added as they close.
			currentCategory.setChildren(new LinkedList());
			if (currentCategory != null) {
				// Pushed so nested categories and products find this one as their parent.
				itemStack.push(currentCategory);
			}
		}

		// A value property: its name is kept to find the column at close, editable "true" in any
		// case sets the cell flag, and template sets the cell name.
		if (currentElement.equals("property") && !inTypes) {
			propertyName = attributes.getValue("name");
			currentCell = new VariantCell();
			String editable;
			if ((editable = attributes.getValue("editable")) != null) {
				if (editable.equalsIgnoreCase("true")) {
					currentCell.setFlag(true);
				}
			}
			String template;
			if ((template = attributes.getValue("template")) != null) {
				currentCell.setName(template);
			}
		}

		// A column declaration: editable "true" sets the default flag, visible is true unless the
		// attribute is present and not "true", and template becomes the default name.
		if (currentElement.equals("property") && inTypes) {
			propertyName = attributes.getValue("name");
			currentColumn = new VariantColumn();
			currentColumn.setName(attributes.getValue("name"));
			String editable;
			if ((editable = attributes.getValue("editable")) != null) {
				if (editable.equalsIgnoreCase("true")) {
					currentColumn.setDefaultFlag(true);
				}
			}
			String visible;
			if ((visible = attributes.getValue("visible")) != null) {
				if (visible.equalsIgnoreCase("true")) {
					currentColumn.setVisible(true);
				} else {
					currentColumn.setVisible(false);
				}
			} else {
				currentColumn.setVisible(true);
			}
			String template;
			if ((template = attributes.getValue("template")) != null) {
				currentColumn.setDefaultName(template);
			}

			// type is a fully qualified class name loaded by reflection, String when absent; an
			// unknown class is printed and leaves the type null, which skips all default handling
			// below.
			final String type = attributes.getValue("type");
			try {
				if (type != null) {
					currentColumn.setType(Class.forName(type));
				} else {
					currentColumn.setType(String.class);
				}
			} catch (final ClassNotFoundException ex) {
				System.err.println(ex);
				currentColumn.setType(null);
			}
			final String defaultValue = attributes.getValue("default");
			if (currentColumn.getType() != null) {
				if (defaultValue != null) {
					applyDefault(currentColumn, defaultValue);
				}
				// Float and Integer columns without a default get the value built from "0".
				if (defaultValue == null
						&& (currentColumn.getType().getName().equals(
								"java.lang.Float") || currentColumn.getType()
								.getName().equals("java.lang.Integer"))) {
					applyDefault(currentColumn, "0");
				}
			}
			// Builds the value through the type's String constructor as applyDefault does, so type
			// java.lang.Integer with default "5" gives 5; any reflective failure prints it and
			// sets the value to null.
			if (defaultValue != null && currentColumn.getType() != null) {
				try {
					final Class[] paramTypes = new Class[1];
					paramTypes[0] = String.class;
					final Object[] args = new Object[1];
					args[0] = defaultValue;
					final Object value = Class.forName(
							currentColumn.getType().getName()).getConstructor(
							paramTypes).newInstance(args);
					currentColumn.setValue(value);
				} catch (final ClassNotFoundException ex) {
					System.err.println(ex);
					currentColumn.setValue(null);
				} catch (final IllegalArgumentException ex) {
					System.err.println(ex);
					currentColumn.setValue(null);
				} catch (final SecurityException ex) {
					System.err.println(ex);
					currentColumn.setValue(null);
				} catch (final InstantiationException ex) {
					System.err.println(ex);
					currentColumn.setValue(null);
				} catch (final IllegalAccessException ex) {
					System.err.println(ex);
					currentColumn.setValue(null);
				} catch (final InvocationTargetException ex) {
					System.err.println(ex);
					currentColumn.setValue(null);
				} catch (final NoSuchMethodException ex) {
					System.err.println(ex);
					currentColumn.setValue(null);
				}
			}
		}

		// Cleared after the attribute work so characters collects only text that follows this
		// start tag.
		text = "";
	}

	/**
	 * Method characters.
	 * 
	 * @param ch
	 * @param start
	 * @param length
	 * @see org.xml.sax.ContentHandler#characters(char[], int, int)
	 */
	@Override
	public void characters(final char[] ch, final int start, final int length) {
		// SAX may deliver one element's text in several chunks, so they are concatenated.
		text = text + new String(ch, start, length);
	}

	/**
	 * Method endElement.
	 * 
	 * @param uri
	 * @param localName
	 * @param qName
	 * @see org.xml.sax.ContentHandler#endElement(String, String, String)
	 */
	@Override
	public void endElement(final String uri, final String localName,
			final String qName) {
		// if found main image file, update current product
		if (currentElement.equals("row")) {
			// Closing a row adds the file from its img property, or null, as an image slot and
			// clears it for the next row.
			currentProduct.addImageSlot(imageFile);
			imageFile = null;
		}

		if (inLinks && currentElement.equals("img")) {
			// Relative paths resolve against user.dir.
			currentImage.setFile(resolve(text));
			// The icon is loaded from the absolute path of the resolved file.
			currentImage.setIcon(new ImageIcon(currentImage.getFile()
					.getAbsolutePath()));
			links.add(currentImage);
		}

		if (currentElement.equals("links")) {
			inLinks = false;
			currentProduct.setLinks(links);
		}

		if (currentElement.equals("setting")) {
			// A later setting with the same name replaces the earlier one in the map.
			currentSetting.setValue(text);
			settings.put(currentSetting.getKey(), currentSetting);
		}

		if (currentElement.equals("property") && !inTypes) {

			VariantColumn column;
			// A property whose name matches no declared column is not added to any column, though
			// an img property still sets imageFile below.
			if ((column = (VariantColumn) columns.get(propertyName)) != null) {
				final String name = column.getType().getName();
				// Empty text gives the type's zero value, "" for String and 0 for Integer, Float
				// and BigDecimal; other text goes to the type's String constructor, so "12" in an
				// Integer column becomes 12, and "abc" there throws NumberFormatException. Other
				// types leave the cell value unset.
				if (text.equals("") || text == null) {
					if (name.equals("java.lang.String")) {
						currentCell.setValue("");
					}
					if (name.equals("java.lang.Integer")) {
						currentCell.setValue(new Integer(0));
					}
					if (name.equals("java.lang.Float")) {
						currentCell.setValue(new Float(0));
					}
					if (name.equals("java.math.BigDecimal")) {
						currentCell.setValue(new BigDecimal(0));
					}
				} else {
					if (name.equals("java.lang.String")) {
						currentCell.setValue(text);
					}
					if (name.equals("java.lang.Integer")) {
						currentCell.setValue(new Integer(text));
					}
					if (name.equals("java.lang.Float")) {
						currentCell.setValue(new Float(text));
					}
					if (name.equals("java.math.BigDecimal")) {
						currentCell.setValue(new BigDecimal(text));
					}
				}
				column.addCell(currentCell);
			}
			// Held until the row closes.
			if (propertyName.equals("img")) {
				imageFile = resolve(text);
			}
		}

		if (currentElement.equals("property") && inTypes) {
			// The element text becomes the column title; the column is stored by name and its
			// position recorded.
			currentColumn.setTitle(text);
			columns.put(currentColumn.getName(), currentColumn);
			columnOrder.add(currentColumn.getName());
		}

		if (currentElement.equals("provider")) {
			inProvider = false;
		}

		// name is also used under preview and view, so the enclosing flag decides which object
		// receives it.
		if (inProvider && currentElement.equals("name")) {
			provider.setName(text);
		}

		if (inProvider && currentElement.equals("street")) {
			provider.getAddress().setStreet(text);
		}

		if (inProvider && currentElement.equals("city")) {
			provider.getAddress().setCity(text);
		}

		if (inProvider && currentElement.equals("zip")) {
			provider.getAddress().setZip(text);
		}

		if (inProvider && currentElement.equals("ico")) {
			provider.setIco(text);
		}

		if (inProvider && currentElement.equals("dic")) {
			provider.setDic(text);
		}

		if (inProvider && currentElement.equals("bank")) {
			provider.setBank(text);
		}

		if (inProvider && currentElement.equals("account")) {
			provider.setAccount(text);
		}

		if (inProvider && currentElement.equals("variable")) {
			provider.setVariable(text);
		}

		if (inProvider && currentElement.equals("phone")) {
			provider.setPhone(text);
		}

		if (inProvider && currentElement.equals("mobile")) {
			provider.setMobile(text);
		}

		if (inProvider && currentElement.equals("email")) {
			provider.setEmail(text);
		}

		if (inProvider && currentElement.equals("fax")) {
			provider.setFax(text);
		}

		if (currentElement.equals("variants")) {
			// Closing variants hands the product its columns in declared order.
			currentProduct.setColumns(getVariantColumns());
		}

		if (currentElement.equals("preview")) {
			inPreview = false;
		}

		if (currentElement.equals("view")) {
			inView = false;
		}

		if (inPreview && currentElement.equals("name")) {
			currentProduct.setLabel(text);
		}

		if (inView && currentElement.equals("name")) {
			currentProduct.setName(text);
		}

		// Empty img text is ignored here and for view images.
		if (inPreview && currentElement.equals("img") && !text.equals("")) {
			currentProduct.setMainImage(resolve(text));
		}

		// !inLinks keeps linked images, handled above, out of the view image list.
		if (!inLinks && inView && currentElement.equals("img")
				&& !text.equals("")) {
			currentProduct.addImage(resolve(text));
		}

		if (inView && currentElement.equals("description")) {
			currentProduct.setDescription(text);
		}

		if (currentElement.equals("types")) {
			inTypes = false;
		}

		if (currentElement.equals("product")) {
			// The product takes rebate and tags from the innermost open category, replacing any it
			// had.
			currentProduct.setParent(currentCategory);

			currentProduct.setRebate(currentCategory.getRebate());
			currentProduct.setTagsFromArray(currentCategory.getTags().toArray(new String[0]));
			currentCategory.addChild(currentProduct);
		}

		// The closing category is popped; if one remains open it becomes current and adopts the
		// child, otherwise the category is a root and goes to categories.
		if (currentElement.equals("category")) {
			final Item category = currentCategory;
			final Item finished = (Item) itemStack.pop();
			if (!itemStack.isEmpty()) {
				currentCategory = (Item) itemStack.peek();
				category.setParent(currentCategory);
				currentCategory.addChild(category);
			} else {
				categories.add(finished);
				currentCategory = null;
			}
		}

		// Restores currentElement to the parent's name, so text after a child closes is still
		// matched to the parent; null after the document element.
		elementStack.pop();
		if (!elementStack.isEmpty())
			currentElement = (String) elementStack.peek();
		else
			currentElement = null;
	}

	/**
	 * Getter for categories.
	 * 
	 * @return Returns the categories.
	 */
	public final List getCategories() {
		// Only top-level categories; nested ones are reached through their parents' children.
		return categories;
	}

	/**
	 * Column definitions from the current types element, keyed by their name attribute.
	 */
	private Map columns;

	private List columnOrder = new ArrayList();

	private VariantColumn currentColumn;

	/**
	 * Innermost open category, kept equal to the top of itemStack; null when none is open.
	 */
	private Item currentCategory;

	/** Current property name. */
	private String propertyName;

	private Setting currentSetting;

	private List links;

	private LinkedImage currentImage;

	/**
	 * Looks each name in columnOrder up in columns, so columns declared as b, a come back as b
	 * then a.
	 */
	private List getVariantColumns() {
		final Iterator iterator = columnOrder.iterator();
		final List list = new ArrayList();
		while (iterator.hasNext()) {
			final String name = (String) iterator.next();
			list.add(columns.get(name));
		}
		return list;
	}

	/**
	 * A relative path is resolved against the user.dir that the callers set to the catalogue's
	 * folder before loading, since File no longer follows changes to user.dir.
	 */
	private static File resolve(final String path) {
		final File file = new File(path);
		if (file.isAbsolute()) {
			return file;
		}
		// With user.dir /data/shop, "img/a.png" gives /data/shop/img/a.png.
		return new File(System.getProperty("user.dir"), path);
	}

	/**
	 * Null if the document had no provider element.
	 */
	public final Partner getProvider() {
		return provider;
	}

	/**
	 * Null if the document had no settings element.
	 */
	public final Map getSettings() {
		return settings;
	}

	/**
	 * Method applyDefault.
	 * 
	 * @param currentColumn
	 * @param defaultValue
	 */
	private static void applyDefault(final VariantColumn currentColumn,
			final String defaultValue) {
		// Calls the type's public constructor taking one String, so Float with "0" gives 0.0; any
		// reflective failure, including an exception from the constructor wrapped in
		// InvocationTargetException, is printed and leaves the value null.
		try {
			final Class[] paramTypes = new Class[1];
			paramTypes[0] = String.class;
			final Object[] args = new Object[1];
			args[0] = defaultValue;
			final Object value = Class.forName(
					currentColumn.getType().getName()).getConstructor(
					paramTypes).newInstance(args);
			currentColumn.setValue(value);
		} catch (final ClassNotFoundException ex) {
			System.err.println(ex);
			currentColumn.setValue(null);
		} catch (final IllegalArgumentException ex) {
			System.err.println(ex);
			currentColumn.setValue(null);
		} catch (final SecurityException ex) {
			System.err.println(ex);
			currentColumn.setValue(null);
		} catch (final InstantiationException ex) {
			System.err.println(ex);
			currentColumn.setValue(null);
		} catch (final IllegalAccessException ex) {
			System.err.println(ex);
			currentColumn.setValue(null);
		} catch (final InvocationTargetException ex) {
			System.err.println(ex);
			currentColumn.setValue(null);
		} catch (final NoSuchMethodException ex) {
			System.err.println(ex);
			currentColumn.setValue(null);
		}
	}

} // end ProductSAXHandler
