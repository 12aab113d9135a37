/*
 * Callback base that keeps the last result and error in fields and passes the result to onResult
 * when run. The error is not passed along: on failure onResult sees null and must call getError to
 * tell the failure apart from a null reply.
 */
package au.com.sytario.bauer.reader.app.api.tasks;

public abstract class SimpleRunnableArg<E> implements RunnableArg<E> {
    private E arg;
    private Throwable error;

    @Override
    public E getArg() {
        return arg;
    }

    @Override
    public Throwable getError() {
        return error;
    }

    @Override
    public void run() {
        onResult(arg);
    }

    public abstract void onResult(E result);

    @Override
    public void setArg(E arg) {
        this.arg = arg;
    }

    @Override
    public void setError(Throwable error) {
        this.error = error;
    }


}
