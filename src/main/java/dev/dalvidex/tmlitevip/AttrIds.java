/*
 * Holds fixed arrays of integer attribute ids. The static initializer fills them once, when the
 * class is first used, and callers read them through the public static fields.
 */
package dev.dalvidex.tmlitevip;

// Attribute id arrays, each named after the hex value of its first attribute id.
public final class AttrIds {
    public static final int[] attrsFrom7f04031a;
    public static final int[] attrsFrom7f04017a;
    public static final int[] attrsFrom7f0400da;
    public static final int[] attrsFrom7f04022c;
    public static final int[] attrsFrom7f04022f;
    public static final int[] attrsFrom7f0402e3;
    public static final int[] attrsFrom7f040218;
    public static final int[] attrsFrom7f04002b;
    public static final int[] attrsFrom7f040072;
    public static final int[] attrsFrom7f0403c3;
    public static final int[] attrsFrom7f0401e3;

    static {
        // Within each array the ids are in ascending order. Inserting or reordering entries moves
        // every later id to a different index, so any lookup by position would no longer line up.
        attrsFrom7f04031a = new int[]{2130969370, 2130969385, 2130969506, 2130969509, 2130969510};
        attrsFrom7f04017a = new int[]{2130968954, 2130968955, 2130968956, 2130968957};
        attrsFrom7f0400da = new int[]{2130968794, 2130968795};
        attrsFrom7f04022c = new int[]{2130969132, 2130969134};
        attrsFrom7f04022f = new int[]{2130969135, 2130969136};
        // This array holds ten consecutive ids, each one more than the id before it.
        attrsFrom7f0402e3 = new int[]{2130969315, 2130969316, 2130969317, 2130969318, 2130969319, 2130969320, 2130969321, 2130969322, 2130969323, 2130969324};
        attrsFrom7f040218 = new int[]{2130969112, 2130969490, 2130969491, 2130969534, 2130969802};
        attrsFrom7f04002b = new int[]{2130968619, 2130968986, 2130968987, 2130969786};
        attrsFrom7f040072 = new int[]{2130968690, 2130968970, 2130968971, 2130968972, 2130969168, 2130969463, 2130969572, 2130969606, 2130969845};
        // This is the longest array, with eighteen consecutive ids.
        attrsFrom7f0403c3 = new int[]{2130969539, 2130969540, 2130969541, 2130969542, 2130969543, 2130969544, 2130969545, 2130969546, 2130969547, 2130969548, 2130969549, 2130969550, 2130969551, 2130969552, 2130969553, 2130969554, 2130969555, 2130969556};
        attrsFrom7f0401e3 = new int[]{2130969059, 2130969060, 2130969061};
    }

    /**
     * Holds no instance state; every member is static.
     */
    public AttrIds() {
    }
}
