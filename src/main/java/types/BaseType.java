/*
 * An empty interface; a class that implements it gains no methods.
 */
package types;

public interface BaseType {
}
