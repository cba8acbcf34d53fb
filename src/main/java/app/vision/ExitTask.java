/*
 * Runnable that ends the process with exit status 0 when run.
 */
package app.vision;

public final class ExitTask implements Runnable {

    @Override
    public final void run() {
        System.exit(0);
    }
}
