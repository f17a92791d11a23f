/*
 * Holds fixed arrays of Android attribute resource ids, each grouping a set of attributes, plus
 * int constants that give positions inside baseAttrs, sizeAttrs and colorAttrs. The arrays are
 * ordered lists, so each index constant is only correct while the array it points into keeps its
 * order.
 */
package app.attrs;

public final class AttrIndexes {

    /**
     * Six drawable-container attributes; baseAttrsIndex0 to baseAttrsIndex5 address them by
     * position, so reordering this array shifts what each index means.
     */
    public static final int[] baseAttrs = {
            android.R.attr.dither, android.R.attr.visible, android.R.attr.variablePadding,
            android.R.attr.constantSize, android.R.attr.enterFadeDuration, android.R.attr.exitFadeDuration
    };
    /**
     * Each constant equals the position of one baseAttrs entry, e.g. baseAttrsIndex4 = 4 selects
     * enterFadeDuration.
     */
    public static final int baseAttrsIndex0 = 0, baseAttrsIndex1 = 1, baseAttrsIndex2 = 2, baseAttrsIndex3 = 3, baseAttrsIndex4 = 4, baseAttrsIndex5 = 5;

    
    public static final int[] sizeAttrs = {
            android.R.attr.id, android.R.attr.drawable
    };

    
    public static final int[] colorAttrs = {
            android.R.attr.drawable, android.R.attr.toId, android.R.attr.fromId,
            android.R.attr.reversible
    };

    
    /**
     * The third entry is a literal id rather than an android.R.attr reference.
     */
    public static final int[] paddingAttrs = {
            android.R.attr.color, android.R.attr.alpha, 2130903085
    };

    
    public static final int[] fontAttrs = {
            2130903401, 2130903402, 2130903403,
            2130903404, 2130903405, 2130903406,
            2130903407
    };
    /**
     * These address sizeAttrs even though they sit after fontAttrs: index 0 is id and index 1 is
     * drawable.
     */
    public static final int sizeAttrsIndex0 = 0, sizeAttrsIndex1 = 1;

    
    public static final int[] layoutAttrs = {
            android.R.attr.font, android.R.attr.fontWeight, android.R.attr.fontStyle,
            android.R.attr.ttcIndex, android.R.attr.fontVariationSettings,
            2130903399, 2130903408,
            2130903409, 2130903410, 2130903922
    };
    /**
     * Positions in colorAttrs: 0 drawable, 1 toId, 2 fromId, 3 reversible.
     */
    public static final int colorAttrsIndex0 = 0, colorAttrsIndex1 = 1, colorAttrsIndex2 = 2, colorAttrsIndex3 = 3;

    
    /**
     * Twelve gradient attributes: start, end and centre colours, type, centre point, radius, tile
     * mode and start and end coordinates.
     */
    public static final int[] textAttrs = {
            android.R.attr.startColor, android.R.attr.endColor, android.R.attr.type,
            android.R.attr.centerX, android.R.attr.centerY, android.R.attr.gradientRadius,
            android.R.attr.tileMode, android.R.attr.centerColor, android.R.attr.startX,
            android.R.attr.startY, android.R.attr.endX, android.R.attr.endY
    };

    public static final int[] backgroundAttrs = {
            android.R.attr.color, android.R.attr.offset
    };

    
    /**
     * Same six attributes in the same order as baseAttrs, so the baseAttrsIndex constants also
     * match positions here.
     */
    public static final int[] listAttrs = {
            android.R.attr.dither, android.R.attr.visible, android.R.attr.variablePadding,
            android.R.attr.constantSize, android.R.attr.enterFadeDuration, android.R.attr.exitFadeDuration
    };

    
    public static final int[] singleAttr = {
            android.R.attr.drawable
    };
}
