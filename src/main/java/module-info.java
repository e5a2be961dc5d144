/**
 * Module needs XML, templating, SAT and JSON libraries; exports only the entry package.
 */
module featureModelParser {
    requires java.xml;
    requires freemarker;
    requires org.sat4j.core;
    requires json.simple;
    requires gson;
    requires java.sql;
    requires java.base;

    exports vmj.fmp.parser.main;
}
