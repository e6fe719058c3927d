/*
 * Holds a fixed table of resource entries, each pairing an image id with a frame-data id, with
 * null at unused indices. An entry loads its image and frame array on load, drops them on unload,
 * and builds Animations that share those objects, so load must come before createAnimation.
 */
package Game;

import javax.microedition.lcdui.Image;

public final class ResourceRef {
    public static final ResourceRef[] table;
    public static final int tableSize;

    static {
        // Equal id pairs at different indices are separate objects, and each loads and caches its
        // own copy.
        table = new ResourceRef[] {
            null, null, null, null, null, null, null, null, null, null, null, null,
            null, null, null, null, null, null, null, null, null, null,
            new ResourceRef(130, 108),
            new ResourceRef(131, 109),
            null, null, null,
            new ResourceRef(132, 110),
            new ResourceRef(133, 111),
            new ResourceRef(134, 112),
            new ResourceRef(135, 113),
            new ResourceRef(136, 114),
            new ResourceRef(137, 115),
            new ResourceRef(138, 116),
            null, null, null, null, null, null,
            new ResourceRef(139, 117),
            new ResourceRef(141, 119),
            new ResourceRef(140, 118),
            null, null,
            new ResourceRef(148, 122),
            new ResourceRef(147, 123),
            new ResourceRef(151, 124),
            new ResourceRef(152, 125),
            new ResourceRef(153, 126),
            new ResourceRef(154, 127),
            new ResourceRef(155, 128),
            new ResourceRef(137, 115),
            new ResourceRef(142, 120),
            new ResourceRef(146, 121)
        };
        tableSize = table.length;
    }

    private int imageId;
    private int frameDataId;
    private Image image;
    private int[] frameData;

    private ResourceRef(int imageId, int frameDataId) {
        this.imageId = imageId;
        this.frameDataId = frameDataId;
    }

    public final void load() {
        // An image already loaded makes repeat calls free; after unload the resources are read
        // again.
        if (image != null) {
            return;
        }
        image = GameScreen.loadImage(imageId);
        frameData = Animation.loadFrames(frameDataId);
    }

    public final void unload() {
        image = null;
        frameData = null;
    }

    public final Animation createAnimation() {
        // Each Animation keeps these references, so unload does not affect Animations already
        // created.
        return new Animation(image, frameData);
    }
}
