/*
 * Runs compiled event scripts for a GameScreen host, a few instructions per call. setScript
 * installs parallel per-position tables: an opcode byte, an argument kind and an argument byte for
 * each position. offsets marks where each numbered entry begins. jumpTo selects an entry. Each
 * execute call then decodes and runs instructions until one whose opcode byte has bit 7 set has
 * run, or until the entry ends. Operands are immediates or references into three int arrays: this
 * instance's frame, the static resultInts that collects default results, and the static registers.
 * Opcodes either compute into those arrays, branch within the entry, or forward to host,
 * GameScreen, MainGame or TechTree methods.
 */
package script;

import app.support.GameCanvas;
import app.game.TechTree;
import app.game.ui.GameScreen;
import app.game.ui.MainGame;

// This module handles all the set-piece events
public final class ScriptInterpreter {

  // Global integers
  public static int[] registers;
  /**
   * Default result slots, referenced as array kind 1. An operation with no destination argument
   * writes a fixed index here: Query uses 0, Absolute 1, Add 2 and so on up to Random at 23, then
   * Select at 24 and Choose at 25. The array is static, so every interpreter shares it.
   */
  private static int[] resultInts;
  /**
   * Decoded values of the current instruction's arguments. It holds 8, so an instruction may carry
   * at most 8 argument entries. Being static, these buffers are shared by all interpreters, and
   * each decode overwrites what the previous instruction left.
   */
  private static int[] argInts;
  /**
   * Kind byte of each argument as read from types: 32, 48, 64 or 80 for immediates, otherwise the
   * index into arrays that the value was read from.
   */
  private static byte[] argKinds;
  /**
   * Index within the referenced array, written only for reference arguments; for an immediate it
   * keeps whatever an earlier decode left. Opcodes that store into a destination argument take
   * both kind and slot from these buffers.
   */
  private static byte[] argSlots;
  /**
   * Number of argument entries decoded for the current instruction. Most operations compare it
   * with their operand count to choose between a fixed resultInts slot and a destination argument.
   */
  private static int argCount = 0;

  // Reference arrays
  private int[][] arrays;

  // Call stack
  private int depth = 0;
  /**
   * Return records for Call. Each record packs the entry index in bits 0-7, the repeat counter in
   * bits 8-15 and the resume pc in bits 16 and up.
   */
  private int[] callStack;

  // Current frame
  private int[] frame;

  // Current data stream
  private short[] offsets;
  /**
   * A non-zero byte starts an instruction; zero marks a position that continues the current
   * instruction's arguments.
   */
  private byte[] opcodes;
  /**
   * Per-position argument kind: it decides how many value bytes the argument spans and whether it
   * is an immediate or an array reference.
   */
  private byte[] types;
  /**
   * Per-position argument data: the immediate bytes, high byte first for multi-byte kinds, or the
   * slot index for a reference.
   */
  private byte[] values;

  // Host context
  private GameScreen host;

  // Instruction pointer
  private int pc;

  /**
   * Set when pc has reached the end of the current entry. It is recomputed on each loop pass in
   * execute, but left untouched while a wait is counting down.
   */
  public boolean finished;
  /**
   * Loop condition for execute, cleared after an instruction whose opcode byte is zero or
   * negative.
   */
  private boolean running;

  // Sets up our global variables
  public static void initBuffers() {
    // Must run before any interpreter is constructed, because the constructor keeps references to
    // registers and resultInts. Calling it again replaces the static arrays, while interpreters
    // built earlier keep the old ones in their arrays table.
    ScriptInterpreter.registers = new int[13];
    ScriptInterpreter.resultInts = new int[26];
    ScriptInterpreter.argInts = new int[8];
    ScriptInterpreter.argKinds = new byte[8];
    ScriptInterpreter.argSlots = new byte[8];
  }

  // Constructor
  public ScriptInterpreter(GameScreen host) {
    this.host = host;
    // Frame slots the interpreter uses by index: 0 holds the current entry, 1 the repeat counter,
    // 2 an override target for opcode 5 (-1 means none) and 3 the wait countdown. Slots 4 to 7 are
    // reached only through kind-0 references.
    this.frame = new int[8];
    // Maps a reference argument's kind to its storage (0 frame, 1 resultInts, 2 registers), so
    // reference kinds must be 0, 1 or 2.
    this.arrays = new int[3][];
    this.arrays[1] = ScriptInterpreter.resultInts;
    this.arrays[2] = ScriptInterpreter.registers;
    this.arrays[0] = this.frame;
    this.depth = 0;
    // Call pre-increments depth before writing, so index 0 is never used and nesting is limited to
    // 15 calls.
    this.callStack = new int[0x10];
  }

  // Sets the script data
  public final void setScript(int opCount, short[] offsets, byte[] opcodes, byte[] types, byte[] values) {
    // Stores the tables by reference; opCount is not kept. Entry i spans offsets[i] up to
    // offsets[i+1], so offsets needs one more element than there are entries. pc and frame are not
    // reset here, so jumpTo must follow before execute.
    this.offsets = offsets;
    this.opcodes = opcodes;
    this.types = types;
    this.values = values;
  }

  /**
   * Starts an entry from its first byte. It clears the repeat counter, the opcode-5 override and
   * the call depth, which drops any pending returns. The wait countdown in frame[3] is not
   * cleared, so a pending wait still delays the new entry.
   */
  public final void jumpTo(int index) {
    this.frame[0] = index;
    this.pc = this.offsets[index];
    this.frame[1] = 0;
    this.frame[2] = -1;
    this.depth = 0;
  }

  // Executes opcodes until one without the continue flag has run
  public final void execute() {
    // While a wait is pending, each call only spends one tick. With a wait of 3, the next three
    // calls return at once and the fourth resumes decoding.
    if (this.frame[3] > 0) {
      // A wait opcode is waiting...
      this.frame[3]--;
    } else {
      this.running = true;
      while (this.running) {
        // Only the bounds of frame[0] are checked, so reaching the entry's end stops execution
        // even inside a subroutine; there is no implicit Return.
        this.finished = this.pc >= this.offsets[this.frame[0] + 1];
        if (this.finished == true) {
          break;
        } else {
          int pc = this.pc;
          ScriptInterpreter dis = this;

          // Note the opcode; its arguments start at the same position
          byte opcode = dis.opcodes[pc];

          // Parse arguments until the next non-zero opcode entry
          dis.argCount = 0;
          // The do-while always consumes at least one argument entry, so even opcodes that read no
          // arguments must carry one. Decoding continues while the opcode byte at the new position
          // is zero, and the next non-zero byte begins the next instruction. Only the position
          // after each whole argument is tested, so bytes inside a multi-byte value are never
          // checked.
          do {
            // Deduce the length of the argument data
            switch (dis.types[pc]) {
              case 32: {
                // One byte unsigned argument
                dis.argInts[dis.argCount] = 255 & dis.values[pc];
                dis.argKinds[dis.argCount] = dis.types[pc];
                pc++;
                break;
              }
              case 48: {
                // One byte signed argument
                dis.argInts[dis.argCount] = dis.values[pc];
                dis.argKinds[dis.argCount] = dis.types[pc];
                pc++;
                break;
              }
              case 64: {
                // Two byte argument
                dis.argInts[dis.argCount] = ((255 & dis.values[pc]) << 8) + (255 & dis.values[pc + 1]);
                dis.argKinds[dis.argCount] = dis.types[pc];
                pc += 2;
                break;
              }
              case 80: {
                // Four byte argument
                dis.argInts[dis.argCount] = ((255 & dis.values[pc]) << 24) + ((255 & dis.values[pc + 1]) << 16) + ((255 & dis.values[pc + 2]) << 8) + (255 & dis.values[pc + 3]);
                dis.argKinds[dis.argCount] = dis.types[pc];
                pc += 4;
                break;
              }
              default: {
                // It must be an array reference
                dis.argInts[dis.argCount] = dis.arrays[dis.types[pc]][dis.values[pc]];
                dis.argKinds[dis.argCount] = dis.types[pc];
                dis.argSlots[dis.argCount] = dis.values[pc];
                pc++;
                break;
              }
            }
            dis.argCount++;
          } while (dis.opcodes[pc] == 0);
          // Writing the advanced position back before dispatch means Call saves the address after
          // this instruction. Branch opcodes overwrite it only when taken.
          this.pc = pc;

          // Check if the flag has been set
          this.running = opcode > 0;

          // Execute our opcode
          switch (opcode & 127) {
            // Values with no case, including 0, only consume their arguments.
            default: {
              // Nothing
              break;
            }
            case 1: {
              // Debug
              if (dis.argCount == 1) {
                System.out.println(new StringBuffer("Array_").append(dis.argKinds[0]).append("[").append(dis.argSlots[0]).append("] = ").append(dis.argInts[0]).toString());
              } else if (dis.argInts[1] > 0) {
                System.out.println(new StringBuffer("Array_").append(dis.argKinds[0]).append("[").append(dis.argSlots[0]).append("] = ").append(dis.argInts[0]).toString());
              }
              break;
            }
            case 2: {
              // Yield
              this.pc = this.offsets[this.frame[0] + 1];
              break;
            }
            case 3: {
              // Call subroutine
              dis.depth++;
              // Example: entry 3, resume pc 0x0120 and repeat counter 2 pack to 0x01200203. The
              // entry index and counter must fit in 8 bits and pc in 16, or the fields overlap.
              // frame[2] and the wait countdown are not saved.
              dis.callStack[dis.depth] = dis.frame[0] | dis.pc << 16 | dis.frame[1] << 8;
              dis.frame[0] = dis.argInts[0];
              this.pc = this.offsets[dis.argInts[0]];
              dis.frame[1] = 0;
              break;
            }
            case 4: {
              // Return from subroutine
              if (dis.depth > 0) {
                dis.frame[0] = dis.callStack[dis.depth] & 255;
                this.pc = dis.callStack[dis.depth] >> 16 & 65535;
                this.pc += dis.argInts[0];
                dis.frame[1] = dis.callStack[dis.depth] >> 8 & 255;
                dis.depth--;
              }
              break;
            }
            case 5: {
              // Jump to frame
              if (this.frame[2] < 0) {
                this.jumpTo(dis.argInts[0]);
              } else {
                this.jumpTo(this.frame[2]);
              }
              break;
            }
            case 6: {
              // Define a repeat loop
              this.frame[1] = dis.argInts[0];
              break;
            }
            case 7: {
              // Escape from the repeat loop
              this.frame[1] = 0;
              break;
            }
            case 8: {
              // Loop
              this.frame[1]--;
              // The decrement comes before the test, so a counter of 3 runs the body three times:
              // it jumps back at 2 and 1 and falls through at 0. A counter of 0, or one cleared by
              // opcode 7, falls through at once. The target is relative to the entry's start, not
              // to pc.
              if (this.frame[1] > 0) {
                this.pc = this.offsets[this.frame[0]] + dis.argInts[0];
              }
              break;
            }
            case 9: {
              // Absolute
              if (dis.argCount == 1) {
                ScriptInterpreter.resultInts[1] = Math.abs(dis.argInts[0]);
              } else {
                dis.arrays[dis.argKinds[1]][dis.argSlots[1]] = Math.abs(dis.argInts[0]);
              }
              break;
            }
            case 10: {
              // Add
              if (dis.argCount == 2) {
                // Add 5, 7 stores 12 in resultInts[2]. Add 5, 7 plus a reference to registers slot
                // 4 stores 12 in registers[4] instead. Overflow wraps as normal int arithmetic.
                ScriptInterpreter.resultInts[2] = dis.argInts[0] + dis.argInts[1];
              } else {
                dis.arrays[dis.argKinds[2]][dis.argSlots[2]] = dis.argInts[0] + dis.argInts[1];
              }
              break;
            }
            case 11: {
              // Subtract
              if (dis.argCount == 2) {
                ScriptInterpreter.resultInts[3] = dis.argInts[0] - dis.argInts[1];
              } else {
                dis.arrays[dis.argKinds[2]][dis.argSlots[2]] = dis.argInts[0] - dis.argInts[1];
              }
              break;
            }
            case 12: {
              // Multiply
              if (dis.argCount == 2) {
                ScriptInterpreter.resultInts[4] = dis.argInts[0] * dis.argInts[1];
              } else {
                dis.arrays[dis.argKinds[2]][dis.argSlots[2]] = dis.argInts[0] * dis.argInts[1];
              }
              break;
            }
            case 13: {
              // Divide
              if (dis.argCount == 2) {
                // A zero divisor throws ArithmeticException out of execute. Java division
                // truncates toward zero, so -7 / 2 is -3.
                ScriptInterpreter.resultInts[5] = dis.argInts[0] / dis.argInts[1];
              } else {
                dis.arrays[dis.argKinds[2]][dis.argSlots[2]] = dis.argInts[0] / dis.argInts[1];
              }
              break;
            }
            case 14: {
              // Remainder
              if (dis.argCount == 2) {
                // The sign follows the dividend, so -7 % 2 is -1; a zero divisor throws here too.
                ScriptInterpreter.resultInts[6] = dis.argInts[0] % dis.argInts[1];
              } else {
                dis.arrays[dis.argKinds[2]][dis.argSlots[2]] = dis.argInts[0] % dis.argInts[1];
              }
              break;
            }
            case 15: {
              // Equality
              if (dis.argCount == 2) {
                // Comparisons store 1 for true and 0 for false.
                ScriptInterpreter.resultInts[7] = dis.argInts[0] == dis.argInts[1] ? 1 : 0;
              } else {
                dis.arrays[dis.argKinds[2]][dis.argSlots[2]] = dis.argInts[0] == dis.argInts[1] ? 1 : 0;
              }
              break;
            }
            case 16: {
              // Less than
              if (dis.argCount == 2) {
                ScriptInterpreter.resultInts[8] = dis.argInts[0] < dis.argInts[1] ? 1 : 0;
              } else {
                dis.arrays[dis.argKinds[2]][dis.argSlots[2]] = dis.argInts[0] < dis.argInts[1] ? 1 : 0;
              }
              break;
            }
            case 17: {
              // Greater than
              if (dis.argCount == 2) {
                ScriptInterpreter.resultInts[9] = dis.argInts[0] > dis.argInts[1] ? 1 : 0;
              } else {
                dis.arrays[dis.argKinds[2]][dis.argSlots[2]] = dis.argInts[0] > dis.argInts[1] ? 1 : 0;
              }
              break;
            }
            case 18: {
              // Less than or equal
              if (dis.argCount == 2) {
                ScriptInterpreter.resultInts[10] = dis.argInts[0] <= dis.argInts[1] ? 1 : 0;
              } else {
                dis.arrays[dis.argKinds[2]][dis.argSlots[2]] = dis.argInts[0] <= dis.argInts[1] ? 1 : 0;
              }
              break;
            }
            case 19: {
              // Greater than or equal
              if (dis.argCount == 2) {
                ScriptInterpreter.resultInts[11] = dis.argInts[0] >= dis.argInts[1] ? 1 : 0;
              } else {
                dis.arrays[dis.argKinds[2]][dis.argSlots[2]] = dis.argInts[0] >= dis.argInts[1] ? 1 : 0;
              }
              break;
            }
            case 20: {
              // Test inclusive range
              if (dis.argCount == 3) {
                // Tests whether the first argument lies in the closed range from the second to the
                // third. 5 with bounds 1 and 10 gives 1, 11 gives 0, and a reversed range gives 0
                // for every value.
                ScriptInterpreter.resultInts[12] = dis.argInts[1] <= dis.argInts[0] && dis.argInts[0] <= dis.argInts[2] ? 1 : 0;
              } else {
                dis.arrays[dis.argKinds[3]][dis.argSlots[3]] = dis.argInts[1] <= dis.argInts[0] && dis.argInts[0] <= dis.argInts[2] ? 1 : 0;
              }
              break;
            }
            case 21: {
              // Minimum
              if (dis.argCount == 2) {
                // There is no destination form. Two arguments give the smaller, three or more give
                // the smallest of the first three, always into resultInts[13].
                ScriptInterpreter.resultInts[13] = Math.min(dis.argInts[0], dis.argInts[1]);
              } else {
                ScriptInterpreter.resultInts[13] = Math.min(Math.min(dis.argInts[0], dis.argInts[1]), dis.argInts[2]);
              }
              break;
            }
            case 22: {
              // Maximum
              if (dis.argCount == 2) {
                ScriptInterpreter.resultInts[14] = Math.max(dis.argInts[0], dis.argInts[1]);
              } else {
                ScriptInterpreter.resultInts[14] = Math.max(Math.max(dis.argInts[0], dis.argInts[1]), dis.argInts[2]);
              }
              break;
            }
            case 23: {
              // And
              if (dis.argCount == 2) {
                ScriptInterpreter.resultInts[15] = dis.argInts[0] & dis.argInts[1];
              } else {
                dis.arrays[dis.argKinds[2]][dis.argSlots[2]] = dis.argInts[0] & dis.argInts[1];
              }
              break;
            }
            case 24: {
              // Or
              if (dis.argCount == 2) {
                ScriptInterpreter.resultInts[16] = dis.argInts[0] | dis.argInts[1];
              } else {
                dis.arrays[dis.argKinds[2]][dis.argSlots[2]] = dis.argInts[0] | dis.argInts[1];
              }
              break;
            }
            case 25: {
              // Exclusive or
              if (dis.argCount == 2) {
                ScriptInterpreter.resultInts[17] = dis.argInts[0] ^ dis.argInts[1];
              } else {
                dis.arrays[dis.argKinds[2]][dis.argSlots[2]] = dis.argInts[0] ^ dis.argInts[1];
              }
              break;
            }
            case 26: {
              // And not
              if (dis.argCount == 2) {
                // XOR with all ones is bitwise NOT, so this computes a & ~b, clearing in a every
                // bit set in b: 0b1110 and 0b0110 give 0b1000.
                ScriptInterpreter.resultInts[18] = dis.argInts[0] & (dis.argInts[1] ^ 0xFFFFFFFF);
              } else {
                dis.arrays[dis.argKinds[2]][dis.argSlots[2]] = dis.argInts[0] & (dis.argInts[1] ^ 0xFFFFFFFF);
              }
              break;
            }
            case 27: {
              // Inverse
              if (dis.argCount == 1) {
                ScriptInterpreter.resultInts[19] = dis.argInts[0] ^ 0xFFFFFFFF;
              } else {
                dis.arrays[dis.argKinds[1]][dis.argSlots[1]] = dis.argInts[0] ^ 0xFFFFFFFF;
              }
              break;
            }
            case 28: {
              // Logical shift left
              if (dis.argCount == 2) {
                // Java uses only the low 5 bits of an int shift count, so a count of 33 shifts by
                // 1.
                ScriptInterpreter.resultInts[20] = dis.argInts[0] << dis.argInts[1];
              } else {
                dis.arrays[dis.argKinds[2]][dis.argSlots[2]] = dis.argInts[0] << dis.argInts[1];
              }
              break;
            }
            case 29: {
              // Arithmetic shift right
              if (dis.argCount == 2) {
                ScriptInterpreter.resultInts[21] = dis.argInts[0] >> dis.argInts[1];
              } else {
                dis.arrays[dis.argKinds[2]][dis.argSlots[2]] = dis.argInts[0] >> dis.argInts[1];
              }
              break;
            }
            case 30: {
              // Extract a 4-bit digit
              if (dis.argCount == 2) {
                // Digit n counts up from the least significant nibble: 0x1234 with n = 1 shifts
                // right by 4 and keeps 3.
                ScriptInterpreter.resultInts[22] = (dis.argInts[0] >>> (dis.argInts[1] << 2)) & 15;
              } else {
                dis.arrays[dis.argKinds[2]][dis.argSlots[2]] = (dis.argInts[0] >>> (dis.argInts[1] << 2)) & 15;
              }
              break;
            }
            case 31: {
              // Random
              if (dis.argCount == 2) {
                ScriptInterpreter.resultInts[23] = GameCanvas.randomInRange(dis.argInts[0], dis.argInts[1]);
              } else {
                dis.arrays[dis.argKinds[2]][dis.argSlots[2]] = GameCanvas.randomInRange(dis.argInts[0], dis.argInts[1]);
              }
              break;
            }
            case 37: {
              // Select (set actor selected)
              ScriptInterpreter.resultInts[24] = dis.argInts[0];
              break;
            }
            case 36: {
              // Query (get information relating to an actor)
              if (dis.argCount == 2) {
                // Here the array kind and slot come from runtime values rather than from the
                // argument encoding. Query 2, r therefore reads registers[r] for a computed r.
                ScriptInterpreter.resultInts[0] = dis.arrays[dis.argInts[0]][dis.argInts[1]];
              } else {
                dis.arrays[dis.argKinds[2]][dis.argSlots[2]] = dis.arrays[dis.argInts[0]][dis.argInts[1]];
              }
              break;
            }
            case 38: {
              // Branch less than
              if (dis.argCount == 2) {
                // The two-argument form jumps to the entry-relative target when the first argument
                // is below the selected value.
                if (dis.argInts[0] < ScriptInterpreter.resultInts[24]) {
                  this.pc = this.offsets[this.frame[0]] + dis.argInts[1];
                }
              } else {
                // The three-argument form falls through only when the selected value is above the
                // first bound and at most the second. With bounds 2 and 5, selected values 3 to 5
                // fall through, while 2 or 6 jump.
                if (dis.argInts[0] >= ScriptInterpreter.resultInts[24] || dis.argInts[1] < ScriptInterpreter.resultInts[24]) {
                  this.pc = this.offsets[this.frame[0]] + dis.argInts[2];
                }
              }
              break;
            }
            case 32: {
              // Branch less than or equals
              if (dis.argInts[0] <= 0) {
                this.pc = this.offsets[this.frame[0]] + dis.argInts[1];
              }
              break;
            }
            case 33: {
              // Branch greater than
              if (dis.argInts[0] > 0) {
                this.pc = this.offsets[this.frame[0]] + dis.argInts[1];
              }
              break;
            }
            case 39: {
              // Jump
              this.pc = this.offsets[this.frame[0]] + dis.argInts[0];
              break;
            }
            case 34: {
              // Choose
              ScriptInterpreter.resultInts[25] = dis.argInts[0] > 0 ? dis.argInts[1] : dis.argInts[2];
              break;
            }
            case 35: {
              // Set
              if (dis.argCount == 2) {
                // With two arguments, the first must be a reference and receives the second's
                // value; a kind-0 reference to slot 3 sets the wait countdown directly. With
                // three, kind and slot come from the first two values, which allows a computed
                // destination.
                dis.arrays[dis.argKinds[0]][dis.argSlots[0]] = dis.argInts[1];
              } else {
                dis.arrays[dis.argInts[0]][dis.argInts[1]] = dis.argInts[2];
              }
              break;
            }
            case 40: {
              // Wait
              this.frame[3] = dis.argInts[0];
              break;
            }
            case 44: {
              // Spawn cutter
              GameScreen.board.enterMap(dis.argInts[0], (dis.argInts[1] << 8) + dis.argInts[2], (dis.argInts[3] << 8) + dis.argInts[4], (byte) dis.argInts[5], dis.argCount == 7);
              break;
            }
            case 46: {
              // Switch scene
              if (dis.argCount == 1) {
                dis.host.pauseSubMenu();
              }
              dis.host.requestScene(dis.argInts[0]);
              if (dis.argCount == 2) {
                if (dis.argInts[1] != 0)
                  dis.host.enterScene();
              }
              break;
            }
            case 49: {
              // Pause dialog thread
              dis.host.pauseSubMenu();
              break;
            }
            case 50: {
              // Resume dialog thread
              dis.host.resumeSubMenu();
              break;
            }
            case 52: {
              // Look at player
              dis.host.scrollToPlayer();
              break;
            }
            case 55: {
              // Set player scrolling mode
              GameScreen.player.setState((byte) dis.argInts[0]);
              break;
            }
            case 59: {
              // Set scroll position
              dis.host.move(dis.argInts[0], dis.argInts[1]);
              break;
            }
            case 51: {
              // Set player interaction flags
              GameScreen.player.onBlock((byte) dis.argInts[0]);
              break;
            }
            case 53: {
              // Set player location
              GameScreen.player.onKey(dis.argInts[0]);
              break;
            }
            case 45: {
              // Load text into dialog box (white)
              dis.host.showHint(dis.argInts[0]);
              break;
            }
            case 48: {
              // Load text into dialog box (choice)
              dis.host.showMessage(dis.argInts[0]);
              break;
            }
            case 43: {
              // Shop
              dis.host.pauseSubMenu();
              // Acts like the one-argument form of opcode 46 with a fixed scene number.
              dis.host.requestScene(0x1D);
              break;
            }
            case 57: {
              // Disable the keyboard & pause the original thread
              dis.host.lockInput();
              break;
            }
            case 58: {
              // Enable the keyboard & resume the original thread
              dis.host.unlockInput();
              break;
            }
            case 84: {
              // Disable the cursor
              GameScreen.openDialog();
              break;
            }
            case 56: {
              // Destroy the dialog box
              MainGame.placeholder();
              break;
            }
            case 85: {
              // Show the cursor
              GameScreen.openMenu();
              break;
            }
            case 60: {
              // Finish
              dis.host.release();
              break;
            }
            case 61: {
              // Resets the interactee slot
              GameScreen.selectedIndex2 = 0xFFFFFF;
              break;
            }
            case 62: {
              // Reset menu lists
              dis.host.resetLists();
              break;
            }
            case 87: {
              GameScreen.upgradeTypeTwo((byte) dis.argInts[0]);
              break;
            }
            case 88: {
              // Unlock a craft grid (loose pieces)
              GameScreen.activateTypeTwo((byte) dis.argInts[0]);
              break;
            }
            case 83: {
              // Spawn an actor
              MainGame.placeMonster((byte) dis.argInts[0], (byte) dis.argInts[1], (byte) dis.argInts[2], (byte) dis.argInts[3]);
              break;
            }
            case 66: {
              GameScreen.removeNpc((byte) dis.argInts[0]);
              break;
            }
            case 82: {
              // Gain item
              dis.host.gainItemCount((byte) dis.argInts[0], (byte) dis.argInts[1]);
              break;
            }
            case 70: {
              // Takes the player to the finish dialog
              dis.host.finishQuest((byte) dis.argInts[0]);
              break;
            }
            case 89: {
              GameScreen.applyTypeTwoValue(dis.argInts[0]);
              break;
            }
            case 71: {
              // Spawns a furniture object
              MainGame.spawnPickup((byte) dis.argInts[0], (byte) dis.argInts[1], (dis.argInts[2] << 8) + dis.argInts[3], (dis.argInts[4] << 8) + dis.argInts[5]);
              break;
            }
            case 72: {
              // Set tool type
              GameScreen.setSlotValue((byte) dis.argInts[0], (byte) dis.argInts[1]);
              break;
            }
            case 73: {
              // Set tool strength
              GameScreen.setSlotKey((byte) dis.argInts[0], dis.argInts[1]);
              break;
            }
            case 75: {
              // Refresh menus
              GameScreen.markRefresh();
              break;
            }
            case 76: {
              // Input - text dialog
              TechTree.incCountA();
              break;
            }
            case 77: {
              // Input - text dialog (continuous)
              TechTree.incCountB();
              break;
            }
            case 78: {
              // Accept a quest
              dis.host.acceptQuest((byte) dis.argInts[0]);
              break;
            }
            case 79: {
              // Reset game data
              GameScreen.resetGameState();
              break;
            }
            case 80: {
              // Enable save flag
              dis.host.enableSaveFlag();
              break;
            }
            case 81: {
              // Add toolbar item
              dis.host.addToolItem((byte) dis.argInts[0]);
              break;
            }
            case 63: {
              // Accept a commission
              dis.host.acceptCommission((byte) dis.argInts[0]);
              break;
            }
            case 64: {
              dis.host.loseItem((byte) dis.argInts[0]);
              break;
            }
            case 67: {
              // Override keyboard
              TechTree.markProgress(dis.argInts[0]);
              break;
            }
            case 68: {
              // Override keyboard
              TechTree.markAltProgress(dis.argInts[0]);
              break;
            }
            case 69: {
              // Reads no arguments, though the instruction still carries the one argument entry
              // the decoder always consumes.
              dis.host.finishCommission();
              break;
            }
            case 65: {
              dis.host.gainItem((byte) dis.argInts[0]);
              break;
            }
            case 74: {
              // Set tool slot
              GameScreen.setSlotState((byte) dis.argInts[0], (byte) dis.argInts[1]);
              break;
            }
            case 86: {
              // Reset everything tutorials
              GameScreen.resetProgress();
              break;
            }
            case 90: {
              // Unlock a feature
              dis.host.unlockFeature((byte) dis.argInts[0]);
              break;
            }
            case 91: {
              // Give a free item (in catalogue)
              dis.host.giveRewardItem((byte) dis.argInts[0]);
              break;
            }
            case 92: {
              // Bring in the first commission giver
              GameScreen.ensureFirstGiver();
              break;
            }
            case 93: {
              // Unlock a craft recipe
              dis.host.unlockRecipe(dis.argInts[0]);
              break;
            }
            case 94: {
              // Set lead menu (item)
              GameScreen.setItemFlag((byte) dis.argInts[0], dis.argInts[1] > 0);
              break;
            }
            case 95: {
              // Set lead menu (catalogue)
              GameScreen.setPlayerFlag(dis.argInts[0] > 0);
              break;
            }
            case 96: {
              // Set lead menu (tools)
              GameScreen.setToolFlag(dis.argInts[0] > 0);
              break;
            }
          }
        }
      }
    }
  }
}
