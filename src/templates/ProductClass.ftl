package ${productPackage};

<#list imports?sort as import>
import ${import};
</#list>

public class ${productName} {
    /** The model classes of the product. */
    public static final Class<?>[] MODELS = {<#list models as model>${model.className}.class<#sep>, </#list>};
    /** The tables of the base components. */
    public static final String[] BASE_TABLES = {<#list requiredTables?filter(table -> !table.isDelta) as table>"${table.packageName}"<#sep>, </#list>};
    /** The tables of the deltas. */
    public static final String[] DELTA_TABLES = {<#list requiredTables?filter(table -> table.isDelta) as table>"${table.packageName}"<#sep>, </#list>};

    public static void main(String[] args) {
<#list routings as routing>
        ${routing.className} ${routing.variableName} = new ${routing.className}(${routing.parentVariable!});
</#list>
    }
}
