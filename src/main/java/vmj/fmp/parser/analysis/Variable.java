/*
 * Common contract: decide truth against the selected feature names.
 */
package vmj.fmp.parser.analysis;

import java.util.List;

public interface Variable {
    public boolean resolve(List<String> config);
}
