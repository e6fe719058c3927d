/*
 * Keeps a fixed table of image and frame-data id pairs, one per position, and loads each pair on
 * demand into an Image and an int frame array from which Animations are built. unload drops both,
 * so a later load reads them again.
 */
package Game;

import javax.microedition.lcdui.Image;

public final class Resources {

    public final int imageId;
    public final int frameDataId;
    /**
     * Positions 25 and 26 hold null, so callers indexing the table must check the entry, and count
     * is 55 including those two. Positions 32 and 52 name the same ids but are separate objects,
     * each loaded and unloaded on its own.
     */
    public static final Resources[] specs = {
        new Resources(250, 189),
        new Resources(251, 190),
        new Resources(255, 191),
        new Resources(252, 192),
        new Resources(254, 193),
        new Resources(253, 194),
        new Resources(256, 195),
        new Resources(257, 196),
        new Resources(258, 197),
        new Resources(259, 198),
        new Resources(260, 199),
        new Resources(261, 200),
        new Resources(262, 201),
        new Resources(263, 202),
        new Resources(264, 203),
        new Resources(265, 204),
        new Resources(266, 205),
        new Resources(267, 206),
        new Resources(268, 207),
        new Resources(269, 208),
        new Resources(270, 209),
        new Resources(271, 210),
        new Resources(287, 222),
        new Resources(288, 223),
        new Resources(289, 224),
        null,
        null,
        new Resources(290, 225),
        new Resources(291, 226),
        new Resources(292, 227),
        new Resources(293, 228),
        new Resources(294, 229),
        new Resources(295, 230),
        new Resources(296, 231),
        new Resources(277, 216),
        new Resources(278, 217),
        new Resources(279, 218),
        new Resources(272, 211),
        new Resources(273, 212),
        new Resources(274, 213),
        new Resources(297, 232),
        new Resources(299, 234),
        new Resources(298, 233),
        new Resources(280, 219),
        new Resources(275, 214),
        new Resources(312, 237),
        new Resources(311, 238),
        new Resources(316, 239),
        new Resources(317, 240),
        new Resources(318, 241),
        new Resources(319, 242),
        new Resources(320, 243),
        new Resources(295, 230),
        new Resources(300, 235),
        new Resources(310, 236)
    };
    public static final int count = specs.length;
    public Image image;
    public int[] frameData;

    /**
     * The constructor is private, so the table's entries are the only instances.
     */
    private Resources(int imageId, int frameDataId) {
        this.imageId = imageId;
        this.frameDataId = frameDataId;
    }

    public final void load() {
        // A non-null image marks the entry as loaded, and the frame data is loaded together with it.
        // If loadImage returned null, the next call retries.
        if (this.image != null) {
            return;
        }
        this.image = GameScreen.loadImage(this.imageId);
        this.frameData = Animation.loadFrames(this.frameDataId);
    }

    /**
     * Only the references are cleared, and since image is then null the next load() calls both
     * loaders again.
     */
    public final void unload() {
        this.image = null;
        this.frameData = null;
    }

    public final Animation createAnimation() {
        // Uses whatever image and frame data are held now, so before load() or after unload() both
        // arguments are null.
        return new Animation(this.image, this.frameData);
    }
}
