// Stand-in for the maker's update-manager configuration reader (not on any registry): reads conf/update_conf.xml; the <General> element's attributes and child elements become the general properties.
package com.adventnet.tools.update.installer;

import java.io.File;
import java.util.Properties;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class UpdateManagerParser {

    private final Properties generalProps = new Properties();

    /**
     * Parses the file at once. Example: <UpdateManager><General ProductName="X"/></UpdateManager>
     * or <General><ProductName>X</ProductName></General>.
     */
    public UpdateManagerParser(String confFilePath) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        factory.setExpandEntityReferences(false);
        DocumentBuilder builder = factory.newDocumentBuilder();
        Document document = builder.parse(new File(confFilePath));
        NodeList generalNodes = document.getElementsByTagName("General");
        for (int i = 0; i < generalNodes.getLength(); i++) {
            Element general = (Element) generalNodes.item(i);
            NamedNodeMap attributes = general.getAttributes();
            for (int a = 0; a < attributes.getLength(); a++) {
                Node attribute = attributes.item(a);
                generalProps.setProperty(attribute.getNodeName(), attribute.getNodeValue());
            }
            NodeList children = general.getChildNodes();
            for (int c = 0; c < children.getLength(); c++) {
                Node child = children.item(c);
                if (child.getNodeType() == Node.ELEMENT_NODE) {
                    generalProps.setProperty(child.getNodeName(), child.getTextContent().trim());
                }
            }
        }
    }

    public Properties getGeneralProps() {
        return generalProps;
    }
}
