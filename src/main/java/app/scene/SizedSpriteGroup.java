/*
 * Sprite group over the named resource whose cache always holds 50 sprites.
 */
package app.scene;

public final class SizedSpriteGroup extends SpriteGroup {
    public SizedSpriteGroup(String path, int id) {
        super(path, 50);
    }
}
