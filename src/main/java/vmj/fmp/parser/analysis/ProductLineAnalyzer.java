/*
 * Loads a DIMACS feature model into a SAT4J solver and checks either the model or a chosen feature
 * set for satisfiability. The constructor first reads the leading comment lines into a
 * name-to-variable map, then parses the whole file as a CNF problem. Both checks use that problem,
 * and configuration checks also use the map to turn feature names into solver assumptions.
 */
package vmj.fmp.parser.analysis;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.sat4j.core.VecInt;
import org.sat4j.minisat.SolverFactory;
import org.sat4j.reader.DimacsReader;
import org.sat4j.reader.ParseFormatException;
import org.sat4j.reader.Reader;
import org.sat4j.specs.ContradictionException;
import org.sat4j.specs.IProblem;
import org.sat4j.specs.ISolver;
import org.sat4j.specs.IVecInt;
import org.sat4j.specs.TimeoutException;

public class ProductLineAnalyzer {
    private Map<String, Integer> featureToLiterals;
    private File fmDimacsFile;
    private IProblem cnfProblem;

    public ProductLineAnalyzer(File fmDimacsFile) throws FileNotFoundException, IOException, ParseFormatException, ContradictionException {
        this.fmDimacsFile = fmDimacsFile;
        this.readFeatureMapping();
        this.readCnfProblem();
    }

    public boolean isValidFeatureModel() throws TimeoutException {
        return this.cnfProblem.isSatisfiable();
    }

    public boolean analyzeConfiguration(List<String> selectedFeatures) throws TimeoutException {
        // The model is re-solved on every call, so an unsatisfiable model surfaces as an exception
        // rather than as false.
        if (!isValidFeatureModel()) {
            throw new UnsupportedOperationException("The Feature Model itself isn't Satisfiable");
        }
        return this.cnfProblem.isSatisfiable(createFeatureVector(selectedFeatures));
    }

    private IVecInt createFeatureVector(List<String> selectedFeatures) {
        IVecInt vi = new VecInt();
        // Every mapped feature gets a fixed literal, so the check is a full assignment: with {A=1,
        // B=2} and selection [A], the assumptions are 1 and -2; selected names absent from the map
        // are ignored.
        for (Map.Entry<String, Integer> entry : this.featureToLiterals.entrySet()) {
            vi.push(selectedFeatures.contains(entry.getKey()) ? entry.getValue() : -entry.getValue());
        }
        return vi;
    }

    private void readCnfProblem() throws ParseFormatException, IOException, ContradictionException {
        ISolver solver = SolverFactory.newDefault();
        // SAT4J timeouts are given in seconds.
        solver.setTimeout(3600);
        Reader reader = new DimacsReader(solver);
        this.cnfProblem = reader.parseInstance(this.fmDimacsFile.getPath());
    }

    private void readFeatureMapping() throws FileNotFoundException, IOException {
        this.featureToLiterals = new HashMap<>();
        try (BufferedReader br = new BufferedReader(new FileReader(this.fmDimacsFile))) {
            while (br.ready()) {
                String line = br.readLine();
                // Mapping lines are the leading "c <number> <name>" comments; reading stops at the
                // first other line, such as the problem header.
                if (!line.startsWith("c")) break;
                String[] parseLine = line.split(" ");
                this.featureToLiterals.put(parseLine[2], Integer.valueOf(parseLine[1]));
            }
        }
    }
}
