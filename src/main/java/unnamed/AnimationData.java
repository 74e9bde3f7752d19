package unnamed;

/**
 * Frame tables of an animation, stored in GameScreen.mapDecor under the effect id: each row is a
 * stage and each byte a frame. altFrames is the variant used when the effect faces the other way.
 */
public final class AnimationData {
    public byte[][] frames;
    /**
     * Laid out like frames, row for row.
     */
    public byte[][] altFrames;
}
