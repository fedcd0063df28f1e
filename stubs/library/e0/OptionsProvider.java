// Stand-in for a minified library type used only by library code the app never runs.
package e0;

public interface OptionsProvider {
}
