/*
 * Rebuilds a DIMACS CNF as clauses of named literals and evaluates it directly against a list of
 * selected feature names, without a SAT solver. Comment lines supply the number-to-name map, the
 * remaining lines become Clause objects, and resolve requires each of them to hold.
 */
package vmj.fmp.parser.analysis;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ValidationFormula implements Variable {
    private List<Clause> clauses = new ArrayList<>();

    public ValidationFormula(String dimacsPath) throws FileNotFoundException, IOException {
        readDimacsFile(dimacsPath);
    }

    private void readDimacsFile(String dimacsPath) throws FileNotFoundException, IOException {
        Map<String, String> featureMapping = new HashMap<>();
        try (BufferedReader br = new BufferedReader(new FileReader(dimacsPath))) {
            while (br.ready()) {
                String line = br.readLine();
                // Only the leading comment block is mapping; the first other line, typically the
                // problem header, is consumed by readLine and dropped.
                if (!line.startsWith("c")) break;
                String[] parseLine = line.split(" ");
                featureMapping.put(parseLine[1], parseLine[2]);
            }
            List<String> clauseLines = new ArrayList<>();
            while (br.ready()) {
                String line = br.readLine();
                if (line.length() > 0) {
                    // Stripping the " 0" terminator and joining with semicolons lets one regex
                    // pass rename every clause, e.g. "1 -2 0" with 1=A and 2=B becomes "A -B".
                    clauseLines.add(line.replace(" 0", ""));
                }
            }
            String joinedClauses = String.join(";", clauseLines);
            // Each whole number is replaced once, so "12" never splits into "1" and "2", and the
            // digits inside an inserted name are left alone.
            joinedClauses = Pattern.compile("\\d+").matcher(joinedClauses)
                    .replaceAll(variableNumber -> Matcher.quoteReplacement(featureMapping.get(variableNumber.group())));
            for (String clause : joinedClauses.split(";")) {
                clauses.add(new Clause(clause));
            }
        }
    }

    @Override
    public boolean resolve(List<String> config) {
        boolean isResolved = true;
        // Conjunction that stops at the first failing clause; an empty clause list resolves to
        // true.
        for (Clause clause : clauses) {
            if (!clause.resolve(config)) {
                isResolved = false;
                break;
            }
        }
        return isResolved;
    }
}
