/*
 * Reflected element that also exposes a name through getName.
 */
package types;

public interface NamedType extends ReflectElement {
    String getName();
}
