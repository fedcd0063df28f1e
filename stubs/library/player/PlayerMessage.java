// Stand-in for a minified library type used only by library code the app never runs.
package player;

public class PlayerMessage {
    public PlayerMessage sink;
    public int messageType;
    public Object messageData;

    public void handleMessage(int type, Object data) throws PlayerException {}

    public void markProcessed(boolean processed) {}
}
