package PeldaRel;

/**
 * Marks the classes that serve as SQL functions. The functions differ in their evaluate
 * signatures, so it declares none.
 */
public interface SqlFunction {
}
