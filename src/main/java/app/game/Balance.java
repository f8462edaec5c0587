/*
 * Computes actor stats from facing and stage: stage 1 uses base formulas plus player status
 * bonuses, and other stages scale them by fixed percentages or by GameScreen.fillValue. Damage
 * builds on armor, speed on sight, sell value on price and crit chance on mana. A second group
 * turns a slot index into a row for offset, scale and weight. Every step passes through the static
 * tempValue.
 */
package app.game;

import app.game.ui.GameScreen;
import app.game.ui.MainGame;
import app.support.GameCanvas;

public final class Balance
{
  /**
   * Scratch slot written by most methods, nested calls included, so its value is only meaningful
   * right after it is assigned.
   */
  static int tempValue;

  public static int getHitPoints(Actor actor)
  {
    if (actor.stage == 1)
      return 30 + (actor.facing - 1) * 20;
    // Non-stage-1 actors get 150 percent, five times that at stage 5: facing 3 gives 70 at stage
    // 1, 105 otherwise, 525 at stage 5.
    return (30 + (actor.facing - 1) * 20) * 15 * (actor.stage == 5 ? 5 : 1) / 10;
  }

  public static int getCooldown(Actor actor) {
    // Based on the player's facing rather than the given actor's; any stage other than 1 gets 0.
    if (actor.stage == 1) return 20 + (GameScreen.player.facing - 1) * 15;
    return 0;
  }

  public static int getDamage(Actor actor)
  {
    tempValue = getArmor(actor);
    if (actor.stage == 1)
      return tempValue * (GameScreen.player.hasStatus(1) ? 115 : 100) / 100;
    return tempValue;
  }

  public static int getArmor(Actor actor)
  {
    tempValue = 25 + (actor.facing - 1) * 7;
    if (actor.stage == 1) return tempValue;
    // Facing 3 gives 39; fillValue 0, 1 or 2 cuts it by integer percent to 29, 31 or 33, and any
    // other value keeps 39.
    switch (GameScreen.fillValue) {
    case 0:
      return tempValue * 75 / 100;
    case 1:
      return tempValue * 80 / 100;
    case 2:
      return tempValue * 85 / 100;
    }

    return tempValue;
  }

  public static int getSpeed(Actor actor)
  {
    tempValue = getSight(actor);
    if (actor.stage == 1)
      return tempValue * (GameScreen.player.hasStatus(1) ? 115 : 100) / 100;
    return tempValue;
  }

  public static int getSight(Actor actor)
  {
    tempValue = 12 + (actor.facing - 1) * 5;
    if (actor.stage == 1)
      return tempValue;
    // Times 8/10 through a shift: 22 becomes 176 / 10 = 17.
    return (tempValue << 3) / 10;
  }

  public static int getPrice(Actor actor)
  {
    tempValue = 78 + (actor.facing - 1) / 4;
    if (actor.stage == 1)
      return tempValue;
    return tempValue * 12 / 10;
  }

  public static int getSellValue(Actor actor)
  {
    tempValue = getPrice(actor);
    if (actor.stage == 1)
      return tempValue * (GameScreen.player.hasStatus(2) ? 115 : 100) / 100;
    return tempValue;
  }

  public static int getDelay(Actor actor)
  {
    tempValue = 10 + (actor.facing - 1) / 4;
    if (actor.stage == 1)
      return tempValue;
    return tempValue / 2;
  }

  public static int getMana(Actor actor)
  {
    return 15 + (actor.facing - 1) / 4;
  }

  public static int getNetDamage(Actor actor1, Actor actor2)
  {
    // Actor1's sell value less actor2's delay taken as a percent: 80 against a delay of 12 gives
    // 80 * 88 / 100 = 70.
    return getSellValue(actor1) * (100 - getDelay(actor2)) / 100;
  }

  public static int getCritChance(Actor actor)
  {
    tempValue = getMana(actor);
    if (actor.stage == 1)
      return tempValue * (GameScreen.player.hasStatus(2) ? 115 : 100) / 100;
    return (tempValue << 3) / 10;
  }

  public static int rollDamage(Actor attacker, Actor defender)
  {
    // Attack minus defense, scaled by a roll between 80 and 120 percent: 44 minus 22 at 80 gives
    // 17. Any result at or below zero becomes 1.
    return (tempValue = (getDamage(attacker) - getSpeed(defender)) * GameCanvas.randomInRange(80, 120) / 100) <= 0 ? 1 : tempValue;
  }

  private static int mapIndexToRow(byte index, boolean hasSkillData)
  {
    if (!hasSkillData)
    {
      // find the first slot whose tier matches, -1 if none
      byte b = index;
      // If no slot's tier equals the given index, index stays -1, which maps to row 0.
      index = -1;
      for (int j = 0; j < TechTree.tierOf.length; j++)
        if (TechTree.tierOf[j] - 1 == b) { index = (byte)j; break; }
    }
    // Each block of five indices spans three rows: index 6 gives 7 % 5 = 2, so row 1 + 3 * 1 = 4.
    // Below -1 the remainder is negative, no case matches, and the old tempValue is returned.
    switch ((index + 1) % 5)
    {
    case 0:
      return tempValue = 0 + 3 * ((index + 1) / 5);
    case 1:
      return tempValue = 1 + 3 * ((index + 1) / 5);
    case 2:
      return tempValue = 1 + 3 * ((index + 1) / 5);
    case 3:
      return tempValue = 2 + 3 * ((index + 1) / 5);
    case 4:
      return tempValue = 2 + 3 * ((index + 1) / 5);
    }

    return tempValue;
  }

  public static int getOffset(byte index, boolean hasSkillData)
  {
    if (!hasSkillData) return 0;
    // Rows up to 3 give 0 and each row above adds 5, so row 4 gives 5.
    if ((tempValue = (mapIndexToRow(index, hasSkillData) - 3) * 5) < 0) return 0;
    return tempValue;
  }

  public static int getScale(byte index, boolean hasSkillData)
  {
    return mapIndexToRow(index, hasSkillData) * 40;
  }

  public static int getWeight(byte index, boolean hasSkillData)
  {
    return (int)(GameScreen.isqrt(mapIndexToRow(index, hasSkillData) * mapIndexToRow(index, hasSkillData) * mapIndexToRow(index, hasSkillData)) * 8L >> 10);
  }

  public static Actor createUnit(byte typeId, byte level, int tileX, int tileY, byte direction, GameScreen scr, byte extra, boolean flag)
  {
    MainGame.preload(MonsterTable.monsterSortOrders[typeId]);
    return new Creature(typeId, level, tileX, tileY, direction, scr, extra, flag);
  }
}
