/*
 * Three variance kinds, with ordinal order INVARIANT, IN, OUT.
 */
package types;

public enum Variance {
    INVARIANT,
    IN,
    OUT;

}
