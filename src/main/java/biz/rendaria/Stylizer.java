/*
 * Parses one fixed XML data file into a DOM document, applies a fixed XSLT stylesheet to it and
 * writes the output to a fixed HTML file.
 */
package biz.rendaria;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class Stylizer {

	/**
	 * Set by main to the parsed data file.
	 */
	private static Document document;

	/**
	 * Main method.
	 * 
	 * @param args
	 */
	public static void main(final String[] args) {
		File datafile = new File("C:\\projekty\\Rendaria\\xml\\purchase.xml");
		File stylesheet = new File("C:\\projekty\\Rendaria\\xml\\purchase-html.xsl");
		StreamResult result = new StreamResult(new File("C:\\projekty\\Prodejna\\xml\\pokus.html"));

		final DocumentBuilderFactory factory = DocumentBuilderFactory
				.newInstance();
		try {
			final DocumentBuilder builder = factory.newDocumentBuilder();
			// Parsed to DOM first; the transformer then reads it through DOMSource.
			document = builder.parse(datafile);

			final Source source = new DOMSource(document);
			final Source style = new StreamSource(stylesheet);

			final TransformerFactory xformFactory = TransformerFactory
					.newInstance();
			// A transformer built from the stylesheet source applies that stylesheet.
			final Transformer transformer = xformFactory
					.newTransformer(style);
			transformer.transform(source, result);

		} catch (final TransformerConfigurationException e) {
			System.err.println("\n** Transformer Factory error");
			System.err.println("   " + e.getMessage());
			// Where the exception wraps a cause, the cause's stack trace is printed instead of the
			// wrapper's.
			Throwable x = e;
			if (e.getException() != null)
				x = e.getException();
			x.printStackTrace();
		} catch (final TransformerException e) {
			System.err.println("\n** Transformation error");
			System.err.println("   " + e.getMessage());
			Throwable x = e;
			if (e.getException() != null)
				x = e.getException();
			x.printStackTrace();
		} catch (final SAXException e) {
			// Parse errors print the wrapped exception when there is one.
			Throwable x = e;
			if (e.getException() != null)
				x = e.getException();
			x.printStackTrace();
		} catch (final ParserConfigurationException e) {
			// Every failure is printed and main returns without rethrowing.
			e.printStackTrace();
		} catch (final IOException e) {
			e.printStackTrace();
		}
	}
} // end Stylizer
