/*
 * A single-method test that decides whether a given Request passes.
 */
package unnamed;

public interface Filter {
    
    boolean accept(Request request);
}
