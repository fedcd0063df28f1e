// Stand-in for a minified library type used only by library code the app never runs.
package controls;

public class HideableView {
    public void hide() {}
}
