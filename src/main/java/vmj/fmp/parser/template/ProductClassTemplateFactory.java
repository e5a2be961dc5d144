/*
 * Writes a starting class file for a product from ProductClassTemplate.ftl. The data model holds
 * only the lowercased package name and the product name. Template lookup, error handling and the
 * output path are set up the same way as in ProductClassFactory. Both therefore write the same
 * <productName>.java file, and whichever renders later overwrites the other.
 */
package vmj.fmp.parser.template;

import freemarker.cache.ClassTemplateLoader;
import freemarker.cache.FileTemplateLoader;
import freemarker.cache.TemplateLoader;
import freemarker.template.Configuration;
import freemarker.template.Template;
import freemarker.template.TemplateException;
import freemarker.template.TemplateExceptionHandler;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

import org.json.simple.parser.ParseException;

import vmj.fmp.parser.nodes.ProductSpec;

public class ProductClassTemplateFactory {
	public static void render(ProductSpec product, File modelConfig, File routing, String outFilePath)
            throws IOException, TemplateException, ParseException {
        Configuration configuration = new Configuration(Configuration.VERSION_2_3_31);
        // Load templates from the source directory, falling back on the classpath if it is missing
        TemplateLoader loader = null;
        // If src/templates is missing under the working directory, the constructor throws
        // FileNotFoundException and the classpath /templates folder is used.
        try {
            loader = new FileTemplateLoader(
                    new File("src/templates"));
        } catch (FileNotFoundException e) {
            loader = new ClassTemplateLoader(
                    ModuleInfoFactory.class, "/templates");
        }
        configuration.setTemplateLoader(loader);
        configuration.setDefaultEncoding("UTF-8");
        // Errors in the template are thrown to the caller instead of being printed into the
        // output.
        configuration.setTemplateExceptionHandler(TemplateExceptionHandler.RETHROW_HANDLER);


        // The template can refer only to productPackage and productName.
        Map<String, Object> dataModel = new HashMap<>();
        dataModel.put("productPackage", product.getPackageName());
        dataModel.put("productName", product.getProductName());



        // Merge the data model and template to produce text in the specific format
        Template template = configuration.getTemplate("ProductClassTemplate.ftl");

        // The package is used as one folder name and then split into nested folders beneath it.
        // For example, aisco.product.basic becomes aisco.product.basic/aisco/product/basic.
        File outputDir = new File(outFilePath, product.getPackageName());
        String[] packageName = product.getPackageName().split("\\.");
        for (String folderName:packageName) {
            outputDir = new File(outputDir, folderName);
        }
        File targetFile = new File(outputDir, product.getProductName()+".java");
        targetFile.getParentFile().mkdirs();
        // mkdirs above creates any missing folders, so an existing file is simply overwritten by
        // FileWriter.
        targetFile.createNewFile();
        try (Writer fileWriter = new FileWriter(targetFile)) {
            template.process(dataModel, fileWriter);
        }
    }
}
