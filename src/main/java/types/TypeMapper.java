/*
 * Value type that also acts as a two-argument Function2 and exposes its Mapper.
 */
package types;

import kotlin.jvm.functions.Function2;

public interface TypeMapper extends ValueType, Function2 {
    Mapper getMapper();

    Object get(Object first, Object second);

    public interface Mapper extends ReflectableType, Function2 {
    }
}
