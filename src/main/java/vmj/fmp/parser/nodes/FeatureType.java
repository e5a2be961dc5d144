package vmj.fmp.parser.nodes;

/**
 * FeatureNode's constructors always set CONCRETE; nothing shown changes it.
 */
public enum FeatureType {
	ROOT,
	CORE,
	ABSTRACT,
	CONCRETE;

}
