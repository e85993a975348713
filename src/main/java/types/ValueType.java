/*
 * An empty interface; implementing types take on no methods.
 */
package types;

public interface ValueType {
}
