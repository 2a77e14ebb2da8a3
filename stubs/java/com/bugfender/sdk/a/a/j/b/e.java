// Stands in for the Bugfender SDK task result: the served SDK lacks this internal class.
package com.bugfender.sdk.a.a.j.b;

public class e<T> {
    private final T value;
    private final Exception error;

    public e(T value) {
        this(value, null);
    }

    public e(T value, Exception error) {
        this.value = value;
        this.error = error;
    }

    public T getValue() { return value; }
    public Exception getError() { return error; }
}
