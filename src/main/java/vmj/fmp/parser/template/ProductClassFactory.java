/*
 * Writes a product's Java class by filling the FreeMarker template ProductClass.ftl. render sets
 * up the template loader, then builds a data model from the ProductSpec. The models and routings
 * are read from the two JSON files through getRequiredModels and getRequiredBindings, and both
 * calls also add to the product's import set. A fixed list of two tables goes into the model as
 * well.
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.parser.ParseException;

import vmj.fmp.parser.nodes.ProductSpec;

public class ProductClassFactory implements ArtifactFactory {
	public static void render(ProductSpec product, File modelConfig, File routing, String outFilePath)
            throws IOException, TemplateException, ParseException {
        Configuration configuration = new Configuration(Configuration.VERSION_2_3_31);
        // Load templates from the source directory, falling back on the classpath if it is missing
        TemplateLoader loader = null;
        // The relative path resolves against the working directory. FileTemplateLoader throws
        // FileNotFoundException when that directory is absent, and then templates come from
        // /templates on the classpath instead.
        try {
            loader = new FileTemplateLoader(
                    new File("src/templates"));
        } catch (FileNotFoundException e) {
            loader = new ClassTemplateLoader(
                    ModuleInfoFactory.class, "/templates");
        }
        configuration.setTemplateLoader(loader);
        configuration.setDefaultEncoding("UTF-8");
        // Template errors reach the caller as TemplateException rather than being written into the
        // generated file.
        configuration.setTemplateExceptionHandler(TemplateExceptionHandler.RETHROW_HANDLER);

        // These two entries are the same for every product: the core component is not a delta, and
        // the activity implementation is.
        List<Map<String, Object>> tableData = new ArrayList<>();
        //TODO remove these hard dependencies on packages
        Map<String, Object> programTable = new HashMap<>();
        programTable.put("packageName", "aisco.program.core.ProgramComponent");
        programTable.put("isDelta", false);
        tableData.add(programTable);
        Map<String, Object> activityTable = new HashMap<>();
        activityTable.put("packageName", "aisco.program.activity.ProgramImpl");
        activityTable.put("isDelta", true);
        tableData.add(activityTable);


        Map<String, Object> dataModel = new HashMap<>();
        // The map holds the product's own Set object. The imports that getRequiredModels and
        // getRequiredBindings add below are therefore still visible to the template when it is
        // processed.
        dataModel.put("imports", product.getImports());
        dataModel.put("productPackage", product.getPackageName());
        dataModel.put("models", product.getRequiredModels(modelConfig));
        dataModel.put("routings", product.getRequiredBindings(routing));
        dataModel.put("requiredTables", tableData);
        dataModel.put("productName", product.getProductName());


        // Merge the data model and template to produce text in the specific format
        Template template = configuration.getTemplate("ProductClass.ftl");
        // The dotted package name is used once as a single folder and then once per segment. For
        // example, out plus aisco.product.basic with product Basic gives
        // out/aisco.product.basic/aisco/product/basic/Basic.java.
        File outputDir = new File(outFilePath, product.getPackageName());
        String[] packageName = product.getPackageName().split("\\.");
        for (String folderName:packageName) {
            outputDir = new File(outputDir, folderName);
        }
        File targetFile = new File(outputDir, product.getProductName()+".java");
        targetFile.getParentFile().mkdirs();
        // createNewFile returns false if the file already exists, and FileWriter then truncates
        // and overwrites it.
        targetFile.createNewFile();
        try (Writer fileWriter = new FileWriter(targetFile)) {
            template.process(dataModel, fileWriter);
        }
    }
}
