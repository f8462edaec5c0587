/*
 * Holds fixed data for eleven items as parallel arrays, so position i in every array describes the
 * same item. Most arrays are final, while itemUseCounts, itemMaxUses and itemEnabled are plain
 * public statics that other code may reassign or change. resetCounters puts the use counts back to
 * zero.
 */
package app.game;

public final class ItemData {
    static public final String[] itemNames = {"空气炮", "随意门", "强力超人丸", "想象药丸", "雷电鼓", "缩小电筒", "梦幻枪", "不死药水", "跟踪导弹", "暂停表", "迷你飞机"};
    /**
     * The four bonus tables use -1 in columns where an item has no value. For example, index 1 is
     * -1 in all four, while index 0 has 48, 39, 25 and 25.
     */
    static public final int[] itemDamageBonus = {48, -1, -1, -1, -20, 9, 35, -1, -1, -1, -1};
    static public final int[] itemRangeBonus = {39, -1, -1, -1, 83, 10, 27, -1, -1, -1, -1};
    static public final int[] itemSpeedBonus = {25, -1, -1, -1, 50, 78, 52, -1, -1, -1, -1};
    static public final int[] itemDurationBonus = {25, -1, -1, -1, 40, 44, 47, -1, -1, -1, -1};
    static public final String[] itemDescriptions = {
        "这是一种利用气压的武器，可以戴在手上使用，攻击敌人。",
        "只要打开随意门，无论哪里都能去，游戏中可以打开一条快速回桃源村的通道。",
        "吃上一丸这种强力超人丸，就能在三分钟之内变成超人，3分钟内攻击、防御各自提升15%。",
        "只要吃了这种药丸，就会把自己想象的特别出色，无论对什么都不胆怯，1分钟内暴击、命中各自提升15%。",
        "只要一敲这面鼓，就会雷声大作，劈下闪电。",
        "只要被这种缩小电筒的灯光照着，无论是什么东西都会缩小。",
        "被这种梦幻枪的子弹打中，就会睡上整整一天，沉浸于梦中。",
        "只要把这种药水滴到浴池里，在里面泡一下，就能变成不死之身，30秒内无敌。",
        "一旦被这种跟踪导弹瞄上，无论你怎么逃，都肯定要被击中。",
        "当你想要暂停的时候，只要把暂停表的按钮一按，时间就会被暂停。",
        "伙伴们驾驶这种迷你型飞机，轰炸屏幕内所有敌人。",
    };
    /**
     * Rarity and cooldowns are bytes, so any new value must stay within -128 to 127.
     */
    static public final byte[] itemRarity = {2, 0, 0, 0, 3, 2, 2, 0, 4, 5, 5};
    static public final byte[] itemCooldowns = {10, 10, 30, 20, 40, 30, 30, 30, 40, 40, 50};
    static public final int[] itemMaxStacks = {30, -1, -1, -1, 30, -1, -1, -1, 30, -1, -1};
    static public final int[] itemUnlockLevels = {-1, -1, 180, 60, -1, -1, 20, 30, -1, 30, -1};
    static public final int[] itemCastTimes = {7, 9, 8, 8, 9, 10, 6, 12, 11, 14, 12};
    /**
     * Each row lists one or more component numbers. Index 8 is the only row with two, 2 and 7.
     */
    static public final byte[][] itemComponents = {{6}, {9}, {8}, {8}, {9}, {3}, {5}, {8}, {2, 7}, {11}, {5}};
    static public final int[] itemPrices = {77, 142, 122, 122, 85, 94, 105, 172, 111, 158, 130};
    static public final int[] itemSellPrices = {30, 1, 180, 60, 30, 5, 5, 30, 30, 30, 10};
    /**
     * final fixes only the array reference, so elements of the final arrays above can still be
     * written, and these three arrays lack even that.
     */
    static public int[] itemUseCounts = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    static public int[] itemMaxUses = {1, 0, 0, 0, 2, 0, 0, 0, 2, 0, 3};
    static public boolean[] itemEnabled = {true, false, false, false, true, false, false, false, true, false, false};

    /**
     * Clears only itemUseCounts in place and leaves itemMaxUses and itemEnabled untouched. Running
     * it on counts that are already zero changes nothing.
     */
    public static void resetCounters() {
        for (int index = 0; index < itemUseCounts.length; index++) {
            itemUseCounts[index] = 0;
        }
    }
}
