/*
 * Single-method callback interface that receives one int value.
 */
package app.ui;

public interface IntCallback { void accept(int i); }
