/*
 * Six constant int tables with no behaviour. Some values recur in more than one table, for example
 * 16843173 in themeAttrs and paddingAttrs, and 2130969187 in layoutAttrs and tintAttrs.
 */
package ui.theme;

public abstract class ThemeAttrs {

    /**
     * Only the array references are final. Their elements can still be written, and a write
     * changes the table for every reader.
     */
    public static final int[] themeAttrs = new int[]{
            16843173, 16843551, 16844359, 2130968629, 2130969315
    };
    public static final int[] layoutAttrs = new int[]{
            2130969181, 2130969182, 2130969183, 2130969184, 2130969185, 2130969186, 2130969187, 2130969188
    };

    public static final int[] styleAttrs = new int[]{
            16844082, 16844083, 16844095, 16844143, 16844144, 2130969179, 2130969189, 2130969190, 2130969191, 2130970057
    };
    public static final int[] tintAttrs = new int[]{
            2130969187, 2130969188, 2130969190
    };
    public static final int[] textAttrs =  new int[]{
            16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051
    };
    public static final int[] paddingAttrs = new int[]{
            16843173, 16844052
    };
}
