/*
 * An interface with no members, so implementing it requires nothing.
 */
package types;

public interface ReflectElement {
}
