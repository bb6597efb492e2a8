package unnamed;

public final class iMidlet {
    /**
     * Ends the MIDlet that Util.midlet holds.
     */
    public static final void fxEnd() {
        Util.midlet.notifyDestroyed();
    }
}
