package vmj.fmp.parser.nodes;

import java.util.ArrayList;
import java.util.List;

/**
 * A node on a FeatureIDE feature tree.
 * 
 */
public class FeatureNode {

	private String name;
	private List<FeatureNode> path;
	private List<FeatureNode> children;
	private List<String> modules; // Modules required to implement this feature.
	private boolean transitive;
	private FeatureType type;

	/**
	 * Constructor for non-leaf nodes
	 * 
	 * @param name The feature name
	 * @param path The chain of features that precedes this feature
	 */
	public FeatureNode(String name, List<FeatureNode> path) {
		this.name = name;
		this.path = path;
		transitive = false;
		type = FeatureType.CONCRETE;
		children = new ArrayList<>();
		modules = new ArrayList<>();
	}

	/**
	 * Constructor for leaf nodes
	 * 
	 * @param name The feature name
	 * @param path The chain of features that precedes this feature
	 * @param modules The list of modules that implement this feature
	 * @param isTransitive Whether this feature is defined transitive
	 */
	public FeatureNode(String name, List<FeatureNode> path, List<String> modules, boolean isTransitive) {
		this.name = name;
		this.path = path;
		transitive = isTransitive;
		type = FeatureType.CONCRETE;
		children = new ArrayList<>();
		this.modules = modules;
	}

	public void addFeature(FeatureNode child) {
		children.add(child);
	}

	public String getName() {
		return name;
	}

	public List<FeatureNode> getChildren() {
		return children;
	}

	public boolean hasChild() {
		return !children.isEmpty();
	}

	/**
	 * Check if a module is required to implement this feature
	 * 
	 * @return True if this feature requires a module
	 */
	public boolean hasModule() {
		// Direct children of the root have a path holding only the root, so they always need a
		// module, even with children. Deeper features need one only as leaves.
		if (path.size() == 1 || !hasChild()) {
			return true;
		}
		return false;
	}

	/**
	 * Get the manifest name for the module implementing this feature
	 * 
	 * @return the module name
	 */
	public String getModuleName() {
		// Example: "Program" under root "AISCO" gives "aisco.program.core"; "Activity" under it
		// gives "aisco.program.activity". The "transitive " prefix is lowercased too.
		String moduleName = isTransitive() ? "transitive " : "";
		moduleName = moduleName + path.get(0).getName();
		if (path.size() == 1) {
			moduleName = moduleName + '.' + getName() + ".core";
		} else if (hasModule()) {
			moduleName = moduleName + '.' + path.get(1).getName() + '.' + getName();
		} else {
			// Features without a module yield an empty name.
			moduleName = "";
		}
		return moduleName.toLowerCase();
	}

	public boolean isTransitive() {
		return transitive;
	}

	public void setTransitive(boolean transitive) {
		this.transitive = transitive;
		// Marking a feature transitive also marks its parent, which recurses up to the root.
		// Clearing the flag never propagates.
		if (this.transitive) {
			if (!path.isEmpty()) {
				path.get(path.size()-1).setTransitive(this.transitive);
			}
		}
	}

	public FeatureType getType() {
		return type;
	}

	public List<String> getModules() {
		return modules;
	}

}
