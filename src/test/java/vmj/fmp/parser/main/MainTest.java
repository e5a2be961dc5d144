/*
 * Runs Main end to end on the Bakery product line and checks what it prints and the module-info
 * and product class it writes for each module type. Cases that finish normally call main in this
 * JVM through run, which captures standard output. Cases that must stop with a status start a
 * child JVM through start, then read its combined output and exit value. Every file check goes
 * through read, which looks in the folder named after the product's package.
 */
package vmj.fmp.parser.main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MainTest {
    /**
     * This path is relative to the test JVM's working directory; start passes it as an absolute
     * path because the child runs inside the temporary folder.
     */
    private static final File PRODUCT_LINE = new File("src/test/resources/Bakery");

    @TempDir
    Path output;

    private String run(String product, String moduleType) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Autoflush makes sure the captured bytes are complete when main returns.
        System.setOut(new PrintStream(printed, true));
        try {
            Main.main(new String[] {PRODUCT_LINE.getPath(), product, output.toString(), moduleType});
        } finally {
            // Restoring in finally keeps a throwing main from leaving later tests writing into
            // this buffer.
            System.setOut(out);
        }
        // Line separators become \n so the assertions hold on any platform.
        return printed.toString().replace(System.lineSeparator(), "\n");
    }

    /** Starts Main in its own JVM, which it may end with System.exit, and waits for it. */
    private Process start(File workDir, File productLine, String product, String moduleType) throws IOException, InterruptedException {
        String java = Path.of(System.getProperty("java.home"), "bin", "java").toString();
        // The child uses the same java binary and classpath as the tests, so it finds Main and its
        // classpath resources; stderr is merged so error messages appear in the stream the tests
        // read.
        Process process = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), Main.class.getName(),
                productLine.getAbsolutePath(), product, output.toString(), moduleType)
                .directory(workDir).redirectErrorStream(true).start();
        // exitValue throws while the process is still running, so callers rely on this wait.
        process.waitFor();
        return process;
    }

    private String read(String path) throws IOException {
        return Files.readString(output.resolve("bakery.product.counter").resolve(path));
    }

    @Test
    void defaultTypePrintsTheSpecAndRendersModuleInfoAndProductClass() throws Exception {
        String printed = run("Counter", "default");
        assertTrue(printed.contains("The feature model looks fine.\n"));
        assertTrue(printed.contains("Seems like a valid configuration.\n"));
        assertTrue(printed.contains("Product Name: Counter\nPackage Name: bakery.product.counter\nFeatures:\nFeature name: Bakery\n"));
        assertTrue(printed.contains("Feature name: Pickup\n"));
        // Only the first module carries the transitive prefix, and this list must be the last
        // thing printed.
        assertTrue(printed.endsWith("Required Modules:\ntransitive bakery.catalog.core\nbakery.payment.core\n"
                + "bakery.payment.cash\nbakery.delivery.core\nbakery.delivery.pickup\n"));

        String moduleInfo = read("module-info.java");
        assertTrue(moduleInfo.startsWith("module bakery.product.counter {\n    requires transitive bakery.catalog.core;\n"));
        String productClass = read("bakery/product/counter/Counter.java");
        assertTrue(productClass.startsWith("package bakery.product.counter;\n\nimport bakery.catalog.core.CatalogResource;\n"));
        assertTrue(productClass.contains("public class Counter {"));
        assertTrue(productClass.contains("MODELS = {Item.class, Order.class};"));
        assertTrue(productClass.contains("PaymentResource payment = new PaymentResource();\n"
                + "        CashPaymentResource cash = new CashPaymentResource(payment);\n"));
        // The Counter configuration does not select Card, so no Card class may appear.
        assertFalse(productClass.contains("Card"));
    }

    @Test
    void templateTypeRendersTheClassSkeleton() throws Exception {
        run("Counter", "template");
        assertTrue(read("module-info.java").contains("requires bakery.delivery.pickup;"));
        String productClass = read("bakery/product/counter/Counter.java");
        assertTrue(productClass.startsWith("package bakery.product.counter;\n\npublic class Counter {"));
        assertFalse(productClass.contains("import"));
    }

    @Test
    void otherTypeRendersModuleInfoAlone() throws Exception {
        run("Counter", "module");
        assertTrue(read("module-info.java").contains("requires bakery.payment.cash;"));
        // The module type writes module-info only, so no package folder exists beside it.
        assertFalse(Files.exists(output.resolve("bakery.product.counter/bakery")));
    }

    @Test
    void templatesAreFoundOnTheClasspathFromAnotherFolder() throws Exception {
        // The working directory is the temporary folder, so templates cannot be read from a
        // relative project path.
        Process process = start(output.toFile(), PRODUCT_LINE, "Counter", "default");
        // The child's output is the failure message, shown only when the status is not zero.
        assertEquals(0, process.exitValue(), new String(process.getInputStream().readAllBytes()));
        assertTrue(read("bakery/product/counter/Counter.java").contains("new CashPaymentResource(payment)"));
    }

    @Test
    void unsatisfiableModelExitsWithStatusOne() throws Exception {
        Path productLine = Files.createDirectory(output.resolve("Broken"));
        // No clause is a unit or empty, so only the solver's search finds the contradiction.
        Files.writeString(productLine.resolve("model.dimacs"),
                "c 1 Broken\nc 2 Part\np cnf 2 4\n1 2 0\n1 -2 0\n-1 2 0\n-1 -2 0\n");
        Process process = start(output.toFile(), productLine.toFile(), "Any", "default");
        assertEquals(1, process.exitValue());
        assertTrue(new String(process.getInputStream().readAllBytes()).contains(
                "Looks like your Feature Model isn't Satisfiable. Please check it on FeatureIDE Plugin."));
    }

    @Test
    void configurationBreakingAConstraintExitsWithStatusOne() throws Exception {
        // Express is expected to select features that break a constraint of the Bakery model.
        Process process = start(output.toFile(), PRODUCT_LINE, "Express", "default");
        assertEquals(1, process.exitValue());
        String printed = new String(process.getInputStream().readAllBytes());
        assertTrue(printed.contains("The product configuration is invalid. Please check it on FeatureIDE Plugin."));
        // Validation must stop the run before product specification starts.
        assertFalse(printed.contains("Specifying Product."));
    }
}
