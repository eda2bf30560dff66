// Stand-in for the host platform's API: a logger that prints to standard error.
package kd.bos.logging;

public class Log {
    private final String name;

    Log(String name) {
        this.name = name;
    }

    public void info(String message, Throwable error) {
        System.err.println("INFO " + name + ": " + message + " " + error);
    }
}
