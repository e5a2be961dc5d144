package vmj.fmp.parser.nodes;

/**
 * FeatureNode's constructors always set CONCRETE, and nothing changes it afterwards.
 */
public enum FeatureType {
	ROOT,
	CORE,
	ABSTRACT,
	CONCRETE;

}
