/*
 * Exposes a flag fixed to false at class load, along with four ThreadLocal slots created in the
 * same static block.
 */
package debug;

public abstract class ThreadLocalFlags {
    private static final ThreadLocal[] threadLocals;
    private static final boolean enabled;

    public static final boolean isEnabled() {
        return enabled;
    }

    public ThreadLocalFlags() {
    }

    static {
        enabled = false;
        threadLocals = new ThreadLocal[4];

        for(int i = 0; i < 4; ++i) {
            threadLocals[i] = new ThreadLocal();
        }
    }
}
