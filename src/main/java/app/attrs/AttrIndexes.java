package app.attrs;

/**
 * Arrays of attribute ids, plus constants naming positions inside them. Each index constant must
 * equal its entry's position, so reordering an array requires updating its constants.
 */
public final class AttrIndexes {

    /**
     * listAttrs holds the same six ids in the same order.
     */
    public static final int[] baseAttrs = {
            16843036, 16843156, 16843157, 16843158, 16843532, 16843533
    };
    public static final int baseAttrsIndex0 = 0, baseAttrsIndex1 = 1, baseAttrsIndex2 = 2, baseAttrsIndex3 = 3, baseAttrsIndex4 = 4, baseAttrsIndex5 = 5;

    
    public static final int[] sizeAttrs = {
            16842960, 16843161
    };

    
    public static final int[] colorAttrs = {
            16843161, 16843849, 16843850, 16843851
    };

    
    public static final int[] paddingAttrs = {
            16843173, 16843551, 2130903085
    };

    
    public static final int[] fontAttrs = {
            2130903401, 2130903402, 2130903403,
            2130903404, 2130903405, 2130903406,
            2130903407
    };
    public static final int sizeAttrsIndex0 = 0, sizeAttrsIndex1 = 1;

    
    public static final int[] layoutAttrs = {
            16844082, 16844083, 16844095, 16844143, 16844144,
            2130903399, 2130903408,
            2130903409, 2130903410, 2130903922
    };
    public static final int colorAttrsIndex0 = 0, colorAttrsIndex1 = 1, colorAttrsIndex2 = 2, colorAttrsIndex3 = 3;

    
    public static final int[] textAttrs = {
            16843165, 16843166, 16843169, 16843170,
            16843171, 16843172, 16843265, 16843275, 16844048,
            16844049, 16844050, 16844051
    };

    public static final int[] backgroundAttrs = {
            16843173, 16844052
    };

    
    public static final int[] listAttrs = {
            16843036, 16843156, 16843157,
            16843158, 16843532, 16843533
    };

    
    /**
     * This single id is also the second entry of sizeAttrs and the first of colorAttrs.
     */
    public static final int[] singleAttr = {
            16843161
    };
}
