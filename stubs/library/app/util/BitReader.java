// Stand-in for a minified library type used only by library code the app never runs.
package app.util;

public class BitReader {
    public BitReader(byte[] data, int length) {}

    public boolean readBit() { return false; }

    public int readBits(int n) { return 0; }

    public void skipBit() {}

    public void skipBits(int n) {}
}
