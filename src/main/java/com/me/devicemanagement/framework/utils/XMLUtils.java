/*
 * Hands out DOM parsers that reject DOCTYPE declarations and do not load external entities,
 * external DTDs or XIncludes. One such parser also checks that text is well-formed XML. Each call
 * builds a new factory and builder, so no parser instance is shared between calls.
 */
package com.me.devicemanagement.framework.utils;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * XML helpers. Every builder handed out refuses DOCTYPEs and external entities.
 */
public class XMLUtils {

    public static DocumentBuilderFactory getDocumentBuilderFactoryInstance() throws ParserConfigurationException {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // setFeature throws ParserConfigurationException when the parser implementation does not
        // support a feature, so such a parser fails here instead of yielding a less restricted
        // factory.
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
        factory.setXIncludeAware(false);
        factory.setExpandEntityReferences(false);
        return factory;
    }

    public static DocumentBuilder getDocumentBuilderInstance() throws ParserConfigurationException {
        // A builder takes the factory's settings when it is created, which is why all features are
        // set before this call.
        return getDocumentBuilderFactoryInstance().newDocumentBuilder();
    }

    /**
     * Parses the text as XML with a hardened builder.
     * @throws SAXException when the text is not well-formed XML (or carries a DOCTYPE)
     */
    public static void validateXML(String input) throws IOException, SAXException {
        DocumentBuilder builder;
        try {
            builder = getDocumentBuilderInstance();
        } catch (ParserConfigurationException ex) {
            // Wrapping the setup failure lets callers handle one SAXException type for both setup
            // and parse errors; a normal return means the text parsed.
            throw new SAXException(ex);
        }
        builder.setErrorHandler(null);
        builder.parse(new InputSource(new StringReader(input)));
    }
}
