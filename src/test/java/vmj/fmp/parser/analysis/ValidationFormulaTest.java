/*
 * Checks that ValidationFormula reads a DIMACS file, ties the names in its c lines to variables,
 * and tests a selection against every clause.
 */
package vmj.fmp.parser.analysis;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ValidationFormulaTest {
    @TempDir
    Path folder;

    @Test
    void featureNameWithADigitKeepsItsLiteral() throws Exception {
        Path dimacs = folder.resolve("model.dimacs");
        // Clause 1 0 forces Root and clause -1 2 0 makes Root imply Level1, so selecting Root
        // alone must fail.
        Files.writeString(dimacs, "c 1 Root\nc 2 Level1\np cnf 2 2\n1 0\n-1 2 0\n");
        ValidationFormula formula = new ValidationFormula(dimacs.toString());
        assertTrue(formula.resolve(List.of("Root", "Level1")));
        assertFalse(formula.resolve(List.of("Root")));
    }
}
