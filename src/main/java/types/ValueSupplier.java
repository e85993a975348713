/*
 * Value type that also acts as a Function0 and yields its value through get.
 */
package types;

import kotlin.jvm.functions.Function0;

public interface ValueSupplier extends ValueType, Function0 {
    Object get();
}
