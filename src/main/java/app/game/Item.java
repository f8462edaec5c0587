package app.game;

// The general item table, ids 0..97. The id ranges and kinds come from the code: 0 (kind 1), dishes 1..8
// (kind 2 / 3), recipes 9..16 (kind 4 / 5), herbs 17..28 (kind 6), picked goods 29..34 (kind 7), wood 35..50
// (kinds 8..11), monster drops 51..77 (kind 12) and 78..97 (kind 13). The code shows no names, texts or prices:
// names and descriptions are placeholders made of the code's own words, prices are placeholder values.
public final class Item {
    static public final String[] names = {
        "物品0",
        "料理1", "料理2", "料理3", "料理4", "料理5", "料理6", "料理7", "料理8",
        "料理1食谱", "料理2食谱", "料理3食谱", "料理4食谱", "料理5食谱", "料理6食谱", "料理7食谱", "料理8食谱",
        "药草1", "药草2", "药草3", "药草4", "药草5", "药草6", "药草7", "药草8", "药草9", "药草10", "药草11", "药草12",
        "采摘物1", "采摘物2", "采摘物3", "采摘物4", "采摘物5", "采摘物6",
        "木材1", "木材2", "木材3", "木材4", "木材5", "木材6", "木材7", "木材8",
        "木材9", "木材10", "木材11", "木材12", "木材13", "木材14", "木材15", "木材16",
        "史莱姆掉落物", "馋嘴蛙掉落物1", "馋嘴蛙掉落物2", "火蘑菇掉落物1", "火蘑菇掉落物2", "火蘑菇掉落物3", "火蘑菇掉落物4",
        "巨斧鬼掉落物1", "巨斧鬼掉落物2", "巨斧鬼掉落物3", "巨斧鬼掉落物4", "独角仙掉落物1", "独角仙掉落物2", "独角仙掉落物3",
        "胖雷鸟掉落物1", "胖雷鸟掉落物2", "幽灵师掉落物1", "野猴王掉落物1", "野猴王掉落物2", "苍狼掉落物1", "牛魔掉落物1",
        "白煞掉落物1", "毒蝎王掉落物1", "食人花掉落物1", "伏地龙掉落物1", "伏地龙掉落物2", "牛魔掉落物2",
        "火蘑菇掉落物5", "巨斧鬼掉落物5", "巨斧鬼掉落物6", "独角仙掉落物4", "胖雷鸟掉落物3", "幽灵师掉落物2", "野猴王掉落物3",
        "苍狼掉落物2", "牛魔掉落物3", "牛魔掉落物4", "白煞掉落物2", "白煞掉落物3", "毒蝎王掉落物2", "食人花掉落物2",
        "伏地龙掉落物3", "伏地龙掉落物4", "董卓掉落物1", "董卓掉落物2", "董卓掉落物3", "赤魔王掉落物",
    };
    static public final String[] descriptions = {
        "",
        "恢复50点HP。", "恢复100点HP。", "恢复200点HP。", "恢复300点HP。",
        "恢复25点MP。", "恢复50点MP。", "恢复100点MP。", "恢复150点MP。",
        "到料理师傅处可解锁料理1。", "到料理师傅处可解锁料理2。", "到料理师傅处可解锁料理3。", "到料理师傅处可解锁料理4。",
        "到料理师傅处可解锁料理5。", "到料理师傅处可解锁料理6。", "到料理师傅处可解锁料理7。", "到料理师傅处可解锁料理8。",
        "挖掘药草所得。", "挖掘药草所得。", "挖掘药草所得。", "挖掘药草所得。", "挖掘药草所得。", "挖掘药草所得。",
        "挖掘药草所得。", "挖掘药草所得。", "挖掘药草所得。", "挖掘药草所得。", "挖掘药草所得。", "挖掘药草所得。",
        "采摘所得。", "采摘所得。", "采摘所得。", "采摘所得。", "采摘所得。", "采摘所得。",
        "伐木所得。", "伐木所得。", "伐木所得。", "伐木所得。", "伐木所得。", "伐木所得。", "伐木所得。", "伐木所得。",
        "伐木所得。", "伐木所得。", "伐木所得。", "伐木所得。", "伐木所得。", "伐木所得。", "伐木所得。", "伐木所得。",
        "击败史莱姆所得。", "击败馋嘴蛙所得。", "击败馋嘴蛙所得。", "击败火蘑菇所得。", "击败火蘑菇所得。", "击败火蘑菇所得。",
        "击败火蘑菇所得。", "击败巨斧鬼所得。", "击败巨斧鬼所得。", "击败巨斧鬼所得。", "击败巨斧鬼所得。", "击败独角仙所得。",
        "击败独角仙所得。", "击败独角仙所得。", "击败胖雷鸟所得。", "击败胖雷鸟所得。", "击败幽灵师所得。", "击败野猴王所得。",
        "击败野猴王所得。", "击败苍狼所得。", "击败牛魔所得。", "击败白煞所得。", "击败毒蝎王所得。", "击败食人花所得。",
        "击败伏地龙所得。", "击败伏地龙所得。", "击败牛魔所得。",
        "击败火蘑菇所得。", "击败巨斧鬼所得。", "击败巨斧鬼所得。", "击败独角仙所得。", "击败胖雷鸟所得。", "击败幽灵师所得。",
        "击败野猴王所得。", "击败苍狼所得。", "击败牛魔所得。", "击败牛魔所得。", "击败白煞所得。", "击败白煞所得。",
        "击败毒蝎王所得。", "击败食人花所得。", "击败伏地龙所得。", "击败伏地龙所得。", "击败董卓所得。", "击败董卓所得。",
        "击败董卓所得。", "击败赤魔王所得。",
    };
    static public final boolean[] stackable = {
        false,
        true, true, true, true, true, true, true, true,
        false, false, false, false, false, false, false, false,
        true, true, true, true, true, true, true, true, true, true, true, true,
        true, true, true, true, true, true,
        true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true,
        true, true, true, true, true, true, true, true, true, true, true, true, true, true,
        true, true, true, true, true, true, true, true, true, true, true, true, true,
        true, true, true, true, true, true, true, true, true, true, true, true, true, true,
        true, true, true, true, true, true,
    };
    // buy price (shop and recipe shop); 0 = not sold
    static public final int[] prices = {
        0,
        50, 50, 50, 50, 50, 50, 50, 50,
        200, 200, 200, 200, 200, 200, 200, 200,
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0,
    };
    // sell price; 0 = cannot be sold (the items that cannot be dropped either)
    static public final int[] sellPrices = {
        0,
        20, 20, 20, 20, 20, 20, 20, 20,
        0, 0, 0, 0, 0, 0, 0, 0,
        5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5,
        5, 5, 5, 5, 5, 5,
        5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5,
        10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10,
        10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10,
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0,
    };

    // kind of an item: 2 / 3 dishes for HP / MP, 4 / 5 their recipes, 6 herbs, 7 picked goods,
    // 8..11 the four wood groups of ItemBag.getGroupTotal, 12 / 13 monster drops
    public static int categoryOf(byte id) {
        if (id < 1) {
            return 1;
        }
        if (id < 5) {
            return 2;
        }
        if (id < 9) {
            return 3;
        }
        if (id < 13) {
            return 4;
        }
        if (id < 17) {
            return 5;
        }
        if (id < 29) {
            return 6;
        }
        if (id < 35) {
            return 7;
        }
        if (id < 51) {
            return 8 + (id - 35) / 4;
        }
        if (id < 78) {
            return 12;
        }
        return 13;
    }
}
