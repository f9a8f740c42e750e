/*
 * Shows an editable address book of partners: a single-selection list with action buttons above a
 * detail form. The `partners` list and the JList model are kept in the same order, so every
 * handler uses the list's selected index directly as an index into `partners`. The constructor
 * loads the book from an XML file through a SAX handler. Each add, save, delete or activation then
 * rewrites the whole file through savePartners, which builds a DOM and serializes it.
 * `selectedPartner` tracks the partner flagged active, and selectPartner clears the flag on the
 * previous one before setting it on the newly chosen one.
 */
package biz.rendaria.gui;

import biz.rendaria.PartnerSAXHandler;
import biz.rendaria.beans.Address;
import biz.rendaria.beans.Partner;
import biz.rendaria.utils.Properties;

import info.clearthought.layout.TableLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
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
 * This panel shows partners address book.
 */
public class PartnerPanel extends PrintablePanel
{
    private static final long serialVersionUID = 1L;

    /**
     * Form that mirrors the selected partner; the save and add handlers read their values back
     * from it.
     */
    final PartnerDetailPanel detailPanel;

    private final JScrollPane listScrollPane;

    /**
     * Raw list of Partner, in the same order as the list model, so an index valid in one is valid
     * in the other; add and remove always change both.
     */
    List partners;

    final JList partnerList;

    private final JButton addButton;

    /**
     * These four start disabled and are enabled only while a list entry is selected. insertButton
     * gets no listener here; getInsertButton exposes it so the owning code can attach one.
     */
    final JButton activeButton, deleteButton, insertButton, saveButton;

    /**
     * Shares the "delete" label key with deleteButton but only empties the form; it neither
     * touches the list nor saves.
     */
    private final JButton clearButton;

    /**
     * Separator of file path.
     */
    private String fileSeparator = System.getProperty("file.separator");

    /**
     * Partners data file.
     */
    File dataFile;

    /**
     * Absolute path of the XML file holding the book; dataFile is built from it in the
     * constructor.
     */
    private final String customersPath;

    /**
     * Selected partner.
     */
    private Partner selectedPartner;

    /**
     * Localized texts looked up by translate.
     */
    private Properties messages;
    
    /**
     * Construct panel.
     */
    public PartnerPanel(Properties messages)
    {

        // The address book lives in "customers.xml" inside a "Rendaria.biz" folder under the
        // user's home directory, so each OS user keeps a separate book.
        customersPath = System.getProperty("user.home") + fileSeparator + "Rendaria.biz" + fileSeparator
                + "customers.xml";
        this.messages = messages;
        detailPanel = new PartnerDetailPanel(messages);
        // A DefaultListModel is required because later code casts the model to add and remove
        // entries.
        partnerList = new JList(new DefaultListModel());
        // Single selection means every handler works with exactly one index, or -1 when nothing is
        // selected.
        partnerList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        activeButton = new JButton(translate("active"));
        activeButton.setToolTipText(translate("info7"));
        insertButton = new JButton(translate("insert"));
        insertButton.setToolTipText(translate("info8"));
        addButton = new JButton(translate("add"));
        addButton.setToolTipText(translate("info9"));
        deleteButton = new JButton(translate("delete"));
        deleteButton.setEnabled(false);
        activeButton.setEnabled(false);
        insertButton.setEnabled(false);
        saveButton = new JButton(translate("save"));
        saveButton.setEnabled(false);
        clearButton = new JButton(translate("delete"));
        clearButton.setToolTipText(translate("info10"));
        // Copies the chosen partner into the form. When the selection is cleared (index -1), the
        // form keeps its current contents.
        partnerList.addListSelectionListener(new ListSelectionListener()
        {
            public void valueChanged(ListSelectionEvent lse)
            {
                int index = -1;
                if ((index = partnerList.getSelectedIndex()) > -1)
                {
                    Partner p = (Partner) partners.get(index);
                    detailPanel.getFirmField()
                            .setText(
                                    p.getName() );
                    detailPanel.getCustomerNumberField().setValue(p.getNumber());
                    detailPanel.getFirstNameField()
                            .setText(
                                    p.getFirstName() );
                    detailPanel.getLastNameField()
                            .setText(
                                    p.getLastName() );
                    detailPanel.getStreetField()
                            .setText(
                                    p.getAddress()
                                            .getStreet() );
                    detailPanel.getTownField()
                            .setText(
                                    p.getAddress()
                                            .getCity() );
                    detailPanel.getZipField()
                            .setText(
                                    p.getAddress()
                                            .getZip() );
                    detailPanel.getInumField()
                            .setText(
                                    p.getIco() );
                    detailPanel.getVinumField()
                            .setText(
                                    p.getDic() );
                    detailPanel.getPhoneField()
                            .setText(
                                    p.getPhone() );
                    detailPanel.getCellularField()
                            .setText(
                                    p.getMobile() );
                    detailPanel.getEmailField()
                            .setText(
                                    p.getEmail() );
                    detailPanel.getFaxField()
                            .setText(
                                    p.getFax() );
                }
            }
        });
        activeButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ae)
            {
                selectPartner();
            }
        });
        // missingFields yields a non-empty text naming the required fields left empty; in that
        // case an error dialog lists them and nothing is added.
        addButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ae)
            {
                if(detailPanel.missingFields().length()>0) {
                    JOptionPane.showMessageDialog(null,translate("info11")+" "+detailPanel.missingFields(),translate("error"),JOptionPane.ERROR_MESSAGE);
                    return;
                }
                addPartner(detailPanel);
            }
        });
        deleteButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ae)
            {
                removePartner();
            }
        });
        // Writes the form back into the selected Partner object in place rather than replacing it,
        // so the list entry and the active flag stay attached to the same object.
        saveButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ae)
            {
                int index = -1;
                if ((index = partnerList.getSelectedIndex()) > -1)
                {
                    Partner p = (Partner) partners.get(index);
                    p
                            .setName( detailPanel.getFirmField()
                                    .getText() );
                    p
                            .setFirstName( detailPanel.getFirstNameField()
                                    .getText() );
                    p
                            .setLastName( detailPanel.getLastNameField()
                                    .getText() );
                    p.setNumber(Integer.valueOf(detailPanel.getCustomerNumber()));
                    p.getAddress()
                            .setStreet(
                                    detailPanel.getStreetField()
                                            .getText() );
                    p.getAddress()
                            .setCity(
                                    detailPanel.getTownField()
                                            .getText() );
                    p.getAddress()
                            .setZip(
                                    detailPanel.getZipField()
                                            .getText() );
                    p
                            .setIco( detailPanel.getInumField()
                                    .getText() );
                    p
                            .setDic( detailPanel.getVinumField()
                                    .getText() );
                    p
                            .setPhone( detailPanel.getPhoneField()
                                    .getText() );
                    p
                            .setMobile( detailPanel.getCellularField()
                                    .getText() );
                    p
                            .setEmail( detailPanel.getEmailField()
                                    .getText() );
                    p
                            .setFax( detailPanel.getFaxField()
                                    .getText() );
                    // The list draws the same Partner objects, so a repaint is enough to show the
                    // edited values.
                    partnerList.repaint();
                    savePartners(partners, dataFile);
                }
            }
        });
        clearButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ae)
            {
                detailPanel.clearFields();
            }
        });
        // Second selection listener: it keeps the four selection-dependent buttons enabled exactly
        // while an entry is selected.
        partnerList.addListSelectionListener(new ListSelectionListener()
        {
            public void valueChanged(ListSelectionEvent lse)
            {
                int index = -1;
                if ((index = partnerList.getSelectedIndex()) == -1)
                {
                    saveButton.setEnabled(false);
                    deleteButton.setEnabled(false);
                    activeButton.setEnabled(false);
                    insertButton.setEnabled(false);
                } else
                {
                    saveButton.setEnabled(true);
                    deleteButton.setEnabled(true);
                    activeButton.setEnabled(true);
                    insertButton.setEnabled(true);

                }
            }
        });
        double border = 5;
        // TableLayout columns and rows; values 5, 25 and 80 are pixels, FILL shares the leftover
        // space and PREFERRED uses the component's own size. For example, "1,1,4,8" below spans
        // columns 1 to 4 and rows 1 to 8 for the list, the buttons sit in column 6 on rows 1, 3, 5
        // and 7, and the detail form fills row 10 across columns 1 to 12.
        double[][] size = { { border, 80, border, TableLayout.FILL, 165, border, 80, 0, border, TableLayout.FILL, 80, border, 80, border },
                { border, 25, border, 25, border, 25, border, 25, TableLayout.FILL, 10, TableLayout.PREFERRED, border, 25, border } };
        TableLayout tableLayout = new TableLayout(size);
        setLayout(tableLayout);
        listScrollPane = new JScrollPane(partnerList);
        add(listScrollPane, "1,1,4,8");
        add(activeButton, "6,1");
        add(insertButton, "6,3");
        add(addButton, "6,5");
        add(deleteButton, "6,7");
        add(detailPanel, "1,10,12,10");
        add(saveButton, "10,12");
        add(clearButton, "12,12");
        Exception exc = null;
        try
        {
            // The parent folder is created on first run so that a later savePartners call can
            // write the file.
            dataFile = new File(customersPath);
            File folder = dataFile.getAbsoluteFile().getParentFile();
            if (!folder.exists())
                folder.mkdirs();
            // Without a file the book starts empty; the file is first written by the first add.
            if (dataFile.exists())
            {
                partners = loadPartners(dataFile);
                DefaultListModel dlm = (DefaultListModel) partnerList.getModel();
                dlm.removeAllElements();
                for (Iterator it = partners.iterator(); it.hasNext();)
                {
                    Partner c = (Partner) it.next();
                    // Remembers an active partner while filling the model; loadPartners has
                    // already set selectedPartner from the handler, and the last active entry
                    // found here wins.
                    if (c.isActive())
                        selectedPartner = c;
                    dlm.addElement(c);
                }
                //select the partner if there is only one
                if(partners.size()==1)
                    partnerList.setSelectedIndex(0);
            } else
            {
                partners = new ArrayList();              
            }
            // Selecting an entry fires both listeners, so the form is filled and the buttons are
            // enabled for the active partner.
            selectCurrentPartner();
        } catch (IOException exi)
        {
            exc = exi;
            exi.printStackTrace();
        } catch (SAXException exs)
        {
            exc = exs;
            exs.printStackTrace();
        } catch (ParserConfigurationException exp)
        {
            exc = exp;
            exp.printStackTrace();
        }
        // A load failure is only printed. The panel is still built and shown without the stored
        // partners, and new ones can be added.
        if (exc != null)
        {
            // Any partial result is dropped after a load failure, so the panel starts with an
            // empty book.
            partners = new ArrayList();
            return;
        }
    }

    /**
     * Select the active partner in the list.
     *
     */
    private void selectCurrentPartner()
    {
        // Walks the list with a parallel counter and selects the index of each active partner in
        // turn. With several active entries, the last one ends up selected.
        if (partners != null && partners.size() > 0)
        {
            int cnt = 0;
            for (Iterator it = partners.iterator(); it.hasNext();)
            {
                Partner p = (Partner) it.next();
                if (p.isActive())
                {
                    partnerList.setSelectedIndex(cnt);                }
                cnt++;
            }
        }
    }

    /**
     * Load partners from file.
     * 
     * @return List of Partner
     * @throws SAXException
     * @throws ParserConfigurationException
     * @throws IOException
     */
    private List loadPartners(File data) throws IOException, ParserConfigurationException, SAXException
    {
        // Validating mode makes the parser check the file against the document type it declares.
        // Parse errors are printed and then rethrown to the constructor.
        SAXParserFactory sParserFactory = SAXParserFactory.newInstance();

        sParserFactory.setValidating(true);
        sParserFactory.setNamespaceAware(true);
        PartnerSAXHandler handler = new PartnerSAXHandler();
        try
        {
            SAXParser sParser = sParserFactory.newSAXParser();
            sParser.parse(data, handler);
            // The handler also reports which partner is flagged active, and that partner becomes
            // selectedPartner.
            selectedPartner = handler.getActivePartner();
            return handler.getPartners();
        } catch (SAXException se)
        {
            System.err.println(se);
            throw se;
        } catch (ParserConfigurationException pce)
        {
            System.err.println(pce);
            throw pce;
        }
    }

    /**
     * Save partners to file.
     * @param partners List: list of Partner 
     * @param data File: file to save to 
     */
    static void savePartners(List partners, File data)
    { // Create the DocumentBuilderFactory and DocumentBuilder objects
        // Static, so it depends only on its arguments. The file is overwritten with the full list
        // each time. Configuration and transform errors are printed rather than thrown.
        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
        /*      
         * Configure factory to produce validating and 
         * namespace-aware builders  */
        dbFactory.setValidating(true);
        dbFactory.setNamespaceAware(true);
        Document document = null;
        try
        {
            DocumentBuilder db = dbFactory.newDocumentBuilder();
            document = db.newDocument();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        // Resulting shape: a root "partners" element with one "partner" child per entry, whose
        // content is written by Partner.appendXml.
        Element partnerElement = document.createElement("partners");
        document.appendChild(partnerElement);
        for (Iterator iter = partners.iterator(); iter.hasNext();)
        {
            Element child = document.createElement("partner");
            ((Partner) iter.next()).appendXml(document, child);
            partnerElement.appendChild(child);
        }
        // Use a Transformer for output
        TransformerFactory tFactory = TransformerFactory.newInstance();
        Transformer transformer = null;
        try
        {
            transformer = tFactory.newTransformer();
            // Indented output keeps the saved file readable by hand.
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        } catch (TransformerConfigurationException tce)
        {
            System.err.println(tce);
        }
        DOMSource source = new DOMSource(document);
        StreamResult streamResult = new StreamResult(data);
        try
        {
            transformer.transform(source, streamResult);
        } catch (TransformerException e)
        {
            System.err.println(e);
        }
    }

    /**
     * Add partner to user address book.
     */
    public final void addPartner(PartnerDetailPanel d)
    {
        // Builds a new Partner from the form; the add button handler checks for missing fields
        // before calling this.
        Partner p = new Partner();
        p.setName( d.getFirmField()
                .getText() );
        p.setFirstName( d.getFirstNameField()
                .getText() );
        p.setLastName( d.getLastNameField()
                .getText() );
        // Guards the address setters below against a Partner created without an Address.
        if (p.getAddress() == null)
            p.setAddress(new Address());
        p.getAddress()
                .setStreet(
                        d.getStreetField()
                                .getText() );
        p.getAddress()
                .setCity(
                        d.getTownField()
                                .getText() );
        p.getAddress()
                .setZip(
                        d.getZipField()
                                .getText() );
        p
                .setIco( d.getInumField()
                        .getText() );
        p
                .setDic( d.getVinumField()
                        .getText() );
        p
                .setPhone( d.getPhoneField()
                        .getText() );
        p
                .setMobile( d.getCellularField()
                        .getText() );
        p
                .setEmail( d.getEmailField()
                        .getText() );
        p
                .setFax( d.getFaxField()
                        .getText() );
        p.setNumber(Integer.valueOf(d.getCustomerNumber()));
        
        partners.add(p);
        // The first partner added to an empty book becomes active automatically, so a provider is
        // available without pressing the active button.
        if(partners.size()==1) {
            p.setActive(true);
            selectedPartner = p;
        }
        DefaultListModel dlm = (DefaultListModel) partnerList.getModel();
        dlm.addElement(p);
        // Selecting the new last entry fires the listeners, which copy it back into the form and
        // enable the buttons.
        partnerList.setSelectedIndex(partners.size() - 1);
        savePartners(partners, dataFile);
    }

    /**
     * Remove partner. 
     */
    public final void removePartner()
    {
        // Removes the same index from `partners` and from the model so the two stay aligned; with
        // no selection nothing happens.
        int x = partnerList.getSelectedIndex();
        if (x >= 0)
        {
            Partner pr = (Partner) partners.remove(x);
            // Removing the active partner leaves no active partner unless the rule below applies.
            if (pr.isActive())
            {
                selectedPartner = null;
            }
            DefaultListModel dlm = (DefaultListModel) partnerList.getModel();
            dlm.remove(x);
            partnerList.repaint();
            detailPanel.clearFields();
            // If exactly one partner remains, it becomes active; for example, deleting one of two
            // entries leaves the survivor active.
            if(partners.size()==1){
                selectedPartner = (Partner) partners.get(0);
                selectedPartner.setActive(true);
            }
            savePartners(partners, dataFile);
        }
    }

    /**
     * Select choosen partner.
     */
    public final Partner selectPartner()
    {
        // Moves the active flag to the list selection and persists it. Returns the new active
        // partner, or null when nothing is selected.
        Partner p = null;
        int x = partnerList.getSelectedIndex();
        if (x >= 0)
        {
            if (selectedPartner != null)
                selectedPartner.setActive(false);
            selectedPartner = (Partner) partners.get(x);
            p = selectedPartner;
            selectedPartner.setActive(true);
            partnerList.repaint();
            savePartners(partners, dataFile);
        }
        return p;
    }

    /**
     * Get partners address book.
     */
    public final List getPartners()
    {
        return partners;
    }

    /**
     * Get selected partner.
     */
    public final Partner getSelectedPartner()
    {
        // The partner flagged active, which can differ from the entry currently highlighted in the
        // list.
        return selectedPartner;
    }

    /**
     * Get Insert Button.
     */
    public final JButton getInsertButton()
    {
        return insertButton;
    }

    /**
     * Get partner chosen in the list.
     */
    public final Partner getChosenPartner()
    {
        // The highlighted entry, or null when nothing is selected; it is not necessarily the
        // active partner.
        return (Partner) partnerList.getSelectedValue();
    }
    
    /**
     * Falls back to the key itself, so a missing entry shows as its key, for example "info7".
     */
    private String translate(String key) {
        String message = messages.getProperty(key);
        if(message!=null)
            return message;
        else
            return key;
    }
    
}
