/*
 * Tracks progress through two linked sets of stages: a main track with one entry per tierOf
 * element and a shorter alternate track. Each stage lists requirements in parallel tables, and
 * each stage has a status code: 0 not yet open, 3 open, 2 placed in a slot, 1 completed. addSlot
 * puts an open stage into one of four slots, isAvailable decides when its requirements are met,
 * and applyUnlock consumes its items, completes it and opens successors through isBlocked.
 * resetState must run before everything else because it allocates the progress and status arrays;
 * saveState and loadState copy them per save slot through GameCanvas, and refreshFlags turns the
 * state into Troop flags.
 */
package app.game;

import app.game.ui.GameScreen;
import app.game.ui.MainGame;
import app.support.GameCanvas;

public final class TechTree {
  /**
   * Tier of each main-track stage, indexed by stage. The values ascend, so each tier's stages are
   * contiguous; tier 2, for example, covers stages 10 to 14. Its length of 71 is the main-track
   * stage count. A stage's tier is compared with MainGame.getTrack(1), so a gated requirement only
   * counts while that track value equals the stage's tier.
   */
  public static final byte[] tierOf = new byte[]{0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2, 2, 3, 3, 3, 3, 3, 4, 4, 4, 4, 4, 5, 5, 5, 5, 5, 6, 6, 6, 6, 6, 7, 7, 7, 7, 7, 8, 8, 8, 8, 8, 9, 9, 9, 9, 10, 10, 10, 10, 10, 11, 11, 11, 11, 12, 12, 12, 12, 12, 13, 13, 13, 13, 13, 14, 14, 14};
  /**
   * Tier of each alternate-track stage; the mapping is the identity, so alternate stage n is gated
   * on track value n.
   */
  public static final byte[] tierIds = new byte[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12};
  /**
   * Requirement kinds per main stage, one inner entry per requirement. Type 1 is met by a nonzero
   * levelProgress cell, type 2 by holding at least the value's count of the item named by the
   * parameter, and type 3 by the extraProgress cell reaching the value. The three stageRequire
   * tables are parallel, so their inner arrays must keep equal lengths for each stage.
   */
  public static final byte[][]
      stageRequireTypes = new byte[][]{new byte[]{1}, new byte[]{1}, new byte[]{1}, new byte[]{1}, new byte[]{1}, new byte[]{2}, new byte[]{2}, new byte[]{2}, new byte[]{3, 3}, new byte[]{2}, new byte[]{2}, new byte[]{2}, new byte[]{2}, new byte[]{2}, new byte[]{2}, new byte[]{3}, new byte[]{3}, new byte[]{2}, new byte[]{2}, new byte[]{3}, new byte[]{2}, new byte[]{2, 2}, new byte[]{2}, new byte[]{2}, new byte[]{2}, new byte[]{3}, new byte[]{3}, new byte[]{2}, new byte[]{2, 2, 2}, new byte[]{2}, new byte[]{2}, new byte[]{2}, new byte[]{2}, new byte[]{2}, new byte[]{2}, new byte[]{2}, new byte[]{2, 2}, new byte[]{2}, new byte[]{2}, new byte[]{2, 2}, new byte[]{2}, new byte[]{3}, new byte[]{3}, new byte[]{3}, new byte[]{2}, new byte[]{2}, new byte[]{2}, new byte[]{2}, new byte[]{2}, new byte[]{2, 2, 2}, new byte[]{2}, new byte[]{2, 2}, new byte[]{3}, new byte[]{2}, new byte[]{2, 2}, new byte[]{3}, new byte[]{2}, new byte[]{2}, new byte[]{2}, new byte[]{1}, new byte[]{3}, new byte[]{2}, new byte[]{2}, new byte[]{3}, new byte[]{2}, new byte[]{2}, new byte[]{2}, new byte[]{2}, new byte[]{3}, new byte[]{3}, new byte[]{2}};
  /**
   * Same encoding for the 13 alternate stages; only stage 0 uses a type-1 requirement, and the
   * rest each need one item.
   */
  public static final byte[][] altStageRequireTypes = new byte[][]{new byte[]{1}, new byte[]{2}, new byte[]{2}, new byte[]{2}, new byte[]{2}, new byte[]{2}, new byte[]{2}, new byte[]{2}, new byte[]{2}, new byte[]{2}, new byte[]{2}, new byte[]{2}, new byte[]{2}};
  /**
   * For type 2 this is the item id passed to ItemBag. For type 3 it is the kind that advances the
   * counter, and a negative value accepts any kind; stage 52, for example, counts every kind
   * toward 20. Type-1 entries hold -1 and are not read.
   */
  public static final byte[][]
      stageRequireParams = new byte[][]{new byte[]{-1}, new byte[]{-1}, new byte[]{-1}, new byte[]{-1}, new byte[]{-1}, new byte[]{5}, new byte[]{17}, new byte[]{51}, new byte[]{1, 0}, new byte[]{37}, new byte[]{52}, new byte[]{54}, new byte[]{53}, new byte[]{38}, new byte[]{18}, new byte[]{8}, new byte[]{2}, new byte[]{80}, new byte[]{70}, new byte[]{1}, new byte[]{86}, new byte[]{20, 21}, new byte[]{59}, new byte[]{55}, new byte[]{56}, new byte[]{3}, new byte[]{2}, new byte[]{77}, new byte[]{20, 21, 22}, new byte[]{71}, new byte[]{60}, new byte[]{57}, new byte[]{63}, new byte[]{41}, new byte[]{89}, new byte[]{58}, new byte[]{23, 25}, new byte[]{24}, new byte[]{24}, new byte[]{62, 72}, new byte[]{61}, new byte[]{4}, new byte[]{5}, new byte[]{3}, new byte[]{3}, new byte[]{66}, new byte[]{46}, new byte[]{73}, new byte[]{24}, new byte[]{27, 26, 28}, new byte[]{65}, new byte[]{49, 48}, new byte[]{-1}, new byte[]{64}, new byte[]{27, 28}, new byte[]{-1}, new byte[]{67}, new byte[]{74}, new byte[]{92}, new byte[]{-1}, new byte[]{6}, new byte[]{69}, new byte[]{68}, new byte[]{-1}, new byte[]{94}, new byte[]{76}, new byte[]{96}, new byte[]{95}, new byte[]{-1}, new byte[]{6}, new byte[]{97}};
  public static final byte[][] altStageRequireParams = new byte[][]{new byte[]{-1}, new byte[]{78}, new byte[]{85}, new byte[]{79}, new byte[]{87}, new byte[]{81}, new byte[]{88}, new byte[]{82}, new byte[]{90}, new byte[]{83}, new byte[]{91}, new byte[]{84}, new byte[]{93}};
  /**
   * Targets: an item count for type 2, a counter value for type 3, and -1 for type-1 entries.
   * Stage 8, for example, needs its first counter (kind 1) at 3 and its second (kind 0) at 5.
   */
  public static final byte[][] stageRequireValues = new byte[][]{new byte[]{-1}, new byte[]{-1}, new byte[]{-1}, new byte[]{-1}, new byte[]{-1}, new byte[]{1}, new byte[]{2}, new byte[]{4}, new byte[]{3, 5}, new byte[]{5}, new byte[]{5}, new byte[]{3}, new byte[]{4}, new byte[]{8}, new byte[]{10}, new byte[]{8}, new byte[]{8}, new byte[]{1}, new byte[]{5}, new byte[]{10}, new byte[]{1}, new byte[]{6, 4}, new byte[]{6}, new byte[]{8}, new byte[]{4}, new byte[]{8}, new byte[]{12}, new byte[]{6}, new byte[]{14, 10, 20}, new byte[]{6}, new byte[]{8}, new byte[]{12}, new byte[]{6}, new byte[]{30}, new byte[]{1}, new byte[]{10}, new byte[]{6, 4}, new byte[]{10}, new byte[]{10}, new byte[]{5, 3}, new byte[]{6}, new byte[]{6}, new byte[]{8}, new byte[]{12}, new byte[]{12}, new byte[]{8}, new byte[]{25}, new byte[]{10}, new byte[]{18}, new byte[]{3, 3, 3}, new byte[]{10}, new byte[]{5, 4}, new byte[]{20}, new byte[]{8}, new byte[]{16, 12}, new byte[]{20}, new byte[]{6}, new byte[]{8}, new byte[]{1}, new byte[]{-1}, new byte[]{20}, new byte[]{8}, new byte[]{8}, new byte[]{15}, new byte[]{1}, new byte[]{8}, new byte[]{1}, new byte[]{1}, new byte[]{20}, new byte[]{10}, new byte[]{1}};
  public static final byte[][] altStageRequireValues = new byte[][]{new byte[]{-1}, new byte[]{1}, new byte[]{1}, new byte[]{1}, new byte[]{1}, new byte[]{1}, new byte[]{1}, new byte[]{1}, new byte[]{1}, new byte[]{1}, new byte[]{1}, new byte[]{1}, new byte[]{1}};
  /**
   * For each main stage, the highest main stage that must be complete before isBlocked lets it
   * open; every stage from 0 up to that index must have status 1. Stage 0 holds -1, so it needs no
   * predecessors.
   */
  private static byte[] maxLevel = new byte[]{-1, 0, 1, 2, 3, 4, 5, 6, 6, 6, 9, 10, 10, 12, 12, 14, 15, 16, 16, 18, 19, 19, 21, 21, 23, 24, 25, 26, 27, 27, 29, 30, 30, 30, 32, 34, 35, 35, 37, 38, 39, 40, 40, 42, 43, 44, 45, 46, 47, 48, 49, 49, 51, 52, 53, 54, 55, 56, 57, 58, 59, 60, 61, 62, 63, 64, 65, 66, 67, 68, 69};
  /**
   * For each alternate stage, the highest main stage that must be complete; alternate stage 1, for
   * example, opens once main stages 0 to 6 are complete.
   */
  private static byte[] prereqLimit = new byte[]{2, 6, 12, 15, 23, 28, 32, 37, 43, 46, 51, 56, 60};
  /**
   * Type-1 flags per main stage and requirement. resetState allocates it, so it is null before the
   * first reset.
   */
  public static byte[][] levelProgress;
  /**
   * Type-3 counters per main stage and requirement, with the same shape as levelProgress.
   */
  public static byte[][] extraProgress;
  public static byte[] status;
  public static byte[][] altLevelProgress;
  public static byte[][] altExtraProgress;
  private static byte[] altStatus;
  /**
   * Counter raised by incCountA, cleared by resetState and persisted per save slot; countB works
   * the same way.
   */
  public static int countA;
  public static int countB;
  public static byte trackThirteenState;
  public static byte trackFourteenState;
  /**
   * Running index shared by saveState and loadState while they walk the persisted arrays.
   */
  private static int workIndex;
  /**
   * Number of requirement cells across all main stages, computed once by computeTotals. It is the
   * stride between save slots for levelProgress and extraProgress; totalAltSlots plays the same
   * role for the alternate track.
   */
  private static int totalSlots;
  private static int totalAltSlots;
  /**
   * Filled by resetList(3) with main stages that evaluateSlot would accept; the first queueSize
   * entries are valid and the rest are -1.
   */
  public static final byte[] queue = new byte[5];
  public static int queueSize = 0;
  /**
   * resetList(2) copies the leading main-track slot contents here, bufferSize entries valid.
   */
  public static final byte[] buffer = new byte[3];
  public static int bufferSize = 0;
  /**
   * resetList(1) collects completed main stages from index 5 upward; it has 71 entries, the same
   * as tierOf.
   */
  public static final byte[] listBuffer = new byte[71];
  public static int listSize = 0;
  /**
   * Number of non-empty slots, including alternate slot 0, as last computed by countSlots.
   */
  public static int activeCount;
  /**
   * Slot 0 holds the alternate stage in progress and slots 1 to 3 hold main stages; -1 marks an
   * empty slot. compactSlots keeps slots 1 to 3 packed and ascending.
   */
  public static byte[] slots = new byte[4];

  /**
   * Decides whether tier id may be entered. Every main stage before the tier's first stage must be
   * complete, that first stage must be past 0, and alternate stages 0 to id-1 must be complete.
   * For id 2, stages 0 to 9 must be 1, stage 10 nonzero, and altStatus[0] and altStatus[1] must be
   * 1. Tiers 0 and 1 skip these checks, but a set GameScreen flag for id refuses every tier.
   */
  public static boolean canUnlock(byte id) {
    if (GameScreen.isFlagSet(id)) {
      return false;
    }

    int i;
    if (id != 0 && id != 1) {
      // The loop stops at the first stage of the tier. If no stage carries tier id, every main
      // stage must be complete.
      for (i = 0; i < tierOf.length; ++i) {
        if (tierOf[i] == id) {
          if (getStatus(i, true) == 0) {
            return false;
          }
          break;
        }

        if (getStatus((byte) i, true) != 1) {
          return false;
        }
      }

      for (i = 0; i < id; ++i) {
        // The length test keeps ids beyond the alternate track from indexing past altStatus.
        if (i < altStatus.length && altStatus[i] != 1) {
          return false;
        }
      }
    }

    return true;
  }

  /**
   * Returns true only for a stage still at status 0 whose prerequisites are all complete;
   * applyUnlock uses that result to set the stage to 3. A stage that is open, slotted or completed
   * always yields false.
   */
  private static boolean isBlocked(byte id, boolean mainTrack) {
    int i;
    if (mainTrack) {
      // Stage 5 opens as soon as stage 4 is complete, without the general rule's check of stages 0
      // to 3.
      if (id == 5 && getStatus(4, true) == 1 && getStatus(5, true) == 0) {
        return true;
      }

      if (maxLevel[id] < 0 && status[id] == 0) {
        return true;
      }

      for (i = 0; i <= maxLevel[id]; ++i) {
        if (status[i] != 1) {
          return false;
        }
      }

      // A main stage of tier t also needs alternate stages 0 to t-1 complete. Stage 8 (tier 1,
      // maxLevel 6), for example, needs main stages 0 to 6 and altStatus[0].
      for (i = 0; i < tierOf[id] && i < altStatus.length; ++i) {
        if (altStatus[i] != 1) {
          return false;
        }
      }

      if (status[id] == 0) {
        return true;
      }
    } else {
      if (prereqLimit[id] < 0 && altStatus[id] == 0) {
        return true;
      }

      // Alternate stages depend only on main-track completion, up to prereqLimit[id].
      for (i = 0; i <= prereqLimit[id]; ++i) {
        if (status[i] != 1) {
          return false;
        }
      }

      if (altStatus[id] == 0) {
        return true;
      }
    }

    return false;
  }

  /**
   * Returns the counter of the first type-3 requirement on the stage that matches kind or accepts
   * any kind, but only while MainGame.getTrack(1) equals the stage's tier. With no match, or with
   * a wrong tier, the result is 0.
   */
  public static int getProgress(byte kind, byte stage, boolean mainTrack) {
    if (mainTrack) {
      for (int i = 0; i < stageRequireTypes[stage].length; ++i) {
        if (stageRequireTypes[stage][i] == 3 && (stageRequireParams[stage][i] == kind
            || stageRequireParams[stage][i] < 0) && MainGame.getTrack(1) == tierOf[stage]) {
          return extraProgress[stage][i];
        }
      }
    } else {
      for (int i = 0; i < altStageRequireTypes[stage].length; ++i) {
        if (altStageRequireTypes[stage][i] == 3 && (altStageRequireParams[stage][i] == kind
            || altStageRequireParams[stage][i] < 0) && MainGame.getTrack(1) == tierIds[stage]) {
          return altExtraProgress[stage][i];
        }
      }
    }

    return 0;
  }

  public static void incCountA() {
    ++countA;
  }

  public static void incCountB() {
    ++countB;
  }

  /**
   * Counts the requirement cells once; a totalSlots of 0 means not yet computed. It must run after
   * resetState has allocated the arrays, and the totals it stores fix the save-slot stride, so
   * save and load must see the same shapes.
   */
  private static void computeTotals() {
    if (totalSlots == 0) {
      totalSlots = 0;
      int i;
      int j;
      for (i = 0; i < levelProgress.length; ++i) {
        for (j = 0; j < levelProgress[i].length; ++j) {
          ++totalSlots;
        }
      }

      totalAltSlots = 0;
      for (i = 0; i < altLevelProgress.length; ++i) {
        for (j = 0; j < altLevelProgress[i].length; ++j) {
          ++totalAltSlots;
        }
      }
    }
  }

  /**
   * Writes the state for save slot GameScreen.saveSlot. Each array uses its own fixed constant as
   * the second argument of writePackedInt. The index is saveSlot times the array's size plus the
   * position, so save slots occupy disjoint ranges: with 71 statuses, save slot 2 writes status to
   * indices 142 to 212. loadState reads the same layout, so constants and order must stay paired.
   */
  public static void saveState() {
    int i;
    int j;
    computeTotals();
    workIndex = GameScreen.saveSlot * totalSlots;

    // levelProgress and extraProgress share one running index, so each cell sits at the same
    // position in both areas.
    for (i = 0; i < levelProgress.length; ++i) {
      for (j = 0; j < levelProgress[i].length; ++j) {
        GameCanvas.writePackedInt(levelProgress[i][j], 8849, workIndex);
        GameCanvas.writePackedInt(extraProgress[i][j], 19073, workIndex);
        ++workIndex;
      }
    }

    for (i = 0; i < status.length; ++i) {
      workIndex = i + GameScreen.saveSlot * status.length;
      GameCanvas.writePackedInt(status[i], 29297, workIndex);
    }

    workIndex = GameScreen.saveSlot * totalAltSlots;

    for (i = 0; i < altLevelProgress.length; ++i) {
      for (j = 0; j < altLevelProgress[i].length; ++j) {
        GameCanvas.writePackedInt(altLevelProgress[i][j], 32705, workIndex);
        GameCanvas.writePackedInt(altExtraProgress[i][j], 33329, workIndex);
        ++workIndex;
      }
    }

    for (i = 0; i < altStatus.length; ++i) {
      workIndex = i + GameScreen.saveSlot * altStatus.length;
      GameCanvas.writePackedInt(altStatus[i], 33953, workIndex);
    }

    for (i = 0; i < 4; ++i) {
      // Four slots per save slot, so the shift by 2 multiplies by 4.
      workIndex = i + (GameScreen.saveSlot << 2);
      GameCanvas.writePackedInt(slots[i], 34577, workIndex);
    }

    // The counters take one cell per save slot, indexed by the save slot itself.
    GameCanvas.writePackedInt(countA, 34769, GameScreen.saveSlot);
    GameCanvas.writePackedInt(countB, 34817, GameScreen.saveSlot);
  }

  /**
   * Mirror of saveState, narrowing each value to a byte. The arrays must already be allocated with
   * the saved shapes, as resetState leaves them, because only their cells are filled.
   */
  public static void loadState() {
    int i;
    int j;
    computeTotals();
    workIndex = GameScreen.saveSlot * totalSlots;

    for (i = 0; i < levelProgress.length; ++i) {
      for (j = 0; j < levelProgress[i].length; ++j) {
        levelProgress[i][j] = (byte) GameCanvas.readPackedInt(8849, workIndex);
        extraProgress[i][j] = (byte) GameCanvas.readPackedInt(19073, workIndex);
        ++workIndex;
      }
    }

    for (i = 0; i < status.length; ++i) {
      workIndex = i + GameScreen.saveSlot * status.length;
      status[i] = (byte) GameCanvas.readPackedInt(29297, workIndex);
    }

    workIndex = GameScreen.saveSlot * totalAltSlots;

    for (i = 0; i < altLevelProgress.length; ++i) {
      for (j = 0; j < altLevelProgress[i].length; ++j) {
        altLevelProgress[i][j] = (byte) GameCanvas.readPackedInt(32705, workIndex);
        altExtraProgress[i][j] = (byte) GameCanvas.readPackedInt(33329, workIndex);
        ++workIndex;
      }
    }

    for (i = 0; i < altStatus.length; ++i) {
      workIndex = i + GameScreen.saveSlot * altStatus.length;
      altStatus[i] = (byte) GameCanvas.readPackedInt(33953, workIndex);
    }

    for (i = 0; i < 4; ++i) {
      workIndex = i + (GameScreen.saveSlot << 2);
      slots[i] = (byte) GameCanvas.readPackedInt(34577, workIndex);
    }

    countA = GameCanvas.readPackedInt(34769, GameScreen.saveSlot);
    countB = GameCanvas.readPackedInt(34817, GameScreen.saveSlot);
    // Repacks the loaded slots and recomputes activeCount from them.
    countSlots();
  }

  /**
   * Starts a new game. It empties all four slots, allocates one progress row per stage sized to
   * that stage's requirement count, and zeroes all statuses and counters.
   */
  public static void resetState() {
    int i;
    for (i = 0; i < slots.length; ++i) {
      slots[i] = -1;
    }

    levelProgress = new byte[stageRequireTypes.length][];
    extraProgress = new byte[stageRequireTypes.length][];

    int j;
    for (i = 0; i < levelProgress.length; ++i) {
      levelProgress[i] = new byte[stageRequireTypes[i].length];
      extraProgress[i] = new byte[stageRequireTypes[i].length];

      for (j = 0; j < levelProgress[i].length; ++j) {
        levelProgress[i][j] = 0;
        extraProgress[i][j] = 0;
      }
    }

    status = new byte[stageRequireTypes.length];

    for (i = 0; i < status.length; ++i) {
      status[i] = 0;
    }

    altLevelProgress = new byte[altStageRequireTypes.length][];
    altExtraProgress = new byte[altStageRequireTypes.length][];

    for (i = 0; i < altLevelProgress.length; ++i) {
      altLevelProgress[i] = new byte[altStageRequireTypes[i].length];
      altExtraProgress[i] = new byte[altStageRequireTypes[i].length];

      for (j = 0; j < altLevelProgress[i].length; ++j) {
        altLevelProgress[i][j] = 0;
        altExtraProgress[i][j] = 0;
      }
    }

    altStatus = new byte[altStageRequireTypes.length];

    for (i = 0; i < altStatus.length; ++i) {
      altStatus[i] = 0;
    }

    countB = 0;
    countA = 0;
    // Main stage 0 is the only stage open at the start; the others wait for applyUnlock's
    // isBlocked scan.
    status[0] = 3;
  }

  public static byte getStatus(int id, boolean mainTrack) {
    return mainTrack ? status[id] : altStatus[id];
  }

  /**
   * True when every requirement of the stage is met right now; a negative id, as an empty slot
   * holds, is never available. Stage 13 needs 8 of item 38, so it is false while the bag holds 7.
   * Type-1 requirements pass only after markProgress or markAltProgress, and item checks ignore
   * the current track.
   */
  public static boolean isAvailable(int id, boolean mainTrack) {
    if (id < 0) {
      return false;
    }

    int i;
    if (mainTrack) {
      for (i = 0; i < stageRequireTypes[id].length; ++i) {
        switch (stageRequireTypes[id][i]) {
          case 1:
            if (levelProgress[id][i] <= 0) {
              return false;
            }
            break;
          case 2:
            if (ItemBag.getCount(stageRequireParams[id][i]) < stageRequireValues[id][i]) {
              return false;
            }
            break;
          case 3:
            if (extraProgress[id][i] < stageRequireValues[id][i]) {
              return false;
            }
        }
      }
    } else {
      for (i = 0; i < altStageRequireTypes[id].length; ++i) {
        switch (altStageRequireTypes[id][i]) {
          case 1:
            if (altLevelProgress[id][i] <= 0) {
              return false;
            }
            break;
          case 2:
            if (ItemBag.getCount(altStageRequireParams[id][i]) < altStageRequireValues[id][i]) {
              return false;
            }
            break;
          case 3:
            if (altExtraProgress[id][i] < altStageRequireValues[id][i]) {
              return false;
            }
        }
      }
    }

    return true;
  }

  /**
   * Returns its first argument when the stage has a type-3 requirement whose parameter equals it
   * exactly, and -1 otherwise. Unlike addProgress and canAdvance, it ignores wildcard parameters
   * and the current track.
   */
  public static byte findKindSlot(byte requireType, byte stage, boolean mainTrack) {
    if (stage < 0) {
      return -1;
    }

    int i;
    if (mainTrack) {
      for (i = 0; i < stageRequireTypes[stage].length; ++i) {
        if (stageRequireTypes[stage][i] == 3 && stageRequireParams[stage][i] == requireType) {
          return requireType;
        }
      }
    } else {
      for (i = 0; i < altStageRequireTypes[stage].length; ++i) {
        if (altStageRequireTypes[stage][i] == 3 && altStageRequireParams[stage][i] == requireType) {
          return requireType;
        }
      }
    }

    return -1;
  }

  /**
   * Increments the counter of the first type-3 requirement matching requireType exactly or by
   * wildcard. With stage 8 and kind 0, requirement 0 (parameter 1) is skipped and
   * extraProgress[8][1] moves toward its target of 5. No track check or upper bound applies here;
   * canAdvance compares the counter with its target.
   */
  public static void addProgress(byte requireType, byte stage, boolean mainTrack) {
    if (stage < 0) {
      return;
    }

    int i;
    if (mainTrack) {
      for (i = 0; i < stageRequireTypes[stage].length; ++i) {
        if (stageRequireTypes[stage][i] == 3 && (stageRequireParams[stage][i] == requireType
            || stageRequireParams[stage][i] < 0)) {
          ++extraProgress[stage][i];
          // Only one counter advances per call, even when several requirements match.
          break;
        }
      }
    } else {
      for (i = 0; i < altStageRequireTypes[stage].length; ++i) {
        if (altStageRequireTypes[stage][i] == 3 && (altStageRequireParams[stage][i] == requireType
            || altStageRequireParams[stage][i] < 0)) {
          ++altExtraProgress[stage][i];
          break;
        }
      }
    }
  }

  /**
   * True when the stage has a type-3 requirement for kind, or for any kind, whose counter is still
   * below target (or ignoreLimit is set), while the current track equals the stage's tier. all
   * selects the main track, false the alternate one.
   */
  public static boolean canAdvance(byte kind, byte stage, boolean all, boolean ignoreLimit) {
    if (stage < 0) {
      return false;
    }

    int i;
    if (all) {
      for (i = 0; i < stageRequireTypes[stage].length; ++i) {
        if (stageRequireTypes[stage][i] == 3 && (stageRequireParams[stage][i] == kind
            || stageRequireParams[stage][i] < 0) && (
            extraProgress[stage][i] < stageRequireValues[stage][i] || ignoreLimit)
            && MainGame.getTrack(1) == tierOf[stage]) {
          return true;
        }
      }
    } else {
      for (i = 0; i < altStageRequireTypes[stage].length; ++i) {
        if (altStageRequireTypes[stage][i] == 3 && (altStageRequireParams[stage][i] == kind
            || altStageRequireParams[stage][i] < 0) && (
            altExtraProgress[stage][i] < altStageRequireValues[stage][i] || ignoreLimit)
            && MainGame.getTrack(1) == tierIds[stage]) {
          return true;
        }
      }
    }

    return false;
  }

  /**
   * Returns the target of the first requirement of the given type on the stage, under tier gating:
   * type 2 needs an exact item match, type 3 an exact or wildcard kind. Other types, or no match,
   * give 0. The stage is not range-checked, so the caller must pass a valid one.
   */
  public static int getRequireValue(byte requireType, byte kind, byte stage, boolean all) {
    int i;
    if (all) {
      switch (requireType) {
        case 2:
          for (i = 0; i < stageRequireTypes[stage].length; ++i) {
            if (stageRequireTypes[stage][i] == 2 && stageRequireParams[stage][i] == kind
                && MainGame.getTrack(1) == tierOf[stage]) {
              return stageRequireValues[stage][i];
            }
          }
          break;
        case 3:
          for (i = 0; i < stageRequireTypes[stage].length; ++i) {
            if (stageRequireTypes[stage][i] == 3 && (stageRequireParams[stage][i] == kind
                || stageRequireParams[stage][i] < 0)
                && MainGame.getTrack(1) == tierOf[stage]) {
              return stageRequireValues[stage][i];
            }
          }
      }
    } else {
      switch (requireType) {
        case 2:
          for (i = 0; i < altStageRequireTypes[stage].length; ++i) {
            if (altStageRequireTypes[stage][i] == 2 && altStageRequireParams[stage][i] == kind
                && MainGame.getTrack(1) == tierIds[stage]) {
              return altStageRequireValues[stage][i];
            }
          }
          break;
        case 3:
          for (i = 0; i < altStageRequireTypes[stage].length; ++i) {
            if (altStageRequireTypes[stage][i] == 3 && (altStageRequireParams[stage][i] == kind
                || altStageRequireParams[stage][i] < 0)
                && MainGame.getTrack(1) == tierIds[stage]) {
              return altStageRequireValues[stage][i];
            }
          }
      }
    }

    return 0;
  }

  /**
   * Returns how many items are still missing. For stage 13 (8 of item 38) with 3 held, it gives 8
   * - 3 = 5. Once enough are held, or on a wrong tier or with no matching requirement, it gives 0.
   */
  public static int getRemaining(byte kind, byte stage, boolean mainTrack) {
    if (stage < 0) {
      return 0;
    }

    int i;
    if (mainTrack) {
      for (i = 0; i < stageRequireTypes[stage].length; ++i) {
        if (stageRequireTypes[stage][i] == 2 && stageRequireParams[stage][i] == kind
            && ItemBag.getCount(kind) < stageRequireValues[stage][i]
            && MainGame.getTrack(1) == tierOf[stage]) {
          return stageRequireValues[stage][i] - ItemBag.getCount(kind);
        }
      }
    } else {
      for (i = 0; i < altStageRequireTypes[stage].length; ++i) {
        if (altStageRequireTypes[stage][i] == 2 && altStageRequireParams[stage][i] == kind
            && ItemBag.getCount(kind) < altStageRequireValues[stage][i]
            && MainGame.getTrack(1) == tierIds[stage]) {
          return altStageRequireValues[stage][i] - ItemBag.getCount(kind);
        }
      }
    }

    return 0;
  }

  /**
   * Item counterpart of canAdvance: true when the stage needs item kind and the bag holds fewer
   * than the target (or ignoreLimit is set), under tier gating.
   */
  public static boolean canAdvanceLevel(byte kind, byte stage, boolean all, boolean ignoreLimit) {
    if (stage < 0) {
      return false;
    }

    int i;
    if (all) {
      for (i = 0; i < stageRequireTypes[stage].length; ++i) {
        if (stageRequireTypes[stage][i] == 2 && stageRequireParams[stage][i] == kind && (
            ItemBag.getCount(kind) < stageRequireValues[stage][i] || ignoreLimit)
            && MainGame.getTrack(1) == tierOf[stage]) {
          return true;
        }
      }
    } else {
      for (i = 0; i < altStageRequireTypes[stage].length; ++i) {
        if (altStageRequireTypes[stage][i] == 2 && altStageRequireParams[stage][i] == kind && (
            ItemBag.getCount(kind) < altStageRequireValues[stage][i] || ignoreLimit)
            && MainGame.getTrack(1) == tierIds[stage]) {
          return true;
        }
      }
    }

    return false;
  }

  /**
   * Fixed value per level 0 to 12, and -1 otherwise. getThresholdB returns this plus 1 and
   * getThresholdC this plus 2 at every level; at level 7 the three give 33, 34 and 35.
   */
  public static int getThresholdA(byte level) {
    switch (level) {
      case 0:
        return 2;
      case 1:
        return 5;
      case 2:
        return 10;
      case 3:
        return 15;
      case 4:
        return 20;
      case 5:
        return 25;
      case 6:
        return 30;
      case 7:
        return 33;
      case 8:
        return 37;
      case 9:
        return 42;
      case 10:
        return 47;
      case 11:
        return 52;
      case 12:
        return 57;
      default:
        return -1;
    }
  }

  /**
   * One more than getThresholdA at each level 0 to 12; -1 otherwise.
   */
  public static int getThresholdB(byte level) {
    switch (level) {
      case 0:
        return 3;
      case 1:
        return 6;
      case 2:
        return 11;
      case 3:
        return 16;
      case 4:
        return 21;
      case 5:
        return 26;
      case 6:
        return 31;
      case 7:
        return 34;
      case 8:
        return 38;
      case 9:
        return 43;
      case 10:
        return 48;
      case 11:
        return 53;
      case 12:
        return 58;
      default:
        return -1;
    }
  }

  /**
   * Two more than getThresholdA at each level 0 to 12; -1 otherwise.
   */
  public static int getThresholdC(byte level) {
    switch (level) {
      case 0:
        return 4;
      case 1:
        return 7;
      case 2:
        return 12;
      case 3:
        return 17;
      case 4:
        return 22;
      case 5:
        return 27;
      case 6:
        return 32;
      case 7:
        return 35;
      case 8:
        return 39;
      case 9:
        return 44;
      case 10:
        return 49;
      case 11:
        return 54;
      case 12:
        return 59;
      default:
        return -1;
    }
  }

  /**
   * Gives -1 whenever the last MainGame.mapState entry is 2. Otherwise it returns getThresholdC
   * plus 1 for levels 1 to 5 and 8 to 12 (level 8: 39 becomes 40), and -1 for levels 0, 6, 7 and
   * any others.
   */
  public static int getSpecialA(byte level) {
    if (MainGame.mapState[MainGame.mapSize - 1] == 2) {
      return -1;
    } else {
      switch (level) {
        case 1:
          return 8;
        case 2:
          return 13;
        case 3:
          return 18;
        case 4:
          return 23;
        case 5:
          return 28;
        case 6:
        case 7:
        default:
          return -1;
        case 8:
          return 40;
        case 9:
          return 45;
        case 10:
          return 50;
        case 11:
          return 55;
        case 12:
          return 60;
      }
    }
  }

  /**
   * Returns getThresholdC plus 2 for levels 1 to 5 and 8 to 12 (level 1: 9), getThresholdC plus 1
   * at level 7 (36), and -1 for 0, 6 and any others. Unlike getSpecialA it ignores mapState.
   */
  public static int getSpecialB(byte level) {
    switch (level) {
      case 1:
        return 9;
      case 2:
        return 14;
      case 3:
        return 19;
      case 4:
        return 24;
      case 5:
        return 29;
      case 6:
      default:
        return -1;
      case 7:
        return 36;
      case 8:
        return 41;
      case 9:
        return 46;
      case 10:
        return 51;
      case 11:
        return 56;
      case 12:
        return 61;
    }
  }

  /**
   * Fixed lookup from id to a small number, with -1 for unlisted ids. Id 7 depends on state: it
   * gives 8 once main stage prereqLimit[8] (stage 43) is complete, and 0 before.
   */
  public static byte mapSlot(byte id) {
    switch (id) {
      case 7:
        if (getStatus(prereqLimit[8], true) == 1) {
          return 8;
        }

        return 0;
      case 8:
        return 6;
      case 10:
        return 4;
      case 11:
        return 11;
      case 12:
        return 12;
      case 17:
        return 1;
      case 18:
        return 2;
      case 19:
        return 0;
      case 20:
        return 10;
      case 21:
        return 3;
      case 22:
        return 5;
      case 23:
        return 7;
      case 24:
        return 9;
      default:
        return -1;
    }
  }

  /**
   * The result is used by refreshFlags as a Troop flag index. On the main track any kind up to 4
   * maps to 0 and anything larger to 15; refreshFlags passes stage ids here. On the alternate
   * track a table applies, where both 0 and 8 map to 7 and unknown values give -1.
   */
  public static byte mapKind(byte kind, boolean mainTrack) {
    if (mainTrack) {
      return (byte) (kind <= 4 ? 0 : 15);
    } else {
      switch (kind) {
        case 0:
          return 7;
        case 1:
          return 17;
        case 2:
          return 18;
        case 3:
          return 21;
        case 4:
          return 10;
        case 5:
          return 22;
        case 6:
          return 8;
        case 7:
          return 23;
        case 8:
          return 7;
        case 9:
          return 24;
        case 10:
          return 20;
        case 11:
          return 11;
        case 12:
          return 12;
        default:
          return -1;
      }
    }
  }

  /**
   * Completes a stage. It takes the stage's item costs from ItemBag, frees its slot and sets
   * status 1, repacks the slots, and opens every stage whose prerequisites now hold. Then it
   * applies Balance values to the player and may spawn a commission pickup. Items are removed even
   * when id sits in no slot; in that case the status stays as it was.
   */
  public static void applyUnlock(byte id, boolean mainTrack) {
    int i;
    if (mainTrack) {
      for (i = 0; i < stageRequireTypes[id].length; ++i) {
        if (stageRequireTypes[id][i] == 2) {
          ItemBag.remove(stageRequireParams[id][i], stageRequireValues[id][i]);
        }
      }
    } else {
      for (i = 0; i < altStageRequireTypes[id].length; ++i) {
        if (altStageRequireTypes[id][i] == 2) {
          ItemBag.remove(altStageRequireParams[id][i], altStageRequireValues[id][i]);
        }
      }
    }

    if (mainTrack) {
      // Main stages are searched for only in slots 1 to 3, and alternate stages only in slot 0.
      for (i = 1; i < slots.length; ++i) {
        if (slots[i] == id) {
          slots[i] = -1;
          status[id] = 1;
          break;
        }
      }
    } else if (slots[0] == id) {
      slots[0] = -1;
      altStatus[id] = 1;
    }

    compactSlots();
    countSlots();

    // This scan runs after the status change so the just-completed stage counts toward its
    // successors. isBlocked is true only for status-0 stages, so stages already open, slotted or
    // completed are not reset to 3.
    for (i = 0; i < stageRequireValues.length; ++i) {
      if (isBlocked((byte) i, true)) {
        status[i] = 3;
      }
    }

    for (i = 0; i < altStageRequireValues.length; ++i) {
      if (isBlocked((byte) i, false)) {
        altStatus[i] = 3;
      }
    }

    GameScreen.player.mass += Balance.getScale(id, mainTrack);
    GameScreen.player.onCollect(Balance.getWeight(id, mainTrack));
    // The pickup is spawned only when a giver exists and no entity of its type is present yet.
    if (MainGame.findCommissionGiver() >= 0
        && GameScreen.indexOfType(MainGame.findCommissionGiver()) < 0) {
      MainGame.spawnPickup(MainGame.findCommissionGiver(), (byte) 2, 454, 260);
    }

  }

  /**
   * Rebuilds one of three lists chosen by kind, clearing it to -1 first; any other kind does
   * nothing.
   */
  public static void resetList(byte kind) {
    int i;
    switch (kind) {
      case 1:
        listSize = 0;

        for (i = 0; i < listBuffer.length; ++i) {
          listBuffer[i] = -1;
        }

        // Stages below 5 are never listed.
        for (i = 5; i < status.length; ++i) {
          if (status[i] == 1) {
            listBuffer[listSize] = (byte) i;
            ++listSize;
          }
        }

        return;
      case 2:
        bufferSize = 0;

        for (i = 0; i < buffer.length; ++i) {
          buffer[i] = -1;
        }

        // Relies on compaction having moved empty slots to the end. The copy stops at the first
        // slot holding a value below 5, which includes an empty -1, so at most three entries are
        // copied.
        for (i = 1; i < slots.length; ++i) {
          if (slots[i] < 5) {
            break;
          }

          buffer[bufferSize] = slots[i];
          ++bufferSize;
        }

        return;
      case 3:
        queueSize = 0;

        for (i = 0; i < queue.length; ++i) {
          queue[i] = -1;
        }

        // The last main stage is excluded. With force set, evaluateSlot skips the full-slots and
        // mass tests, so only open stages (status 3) qualify.
        for (i = 5; i < stageRequireTypes.length - 1; ++i) {
          if (evaluateSlot((byte) i, true, true) == 0) {
            queue[queueSize] = (byte) i;
            ++queueSize;
          }
        }
      default:
    }
  }

  /**
   * Marks every type-1 requirement of a main stage as met and leaves other types alone. Main
   * stages 0 to 4 have only type-1 requirements, so this alone makes isAvailable true for them.
   */
  public static void markProgress(int stage) {
    for (int i = 0; i < stageRequireTypes[stage].length; ++i) {
      if (stageRequireTypes[stage][i] == 1) {
        levelProgress[stage][i] = 1;
      }
    }

  }

  /**
   * Alternate counterpart of markProgress; only alternate stage 0 has a type-1 requirement.
   */
  public static void markAltProgress(int stage) {
    for (int i = 0; i < altStageRequireTypes[stage].length; ++i) {
      if (altStageRequireTypes[stage][i] == 1) {
        altLevelProgress[stage][i] = 1;
      }
    }

  }

  /**
   * Rebuilds Troop flags 0 to 28 from scratch. Main stages 0 to 5 set flags by status. Each filled
   * slot then sets 1 when its stage's requirements are met and 2 when they are not. While fewer
   * than four slots are used, every stage evaluateSlot would accept sets 3. Slot and candidate
   * flags are written only where Troop.resolveCollision of the mapped index returns 0.
   */
  public static void refreshFlags() {
    int i;
    for (i = 0; i < 29; ++i) {
      Troop.setFlag(i, (byte) 0);
    }

    for (i = 0; i <= 5; ++i) {
      switch (getStatus(i, true)) {
        case 1:
          // A completed stage sets nothing, except stage 5 outside debug mode.
          if (i != 5 || GameScreen.debugMode) {
            break;
          }

          Troop.setFlag(16, (byte) 3);
          break;
        case 2:
          // A slotted stage below 5 also sets flag 0 to 2, besides its own flag.
          if (i < 5) {
            Troop.setFlag(0, (byte) 2);
          }

          switch (i) {
            case 0:
              Troop.setFlag(2, (byte) 1);
              break;
            case 1:
              Troop.setFlag(6, (byte) 1);
              break;
            case 2:
              Troop.setFlag(19, (byte) 1);
              break;
            case 3:
              Troop.setFlag(1, (byte) 1);
              break;
            case 4:
              Troop.setFlag(15, (byte) 1);
              break;
            case 5:
              if (!GameScreen.flagT) {
                Troop.setFlag(5, (byte) 1);
              } else if (!GameScreen.confirmed2) {
                Troop.setFlag(9, (byte) 1);
              }
          }
          break;
        case 3:
          if (i < 5) {
            Troop.setFlag(0, (byte) 3);
          } else {
            Troop.setFlag(15, (byte) 3);
          }
      }
    }

    for (i = 1; i < 4; ++i) {
      if (slots[i] >= 0 && isAvailable(slots[i], true) && Troop.resolveCollision(mapKind(slots[i],
          true)) == 0) {
        Troop.setFlag(mapKind(slots[i], true), (byte) 1);
      }
    }

    if (slots[0] >= 0 && isAvailable(slots[0], false) && Troop.resolveCollision(mapKind(slots[0],
        false)) == 0) {
      Troop.setFlag(mapKind(slots[0], false), (byte) 1);
    }

    for (i = 1; i < 4; ++i) {
      if (slots[i] >= 0 && !isAvailable(slots[i], true) && Troop.resolveCollision(mapKind(slots[i],
          true)) == 0) {
        Troop.setFlag(mapKind(slots[i], true), (byte) 2);
      }
    }

    if (slots[0] >= 0 && !isAvailable(slots[0], false) && Troop.resolveCollision(mapKind(slots[0],
        false)) == 0) {
      Troop.setFlag(mapKind(slots[0], false), (byte) 2);
      // Extra flag for the case where alternate slot 0 holds alternate stage 0 and
      // resolveCollision(7) returns 2 after flag 7 was set.
      if (mapKind(slots[0], false) == 7 && Troop.resolveCollision(7) == 2 && slots[0] == 0) {
        Troop.setFlag(19, (byte) 1);
      }
    }

    // Candidate stages are flagged only while at least one slot is free.
    if (activeCount < 4) {
      for (i = 0; i < stageRequireTypes.length; ++i) {
        if (evaluateSlot((byte) i, true, true) == 0 && Troop.resolveCollision(mapKind((byte) i,
            true)) == 0) {
          Troop.setFlag(mapKind((byte) i, true), (byte) 3);
        }
      }

      for (i = 0; i < altStageRequireTypes.length; ++i) {
        if (evaluateSlot((byte) i, false, true) == 0 && Troop.resolveCollision(mapKind((byte) i,
            false)) == 0) {
          Troop.setFlag(mapKind((byte) i, false), (byte) 3);
        }
      }
    }

    if (MainGame.isSpecialEnding()) {
      Troop.setFlag(3, (byte) 1);
    }

  }

  /**
   * Returns 0 when the stage may be placed, 1 when it may not, 2 when all four slots are full and
   * force is false, and 3 when it already sits in a main slot ahead of the first free one. Only
   * open stages (status 3) can get 0. countSlots runs first in every call, so the slots are
   * compacted as a side effect even when force is set.
   */
  public static byte evaluateSlot(byte stage, boolean mainTrack, boolean force) {
    int i;
    if (countSlots() >= 4 && !force) {
      return 2;
    }

    if (getStatus(stage, mainTrack) == 3) {
      if (mainTrack) {
        // Main stage 0 skips the mass and slot checks.
        if (stage == 0) {
          return 0;
        }

        // Other main stages need player mass of at least Balance.getOffset, unless forced.
        if (Balance.getOffset(stage, mainTrack) > GameScreen.player.mass && !force) {
          return 1;
        }

        // With force set, the loop always returns at i = 1, giving 3 if slots[1] holds the stage
        // and 0 otherwise.
        for (i = 1; i < 4; ++i) {
          if (slots[i] == stage) {
            return 3;
          }

          if (slots[i] < 0 || force) {
            return 0;
          }
        }
      } else if (slots[0] < 0) {
        return 0;
      }
    }

    return 1;
  }

  /**
   * Compacts the slots, then counts every non-empty slot including alternate slot 0, storing the
   * count in activeCount.
   */
  public static int countSlots() {
    compactSlots();
    activeCount = 0;

    for (int i = 0; i < slots.length; ++i) {
      if (slots[i] >= 0) {
        ++activeCount;
      }
    }

    return activeCount;
  }

  // Moves filled main-track slots forward and sorts them by id.
  private static void compactSlots() {
    int i;
    int j;
    // The first pass fills each empty main slot from the nearest later filled slot, so {a, -1, 9,
    // 6} becomes {a, 9, 6, -1}. Slot 0 is never touched.
    for (i = 1; i < slots.length - 1; ++i) {
      for (j = i + 1; j < slots.length; ++j) {
        if (slots[i] < 0 && slots[j] >= 0) {
          slots[i] = slots[j];
          slots[j] = -1;
        }
      }
    }

    // The second pass sorts in ascending order. The slots[j] >= 0 test keeps empty slots at the
    // end, so {a, 9, 6, -1} becomes {a, 6, 9, -1}.
    for (i = 1; i < slots.length - 1; ++i) {
      for (j = i + 1; j < slots.length; ++j) {
        if (slots[i] > slots[j] && slots[j] >= 0) {
          byte temp = slots[i];
          slots[i] = slots[j];
          slots[j] = temp;
        }
      }
    }

  }

  /**
   * For the main track it puts id into the first empty slot of 1 to 3, sets status 2 and returns
   * at once. On that path the repack and the activeCount update wait for the next countSlots call,
   * and if no slot is free nothing changes. For the alternate track it overwrites slot 0 whatever
   * it holds and sets status 2.
   */
  public static void addSlot(byte id, boolean mainTrack) {
    if (mainTrack) {
      for (int i = 1; i < slots.length; ++i) {
        if (slots[i] < 0) {
          slots[i] = id;
          status[id] = 2;
          return;
        }
      }
    } else {
      slots[0] = id;
      altStatus[id] = 2;
    }

    compactSlots();
    countSlots();
  }
}
