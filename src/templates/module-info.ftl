module ${productPackage} {
<#list requiredModules as module>
    requires ${module};
</#list>
}
