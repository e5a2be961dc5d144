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

/**
 * Generate module-info.java files from the template renderer
 * 
 */
public class ModuleInfoFactory implements ArtifactFactory {

	/**
	 * Main method that renders the template
	 * 
	 * @param product The product the module-info must be rendered for
	 * @param outFilePath The target path where the class must be stored permanently
	 * @throws ParseException 
	 */
	public static void render(ProductSpec product, String outFilePath) throws IOException, TemplateException, ParseException {
		// This version sets FreeMarker's compatibility level for template behaviour.
		Configuration configuration = new Configuration(Configuration.VERSION_2_3_31);
		// Load templates from the source directory, falling back on the classpath if it is missing
		TemplateLoader loader = null;
		try {
			// The path is relative to the working directory. FileTemplateLoader throws
			// FileNotFoundException when the directory is missing, which triggers the classpath
			// fallback.
			loader = new FileTemplateLoader(
					new File("src/templates"));
		} catch (FileNotFoundException e) {
			loader = new ClassTemplateLoader(
					ModuleInfoFactory.class, "/templates");
		}
		configuration.setTemplateLoader(loader);
		configuration.setDefaultEncoding("UTF-8");
		// Template errors surface as TemplateException instead of being written into the generated
		// file.
		configuration.setTemplateExceptionHandler(TemplateExceptionHandler.RETHROW_HANDLER);

		List<Map<String, Object>> tableData = new ArrayList<>();
		//TODO remove these hard dependencies on packages
		Map<String, Object> programTable = new HashMap<>();
		// These tables are the same for every product. isDelta separates the base component from
		// the delta.
		programTable.put("packageName", "aisco.program.core.ProgramComponent");
		programTable.put("isDelta", false);
		tableData.add(programTable);
		Map<String, Object> activityTable = new HashMap<>();
		activityTable.put("packageName", "aisco.program.activity.ProgramImpl");
		activityTable.put("isDelta", true);
		tableData.add(activityTable);


		Map<String, Object> dataModel = new HashMap<>();
		dataModel.put("productPackage", product.getPackageName());
		// The full list keeps the "transitive " prefixes for the template.
		dataModel.put("requiredModules", product.getFullRequiredModules());
		dataModel.put("requiredTables", tableData);


		// Merge the data model and template to produce text in the specific format
		Template template = configuration.getTemplate("module-info.ftl");
		// Example: outFilePath/aisco.product.charity/module-info.java, one folder named with the
		// whole dotted package.
		File outputDir = new File(outFilePath, product.getPackageName());
		File targetFile = new File(outputDir, "module-info.java");
		// Must make dirs or else it will stop in case of missing directories!
		targetFile.getParentFile().mkdirs();
		// createNewFile is false for an existing file. FileWriter truncates it anyway, so earlier
		// output is overwritten.
		targetFile.createNewFile();
		try (Writer fileWriter = new FileWriter(targetFile)) {
			template.process(dataModel, fileWriter);
		}
	}

}
