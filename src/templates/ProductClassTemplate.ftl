package ${productPackage};

public class ${productName} {
    public static void main(String[] args) {
        // Create the bindings of the product's modules here.
    }
}
