/*
 * Callback contract for ApiTask: the result and the error are stored on the callback through the
 * setters, and then run is called to consume them.
 */
package au.com.sytario.bauer.reader.app.api.tasks;

public interface RunnableArg<E> extends Runnable {
    E getArg();

    Throwable getError();

    void setArg(E arg);

    void setError(Throwable error);
}
