/*
 * A tree node that is either a category, whose children list is non-null, or a leaf product, which
 * holds variant columns, gallery images, a main image and linked images. toXml walks the tree
 * depth-first and writes category and product elements into a DOM document. While doing so it
 * copies every referenced image file into the dest directory, and each category's rebate and tags
 * are compared with its parent's. A separate, index-addressed list of image slots is kept beside
 * the other image fields and is not written by toXml.
 */
package biz.rendaria;

import biz.rendaria.beans.LinkedImage;
import biz.rendaria.beans.VariantCell;
import biz.rendaria.beans.VariantColumn;
import biz.rendaria.utils.Utilities;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.swing.ImageIcon;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Item implements Serializable {
	// instance attributes and constructors
	private static final long serialVersionUID = 1L;
	/**
	 * Returned by toString and written as the preview name of a product.
	 */
	private String label;
	/**
	 * Read by toXml to compare rebate and tags; addChild does not set it, so callers must call
	 * setParent themselves.
	 */
	private Item parent;
	
	// final category
	private String name;
	private List images = new ArrayList();
	private String description;
	/**
	 * Null until initColumns or setColumns runs; getColumn and toXml on a leaf both iterate it.
	 */
	private List columns;
	private List links = new ArrayList();
	
	// rebate
	private String rebate = null;
	
	// tags
	private Set tags = null;
	
	// not-final category
	private List children = null;
	
	// final item
	private File mainImage;
	/**
	 * Slots may hold null, so each index stays in place when an image is missing or rejected.
	 */
	private final List imageSlots = new ArrayList();
	
	
	public Item() {
		
	}
	
	public Item(String label) {
		this.label = label;
	}
	
	
	
	/**
	 * Leaf status depends only on children being null: a category that has had every child removed
	 * keeps an empty list and stays a category.
	 */
	public final boolean isLeaf() {
		// if children is null
		if (children == null) {
			// then is leaf
			return true;
		}
		// children exist
		return false;
	}

	/**
	 * Replaces any existing columns with ten fresh ones, each with an empty cell list; unlike
	 * setColumns it does not call setItem on them. The numeric columns default to 0, and only
	 * pieces and notice get defaultFlag true, which toXml writes as editable.
	 */
	public final void initColumns() {
		// init
		columns = new ArrayList();
		
		// model
		VariantColumn ccm = new VariantColumn("model - artikl", String.class, "Model - Artikl");
		ccm.setDefaultFlag(false);
		ccm.setCells(new ArrayList());
		columns.add(ccm);
		
		// size
		VariantColumn ccs = new VariantColumn("size", String.class, "Rozm\ufffdr (cm)");
		ccs.setDefaultFlag(false);
		ccs.setCells(new ArrayList());
		columns.add(ccs);
		
		// name
		VariantColumn ccn = new VariantColumn("name", String.class, "N\ufffdzev");
		ccn.setDefaultFlag(false);
		ccn.setCells(new ArrayList());
		columns.add(ccn);
		
		// note
		VariantColumn ccno = new VariantColumn("note", String.class, "Pozn");
		ccno.setDefaultFlag(false);
		ccno.setCells(new ArrayList());
		columns.add(ccno);
		
		// unit-price
		VariantColumn cu = new VariantColumn("unit-price", Float.class, "Jednotek/Kus");
		cu.setDefaultFlag(false);
		cu.setValue(new Float(0));
		cu.setCells(new ArrayList());
		columns.add(cu);
		
		// pieces
		VariantColumn cp = new VariantColumn("pieces", Integer.class, "Kus\ufffd");
		cp.setDefaultFlag(true);
		cp.setValue(new Integer(0));
		cp.setCells(new ArrayList());
		columns.add(cp);
		
		// units
		VariantColumn cus = new VariantColumn("units", Float.class, "Jednotek");
		cus.setDefaultFlag(false);
		cus.setValue(new Float(0));
		cus.setCells(new ArrayList());
		columns.add(cus);
		
		// price
		VariantColumn cpr = new VariantColumn("price", Float.class, "Cena");
		cpr.setDefaultFlag(false);
		cpr.setValue(new Float(0));
		cpr.setCells(new ArrayList());
		columns.add(cpr);
		
		// notice
		VariantColumn cn = new VariantColumn("notice", String.class, "Pozn\ufffdmka");
		cn.setDefaultFlag(true);
		cn.setCells(new ArrayList());
		columns.add(cn);
		
		// hidden
		VariantColumn cimg = new VariantColumn("img", String.class, "");
		// This hidden column holds each variant row's image path; toXml copies that file instead
		// of writing the text.
		cimg.setVisible(false);
		cimg.setDefaultFlag(false);
		cimg.setValue("");
		cimg.setCells(new ArrayList());
		columns.add(cimg);
	}

	public final void addImage(File image) {
		images.add(image);
	}

	/**
	 * The first added child creates the list and so turns a leaf into a category.
	 */
	public final void addChild(Item child) {
		if (children == null) {
			children = new LinkedList();
		}
		children.add(child);
	}

	/**
	 * On a leaf the children list is null, so this call fails.
	 */
	public final boolean removeChild(Item child) {
		return children.remove(child);
	}
	
	@Override
	public final String toString() {
		return label;
	}

	public final String getName() {
		return name;
	}

	public final void setName(String name) {
		this.name = name;
	}

	public final String getDescription() {
		return description;
	}

	public final void setDescription(String description) {
		this.description = description;
	}
	
	/**
	 * Builds new icons from the file paths on every call.
	 */
	public final List<ImageIcon> getImageIcons() {
		List r = new ArrayList();
		for (Iterator i = images.iterator(); i.hasNext();) {
			r.add(new ImageIcon(((File)i.next()).getPath()));
		}
		return r;
	}

	public final Item getParent() {
		return parent;
	}

	public final void setParent(Item parent) {
		this.parent = parent;
	}

	public final String getLabel() {
		return label;
	}
	
	public final void setLabel(String label) {
		this.label = label;
	}
	
	public final List getChildren() {
		return children;
	}
	
	public final void setChildren(List children) {
		this.children = children;
	}
	
	public final List<VariantColumn> getColumns() {
		return columns;
	}
	
	/**
	 * Linear scan that stops at the first name match, so with duplicate names the earliest column
	 * wins; returns null when nothing matches.
	 */
	public final VariantColumn getColumn(String name) {
		// iterate over columns
		VariantColumn r = null;
		for (Iterator i = columns.iterator(); r == null && i.hasNext();) {
			VariantColumn item = (VariantColumn) i.next();
			if (item.getName().equals(name)) {
				r = item;
			}
		}
		return r;
	}

	/**
	 * Depth-first, in child order: a category A with leaf B and category C holding leaves D and E
	 * gives [B, D, E]. A child category with an empty list adds nothing, and calling this on a
	 * leaf returns null rather than an empty list.
	 */
	public final List getLeaves() {
		List leaves = new ArrayList();
		if (children != null) {
			for (Iterator i = children.iterator(); i.hasNext();) {
				Item child = (Item) i.next();
				if (child.children != null) {
					leaves.addAll(child.getLeaves());
				} else {
					leaves.add(child);
				}
			}
			return leaves;
		}
		// a leaf item has no leaves list
		return null;
	}

	/**
	 * Points every column back to this item, then stores the given list itself.
	 */
	public final void setColumns(List columns) {
		for (Iterator i = columns.iterator(); i.hasNext();) {
			VariantColumn col = (VariantColumn) i.next();
			col.setItem(this);
		}
		this.columns = columns;
	}

	public final List<LinkedImage> getLinks() {
		return links;
	}

	public final void setLinks(List links) {
		this.links = links;
	}

	/**
	 * Leaf items become a "product" element and categories become a "category" element that
	 * recurses into their children. Both are appended to parentElement, and parentElement is
	 * returned rather than the new element.
	 */
	public final Element toXml(Document doc, Element parentElement, File from, File dest) {
		// final category
		if (children == null) {
			Element e = doc.createElement("product");
			
			// types (xml)
			Element types = doc.createElement("types");
			for (Iterator i = columns.iterator(); i.hasNext();) {
				VariantColumn col = (VariantColumn) i.next();
				Element property = doc.createElement("property");
				property.setAttribute("name", col.getName());
				// The Java class name is written, e.g. java.lang.Float for unit-price.
				property.setAttribute("type", col.getType().getName());
				property.setAttribute("editable", Boolean.toString(col.isDefaultFlag()));
				property.setAttribute("visible", Boolean.toString(col.isVisible()));
				Object val = col.getValue();
				if (val != null) {
					property.setAttribute("default", val.toString());
				}
				if (col.getDefaultName() != null && col.getDefaultName().length() > 0) {
					property.setAttribute("template", col.getDefaultName());
				}
				property.setTextContent(col.getTitle());
				
				types.appendChild(property);
			}
			e.appendChild(types);
			
			// preview (xml)
			Element preview = doc.createElement("preview");
			Element pname = doc.createElement("name");
			pname.setTextContent(label);
			preview.appendChild(pname);
			if (mainImage != null) {
				Element img = doc.createElement("img");
				// A failed copy is only printed; the img element is still written with the target
				// path.
				try {
					Utilities.copyFile(mainImage, dest);
				} catch (IOException e2) {
					e2.printStackTrace();
				}
				// The path is the dest directory's own name plus the file name: dest export/pics
				// and a.jpg give pics/a.jpg with a '/' separator.
				img.setTextContent(dest.getName() + System.getProperty("file.separator") + mainImage.getName());
				preview.appendChild(img);
			}
			e.appendChild(preview);
			
			// view (xml)
			Element view = doc.createElement("view");
			Element vname = doc.createElement("name");
			vname.setTextContent(name);
			view.appendChild(vname);
			for (Iterator i = images.iterator(); i.hasNext();) {
				File img = (File) i.next();
				try {
					Utilities.copyFile(img, dest);
				} catch (IOException e2) {
					e2.printStackTrace();
				}
				Element image = doc.createElement("img");
				image.setTextContent(dest.getName() + System.getProperty("file.separator") + img.getName());
				view.appendChild(image);
			}
			Element desc = doc.createElement("description");
			desc.setTextContent(this.description);
			view.appendChild(desc);
			
			// variants (xml)
			Element variants = doc.createElement("variants");
			// The row count comes from the first column's cells, so every column needs at least
			// that many cells or get(i) throws. With the ten initColumns columns and 3 cells in
			// the first, three rows of ten properties are written.
			if (columns.size() > 0) {
				for (int i = 0; i < ((VariantColumn) columns.get(0)).getCells().size(); i++) {
					Element row = doc.createElement("row");
					
					for (int j = 0; j < columns.size(); j++) {
						Element property = doc.createElement("property");
						property.setAttribute("name", ((VariantColumn) columns.get(j)).getName());
						
						// set value & flags
						// set flag
						Boolean flag = ((VariantCell) ((VariantColumn) columns.get(j)).getCells().get(i)).getFlag();
						if (flag != null) {
							property.setAttribute("editable", flag.toString());
						}
						// set name (value template)
						String name = ((VariantCell) ((VariantColumn) columns.get(j)).getCells().get(i)).getName();
						if (name != null) {
							property.setAttribute("template", name);
						}
						// set value
						Object value = ((VariantCell) ((VariantColumn) columns.get(j)).getCells().get(i)).getValue();
						// A null cell value leaves the property with no text.
						if (value != null) {
							// image
							if (((VariantColumn) columns.get(j)).getName().equals("img")) {
								// add image if the value is not empty
								if (value != null && !value.toString().equals("")) {
									// origin file
									File f;
									// Values starting with "imgs" are resolved against the from
									// directory; any other value is used as a path on its own.
									if (value.toString().startsWith("imgs")) {
										// relative path, prefix it with the source directory
										f = new File(from + System.getProperty("file.separator") + value.toString());
									} else {
										f = new File(value.toString());
									}
									try {
										Utilities.copyFile(f, dest);
										// This runs only after a successful copy, so a failed copy
										// leaves the property text empty.
										property.setTextContent(dest.getName() + System.getProperty("file.separator") + f.getName());
									} catch (IOException e1) {
										e1.printStackTrace();
									}
								} else {
									// add empty image
									property.setTextContent("");
								}
							} else {
								// text
								property.setTextContent(value.toString());
							}
						}
						row.appendChild(property);
					}
					variants.appendChild(row);
				}
			}
			view.appendChild(variants);
			
			// links
			Element links = doc.createElement("links");
			for (Iterator i = this.links.iterator(); i.hasNext();) {
				try {
					// A failed copy skips appendChild, so that link is left out of the output.
					LinkedImage li = (LinkedImage) i.next();
					Element img = doc.createElement("img");
					img.setAttribute("title", li.getLabel());
					Utilities.copyFile(li.getFile(), dest);
					img.setTextContent(dest.getName() + System.getProperty("file.separator") + li.getFile().getName());
					links.appendChild(img);
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			view.appendChild(links);
			
			// append (xml)
			e.appendChild(view);
			parentElement.appendChild(e);
			// The parent element is returned, not the new product element.
			return parentElement;
		}
		
		// not-final category
		Element e = doc.createElement("category");
		e.setAttribute("name", this.name);
		
		// rebate (xml)
		if (this.parent != null) {
			// A category writes a rebate attribute only when it has one that differs from its
			// parent's. An equal rebate is left out, so the value is inherited from the enclosing
			// category.
			if (rebate != null && !rebate.equals(parent.rebate)) {
				e.setAttribute("rebate", rebate);
			}
			// Glazes are written the same way, as a ';'-separated list; a category without any
			// writes none.
			if (tags != null && !tags.isEmpty() && !tags.equals(parent.tags)) {
				// With a HashSet, as built by setTagsFromArray, the order of the joined names is
				// not fixed.
				e.setAttribute("glazes", String.join(";", tags));
			}
		}
		
		// iterate
		for (Iterator i = children.iterator(); i.hasNext();) {
			Item child = (Item) i.next();
			// Each child appends itself into e, and e is attached to the parent only after all
			// children are written.
			child.toXml(doc, e, from, dest);
		}
		// append
		parentElement.appendChild(e);
		return parentElement;
	}
	
	public final void setMainImage(File f) {
		this.mainImage = f;
	}

	/**
	 * Returns null when no main image has been set.
	 */
	public final ImageIcon getMainImageIcon() {
		if (mainImage != null) {
			return new ImageIcon(mainImage.getAbsolutePath());
		}
		return null;
	}

	public final List getImages() {
		return images;
	}
	
	public final void setImages(List images) {
		this.images = images;
	}

	/**
	 * A null image is still appended as an empty slot. Only a MalformedURLException while building
	 * the URL stores null instead of the file; the icon itself is discarded.
	 */
	public final void addImageSlot(File image) {
		if (image == null) {
			imageSlots.add(null);
		} else {
			try {
				// check
				new ImageIcon(image.toURI().toURL());
				imageSlots.add(image);
			} catch (MalformedURLException e) {
				// error, add null
				imageSlots.add(null);
				e.printStackTrace();
			}
		}
	}

	/**
	 * Same acceptance rule as addImageSlot, but it replaces an existing slot, so i must already
	 * exist.
	 */
	public final void setImageAt(int i, File image) {
		if (image == null) {
			imageSlots.set(i, null);
		} else {
			try {
				// check
				new ImageIcon(image.toURI().toURL());
				imageSlots.set(i, image);
			} catch (MalformedURLException e) {
				// error, set null
				imageSlots.set(i, null);
				e.printStackTrace();
			}
		}
	}

	/**
	 * Builds a new icon on every call; returns null for an empty slot or an unconvertible file.
	 */
	public final ImageIcon getImageAt(int i) {
		if (imageSlots.get(i) == null) {
			return null;
		}
		try {
			return new ImageIcon((((File) imageSlots.get(i))).toURI().toURL());
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Swaps slot i with i-1: [a, b, c] with i=2 gives [a, c, b]. With i=0 the call throws.
	 */
	public final void moveImageUp(int i) {
		File x = (File) imageSlots.get(i);
		imageSlots.set(i, (File) imageSlots.get(i - 1));
		imageSlots.set(i - 1, x);
	}

	/**
	 * Swaps slot i with i+1; at the last index the call throws.
	 */
	public final void moveImageDown(int i) {
		File x = (File) imageSlots.get(i);
		imageSlots.set(i, (File) imageSlots.get(i + 1));
		imageSlots.set(i + 1, x);
	}

	public final void removeImageSlots(int[] idx) {
		// Indices are removed one after another in the given order, and each removal shifts the
		// later slots: [a, b, c, d] with {1, 2} removes b, then d, leaving [a, c].
		for (int i : idx) {
			// remove image
			imageSlots.remove(i);
		}
	}

	public final String getRebate() {
		return rebate;
	}

	public final void setRebate(String rebate) {
		this.rebate = rebate;
	}

	public final Set<String> getTags() {
		return tags;
	}
	
	public final void setTags(Set tags) {
		this.tags = tags;
	}

	/**
	 * Replaces any earlier tags with a new set; duplicate names collapse into one.
	 */
	public final void setTagsFromArray(String[] names) {
		tags = new HashSet();
		for (String name : names) {
			tags.add(name);
		}
	}
}
