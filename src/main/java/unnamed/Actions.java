/*
 * Declares a no-argument start hook, which PaymentQueryPoller implements to begin polling.
 */
package unnamed;

public interface Actions {

    public interface Starter {
        void start();
    }
}
