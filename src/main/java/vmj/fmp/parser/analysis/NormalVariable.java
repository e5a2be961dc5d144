/*
 * Literal that holds when its feature name appears in the configuration list.
 */
package vmj.fmp.parser.analysis;

import java.util.List;

public class NormalVariable implements Variable {
    private String value;

    public NormalVariable(String value) {
        this.value = value;
    }

    @Override
    public boolean resolve(List<String> config) {
        return config.contains(value);
    }
}
