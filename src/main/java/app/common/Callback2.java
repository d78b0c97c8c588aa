/*
 * Single-method callback that takes no arguments and returns nothing.
 */
package app.common;

public interface Callback2 {
    void perform();
}
