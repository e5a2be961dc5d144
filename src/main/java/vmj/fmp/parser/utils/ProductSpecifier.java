package vmj.fmp.parser.utils;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;
import org.w3c.dom.Element;

import vmj.fmp.parser.nodes.FeatureNode;
import vmj.fmp.parser.nodes.ProductSpec;

/**
 * Builds the spec of a product from the feature tree, the selected features and the modules that
 * implement each feature.
 */
public class ProductSpecifier {

    /**
     * Specify a product from its selected features.
     *
     * @param root The root feature element of the feature model
     * @param productName The product name
     * @param transitiveMapping The selected features, each with whether it is transitive
     * @param featureMapping product_config.json, mapping a feature name to its modules
     * @return The spec holding the selected features below the root
     */
    public static ProductSpec specifyProduct(Element root, String productName, Map<String, Boolean> transitiveMapping, File featureMapping) throws IOException, ParseException {
        JSONObject moduleMapping;
        try (Reader reader = new FileReader(featureMapping)) {
            moduleMapping = (JSONObject) new JSONParser().parse(reader);
        }
        ProductSpec product = new ProductSpec(productName, root.getAttribute("name"));
        addFeatures(root, product.startPath(), product::addFeature, transitiveMapping, moduleMapping);
        return product;
    }

    private static void addFeatures(Element parent, List<FeatureNode> path, Consumer<FeatureNode> adder, Map<String, Boolean> transitiveMapping, JSONObject moduleMapping) {
        for (Element element : FeatureIdeReader.getChildFeatures(parent)) {
            String name = element.getAttribute("name");
            // An unselected feature is dropped with its whole subtree.
            if (!transitiveMapping.containsKey(name)) {
                continue;
            }
            FeatureNode feature;
            if (FeatureIdeReader.getChildFeatures(element).isEmpty()) {
                List<String> modules = new ArrayList<>();
                JSONArray mappedModules = (JSONArray) moduleMapping.get(name);
                if (mappedModules != null) {
                    for (Object module : mappedModules) {
                        modules.add((String) module);
                    }
                }
                feature = new FeatureNode(name, path, modules, transitiveMapping.get(name));
            } else {
                feature = new FeatureNode(name, path);
                List<FeatureNode> childPath = new ArrayList<>(path);
                childPath.add(feature);
                addFeatures(element, childPath, feature::addFeature, transitiveMapping, moduleMapping);
            }
            adder.accept(feature);
        }
    }
}
