/*
 * An interface with no members; implementing it adds no methods.
 */
package functions;

public interface FunctionType {
}
