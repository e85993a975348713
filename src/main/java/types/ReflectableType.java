/*
 * Marker that joins BaseType and FunctionType and adds no members of its own.
 */
package types;

import functions.FunctionType;

public interface ReflectableType extends BaseType, FunctionType {
}
