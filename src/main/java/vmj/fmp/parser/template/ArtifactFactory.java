/*
 * Gives the template renderers one shared type; its static render method has an empty body.
 */
package vmj.fmp.parser.template;

import freemarker.template.TemplateException;

import java.io.IOException;

import vmj.fmp.parser.nodes.ProductSpec;

public interface ArtifactFactory {

	public static void render(ProductSpec product, String outFilePath) throws IOException, TemplateException {

	}
}
