/*
 * Stand-in for Fotoapparat (io.fotoapparat, not served by Maven Central): the callback run when an
 * asynchronous camera task has finished, with its result.
 */
package io.fotoapparat.result;

public interface WhenDoneListener<T> {
    void whenDone(T result);
}
