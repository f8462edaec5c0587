/*
 * Loads one compiled event script from an archive and drives a ScriptInterpreter over it for a
 * GameScreen host. load reads an offset header and three per-position byte tables, then builds a
 * fresh interpreter. jumpTo picks an entry, and step runs one execute pass per call while enabled,
 * asking the host to close its sub-menu once the entry has finished.
 */
package script;

import java.io.DataInputStream;

import app.sprite.SpriteSheet;
import app.game.ui.GameScreen;

// This module handles all the set-piece events
public final class ScriptLoader {

  private ScriptInterpreter interpreter;
  private GameScreen host;

  private SpriteSheet archive;

  private boolean running = false;

  // Script buffers for the current entry
  private int opCount;
  private int codeLength;
  private short[] offsets;
  private byte[] opcodes;
  private byte[] operands;
  private byte[] flags;

  // Constructor
  public ScriptLoader(GameScreen host) {
    this.host = host;
    this.interpreter = null;
  }

  /**
   * Needs load to have run at least once past opening the stream; until then interpreter is null.
   */
  public final void jumpTo(int index) {
    interpreter.jumpTo(index);
  }

  public final void enable() {
    this.running = true;
  }

  public final void disable() {
    this.running = false;
  }

  public final void step() {
    if (this.interpreter != null && this.running) {
      interpreter.execute();
      // finished stays set until a jumpTo, so closeSubMenu is requested again on every later step
      // while enabled.
      if (interpreter.finished) {
        this.host.closeSubMenu();
      }
    }
  }

  public final void load(int id) {
    final DataInputStream stream;
    try {
      // Open the data...
      if (this.archive == null) {
        this.archive = new SpriteSheet("cat", 0, 0);
        this.archive.closeStream();
      }
      stream = this.archive.openStream(id);
    } catch (Exception exception) {
      // If the stream cannot be opened, any previously built interpreter stays in place.
      return;
    }

    try {
      // Script header
      this.opCount = stream.readUnsignedShort();
      this.offsets = new short[this.opCount + 1];

      for (int index = 0; index <= this.opCount; index++) {
        this.offsets[index] = stream.readShort();
      }

      this.codeLength = this.offsets[this.opCount];
      this.opcodes = new byte[this.codeLength + 1];
      // opcodes is one entry longer, and readFully fills it, so that byte comes from the stream;
      // it is the byte the interpreter tests after the final instruction's arguments.
      this.operands = new byte[this.codeLength];
      this.flags = new byte[this.codeLength];

      // Script code
      stream.readFully(this.opcodes);
      stream.readFully(this.operands);
      stream.readFully(this.flags);
    } catch (Exception exception) {
    }

    // Close the archive
    this.archive.closeStream();

    // Create our interpreter
    this.interpreter = new ScriptInterpreter(this.host);
    // The second table read goes to the interpreter's kind position and the third to its data
    // position, so the stream stores kinds before data. A read failure above is ignored, and the
    // arrays are used as far as they were filled.
    this.interpreter.setScript(this.opCount, this.offsets, this.opcodes, this.operands, this.flags);
  }
}
