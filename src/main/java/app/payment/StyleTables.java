/*
 * Constant lookup tables of style values, held as public static arrays; nothing in this class
 * reads them. The final modifiers fix only the array references, so any caller can still change
 * the elements.
 */
package app.payment;

public final class StyleTables {
   /**
    * Fifteen rows: most have four entries, the rows at indexes 7 and 8 have five, and -1 fills the
    * remaining slots.
    */
   public static final int[][] viewIds = new int[][]{{1018, 1019, -1, -1}, {4000, 4001, -1, -1}, {4002, 4003, -1, -1}, {1036, 1037, -1, -1}, {1007, -1, -1, 1008}, {4005, 4006, -1, -1}, {4007, 4008, -1, -1}, {1006, 1005, 1004, -1, -1}, {1006, 1005, 1004, -1, -1}, {1024, 1024, -1, -1}, {1025, 1025, -1, -1}, {4012, 4013, -1, -1}, {4014, 4015, -1, -1}, {1013, 1013, -1, -1}, {1013, 1014, 1014, -1}};
   /**
    * The last column is copied from DimenConfig when this class is initialized, so later changes
    * to those fields do not show here.
    */
   public static final float[][] colorAlphas = new float[][]{{0.0F, 0.0F, 0.0F, DimenConfig.bigPadding}, {0.0F, 0.0F, 0.0F, DimenConfig.bigPadding}, {0.0F, 0.0F, 0.0F, DimenConfig.bigPadding}, {0.0F, 0.0F, 0.0F, DimenConfig.bigPadding}, {0.0F, 0.0F, 0.0F, DimenConfig.headerHeight}, {0.0F, 0.0F, 0.0F, DimenConfig.headerHeight}, {0.0F, 0.0F, 0.0F, DimenConfig.headerHeight}, {0.0F, 0.0F, 0.0F, DimenConfig.headerHeight}, {0.0F, 0.0F, 0.0F, DimenConfig.screenHeightPx}, {0.0F, 0.0F, 0.0F, DimenConfig.maxHeight}};
   public static final int[][] colorSets = new int[][]{{-10303937, -13655552, -9584818}, {-11881683, -14513662, -14513662}, {-12805904, -14186789, -15568442}, {-13991189, -15045681, -16033611}, {-11818241, -13067277, -14053914}, {-14582560, -13726992, -12804866}, {-854539, -1643540, -2367263}, {-2892837, -1972505, -855309}, {-10705958, -10705958, -10705958, -10705958}, {-16746013, -16751172, -16758134}};
   /**
    * Each row rises from 0.0 to 1.0 and has as many entries as the colorSets row at the same
    * index: four at index 8 and three elsewhere.
    */
   public static final float[][] gradientStops = new float[][]{{0.0F, 0.95F, 1.0F}, {0.0F, 0.95F, 1.0F}, {0.0F, 0.5F, 1.0F}, {0.0F, 0.5F, 1.0F}, {0.0F, 0.5F, 1.0F}, {0.0F, 0.5F, 1.0F}, {0.0F, 0.5F, 1.0F}, {0.0F, 0.5F, 1.0F}, {0.0F, 0.25F, 0.5F, 1.0F}, {0.0F, 0.5F, 1.0F}};
   public static final int[] strokeFlags = new int[]{-1, -1, -1, -1, 0, 0, 0, 0, 0, 0};
   /**
    * textColors, gravities and dimensions each hold sixteen entries, while strokeFlags holds ten,
    * like colorSets.
    */
   public static final int[] textColors = new int[]{-16749391, -16761484, -16749391, -16766120, -1, -16749391, -16761484, -194295, -6873052, -15568442, -16033611, -6965796, -657931, -3355444, -1, -3355444};
   public static final int[] gravities = new int[]{8, 8, 4, 4, -1, 12, 12, -1, -1, -1, -1, -1, 0, 0, 0, 0};
   public static final float[] dimensions = new float[]{3.0F, 3.0F, 3.0F, 3.0F, 5.0F, 3.0F, 3.0F, 18.0F, 18.0F, 5.0F, 5.0F, 5.0F, 0.0F, 0.0F, 0.0F, 0.0F};
}
