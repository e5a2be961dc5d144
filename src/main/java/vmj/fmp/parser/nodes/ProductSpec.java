package vmj.fmp.parser.nodes;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A product spec contains all the information required to instantiate the
 * product class.
 * 
 */
public class ProductSpec {

	private String productName;
	private FeatureNode root;
	private Set<String> imports;

	/**
	 * Constructor for featureIDE products
	 * 
	 * @param name Product name
	 */
	public ProductSpec(String name) {
		this.productName = name;
		// This root gets its own empty module list.
		this.root = new FeatureNode(name, new ArrayList<>());
		this.imports = new HashSet<>();
	}

	public ProductSpec(String productName, String productLineName) {
		this.productName = productName;
		// The root is named after the product line, so getPackageName starts with the product line
		// name.
		this.root = new FeatureNode(productLineName, new ArrayList<>(), new ArrayList<>(), false);
		this.imports = new HashSet<>();
	}

	public String getProductName() {
		return productName;
	}

	public Set<String> getImports() {
		return imports;
	}

	/**
	 * Get an empty path, starting from the root. This is necessary to initialize the Parser
	 * successfully.
	 * 
	 * @return An empty path ready to be populated with the features following the root
	 */
	public List<FeatureNode> startPath() {
		List<FeatureNode> path = new ArrayList<>();
		// Features whose path is exactly this list count as first-level features, so getModuleName
		// gives them ".core" names.
		path.add(root);
		return path;
	}

	public List<FeatureNode> getFeatures() {
		return root.getChildren();
	}

	public void addFeature(FeatureNode feature) {
		root.getChildren().add(feature);
	}

	public boolean hasFeature() {
		return root.hasChild();
	}

	/**
	 * Finds and extracts imports from a module binding JSON string, if any
	 * 
	 * @param mapping
	 *            the string containing a description of the binding to a module variant
	 */
	@SuppressWarnings("unchecked")
	private void extractImports(Map<String, Object> mapping) {
		if (mapping.containsKey("imports")) {
			// Imports are removed from the mapping so they don't reach the template as binding
			// entries. The shared set drops duplicates.
			List<String> modulesToImport = (List<String>)mapping.remove("imports");
			this.imports.addAll(modulesToImport);
		}
	}

	/**
	 * Get all the module binding models that involve this product
	 * 
	 * @param routing the routing.json file containing the module binding definitions
	 * @return a list of module binding descriptions as matched line module key as key, and packages
	 *         and variants as other entries in the dictionary
	 * @throws IOException 
	 */
	@SuppressWarnings("unchecked")
	public List<Map<String, Object>> getRequiredBindings(File routing) throws IOException {
		List<String> requiredModules = getRequiredModules();
		Gson gson = new Gson();
		Map<String, Object> routingMap;
		try (Reader routingReader = new FileReader(routing)) {
			routingMap = gson.fromJson(routingReader,
					new TypeToken<LinkedHashMap<String, Object>>() {}.getType());
		}
		List<Map<String, Object>> bindings = new ArrayList<>();
		// Bindings follow the key order of routing.json. Keys must equal names from
		// getRequiredModules, which never carry the "transitive " prefix.
		for (String module : routingMap.keySet()) {
		    if (requiredModules.contains(module)) {
		        Map<String, Object> bindingSpec = gson.fromJson(gson.toJson(routingMap.get(module)),
		                new TypeToken<HashMap<String, Object>>() {}.getType());
		        extractImports(bindingSpec);
		        bindingSpec.put("module", module);
		        // Example: "aisco.program.core" gives "program" and "aisco.program.activity" gives
		        // "activity". Non-core names need at least three segments.
		        String[] splittedModuleName = module.split("\\.");
		        String variableName = module.endsWith(".core") ? splittedModuleName[1]
		                : splittedModuleName[2];
		        bindingSpec.put("variableName", variableName);
		        // Every binding must define isBase. A non-base binding gets the second segment as
		        // its parent, e.g. "program".
		        if (bindingSpec.get("isBase").equals(Boolean.FALSE)) {
		            bindingSpec.put("parentVariable", splittedModuleName[1]);
		        }
		        bindings.add(bindingSpec);
		    }
		}
		return bindings;
	}

	/**
	 * Get all the model implementations that involve this product
	 * 
	 * @param modelConfig The file storing the implementation details of the modules involved in this product
	 * @return A list of model classes
	 * @throws IOException 
	 */
	@SuppressWarnings("unchecked")
	public List<Map<String, Object>> getRequiredModels(File modelConfig) throws IOException {
		List<String> requiredModules = getRequiredModules();
		Gson gson = new Gson();
		Map<String, Object> modelMap;
		try (Reader modelReader = new FileReader(modelConfig)) {
			modelMap = gson.fromJson(modelReader,
					new TypeToken<LinkedHashMap<String, Object>>() {}.getType());
		}
		List<Map<String, Object>> models = new ArrayList<>();
		for (String module : modelMap.keySet()) {
		    if (requiredModules.contains(module)) {
		        Map<String, Object> modelSpec = gson.fromJson(gson.toJson(modelMap.get(module)),
		                new TypeToken<HashMap<String, Object>>() {}.getType());
		        extractImports(modelSpec);
		        modelSpec.put("module", module);
		        models.add(modelSpec);
		    }
		}
		return models;
	}

	/**
	 * Get a list of all modules required to implement the current product configuration
	 * 
	 * @return A list of module name
	 */
	public List<String> getRequiredModules() {
		// A Set is used to remove duplicates while a LinkedHashSet is used to preserve insertion order
		Set<String> modules = new LinkedHashSet<>();
		// The root's own modules are skipped. Order is depth-first, and a duplicate keeps its
		// first position.
		for (FeatureNode feature : root.getChildren()) {
			getRequiredModules(modules, feature);
		}
		List<String> listModules = new ArrayList<>();
		listModules.addAll(modules);
		return listModules;
	}

	private void getRequiredModules(Set<String> modules, FeatureNode currentFeature) {
		// Collect the modules bound to this feature, then descend into its children
		modules.addAll(currentFeature.getModules());
		if (currentFeature.hasChild()) {
			for (FeatureNode child : currentFeature.getChildren()) {
				getRequiredModules(modules, child);
			}
		} else {
			return;
		}
	}

	/**
	 * Get a list of all modules required to implement the current product configuration. This
	 * includes also "transitive" modules that must always be included when deriving a specific
	 * product.
	 * 
	 * @return A list of module name
	 */
	public List<String> getFullRequiredModules() {
		// Insertion order matters for modules, so the transitive flag is kept in a LinkedHashMap
		List<String> requiredModules = getRequiredModules();
		Map<String, Boolean> transitiveMapping = new LinkedHashMap<>();
		// Every module starts non-transitive, in the order of getRequiredModules.
		for (String module : requiredModules) {
			transitiveMapping.put(module, false);
		}
		for (FeatureNode feature : root.getChildren()) {
			getFullRequiredModules(transitiveMapping, feature);
		}
		List<String> listModules = new ArrayList<>();
		for (Map.Entry<String, Boolean> transPair : transitiveMapping.entrySet()) {
			String prefix = "";
			if (transPair.getValue()) {
				prefix = "transitive ";
			}
			// Example: "transitive aisco.program.core".
			listModules.add(prefix + transPair.getKey());
		}
		return listModules;
	}

	private void getFullRequiredModules(Map<String, Boolean> transitiveMapping, FeatureNode currentFeature) {
		// Mark the modules of transitive features, then descend into the children
			List<String> modules = currentFeature.getModules();
			if (currentFeature.isTransitive()) {
				for (String module : modules) {
					// replace only updates existing keys, so this never adds modules. A module
					// shared with a transitive feature ends up transitive.
					transitiveMapping.replace(module, true);
				}
			}
			if (currentFeature.hasChild()) {
				for (FeatureNode child : currentFeature.getChildren()) {
					getFullRequiredModules(transitiveMapping, child);
				}
			} else {
				return;
			}

	}

	public List<String> getAllSelectedFeatures() {
		List<String> selectedFeatures = new ArrayList<>();
		// The root's name is listed first, and each visited feature is printed.
		getAllSelectedFeatures(selectedFeatures, root);
		return selectedFeatures;
	}

	private void getAllSelectedFeatures(List<String> selectedFeatures, FeatureNode currentFeature) {
		System.out.println("Feature name: " + currentFeature.getName());
		System.out.println("Feature Type: " +  currentFeature.getType().toString());
		System.out.println();
		selectedFeatures.add(currentFeature.getName());
		if (currentFeature.hasChild()) {
			for (FeatureNode child : currentFeature.getChildren()) {
				// Non-leaf features below the first level fail hasModule, so they and their whole
				// subtrees are skipped.
				if (child.hasModule()) {
					getAllSelectedFeatures(selectedFeatures, child);
				}
			}
		} else {
			return;
		}

	}

	/**
	 * Get the package name for the product class, which is always the root feature name plus '.product' then plus the
	 * product name, all in lower case
	 * 
	 * @return The package name where this product must be generated
	 */
	public String getPackageName() {
		// Example: root "AISCO" and product "Charity" give "aisco.product.charity".
		return (root.getName() + ".product."+ getProductName()).toLowerCase();
	}
}
