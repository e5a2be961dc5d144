/*
 * Holds one disjunction of feature literals parsed from a space-separated string and reports
 * whether a configuration satisfies it.
 */
package vmj.fmp.parser.analysis;

import java.util.ArrayList;
import java.util.List;

public class Clause implements Variable {
    private List<Variable> variables = new ArrayList<>();

    public Clause(String clause) {
        parseClause(clause);
    }

    private void parseClause(String clause) {
        for (String variable : clause.split(" ")) {
            // A leading minus marks negation and is stripped so the name matches configuration
            // entries.
            if (variable.startsWith("-")) {
                variables.add(new NegationVariable(variable.substring(1)));
            } else {
                variables.add(new NormalVariable(variable));
            }
        }
    }

    @Override
    public boolean resolve(List<String> config) {
        boolean validConfig = false;
        // Logical OR: e.g. "A -B" is true for config [C] via -B.
        for (Variable variable : variables) {
            if (variable.resolve(config)) {
                validConfig = true;
                break;
            }
        }
        return validConfig;
    }
}
