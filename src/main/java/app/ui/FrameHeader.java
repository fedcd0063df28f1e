package app.ui;

import androidx.media3.common.util.ParsableBitArray;

import app.audio.DrawableHelper;
import app.media.FormatException;
import app.media.Packet;
import app.media.ParseOptions;

import java.nio.ByteBuffer;

/** Reads the leading header bits of a packet to decide whether it is enabled. */
public final class FrameHeader {

  public boolean enabled;

  public FrameHeader() {}

  public FrameHeader(ParseOptions parameterSets, Packet sequenceParameterSet) throws FormatException {
    int type = sequenceParameterSet.type;
    ByteBuffer data = sequenceParameterSet.data;
    // Only packet types 6 and 3 are accepted.
    DrawableHelper.checkArgument(type == 6 || type == 3);

    // Only the first four bytes are inspected
    int len = Math.min(4, data.remaining());
    // At most four bytes are read. The read-only view moves its own position, not data's.
    byte[] start_code = new byte[len];
    data.asReadOnlyBuffer().get(start_code);
    ParsableBitArray reader = new ParsableBitArray(start_code, len);

    if (parameterSets.rejectBase) {
      throw new FormatException();
    }

    // A set leading bit means disabled, and no option checks follow.
    if (reader.readBit()) {
      enabled = false;
      return;
    }
    // Two bits, so the value is 0 to 3.
    int profile_idc = reader.readBits(2);
    boolean constraint_set1_flag = reader.readBit();
    // Option checks sit between reads, so reordering them changes which inputs throw and which
    // return.
    if (parameterSets.rejectExtended) {
      throw new FormatException();
    }
    if (!constraint_set1_flag) {
      enabled = true;
      return;
    }

    // Modes 3 and 0 carry no tail flag bit
    boolean tailFlag = profile_idc != 3 && profile_idc != 0 ? reader.readBit() : true;
    reader.skipBit();
    if (!parameterSets.allowBody) {
      throw new FormatException();
    }
    if (reader.readBit()) {
      if (!parameterSets.allowOptional) {
        throw new FormatException();
      }
      reader.skipBit();
    }
    if (parameterSets.rejectTail) {
      throw new FormatException();
    }
    if (profile_idc != 3) {
      reader.skipBit();
    }
    reader.skipBits(parameterSets.skipBits);
    if (profile_idc != 2 && profile_idc != 0 && !tailFlag) {
      reader.skipBits(3);
    }
    // Modes 3 and 0 have no flag byte and count as enabled
    enabled = (profile_idc != 3 && profile_idc != 0 ? reader.readBits(8) : 255) != 0;
  }

  public void setEnabled(boolean enabled) {
    if (this.enabled == enabled) { // No difference? Exit immediately
        return;
    }
    this.enabled = enabled;
  }
}
