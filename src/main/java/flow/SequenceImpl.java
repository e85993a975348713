/*
 * Empty concrete subclass of SequenceBuilders that adds no behavior of its own.
 */
package flow;

class SequenceImpl extends SequenceBuilders {
    public SequenceImpl() {
    }
}
