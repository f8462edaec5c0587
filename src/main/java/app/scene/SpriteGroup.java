/*
 * Caches sprites decoded from one sheet in a fixed-size array and tracks the last selected one in
 * current. selectFrame checks current, then the cache, then fills the first empty slot, and once
 * the cache is full evicts slots in round-robin order; the getters read from current.
 */
package app.scene;

import app.sprite.SpriteSheet;

public class SpriteGroup {
    private Sprite2[] spriteBuffer;

    private int insertIndex = 0;

    public Sprite2 current;

    private SpriteSheet fileContent;

    private int bufferSize = 0;

    public SpriteGroup(String resourceName, int size) {

        // If the sheet cannot be opened, the exception is caught and fileContent stays null.
        try {
            fileContent = new SpriteSheet(resourceName);
            fileContent.closeStream();
        } catch (Exception e) {
            new StringBuffer().append("error when new SimpleGroups's binData!").append(e.getMessage()).toString();

        }
        bufferSize = size;

        spriteBuffer = new Sprite2[bufferSize];

        current = null;
    }

    public final int getOriginX() {
        // -1 for the origin and 0 for the base size mean that no sprite has been selected.
        return current != null ? current.originX : -1;
    }

    public final int getOriginY() {
        return current != null ? current.originY : -1;
    }

    public final int getBaseWidth() {
        return current != null ? current.baseWidth : 0;
    }

    public final int getBaseHeight() {
        return current != null ? current.baseHeight : 0;
    }

    /**
     * 取得指定ID的Sprite，没有则载入后返回
     *
     * @param id int
     * @return Sprite
     */
    public final Sprite2 selectFrame(int id) {

        // 当前精灵即为所需
        if (current != null && current.id == id) {
            return current;
        }
//         从已载入的精灵中查找
        for (int i = 0; i < bufferSize; i++) {
            if (spriteBuffer[i] != null && spriteBuffer[i].id == id) {
                current = spriteBuffer[i];
                return current;
            }
        }

        // 从还没载入过的缓冲中为指定ID寻找一个新的空位

        for (int i = 0; i < bufferSize; i++) {
            if (spriteBuffer[i] == null) {
                spriteBuffer[i] = new Sprite2(id);
                spriteBuffer[i].load(fileContent.getData(), fileContent.getOffset(id));
                current = spriteBuffer[i];
                return current;
            }
        }

        current = null;

        // The new sprite is decoded before the old one is reset. With a size of 3 and insertIndex
        // 0, slot 0 is replaced first, then slot 1, then slot 2, and the modulo wraps back to 0.
        current = new Sprite2(id);
        current.load(fileContent.getData(), fileContent.getOffset(id));

        // 缓冲已满，按轮转顺序替换
        spriteBuffer[insertIndex].reset();
        spriteBuffer[insertIndex] = null;
        spriteBuffer[insertIndex] = current;
        insertIndex++;
        insertIndex %= bufferSize;

        return current;
    }

}
