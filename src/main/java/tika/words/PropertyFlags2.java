package tika.words;

final class PropertyFlags2
{
    /**
     * Packs keepTogether into bit 0x2000 down to hidden in bit 1. Bit 0x40 is never set, and
     * indents are not included. Bold with hidden gives 0x21.
     */
    final int toBitmask()
    {
        return (keepTogether ? 0x2000 : 0) | (this.tabRule.isMarked() ? 0x1000 : 0) |
               (this.shadingRule.isMarked() ? 0x800 : 0) | (this.listRule.isMarked() ? 0x400 : 0) |
               (this.bulletRule.isMarked() ? 0x200 : 0) | (this.numberRule.isMarked() ? 0x100 : 0) |
               (this.frameRule.isMarked() ? 0x80 : 0) | (bold ? 0x20 : 0) | (italic ? 0x10 : 0) |
               (underline ? 8 : 0) | (strike ? 4 : 0) | (smallCaps ? 2 : 0) | (hidden ? 1 : 0);
    }

    boolean keepTogether;

    FlaggedValue2 shadingRule = new FlaggedValue2();
    FlaggedValue2 tabRule = new FlaggedValue2();
    FlaggedValue2 frameRule = new FlaggedValue2();
    FlaggedValue2 numberRule = new FlaggedValue2();
    FlaggedValue2 bulletRule = new FlaggedValue2();
    FlaggedValue2 listRule = new FlaggedValue2();

    boolean bold;
    boolean italic;
    boolean underline;
    boolean strike;
    boolean hidden;
    boolean smallCaps;

    PackedNumber leftIndent;
    PackedNumber rightIndent;
}
