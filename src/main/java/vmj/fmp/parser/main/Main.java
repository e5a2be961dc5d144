/*
 * Command-line entry point that validates a product configuration against a feature model and
 * generates the product's module sources. It builds a SAT analyzer from the product line's DIMACS
 * file, rejects an unsatisfiable model, parses the FeatureIDE model and the chosen product's XML
 * configuration, and rejects a configuration the formula forbids. Only then does it build a
 * product spec from the model, the configuration and the feature mapping JSON, print it, render
 * module-info, and render product classes in the style named by the fourth argument.
 */
package vmj.fmp.parser.main;

import freemarker.template.TemplateException;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.json.simple.parser.ParseException;
import org.sat4j.reader.ParseFormatException;
import org.sat4j.specs.ContradictionException;
import org.sat4j.specs.TimeoutException;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

import vmj.fmp.parser.analysis.ProductLineAnalyzer;
import vmj.fmp.parser.nodes.ProductSpec;
import vmj.fmp.parser.template.ModuleInfoFactory;
import vmj.fmp.parser.template.ProductClassFactory;
import vmj.fmp.parser.template.ProductClassTemplateFactory;
import vmj.fmp.parser.utils.FeatureIdeReader;
import vmj.fmp.parser.utils.ProductSpecifier;

public class Main {
    public static void main(String[] args) throws SAXException, IOException, ParserConfigurationException, TemplateException, ParseFormatException, ContradictionException, TimeoutException, ParseException {
        // Arguments are positional: product line directory, product name, output directory, then
        // module type; with fewer than four arguments this line fails with an index error.
        String productModuleType = args[3];
        File productLineDir = new File(args[0]);
        File productsDir = new File(productLineDir, "products");
        String productName = args[1];
        File outputDir = new File(args[2]);
        File featureModel = new File(productLineDir, "model.xml");
        // The product name selects products/<name>.xml inside the product line directory.
        File productConfig = new File(productsDir, productName + ".xml");
        File dimacsFormula = new File(productLineDir, "model.dimacs");
        File featureMapping = new File(productLineDir, "product_config.json");
        File modelConfig = new File(productLineDir, "model_config.json");
        File routing = new File(productLineDir, "routing.json");

        System.out.println("Reading feature model...");
        ProductLineAnalyzer analyzer = new ProductLineAnalyzer(dimacsFormula);
        System.out.println("Reading complete!");

        System.out.println("Analyzing feature model...");
        try {
            boolean isValidFeatureModel = analyzer.isValidFeatureModel();
            // The exception is caught right below, so an invalid model prints its message and
            // exits with status 1 before any other file is parsed.
            if (!isValidFeatureModel) {
                throw new IllegalArgumentException("Looks like your Feature Model isn't Satisfiable. Please check it on FeatureIDE Plugin.");
            }
        } catch (IllegalArgumentException e) {
            System.out.println(e.getMessage());
            System.exit(1);
        }
        System.out.println("The feature model looks fine.");

        System.out.println("Parsing feature model...");
        Element featureModelRoot = FeatureIdeReader.getRootFromFeatureModel(featureModel.getPath());
        System.out.println("Parsing complete!");

        System.out.println("Reading configuration...");
        Map<String, Boolean> transitiveMapping = FeatureIdeReader.getTransitiveMappingFromXmlConfig(productConfig.getPath());
        // These names are matched against the DIMACS comment names, so both files must spell
        // features the same way.
        List<String> selectedFeatures = FeatureIdeReader.getFeaturesFromXmlConfig(productConfig.getPath());
        System.out.println("Reading complete!");

        System.out.println("Analyzing configuration...");
        try {
            // A solver timeout is not caught here and propagates out of main.
            boolean isValidConfig = analyzer.analyzeConfiguration(selectedFeatures);
            if (!isValidConfig) {
                throw new IllegalArgumentException("The product configuration is invalid. Please check it on FeatureIDE Plugin.");
            }
        } catch (IllegalArgumentException e) {
            System.out.println(e.getMessage());
            System.exit(1);
        }
        System.out.println("Seems like a valid configuration.");

        System.out.println("Specifying Product.");
        // model_config.json and routing.json are passed only to the class renderers below.
        ProductSpec productSample = ProductSpecifier.specifyProduct(featureModelRoot, productName, transitiveMapping, featureMapping);
        System.out.println("Product Specified. The spec is as follows:");
        System.out.println("Product Name: " + productSample.getProductName());
        System.out.println("Package Name: " + productSample.getPackageName());
        System.out.println("Features:");
        productSample.getAllSelectedFeatures();
        System.out.println("Required Modules:");
        for (String module : productSample.getFullRequiredModules()) {
            System.out.println(module);
        }

        ModuleInfoFactory.render(productSample, outputDir.getPath());
        // Any other type value still gets the module-info render but no product classes.
        if (productModuleType.equals("default")) {
            ProductClassFactory.render(productSample, modelConfig, routing, outputDir.getPath());
        } else if (productModuleType.equals("template")) {
            ProductClassTemplateFactory.render(productSample, modelConfig, routing, outputDir.getPath());
        }
    }
}
