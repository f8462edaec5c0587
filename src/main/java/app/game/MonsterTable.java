/*
 * Describes sixteen monster kinds as parallel constant arrays in an interface, so position i in
 * each table refers to the same monster. Any implementing class can read the tables by plain name.
 * Two tables, skillGroups and typeFlags, are filled by calls into the nested Tables class while
 * the interface is initialized, and every other table is a literal.
 */
package app.game;

public interface MonsterTable {
    /**
     * Interface fields are implicitly public, static and final, so the modifiers written here add
     * nothing. The array elements themselves stay writable.
     */
    static final String[] monsterNames = {"史莱姆", "馋嘴蛙", "火蘑菇", "巨斧鬼", "独角仙", "胖雷鸟", "幽灵师", "野猴王", "苍狼", "牛魔", "白煞", "毒蝎王", "食人花", "伏地龙", "董卓", "赤魔王"};
    static final byte[] monsterTiers = {2, 2, 2, 2, 4, 4, 4, 6, 4, 4, 2, 4, 2, 2, 2, 4};
    static final int[] monsterHealth = {721, 769, 529, 474, 279, 494, 813, 786, 52, 550, 10, 301, 739, 438, 256, 194};
    static final byte[] monsterRanges = {3, 7, 5, 4, 5, 7, 8, 8, 7, 8, 8, 8, 4, 16, 4, 10};
    static final int[] monsterGold = {726, 765, 538, 481, 286, 503, 825, 798, 61, 561, 22, 313, 745, 459, 264, 219};
    static final byte[] monsterCosts = {4, 4, 2, 4, 2, 10, 4, 6, 4, 3, 4, 3, 4, 4, 4, 6};
    static final int[] monsterExp = {730, 776, 540, 485, 288, 513, 825, 804, 65, 564, 26, 316, 749, 463, 268, 219};
    static final byte[] monsterArmor = {2, 2, 1, 2, 2, 2, 4, 3, 2, 4, 4, 3, 2, 5, 4, 6};
    static final int[] monsterSightRanges = {714, 751, 534, 468, 272, 487, 807, 778, 42, 541, 0, 290, 732, 427, 240, 184};
    static final byte[] monsterSkillCounts = {2, 2, 2, 3, 2, 4, 2, 4, 4, 2, 4, 3, 3, 2, 2, 2};
    static final int[] monsterMoveSpeeds = {716, 757, 526, 471, 274, 491, 809, 782, 46, 543, 4, 293, 735, 429, 242, 186};
    static final byte[] monsterFrameCounts = {5, 6, 3, 3, 5, 3, 4, 4, 6, 7, 6, 8, 4, 9, 14, 4};
    static final int[] monsterMaxHealth = {724, 763, 536, 478, 284, 501, 821, 794, 59, 558, 18, 309, 743, 454, 260, 213};
    static final byte[] monsterPrices = {2, 2, 2, 3, 2, 2, 4, 4, 2, 3, 4, 4, 2, 5, 4, 6};
    static final int[] monsterSortOrders = {17, 3, 11, 12, 7, 15, 20, 19, 2, 13, 0, 9, 18, 10, 6, 4};
    static final boolean[] monsterFlying = {true, true, true, true, true, true, true, true, true, true, false, false, false, false, false, true};
    /**
     * Sprite sizes are bytes, and 114 at index 13 is the largest width. A literal above 127 would
     * not compile in this initializer.
     */
    static final byte[] monsterSpriteWidths = {32, 28, 26, 42, 35, 37, 31, 24, 46, 44, 60, 80, 70, 114, 60, 50};
    static final byte[] monsterSpriteHeights = {30, 33, 32, 47, 53, 43, 36, 42, 40, 44, 86, 64, 70, 80, 75, 100};
    static final byte[] monsterHitBoxes = {15, 15, 15, 20, 20, 20, 15, 20, 20, 20, 40, 30, 30, 35, 35, 30};
    static final byte[] monsterLevels = {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
    static final int[] monsterSizes = {38, 30, 45, 43, 42, 36, 35, 30, 40, 50, 50, 78, 46, 86, 86, 55};
    /**
     * Rows differ in length, from one entry up to nine for index 15, so readers must check each
     * row's length rather than assume a fixed size.
     */
    static final byte[][] monsterSkillLevels = {{0, 2, 1}, {3, 3, 3, 3, 3, 3, 3}, {0}, {0}, {0}, {0, 0, 0, 4, 10, 10, 10}, {0}, {0, 2, 2, 2, 2}, {0, 2, 2, 2, 2, 2}, {0}, {0}, {0}, {0}, {0}, {0, 1, 1, 1}, {0, 2, 2, 2, 2, 2, 2, 2, 2}};
    /**
     * None of these arrays is a compile-time constant, so the first read of any field initializes
     * the interface and runs both builders.
     */
    static final byte[][] skillGroups = Tables.buildSkillGroups();
    static final byte[] typeFlags = Tables.buildTypeFlags();
    static final byte[] monsterSpawnLimits = {100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100};
    /**
     * The last two rows are empty arrays rather than null, so loops over them simply run zero
     * times.
     */
    static final byte[][] monsterSpawnWeights = {{51}, {52, 53}, {54, 55, 56, 57}, {58, 59, 60, 61}, {62, 63, 64}, {65, 66}, {67}, {68, 69}, {70}, {71, 77}, {72}, {73}, {74}, {75, 76}, new byte[0], new byte[0]};
    /**
     * In this table the first two rows are the empty ones.
     */
    static final byte[][] monsterSkillTargets = {new byte[0], new byte[0], {78}, {79, 80}, {81}, {82}, {83}, {84}, {85}, {86, 87}, {88, 89}, {90}, {91}, {92, 93}, {94, 95, 96}, {97}};
    static final int[] monsterAttackValues = {714, 751, 526, 468, 272, 487, 807, 778, 42, 541, 0, 290, 732, 427, 240, 184};
    static final int[] monsterDefenseValues = {731, 777, 540, 486, 289, 514, 828, 806, 66, 567, 29, 318, 750, 467, 271, 224};

    // MicroEmulator's MIDlet class loader rewrites method calls without the interface flag, so the
    // builders live in a nested class: a static interface method could not be called there.
    final class Tables {
        /**
         * Returns groupsB, which has one row per monster in the same order as the other tables.
         * For example, index 13 holds 4, 8 and 12.
         */
        static byte[][] buildSkillGroups() {
            byte[][] groupsA = {{0, 2, 1}, {3, 3, 3, 3, 3, 3, 3}, {0}, {0}, {0}, {0, 0, 0, 4, 10, 10, 10}, {0}, {0, 2, 2, 2, 2}, {0, 2, 2, 2, 2, 2}, {0}, {0}, {0}, {0}, {0}, {3, 3, 3, 3, 3, 3, 3}, {0}};
            byte[][] groupsB = {{1}, {3}, {1}, {1}, {3}, {0, 2, 4}, {3}, {1, 4}, {1, 4}, {6}, {2}, {3, 5}, {1}, {4, 8, 12}, {1}, {1, 4, 7}};
            return groupsB;
        }

        /**
         * Builds a new sixteen-entry array on each call. Its values are 1, 0 and 2, with 2 at
         * indices 10 through 14 and 0 only at index 7.
         */
        static byte[] buildTypeFlags() {
            byte[][] groups = {{1}, {3}, {1}, {1}, {3}, {0, 2, 4}, {3}, {1, 4}, {1, 4}, {6}, {2}, {3, 5}, {1}, {4, 8, 12}, {3}, {1}};
            byte[] flags = {1, 1, 1, 1, 1, 1, 1, 0, 1, 1, 2, 2, 2, 2, 2, 1};
            return flags;
        }
    }
}
