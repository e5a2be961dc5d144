package vmj.fmp.parser.utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Reads FeatureIDE feature models and product configurations with the JDK's DOM parser.
 */
public class FeatureIdeReader {
    // FeatureIDE writes groups as and, or and alt elements, and leaves as feature elements.
    private static final List<String> FEATURE_TAGS = List.of("and", "or", "alt", "feature");

    /**
     * Get the root feature of a FeatureIDE feature model.
     *
     * @param path The path of model.xml
     * @return The first feature element inside the struct element
     */
    public static Element getRootFromFeatureModel(String path) throws SAXException, IOException, ParserConfigurationException {
        Element struct = (Element) parse(path).getElementsByTagName("struct").item(0);
        return getChildFeatures(struct).get(0);
    }

    /**
     * Get the feature elements directly below an element, leaving out constraints, descriptions
     * and other elements.
     *
     * @param element A feature or struct element
     * @return The child feature elements in file order
     */
    public static List<Element> getChildFeatures(Element element) {
        List<Element> features = new ArrayList<>();
        NodeList children = element.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (child instanceof Element && FEATURE_TAGS.contains(child.getNodeName())) {
                features.add((Element) child);
            }
        }
        return features;
    }

    /**
     * Get the names of the features selected in a FeatureIDE configuration.
     *
     * @param path The path of the product configuration
     * @return The selected feature names in file order
     */
    public static List<String> getFeaturesFromXmlConfig(String path) throws SAXException, IOException, ParserConfigurationException {
        return new ArrayList<>(getTransitiveMappingFromXmlConfig(path).keySet());
    }

    /**
     * Map each feature selected in a FeatureIDE configuration to whether it is transitive, that is
     * selected automatically rather than by hand.
     *
     * @param path The path of the product configuration
     * @return The selected feature names in file order, each with its transitive flag
     */
    public static Map<String, Boolean> getTransitiveMappingFromXmlConfig(String path) throws SAXException, IOException, ParserConfigurationException {
        Map<String, Boolean> transitiveMapping = new LinkedHashMap<>();
        NodeList features = parse(path).getElementsByTagName("feature");
        for (int i = 0; i < features.getLength(); i++) {
            Element feature = (Element) features.item(i);
            boolean automatic = feature.getAttribute("automatic").equals("selected");
            if (automatic || feature.getAttribute("manual").equals("selected")) {
                transitiveMapping.put(feature.getAttribute("name"), automatic);
            }
        }
        return transitiveMapping;
    }

    private static Document parse(String path) throws SAXException, IOException, ParserConfigurationException {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(path));
    }
}
