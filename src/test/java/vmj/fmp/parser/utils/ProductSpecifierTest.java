/*
 * Checks how a FeatureIDE configuration becomes a map of selected features, and how
 * ProductSpecifier walks the Bakery model.xml with such a map to build the feature tree and module
 * lists. specify fixes the model, product name and product_config.json, so each test varies only
 * the map.
 */
package vmj.fmp.parser.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import vmj.fmp.parser.nodes.FeatureNode;
import vmj.fmp.parser.nodes.ProductSpec;

class ProductSpecifierTest {
    private static final File PRODUCT_LINE = new File("src/test/resources/Bakery");

    private ProductSpec specify(Map<String, Boolean> transitiveMapping) throws Exception {
        return ProductSpecifier.specifyProduct(
                FeatureIdeReader.getRootFromFeatureModel(new File(PRODUCT_LINE, "model.xml").getPath()),
                "Web", transitiveMapping, new File(PRODUCT_LINE, "product_config.json"));
    }

    private List<String> names(List<FeatureNode> features) {
        return features.stream().map(FeatureNode::getName).collect(Collectors.toList());
    }

    @Test
    void configurationSelectsAutomaticAndManualFeaturesAndOnlyAutomaticOnesAreTransitive() throws Exception {
        String config = new File(PRODUCT_LINE, "products/Counter.xml").getPath();
        assertEquals(List.of("Bakery", "Catalog", "Payment", "Cash", "Delivery", "Pickup"),
                FeatureIdeReader.getFeaturesFromXmlConfig(config));
        // Bakery, Catalog and Payment are marked automatic and map to true; Cash, Delivery and
        // Pickup are only manual and map to false. Map equality ignores order, which the list
        // check above covers.
        assertEquals(Map.of("Bakery", true, "Catalog", true, "Payment", true, "Cash", false, "Delivery", false, "Pickup", false),
                FeatureIdeReader.getTransitiveMappingFromXmlConfig(config));
    }

    @Test
    void nestedGroupKeepsItsLeavesAndAModuleSharedByTwoFeaturesOnce() throws Exception {
        // Map.of has no defined order, but addFeatures walks the model tree, so feature and child
        // order come from model.xml.
        ProductSpec spec = specify(Map.of("Bakery", true, "Catalog", true, "Payment", true,
                "Online", false, "Card", false, "Wallet", true));
        FeatureNode payment = spec.getFeatures().get(1);
        assertEquals(List.of("Catalog", "Payment"), names(spec.getFeatures()));
        assertEquals(List.of("Online"), names(payment.getChildren()));
        // Online has children, so it gets no modules of its own, and its selected leaves Card and
        // Wallet hang under it.
        assertEquals(List.of("Card", "Wallet"), names(payment.getChildren().get(0).getChildren()));
        assertEquals(List.of("transitive bakery.catalog.core", "transitive bakery.payment.core", "bakery.payment.card",
                "transitive bakery.payment.wallet"), spec.getFullRequiredModules());
    }

    @Test
    void unselectedFeatureIsDroppedWithItsSubtree() throws Exception {
        // Card is listed, but its group Online is not.
        ProductSpec spec = specify(Map.of("Bakery", true, "Catalog", true, "Payment", true,
                "Cash", false, "Card", false));
        // addFeatures skips Online before it recurses, so Card is never reached and its module is
        // absent.
        assertEquals(List.of("Cash"), names(spec.getFeatures().get(1).getChildren()));
        // Unlike getFullRequiredModules, this list has no transitive prefix, even for the
        // transitive Catalog module.
        assertEquals(List.of("bakery.catalog.core", "bakery.payment.core", "bakery.payment.cash"),
                spec.getRequiredModules());
    }
}
