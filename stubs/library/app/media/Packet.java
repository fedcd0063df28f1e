// Stand-in for a minified library type used only by library code the app never runs.
package app.media;

import java.nio.ByteBuffer;

public class Packet {
    public int type;
    public ByteBuffer data;
}
