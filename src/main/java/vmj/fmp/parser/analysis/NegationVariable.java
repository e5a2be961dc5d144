/*
 * Literal that holds when its feature name is absent from the configuration list.
 */
package vmj.fmp.parser.analysis;

import java.util.List;

public class NegationVariable implements Variable {
    private String value;

    public NegationVariable(String value) {
        this.value = value;
    }

    @Override
    public boolean resolve(List<String> config) {
        return !config.contains(value);
    }
}
