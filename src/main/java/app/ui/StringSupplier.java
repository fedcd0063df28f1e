package app.ui;

/** Supplies a string on demand. */
public interface StringSupplier { String get(); }
