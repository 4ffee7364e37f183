/*
 * Holds fixed sets of integer attribute ids as int arrays, plus int constants that each give a
 * position inside one named set. The arrays are built once, in textual order, when the class is
 * first initialized. One array is taken from another class during that step, which initializes
 * that class as well. A position constant only means something next to the array it is named
 * after, because the same id often sits at different positions in different sets. Each constant's
 * value is a position, so inserting, removing or reordering ids in an array shifts every later
 * position its constants describe.
 */
package app.styles;

/**
 * Attribute id sets used when reading styled attributes. Each set is followed by the
 * positions of single attributes within it.
 */
public abstract class StyleableAttrs {

    /**
     * ATTRS_1 has 29 ids, and no position constant refers into it. Declaring an array static final
     * fixes only the reference; its elements stay writable. The field holds one object for the
     * life of the class, so a write made through any caller is seen by every other reader of that
     * field.
     */
    public static final int[] ATTRS_1 = new int[]{
            2130968674, 2130968681, 2130968682, 2130968910, 2130968911, 2130968912, 2130968913, 2130968914,
            2130968915, 2130968969, 2130968995, 2130968996, 2130969029, 2130969154, 2130969162, 2130969168,
            2130969169, 2130969173, 2130969187, 2130969215, 2130969338, 2130969560, 2130969611, 2130969628,
            2130969629, 2130969741, 2130969745, 2130969870, 2130969884,
    };
    /**
     * ATTRS_2 holds the single id 16842931, which also opens ATTRS_43, ATTRS_68 and ATTRS_101, so
     * position 0 names it in all four. The arrays here list their ids in ascending order. The ids
     * near 16.8 million therefore come before those near 2.13 billion, as the mixed sets further
     * down show.
     */
    public static final int[] ATTRS_2 = new int[]{16842931};
    /**
     * glowButtonAttrs is not built here. Assigning an array copies only the reference, so this is
     * the very array object held by the field it reads, and an == check against that field
     * succeeds. Reading that field while this class initializes causes its owning class to be
     * initialized first. No position constant in this class is named after glowButtonAttrs.
     */
    public static final int[] glowButtonAttrs = com.dranotia.skitracker.R.styleable.HighlightGlowButton;
    /**
     * ATTRS_3 holds the single id 16843071. The same id is position 0 of ATTRS_27 and position 11
     * of ATTRS_38, a first case of one id sitting at different positions in different sets.
     */
    public static final int[] ATTRS_3 = new int[]{16843071};
    /**
     * ATTRS_4 is empty, with length 0, so any indexed read such as ATTRS_4[0] throws
     * ArrayIndexOutOfBoundsException. ATTRS_14 is also empty but is a separate object, so ATTRS_4
     * == ATTRS_14 is false.
     */
    public static final int[] ATTRS_4 = new int[]{};
    /**
     * ATTRS_5 repeats some ids of ATTRS_1 at new positions. 2130968674 and 2130968681 stay at 0
     * and 1. 2130969154 moves from position 13 in ATTRS_1 to position 3 here, and 2130969884 moves
     * from position 28 to position 5.
     */
    public static final int[] ATTRS_5 = new int[]{
            2130968674, 2130968681, 2130968826, 2130969154, 2130969745, 2130969884,
    };
    public static final int[] ATTRS_6 = new int[]{2130969060, 2130969194};
    /**
     * ATTRS_7 has one id from the smaller range, 16842994, followed by seven from the larger
     * range. The same 16842994 is position 1 of both ATTRS_128 and ATTRS_142.
     */
    public static final int[] ATTRS_7 = new int[]{
            16842994, 2130968744, 2130968747, 2130969325, 2130969326, 2130969555, 2130969689, 2130969697,
    };
    /**
     * ATTRS_8 and ATTRS_123 hold the same six ids in the same order. Each comes from its own array
     * creation expression, so they are two objects: Arrays.equals reports them equal while == does
     * not, and a write into one leaves the other unchanged.
     */
    public static final int[] ATTRS_8 = new int[]{16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
    public static final int[] ATTRS_9 = new int[]{16842960, 16843161};
    public static final int[] ATTRS_10 = new int[]{16843161, 16843849, 16843850, 16843851};
    /**
     * ATTRS_11 has nine ids, and every position from 0 to 8 has a named constant. Tracing one:
     * ATTRS_11_INDEX_3 is 3, and ATTRS_11[3] is 2130969029, the first larger-range id after three
     * smaller-range ones.
     */
    public static final int[] ATTRS_11 = new int[]{
            16842964, 16843919, 16844096, 2130969029, 2130969061, 2130969314, 2130969315, 2130969316,
            2130969731,
    };
    /**
     * Each position constant is static final with a literal value, which makes it a compile-time
     * constant that Java copies into every class that reads it. Changing a value here has no
     * effect on already compiled users until they are recompiled. A value must stay between 0 and
     * its array's length minus 1, or the indexed read throws.
     */
    public static final int ATTRS_11_INDEX_0 = 0;
    public static final int ATTRS_11_INDEX_1 = 1;
    public static final int ATTRS_11_INDEX_2 = 2;
    public static final int ATTRS_11_INDEX_3 = 3;
    public static final int ATTRS_11_INDEX_4 = 4;
    public static final int ATTRS_11_INDEX_5 = 5;
    public static final int ATTRS_11_INDEX_6 = 6;
    public static final int ATTRS_11_INDEX_7 = 7;
    public static final int ATTRS_11_INDEX_8 = 8;
    public static final int[] ATTRS_12 = new int[]{2130969722, 2130969723, 2130969727, 2130969728};
    /**
     * ATTRS_13 holds three consecutive ids, 2130969311 to 2130969313, and all three positions are
     * named. In a run like this, position k happens to equal the id minus 2130969311. That
     * arithmetic does not hold in general, and ATTRS_129 breaks it partway through, so positions
     * must be read from the constants rather than computed.
     */
    public static final int[] ATTRS_13 = new int[]{2130969311, 2130969312, 2130969313};
    public static final int ATTRS_13_INDEX_0 = 0;
    public static final int ATTRS_13_INDEX_1 = 1;
    public static final int ATTRS_13_INDEX_2 = 2;
    /**
     * ATTRS_14 is empty like ATTRS_4: its length is 0, and no position constant refers into it.
     */
    public static final int[] ATTRS_14 = new int[]{};
    public static final int[] ATTRS_15 = new int[]{16843033, 2130969711, 2130969867, 2130969868};
    public static final int[] ATTRS_16 = new int[]{16843074, 2130969861, 2130969862, 2130969863};
    public static final int[] ATTRS_17 = new int[]{
            16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667,
    };
    /**
     * ATTRS_18 has 22 ids and no position constants. Its ids 2130969129, 2130969138, 2130969794
     * and 2130969843 also end ATTRS_130, at positions 12 to 15 there. Here 2130969129 sits at
     * position 16, so applying ATTRS_130_INDEX_12 to ATTRS_18 would read 2130969015 instead.
     */
    public static final int[] ATTRS_18 = new int[]{
            16842804, 2130968668, 2130968669, 2130968670, 2130968671, 2130968672, 2130969008, 2130969009,
            2130969010, 2130969011, 2130969013, 2130969014, 2130969015, 2130969016, 2130969033, 2130969093,
            2130969129, 2130969138, 2130969242, 2130969318, 2130969794, 2130969843,
    };
    /**
     * ATTRS_19 has 127 ids, the longest set in the class, and no position constants. It opens with
     * two smaller-range ids, 16842839 and 16842926, followed by larger-range ids in ascending
     * order. That run has gaps, such as the step from 2130968588 straight to 2130968590.
     */
    public static final int[] ATTRS_19 = new int[]{
            16842839, 16842926, 2130968576, 2130968577, 2130968578, 2130968579, 2130968580, 2130968581,
            2130968582, 2130968583, 2130968584, 2130968585, 2130968586, 2130968587, 2130968588, 2130968590,
            2130968591, 2130968592, 2130968593, 2130968594, 2130968595, 2130968596, 2130968597, 2130968598,
            2130968599, 2130968600, 2130968601, 2130968602, 2130968603, 2130968604, 2130968605, 2130968606,
            2130968607, 2130968608, 2130968612, 2130968618, 2130968619, 2130968620, 2130968621, 2130968666,
            2130968717, 2130968736, 2130968737, 2130968738, 2130968739, 2130968740, 2130968749, 2130968750,
            2130968774, 2130968785, 2130968839, 2130968840, 2130968841, 2130968843, 2130968844, 2130968845,
            2130968846, 2130968871, 2130968873, 2130968895, 2130968925, 2130968986, 2130968991, 2130968992,
            2130968998, 2130969003, 2130969020, 2130969021, 2130969025, 2130969026, 2130969028, 2130969168,
            2130969185, 2130969321, 2130969322, 2130969323, 2130969324, 2130969327, 2130969328, 2130969330,
            2130969331, 2130969332, 2130969333, 2130969334, 2130969335, 2130969336, 2130969588, 2130969589,
            2130969590, 2130969610, 2130969612, 2130969633, 2130969635, 2130969636, 2130969637, 2130969657,
            2130969661, 2130969663, 2130969664, 2130969708, 2130969709, 2130969757, 2130969817, 2130969819,
            2130969820, 2130969821, 2130969823, 2130969824, 2130969825, 2130969826, 2130969832, 2130969833,
            2130969887, 2130969888, 2130969890, 2130969891, 2130969936, 2130969946, 2130969947, 2130969948,
            2130969949, 2130969950, 2130969951, 2130969952, 2130969953, 2130969954, 2130969955,
    };
    /**
     * ATTRS_20 has 22 ids, all from the larger range, and every position from 0 to 21 has a named
     * constant.
     */
    public static final int[] ATTRS_20 = new int[]{
            2130968675, 2130968685, 2130968686, 2130968687, 2130968688, 2130968689, 2130968691, 2130968692,
            2130968693, 2130968694, 2130968695, 2130968696, 2130968697, 2130968698, 2130968699, 2130969170,
            2130969171, 2130969495, 2130969567, 2130969569, 2130969934, 2130969935,
    };
    /**
     * ATTRS_20 has length 22, so ATTRS_20_INDEX_21 is its last valid position, and
     * ATTRS_20[ATTRS_20_INDEX_21] is 2130969935.
     */
    public static final int ATTRS_20_INDEX_0 = 0;
    public static final int ATTRS_20_INDEX_1 = 1;
    public static final int ATTRS_20_INDEX_2 = 2;
    public static final int ATTRS_20_INDEX_3 = 3;
    public static final int ATTRS_20_INDEX_4 = 4;
    public static final int ATTRS_20_INDEX_5 = 5;
    public static final int ATTRS_20_INDEX_6 = 6;
    public static final int ATTRS_20_INDEX_7 = 7;
    public static final int ATTRS_20_INDEX_8 = 8;
    public static final int ATTRS_20_INDEX_9 = 9;
    public static final int ATTRS_20_INDEX_10 = 10;
    public static final int ATTRS_20_INDEX_11 = 11;
    public static final int ATTRS_20_INDEX_12 = 12;
    public static final int ATTRS_20_INDEX_13 = 13;
    public static final int ATTRS_20_INDEX_14 = 14;
    public static final int ATTRS_20_INDEX_15 = 15;
    public static final int ATTRS_20_INDEX_16 = 16;
    public static final int ATTRS_20_INDEX_17 = 17;
    public static final int ATTRS_20_INDEX_18 = 18;
    public static final int ATTRS_20_INDEX_19 = 19;
    public static final int ATTRS_20_INDEX_20 = 20;
    public static final int ATTRS_20_INDEX_21 = 21;
    public static final int[] ATTRS_21 = new int[]{
            16843065, 2130969159, 2130969188, 2130969507, 2130969681, 2130969683, 2130969899, 2130969902,
            2130969907,
    };
    public static final int[] ATTRS_22 = new int[]{
            2130968616, 2130968683, 2130969029, 2130969079, 2130969080, 2130969081, 2130969082, 2130969083,
            2130969084, 2130969085, 2130969163, 2130969503, 2130969559, 2130969581, 2130969583, 2130969584,
            2130969643,
    };
    /**
     * ATTRS_23 starts with 16843072, which ATTRS_27 and ATTRS_134 both hold at position 1.
     * ATTRS_23's own constants name it as position 0.
     */
    public static final int[] ATTRS_23 = new int[]{16843072, 2130968901, 2130969209};
    public static final int ATTRS_23_INDEX_0 = 0;
    public static final int ATTRS_23_INDEX_1 = 1;
    public static final int ATTRS_23_INDEX_2 = 2;
    /**
     * ATTRS_24 has 24 ids. Positions 14 to 20 hold 2130969444, 2130969445, 2130969446, 2130969581,
     * 2130969583, 2130969584 and 2130969587. These are the same seven ids, in the same order, as
     * ATTRS_60, so each ATTRS_24 constant for that run is the matching ATTRS_60 position plus 14.
     */
    public static final int[] ATTRS_24 = new int[]{
            16843039, 16843040, 16843840, 2130968683, 2130968706, 2130968707, 2130968708, 2130968709,
            2130968710, 2130968712, 2130968713, 2130968714, 2130968715, 2130969146, 2130969444, 2130969445,
            2130969446, 2130969581, 2130969583, 2130969584, 2130969587, 2130969667, 2130969675, 2130969680,
    };
    public static final int ATTRS_24_INDEX_0 = 0;
    public static final int ATTRS_24_INDEX_1 = 1;
    public static final int ATTRS_24_INDEX_2 = 2;
    public static final int ATTRS_24_INDEX_3 = 3;
    public static final int ATTRS_24_INDEX_4 = 4;
    public static final int ATTRS_24_INDEX_5 = 5;
    public static final int ATTRS_24_INDEX_6 = 6;
    public static final int ATTRS_24_INDEX_7 = 7;
    public static final int ATTRS_24_INDEX_8 = 8;
    public static final int ATTRS_24_INDEX_9 = 9;
    public static final int ATTRS_24_INDEX_10 = 10;
    public static final int ATTRS_24_INDEX_11 = 11;
    public static final int ATTRS_24_INDEX_12 = 12;
    public static final int ATTRS_24_INDEX_13 = 13;
    public static final int ATTRS_24_INDEX_14 = 14;
    public static final int ATTRS_24_INDEX_15 = 15;
    public static final int ATTRS_24_INDEX_16 = 16;
    public static final int ATTRS_24_INDEX_17 = 17;
    public static final int ATTRS_24_INDEX_18 = 18;
    public static final int ATTRS_24_INDEX_19 = 19;
    public static final int ATTRS_24_INDEX_20 = 20;
    public static final int ATTRS_24_INDEX_21 = 21;
    /**
     * Position 22, which holds 2130969675, has no named constant, so the constants jump from 21 to
     * 23. ATTRS_24_INDEX_23 still equals its position and reads the last id, 2130969680.
     */
    public static final int ATTRS_24_INDEX_23 = 23;
    public static final int[] ATTRS_25 = new int[]{2130968625};
    public static final int[] ATTRS_26 = new int[]{2130969632, 2130969678};
    /**
     * ATTRS_27 has 13 ids. Its last five, 2130968916, 2130968917, 2130968919, 2130968920 and
     * 2130968922 at positions 8 to 12, are also in ATTRS_116, where they sit among the first seven
     * positions.
     */
    public static final int[] ATTRS_27 = new int[]{
            16843071, 16843072, 2130968760, 2130968761, 2130968762, 2130968764, 2130968765, 2130968766,
            2130968916, 2130968917, 2130968919, 2130968920, 2130968922,
    };
    /**
     * ATTRS_27_INDEX_3 is the only position constant for ATTRS_27, and ATTRS_27[3] is 2130968761.
     * The two positions before the larger-range ids hold 16843071 and 16843072, which ATTRS_3 and
     * ATTRS_23 respectively hold at position 0.
     */
    public static final int ATTRS_27_INDEX_3 = 3;
    public static final int[] ATTRS_28 = new int[]{16843016, 2130968771, 2130968772, 2130968773};
    /**
     * ATTRS_29 has 42 ids. Named constants cover positions 0 to 41 except 2 and 38. Positions 37
     * and 38 hold 2130969667 and 2130969675; ATTRS_29_INDEX_37 names the first, while the second
     * has no constant.
     */
    public static final int[] ATTRS_29 = new int[]{
            16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968777, 2130968778,
            2130968782, 2130968783, 2130968786, 2130968787, 2130968788, 2130968790, 2130968791, 2130968792,
            2130968793, 2130968794, 2130968795, 2130968796, 2130968801, 2130968802, 2130968803, 2130968805,
            2130968819, 2130968820, 2130968821, 2130968822, 2130968823, 2130968824, 2130968825, 2130969047,
            2130969160, 2130969174, 2130969179, 2130969646, 2130969667, 2130969675, 2130969685, 2130969834,
            2130969844,
    };
    public static final int ATTRS_29_INDEX_0 = 0;
    public static final int ATTRS_29_INDEX_1 = 1;
    /**
     * No constant names position 2, which holds 16842904, so the names go from ATTRS_29_INDEX_1
     * straight to ATTRS_29_INDEX_3. The value 3 still reads position 3, 16842923.
     */
    public static final int ATTRS_29_INDEX_3 = 3;
    public static final int ATTRS_29_INDEX_4 = 4;
    public static final int ATTRS_29_INDEX_5 = 5;
    public static final int ATTRS_29_INDEX_6 = 6;
    public static final int ATTRS_29_INDEX_7 = 7;
    public static final int ATTRS_29_INDEX_8 = 8;
    public static final int ATTRS_29_INDEX_9 = 9;
    public static final int ATTRS_29_INDEX_10 = 10;
    public static final int ATTRS_29_INDEX_11 = 11;
    public static final int ATTRS_29_INDEX_12 = 12;
    public static final int ATTRS_29_INDEX_13 = 13;
    public static final int ATTRS_29_INDEX_14 = 14;
    public static final int ATTRS_29_INDEX_15 = 15;
    public static final int ATTRS_29_INDEX_16 = 16;
    public static final int ATTRS_29_INDEX_17 = 17;
    public static final int ATTRS_29_INDEX_18 = 18;
    public static final int ATTRS_29_INDEX_19 = 19;
    public static final int ATTRS_29_INDEX_20 = 20;
    public static final int ATTRS_29_INDEX_21 = 21;
    public static final int ATTRS_29_INDEX_22 = 22;
    public static final int ATTRS_29_INDEX_23 = 23;
    public static final int ATTRS_29_INDEX_24 = 24;
    public static final int ATTRS_29_INDEX_25 = 25;
    public static final int ATTRS_29_INDEX_26 = 26;
    public static final int ATTRS_29_INDEX_27 = 27;
    public static final int ATTRS_29_INDEX_28 = 28;
    public static final int ATTRS_29_INDEX_29 = 29;
    public static final int ATTRS_29_INDEX_30 = 30;
    public static final int ATTRS_29_INDEX_31 = 31;
    public static final int ATTRS_29_INDEX_32 = 32;
    public static final int ATTRS_29_INDEX_33 = 33;
    public static final int ATTRS_29_INDEX_34 = 34;
    public static final int ATTRS_29_INDEX_35 = 35;
    public static final int ATTRS_29_INDEX_36 = 36;
    public static final int ATTRS_29_INDEX_37 = 37;
    /**
     * Position 38 (2130969675) has no constant. ATTRS_29_INDEX_39 reads 2130969685, and
     * ATTRS_29_INDEX_41, the last valid position, reads 2130969844.
     */
    public static final int ATTRS_29_INDEX_39 = 39;
    public static final int ATTRS_29_INDEX_40 = 40;
    public static final int ATTRS_29_INDEX_41 = 41;
    /**
     * ATTRS_30 holds 2130969665 and 2130969700 at positions 4 and 6. ATTRS_75 holds the same two
     * ids at positions 2 and 3.
     */
    public static final int[] ATTRS_30 = new int[]{
            2130968776, 2130968797, 2130968798, 2130968799, 2130969665, 2130969698, 2130969700,
    };
    /**
     * ATTRS_31 has three ids and no position constants.
     */
    public static final int[] ATTRS_31 = new int[]{2130969189, 2130969191, 2130969193};
    /**
     * ATTRS_32 has two ids, and both positions are named.
     */
    public static final int[] ATTRS_32 = new int[]{2130968815, 2130968818};
    public static final int ATTRS_32_INDEX_0 = 0;
    public static final int ATTRS_32_INDEX_1 = 1;
    /**
     * ATTRS_33 holds 2130969475 at position 1, while ATTRS_107 holds the same id alone at position
     * 0. ATTRS_33_INDEX_1 and ATTRS_107_INDEX_0 therefore read the same id, each from its own
     * array.
     */
    public static final int[] ATTRS_33 = new int[]{2130968816, 2130969475, 2130969666};
    public static final int ATTRS_33_INDEX_0 = 0;
    public static final int ATTRS_33_INDEX_1 = 1;
    public static final int ATTRS_33_INDEX_2 = 2;
    /**
     * ATTRS_34 has 24 ids, and every position from 0 to 23 has a named constant; ATTRS_34_INDEX_23
     * reads 2130969886. Position 18 holds 2130969870, which ATTRS_1 holds at position 27.
     */
    public static final int[] ATTRS_34 = new int[]{
            2130968830, 2130968831, 2130968832, 2130968923, 2130969063, 2130969064, 2130969065, 2130969066,
            2130969067, 2130969068, 2130969069, 2130969070, 2130969078, 2130969140, 2130969498, 2130969651,
            2130969653, 2130969732, 2130969870, 2130969872, 2130969873, 2130969880, 2130969883, 2130969886,
    };
    public static final int ATTRS_34_INDEX_0 = 0;
    public static final int ATTRS_34_INDEX_1 = 1;
    public static final int ATTRS_34_INDEX_2 = 2;
    public static final int ATTRS_34_INDEX_3 = 3;
    public static final int ATTRS_34_INDEX_4 = 4;
    public static final int ATTRS_34_INDEX_5 = 5;
    public static final int ATTRS_34_INDEX_6 = 6;
    public static final int ATTRS_34_INDEX_7 = 7;
    public static final int ATTRS_34_INDEX_8 = 8;
    public static final int ATTRS_34_INDEX_9 = 9;
    public static final int ATTRS_34_INDEX_10 = 10;
    public static final int ATTRS_34_INDEX_11 = 11;
    public static final int ATTRS_34_INDEX_12 = 12;
    public static final int ATTRS_34_INDEX_13 = 13;
    public static final int ATTRS_34_INDEX_14 = 14;
    public static final int ATTRS_34_INDEX_15 = 15;
    public static final int ATTRS_34_INDEX_16 = 16;
    public static final int ATTRS_34_INDEX_17 = 17;
    public static final int ATTRS_34_INDEX_18 = 18;
    public static final int ATTRS_34_INDEX_19 = 19;
    public static final int ATTRS_34_INDEX_20 = 20;
    public static final int ATTRS_34_INDEX_21 = 21;
    public static final int ATTRS_34_INDEX_22 = 22;
    public static final int ATTRS_34_INDEX_23 = 23;
    /**
     * ATTRS_35 has two ids, and both positions are named.
     */
    public static final int[] ATTRS_35 = new int[]{2130969255, 2130969256};
    public static final int ATTRS_35_INDEX_0 = 0;
    public static final int ATTRS_35_INDEX_1 = 1;
    /**
     * ATTRS_36 has five ids and no position constants. Its second id, 16843551, opens ATTRS_61,
     * ATTRS_62 and ATTRS_64.
     */
    public static final int[] ATTRS_36 = new int[]{16843173, 16843551, 16844359, 2130968626, 2130969238};
    public static final int[] ATTRS_37 = new int[]{16843015, 2130968741, 2130968751, 2130968752};
    /**
     * ATTRS_38 has 110 ids and no position constants. Its long ascending run from 2130969257 skips
     * 2130969299, going from 2130969298 straight to 2130969300, so positions after that point are
     * one less than a plain count from 2130969257 would give.
     */
    public static final int[] ATTRS_38 = new int[]{
            16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002,
            16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556,
            16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968632, 2130968701,
            2130968702, 2130968703, 2130968769, 2130968905, 2130968906, 2130969007, 2130969109, 2130969110,
            2130969111, 2130969112, 2130969113, 2130969114, 2130969115, 2130969116, 2130969117, 2130969118,
            2130969119, 2130969120, 2130969121, 2130969123, 2130969124, 2130969125, 2130969126, 2130969127,
            2130969257, 2130969258, 2130969259, 2130969260, 2130969261, 2130969262, 2130969263, 2130969264,
            2130969265, 2130969266, 2130969267, 2130969268, 2130969269, 2130969270, 2130969271, 2130969272,
            2130969273, 2130969274, 2130969275, 2130969276, 2130969277, 2130969278, 2130969279, 2130969280,
            2130969281, 2130969282, 2130969283, 2130969284, 2130969285, 2130969286, 2130969287, 2130969288,
            2130969289, 2130969290, 2130969291, 2130969292, 2130969293, 2130969294, 2130969295, 2130969296,
            2130969297, 2130969298, 2130969300, 2130969301, 2130969302, 2130969303, 2130969304, 2130969305,
            2130969306, 2130969307, 2130969549, 2130969550, 2130969596, 2130969604, 2130969911, 2130969913,
            2130969937,
    };
    /**
     * ATTRS_39 has 99 ids and shares many ids with ATTRS_38, but not their positions. 16843071,
     * for example, is position 9 here and position 11 in ATTRS_38.
     */
    public static final int[] ATTRS_39 = new int[]{
            16842948, 16842965, 16842966, 16842967, 16842968, 16842969, 16842972, 16843039, 16843040,
            16843071, 16843072, 16843699, 16843700, 16843840, 2130968701, 2130968702, 2130968703, 2130968769,
            2130968902, 2130968905, 2130968906, 2130969109, 2130969110, 2130969111, 2130969112, 2130969113,
            2130969114, 2130969115, 2130969116, 2130969117, 2130969118, 2130969119, 2130969120, 2130969121,
            2130969123, 2130969124, 2130969125, 2130969126, 2130969127, 2130969249, 2130969257, 2130969258,
            2130969259, 2130969260, 2130969261, 2130969262, 2130969263, 2130969264, 2130969265, 2130969266,
            2130969267, 2130969268, 2130969269, 2130969270, 2130969271, 2130969272, 2130969273, 2130969274,
            2130969275, 2130969276, 2130969277, 2130969278, 2130969279, 2130969280, 2130969281, 2130969282,
            2130969283, 2130969284, 2130969285, 2130969286, 2130969287, 2130969288, 2130969289, 2130969290,
            2130969291, 2130969292, 2130969293, 2130969294, 2130969295, 2130969296, 2130969297, 2130969298,
            2130969300, 2130969301, 2130969302, 2130969303, 2130969304, 2130969305, 2130969306, 2130969307,
            2130969310,
    };
    public static final int[] ATTRS_40 = new int[]{2130968908, 2130969608};
    /**
     * ATTRS_41 has 112 ids. Like ATTRS_38 it opens with 16842948, 16842960 and 16842972, but it
     * adds 16843189 and 16843190 right after 16843072. Ids after that point sit later than in
     * ATTRS_38: 16843551 is position 13 in ATTRS_38 and position 15 here.
     */
    public static final int[] ATTRS_41 = new int[]{
            16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002,
            16843039, 16843040, 16843071, 16843072, 16843189, 16843190, 16843551, 16843552, 16843553, 16843554,
            16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840,
            2130968632, 2130968701, 2130968702, 2130968703, 2130968769, 2130968905, 2130968906, 2130968985,
            2130969007, 2130969109, 2130969110, 2130969111, 2130969112, 2130969113, 2130969114, 2130969115,
            2130969116, 2130969117, 2130969118, 2130969119, 2130969120, 2130969121, 2130969123, 2130969124,
            2130969125, 2130969126, 2130969127, 2130969257, 2130969258, 2130969259, 2130969260, 2130969261,
            2130969262, 2130969263, 2130969264, 2130969265, 2130969266, 2130969267, 2130969268, 2130969269,
            2130969270, 2130969271, 2130969272, 2130969273, 2130969274, 2130969275, 2130969276, 2130969277,
            2130969278, 2130969279, 2130969280, 2130969281, 2130969282, 2130969283, 2130969284, 2130969285,
            2130969286, 2130969287, 2130969288, 2130969289, 2130969290, 2130969291, 2130969292, 2130969293,
            2130969294, 2130969295, 2130969296, 2130969297, 2130969298, 2130969300, 2130969301, 2130969302,
            2130969303, 2130969304, 2130969305, 2130969306, 2130969307, 2130969549, 2130969550, 2130969596,
            2130969604, 2130969911, 2130969913,
    };
    /**
     * ATTRS_42 has two ids and no position constants.
     */
    public static final int[] ATTRS_42 = new int[]{2130969237, 2130969730};
    public static final int[] ATTRS_43 = new int[]{
            16842931, 2130969252, 2130969253, 2130969254, 2130969299, 2130969308, 2130969309,
    };
    /**
     * ATTRS_44 has nine ids, all from the larger range, and no position constants.
     */
    public static final int[] ATTRS_44 = new int[]{
            2130968665, 2130968963, 2130968964, 2130968965, 2130968966, 2130968967, 2130968968, 2130968970,
            2130968971,
    };
    public static final int[] ATTRS_45 = new int[]{
            2130968637, 2130968638, 2130968700, 2130968838, 2130969012, 2130969145, 2130969707, 2130969846,
    };
    /**
     * ATTRS_46 holds only 2130969029. That id is position 3 of ATTRS_11, 2 of ATTRS_22, 1 of
     * ATTRS_47, 4 of ATTRS_49, 9 of ATTRS_74 and 8 of ATTRS_101, so no single position for it
     * carries across sets.
     */
    public static final int[] ATTRS_46 = new int[]{2130969029};
    public static final int[] ATTRS_47 = new int[]{
            2130968829, 2130969029, 2130969071, 2130969072, 2130969160, 2130969685, 2130969690,
    };
    /**
     * ATTRS_48 and ATTRS_50 both hold 2130968704 at position 0, so their INDEX_0 constants read
     * the same id. ATTRS_50 has length 1, so using ATTRS_48_INDEX_1 on ATTRS_50 would throw
     * ArrayIndexOutOfBoundsException.
     */
    public static final int[] ATTRS_48 = new int[]{2130968704, 2130968705};
    public static final int ATTRS_48_INDEX_0 = 0;
    public static final int ATTRS_48_INDEX_1 = 1;
    /**
     * ATTRS_49 has 17 ids. Named constants cover positions 0 to 12, 15 and 16. Positions 13 and 14
     * hold 2130969667 and 2130969675 and have no constants; ATTRS_83 names those two ids as its
     * positions 0 and 1.
     */
    public static final int[] ATTRS_49 = new int[]{
            16842766, 2130968683, 2130968684, 2130968716, 2130969029, 2130969047, 2130969086, 2130969087,
            2130969160, 2130969172, 2130969497, 2130969627, 2130969646, 2130969667, 2130969675, 2130969685,
            2130969928,
    };
    public static final int ATTRS_49_INDEX_0 = 0;
    public static final int ATTRS_49_INDEX_1 = 1;
    public static final int ATTRS_49_INDEX_2 = 2;
    public static final int ATTRS_49_INDEX_3 = 3;
    public static final int ATTRS_49_INDEX_4 = 4;
    public static final int ATTRS_49_INDEX_5 = 5;
    public static final int ATTRS_49_INDEX_6 = 6;
    public static final int ATTRS_49_INDEX_7 = 7;
    public static final int ATTRS_49_INDEX_8 = 8;
    public static final int ATTRS_49_INDEX_9 = 9;
    public static final int ATTRS_49_INDEX_10 = 10;
    public static final int ATTRS_49_INDEX_11 = 11;
    public static final int ATTRS_49_INDEX_12 = 12;
    /**
     * After the unnamed positions 13 and 14, ATTRS_49_INDEX_15 reads 2130969685 and
     * ATTRS_49_INDEX_16, the last valid position, reads 2130969928.
     */
    public static final int ATTRS_49_INDEX_15 = 15;
    public static final int ATTRS_49_INDEX_16 = 16;
    public static final int[] ATTRS_50 = new int[]{2130968704};
    public static final int ATTRS_50_INDEX_0 = 0;
    public static final int[] ATTRS_51 = new int[]{2130969226, 2130969319};
    public static final int[] ATTRS_52 = new int[]{
            2130969130, 2130969131, 2130969132, 2130969133, 2130969134, 2130969135, 2130969136,
    };
    /**
     * ATTRS_53 has five smaller-range ids followed by five larger-range ids, and no position
     * constants.
     */
    public static final int[] ATTRS_53 = new int[]{
            16844082, 16844083, 16844095, 16844143, 16844144, 2130969128, 2130969137, 2130969138, 2130969139,
            2130969918,
    };
    /**
     * ATTRS_54 has three ids, and every position is named. Its first two are smaller-range ids and
     * its last is a larger-range id.
     */
    public static final int[] ATTRS_54 = new int[]{16843017, 16843264, 2130969142};
    public static final int ATTRS_54_INDEX_0 = 0;
    public static final int ATTRS_54_INDEX_1 = 1;
    public static final int ATTRS_54_INDEX_2 = 2;
    /**
     * ATTRS_55 holds 16842755, 16842960 and 16842961, and ATTRS_56 is the same list without the
     * middle id. 16842961 is therefore position 2 here but position 1 in ATTRS_56.
     */
    public static final int[] ATTRS_55 = new int[]{16842755, 16842960, 16842961};
    public static final int[] ATTRS_56 = new int[]{16842755, 16842961};
    public static final int[] ATTRS_57 = new int[]{
            16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048,
            16844049, 16844050, 16844051,
    };
    /**
     * ATTRS_58 has two ids; the first, 16843173, is also position 2 of ATTRS_98.
     */
    public static final int[] ATTRS_58 = new int[]{16843173, 16844052};
    public static final int[] ATTRS_59 = new int[]{
            2130968628, 2130968735, 2130968924, 2130968960, 2130969579, 2130969647, 2130969648, 2130969649,
            2130969939,
    };
    /**
     * ATTRS_60 has no position constants of its own. Its seven ids appear in the same order at
     * positions 14 to 20 of ATTRS_24, where each position is named.
     */
    public static final int[] ATTRS_60 = new int[]{
            2130969444, 2130969445, 2130969446, 2130969581, 2130969583, 2130969584, 2130969587,
    };
    /**
     * ATTRS_61 has 18 ids. Its positions 1 to 11 hold the same eleven ids, in order, as ATTRS_136
     * holds at positions 0 to 10, so there is an offset of one between the two sets.
     */
    public static final int[] ATTRS_61 = new int[]{
            16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559,
            16843560, 16843770, 16843840, 2130968962, 2130969144, 2130969549, 2130969551, 2130969911, 2130969913,
    };
    /**
     * ATTRS_62 and ATTRS_64 share their first 16 ids in the same order and then differ. ATTRS_64
     * inserts 2130969940 at position 16, which moves 2130969941 from position 16 here to position
     * 17 there.
     */
    public static final int[] ATTRS_62 = new int[]{
            16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770,
            16843840, 2130968962, 2130969144, 2130969549, 2130969551, 2130969911, 2130969913, 2130969941,
            2130969942, 2130969943, 2130969944,
    };
    public static final int[] ATTRS_63 = new int[]{
            2130968962, 2130969007, 2130969144, 2130969235, 2130969551, 2130969596, 2130969598, 2130969599,
            2130969600, 2130969601, 2130969701, 2130969911,
    };
    /**
     * ATTRS_64 has 20 ids. Its last four run from 2130969940 to 2130969943, while ATTRS_62 ends
     * with 2130969941 to 2130969944.
     */
    public static final int[] ATTRS_64 = new int[]{
            16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770,
            16843840, 2130968962, 2130969144, 2130969549, 2130969551, 2130969911, 2130969913, 2130969940,
            2130969941, 2130969942, 2130969943,
    };
    public static final int[] ATTRS_65 = new int[]{
            2130969144, 2130969551, 2130969552, 2130969553, 2130969570, 2130969572, 2130969573, 2130969915,
            2130969916, 2130969917,
    };
    /**
     * ATTRS_66 has 68 ids and no position constants. Its run from 2130969257 skips 2130969288,
     * which ATTRS_38 includes, so ids after that point sit at different offsets than in ATTRS_38.
     */
    public static final int[] ATTRS_66 = new int[]{
            16842948, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843701, 16843702,
            2130968701, 2130968702, 2130968703, 2130968769, 2130968905, 2130968906, 2130969257, 2130969258,
            2130969259, 2130969260, 2130969261, 2130969262, 2130969263, 2130969264, 2130969265, 2130969266,
            2130969267, 2130969268, 2130969269, 2130969270, 2130969271, 2130969272, 2130969273, 2130969274,
            2130969275, 2130969276, 2130969277, 2130969278, 2130969279, 2130969280, 2130969281, 2130969282,
            2130969283, 2130969284, 2130969285, 2130969286, 2130969287, 2130969289, 2130969290, 2130969291,
            2130969292, 2130969293, 2130969294, 2130969295, 2130969296, 2130969297, 2130969298, 2130969300,
            2130969301, 2130969302, 2130969303, 2130969304, 2130969305, 2130969306, 2130969307, 2130969496,
            2130969500, 2130969506, 2130969510,
    };
    public static final int[] ATTRS_67 = new int[]{
            16842927, 16842948, 16843046, 16843047, 16843048, 2130968996, 2130969001, 2130969501, 2130969684,
    };
    /**
     * ATTRS_68 opens with 16842931, the single id of ATTRS_2, at position 0.
     */
    public static final int[] ATTRS_68 = new int[]{16842931, 16842996, 16842997, 16843137};
    public static final int[] ATTRS_69 = new int[]{2130969186, 2130969190};
    public static final int[] ATTRS_70 = new int[]{16843436, 16843437};
    public static final int[] ATTRS_71 = new int[]{2130968676, 2130968677, 2130968678, 2130968679};
    public static final int[] ATTRS_72 = new int[]{
            2130969447, 2130969448, 2130969449, 2130969450, 2130969451, 2130969452,
    };
    /**
     * ATTRS_73 has six ids, and every position from 0 to 5 is named. The first two are
     * smaller-range ids and the last four are the consecutive larger-range ids 2130969693 to
     * 2130969696.
     */
    public static final int[] ATTRS_73 = new int[]{
            16843296, 16843916, 2130969693, 2130969694, 2130969695, 2130969696,
    };
    public static final int ATTRS_73_INDEX_0 = 0;
    public static final int ATTRS_73_INDEX_1 = 1;
    public static final int ATTRS_73_INDEX_2 = 2;
    public static final int ATTRS_73_INDEX_3 = 3;
    public static final int ATTRS_73_INDEX_4 = 4;
    public static final int ATTRS_73_INDEX_5 = 5;
    /**
     * ATTRS_74 has 22 ids. Named constants cover positions 0 to 16 and 19 to 21, while positions
     * 17 and 18 hold 2130969667 and 2130969675 unnamed. Positions 0, 6 and 7 hold the three ids of
     * ATTRS_140 in the same order.
     */
    public static final int[] ATTRS_74 = new int[]{
            16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968683, 2130968684, 2130968933,
            2130969029, 2130969173, 2130969175, 2130969176, 2130969177, 2130969180, 2130969181, 2130969646,
            2130969667, 2130969675, 2130969733, 2130969734, 2130969885,
    };
    public static final int ATTRS_74_INDEX_0 = 0;
    public static final int ATTRS_74_INDEX_1 = 1;
    public static final int ATTRS_74_INDEX_2 = 2;
    public static final int ATTRS_74_INDEX_3 = 3;
    public static final int ATTRS_74_INDEX_4 = 4;
    public static final int ATTRS_74_INDEX_5 = 5;
    public static final int ATTRS_74_INDEX_6 = 6;
    public static final int ATTRS_74_INDEX_7 = 7;
    public static final int ATTRS_74_INDEX_8 = 8;
    public static final int ATTRS_74_INDEX_9 = 9;
    public static final int ATTRS_74_INDEX_10 = 10;
    public static final int ATTRS_74_INDEX_11 = 11;
    public static final int ATTRS_74_INDEX_12 = 12;
    public static final int ATTRS_74_INDEX_13 = 13;
    public static final int ATTRS_74_INDEX_14 = 14;
    public static final int ATTRS_74_INDEX_15 = 15;
    public static final int ATTRS_74_INDEX_16 = 16;
    /**
     * After the unnamed positions 17 and 18, ATTRS_74_INDEX_19 reads 2130969733, ATTRS_74_INDEX_20
     * reads 2130969734, and ATTRS_74_INDEX_21, the last valid position, reads 2130969885.
     */
    public static final int ATTRS_74_INDEX_19 = 19;
    public static final int ATTRS_74_INDEX_20 = 20;
    public static final int ATTRS_74_INDEX_21 = 21;
    /**
     * ATTRS_75 has four ids, and every position is named. Position 0 holds 16842766, which also
     * opens ATTRS_49 and ATTRS_118.
     */
    public static final int[] ATTRS_75 = new int[]{16842766, 2130968775, 2130969665, 2130969700};
    public static final int ATTRS_75_INDEX_0 = 0;
    public static final int ATTRS_75_INDEX_1 = 1;
    public static final int ATTRS_75_INDEX_2 = 2;
    public static final int ATTRS_75_INDEX_3 = 3;
    /**
     * ATTRS_76 has ten ids. Named constants cover positions 1 to 4 and 6 to 9. Position 0
     * (16843277) and position 5 (2130969566) have no constants.
     */
    public static final int[] ATTRS_76 = new int[]{
            16843277, 2130968972, 2130968973, 2130968974, 2130968975, 2130969566, 2130969634, 2130969956,
            2130969957, 2130969958,
    };
    /**
     * ATTRS_76_INDEX_1 is the lowest named position in ATTRS_76 and reads 2130968972, the first of
     * four consecutive ids that fill positions 1 to 4.
     */
    public static final int ATTRS_76_INDEX_1 = 1;
    public static final int ATTRS_76_INDEX_2 = 2;
    public static final int ATTRS_76_INDEX_3 = 3;
    public static final int ATTRS_76_INDEX_4 = 4;
    public static final int ATTRS_76_INDEX_6 = 6;
    public static final int ATTRS_76_INDEX_7 = 7;
    public static final int ATTRS_76_INDEX_8 = 8;
    public static final int ATTRS_76_INDEX_9 = 9;
    /**
     * ATTRS_77 has ten ids, and every position is named. Its first four, 16843191 to 16843194, are
     * positions 1 to 4 of ATTRS_74, so ATTRS_77_INDEX_0 and ATTRS_74_INDEX_1 name the same id.
     */
    public static final int[] ATTRS_77 = new int[]{
            16843191, 16843192, 16843193, 16843194, 2130969207, 2130969219, 2130969220, 2130969227,
            2130969228, 2130969232,
    };
    public static final int ATTRS_77_INDEX_0 = 0;
    public static final int ATTRS_77_INDEX_1 = 1;
    public static final int ATTRS_77_INDEX_2 = 2;
    public static final int ATTRS_77_INDEX_3 = 3;
    public static final int ATTRS_77_INDEX_4 = 4;
    public static final int ATTRS_77_INDEX_5 = 5;
    public static final int ATTRS_77_INDEX_6 = 6;
    public static final int ATTRS_77_INDEX_7 = 7;
    public static final int ATTRS_77_INDEX_8 = 8;
    public static final int ATTRS_77_INDEX_9 = 9;
    /**
     * ATTRS_78 has 13 ids. Named constants cover positions 0 to 7, 11 and 12. Positions 8 to 10
     * hold 2130969667, 2130969675 and 2130969724 and have no constants.
     */
    public static final int[] ATTRS_78 = new int[]{
            16843237, 2130968763, 2130968777, 2130968779, 2130968780, 2130968781, 2130968782, 2130969646,
            2130969667, 2130969675, 2130969724, 2130969733, 2130969734,
    };
    public static final int ATTRS_78_INDEX_0 = 0;
    public static final int ATTRS_78_INDEX_1 = 1;
    public static final int ATTRS_78_INDEX_2 = 2;
    public static final int ATTRS_78_INDEX_3 = 3;
    public static final int ATTRS_78_INDEX_4 = 4;
    public static final int ATTRS_78_INDEX_5 = 5;
    public static final int ATTRS_78_INDEX_6 = 6;
    public static final int ATTRS_78_INDEX_7 = 7;
    /**
     * ATTRS_78_INDEX_11 reads 2130969733 and ATTRS_78_INDEX_12 reads 2130969734. ATTRS_74 reaches
     * the same two ids through its INDEX_19 and INDEX_20.
     */
    public static final int ATTRS_78_INDEX_11 = 11;
    public static final int ATTRS_78_INDEX_12 = 12;
    /**
     * ATTRS_79 has eleven ids. Every position from 0 to 10 is named except 5, which holds
     * 2130968751; ATTRS_82 names that same id as its position 0.
     */
    public static final int[] ATTRS_79 = new int[]{
            16843015, 2130968741, 2130968743, 2130968745, 2130968746, 2130968751, 2130968768, 2130968784,
            2130969050, 2130969057, 2130969930,
    };
    public static final int ATTRS_79_INDEX_0 = 0;
    public static final int ATTRS_79_INDEX_1 = 1;
    public static final int ATTRS_79_INDEX_2 = 2;
    public static final int ATTRS_79_INDEX_3 = 3;
    public static final int ATTRS_79_INDEX_4 = 4;
    /**
     * With position 5 unnamed, the names go from ATTRS_79_INDEX_4 to ATTRS_79_INDEX_6, which reads
     * 2130968768. ATTRS_79_INDEX_10 reads 2130969930.
     */
    public static final int ATTRS_79_INDEX_6 = 6;
    public static final int ATTRS_79_INDEX_7 = 7;
    public static final int ATTRS_79_INDEX_8 = 8;
    public static final int ATTRS_79_INDEX_9 = 9;
    public static final int ATTRS_79_INDEX_10 = 10;
    public static final int[] ATTRS_80 = new int[]{2130969725, 2130969726};
    public static final int[] ATTRS_81 = new int[]{2130968997, 2130968999, 2130969000, 2130969002, 2130969243};
    /**
     * ATTRS_82 holds 2130968751 and 2130969930, which ATTRS_79 holds at positions 5 and 10.
     */
    public static final int[] ATTRS_82 = new int[]{2130968751, 2130969930};
    public static final int ATTRS_82_INDEX_0 = 0;
    public static final int ATTRS_82_INDEX_1 = 1;
    /**
     * ATTRS_83 consists of 2130969667 and 2130969675 and names them as positions 0 and 1. Several
     * larger sets, such as ATTRS_49, ATTRS_74 and ATTRS_132, contain the same pair without naming
     * their positions.
     */
    public static final int[] ATTRS_83 = new int[]{2130969667, 2130969675};
    public static final int ATTRS_83_INDEX_0 = 0;
    public static final int ATTRS_83_INDEX_1 = 1;
    public static final int[] ATTRS_84 = new int[]{
            2130969849, 2130969850, 2130969851, 2130969903, 2130969904, 2130969905,
    };
    /**
     * ATTRS_85 and ATTRS_86 differ only at position 0: 16843958 here and 16842804 there. Their
     * INDEX_1 and INDEX_2 constants read 16844159 and 2130969318 in both.
     */
    public static final int[] ATTRS_85 = new int[]{16843958, 16844159, 2130969318};
    public static final int ATTRS_85_INDEX_0 = 0;
    public static final int ATTRS_85_INDEX_1 = 1;
    public static final int ATTRS_85_INDEX_2 = 2;
    /**
     * ATTRS_86 holds 2130969318 at position 2, while ATTRS_18 holds the same id at position 19.
     */
    public static final int[] ATTRS_86 = new int[]{16842804, 16844159, 2130969318};
    public static final int ATTRS_86_INDEX_0 = 0;
    public static final int ATTRS_86_INDEX_1 = 1;
    public static final int ATTRS_86_INDEX_2 = 2;
    public static final int[] ATTRS_87 = new int[]{2130968817, 2130969236};
    /**
     * ATTRS_88 has five ids, and every position is named. ATTRS_88_INDEX_2 reads 2130969559, which
     * ATTRS_22 holds at position 12 and ATTRS_113 at position 8.
     */
    public static final int[] ATTRS_88 = new int[]{2130969339, 2130969341, 2130969559, 2130969742, 2130969871};
    public static final int ATTRS_88_INDEX_0 = 0;
    public static final int ATTRS_88_INDEX_1 = 1;
    public static final int ATTRS_88_INDEX_2 = 2;
    public static final int ATTRS_88_INDEX_3 = 3;
    public static final int ATTRS_88_INDEX_4 = 4;
    /**
     * ATTRS_89 has six smaller-range ids and no position constants.
     */
    public static final int[] ATTRS_89 = new int[]{16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
    /**
     * ATTRS_90 has 23 ids and no position constants. Its thirteen smaller-range ids precede ten
     * larger-range ones.
     */
    public static final int[] ATTRS_90 = new int[]{
            16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234,
            16843235, 16843236, 16843237, 16843375, 2130968589, 2130968609, 2130968611, 2130968627, 2130968909,
            2130969180, 2130969181, 2130969568, 2130969682, 2130969893,
    };
    public static final int[] ATTRS_91 = new int[]{
            16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969626, 2130969735,
    };
    public static final int[] ATTRS_92 = new int[]{
            2130969511, 2130969512, 2130969513, 2130969514, 2130969515, 2130969516,
    };
    public static final int[] ATTRS_93 = new int[]{
            2130968632, 2130969007, 2130969548, 2130969550, 2130969596, 2130969911,
    };
    public static final int[] ATTRS_94 = new int[]{2130969571, 2130969574};
    public static final int[] ATTRS_95 = new int[]{
            2130968635, 2130968961, 2130969249, 2130969517, 2130969549, 2130969686,
    };
    public static final int[] ATTRS_96 = new int[]{2130968976, 2130969250};
    public static final int[] ATTRS_97 = new int[]{2130969791, 2130969792, 2130969793};
    /**
     * ATTRS_98 has five ids, and every position is named. ATTRS_98_INDEX_4 reads 2130969667, the
     * same id ATTRS_83_INDEX_0 reads.
     */
    public static final int[] ATTRS_98 = new int[]{16843093, 16843097, 16843173, 2130969443, 2130969667};
    public static final int ATTRS_98_INDEX_0 = 0;
    public static final int ATTRS_98_INDEX_1 = 1;
    public static final int ATTRS_98_INDEX_2 = 2;
    public static final int ATTRS_98_INDEX_3 = 3;
    public static final int ATTRS_98_INDEX_4 = 4;
    /**
     * ATTRS_99 has 14 ids, and every position from 0 to 13 is named. ATTRS_99_INDEX_11 reads
     * 2130969232, which ATTRS_77 holds at position 9.
     */
    public static final int[] ATTRS_99 = new int[]{
            2130968683, 2130969029, 2130969205, 2130969206, 2130969211, 2130969212, 2130969216, 2130969217,
            2130969218, 2130969230, 2130969231, 2130969232, 2130969241, 2130969502,
    };
    public static final int ATTRS_99_INDEX_0 = 0;
    public static final int ATTRS_99_INDEX_1 = 1;
    public static final int ATTRS_99_INDEX_2 = 2;
    public static final int ATTRS_99_INDEX_3 = 3;
    public static final int ATTRS_99_INDEX_4 = 4;
    public static final int ATTRS_99_INDEX_5 = 5;
    public static final int ATTRS_99_INDEX_6 = 6;
    public static final int ATTRS_99_INDEX_7 = 7;
    public static final int ATTRS_99_INDEX_8 = 8;
    public static final int ATTRS_99_INDEX_9 = 9;
    public static final int ATTRS_99_INDEX_10 = 10;
    public static final int ATTRS_99_INDEX_11 = 11;
    public static final int ATTRS_99_INDEX_12 = 12;
    public static final int ATTRS_99_INDEX_13 = 13;
    public static final int[] ATTRS_100 = new int[]{2130969153, 2130969214, 2130969504, 2130969581, 2130969587};
    /**
     * ATTRS_101 has 35 ids and no position constants. 2130969029 sits at position 8 here.
     */
    public static final int[] ATTRS_101 = new int[]{
            16842931, 16842964, 16842973, 16843039, 2130968719, 2130968999, 2130969000, 2130969018,
            2130969029, 2130969153, 2130969206, 2130969208, 2130969210, 2130969211, 2130969212, 2130969213,
            2130969218, 2130969219, 2130969220, 2130969221, 2130969222, 2130969223, 2130969224, 2130969225,
            2130969229, 2130969232, 2130969233, 2130969502, 2130969667, 2130969675, 2130969736, 2130969737,
            2130969738, 2130969739, 2130969894,
    };
    public static final int[] ATTRS_102 = new int[]{2130968814, 2130969790};
    /**
     * ATTRS_103 has twelve ids, all from the larger range, and no position constants.
     */
    public static final int[] ATTRS_103 = new int[]{
            2130969004, 2130969005, 2130969006, 2130969317, 2130969492, 2130969499, 2130969554, 2130969564,
            2130969575, 2130969895, 2130969896, 2130969897,
    };
    public static final int[] ATTRS_104 = new int[]{16843126, 16843465, 2130969578};
    public static final int[] ATTRS_105 = new int[]{2130969721};
    public static final int[] ATTRS_106 = new int[]{16842972, 16843551, 2130969288, 2130969549, 2130969937};
    /**
     * ATTRS_107 holds a single id, so ATTRS_107_INDEX_0 is its only valid position.
     */
    public static final int[] ATTRS_107 = new int[]{2130969475};
    public static final int ATTRS_107_INDEX_0 = 0;
    public static final int[] ATTRS_108 = new int[]{2130969508, 2130969933};
    public static final int[] ATTRS_109 = new int[]{2130969580, 2130969586};
    public static final int[] ATTRS_110 = new int[]{
            16842948, 16842987, 16842993, 2130969088, 2130969089, 2130969090, 2130969091, 2130969092,
            2130969251, 2130969644, 2130969706, 2130969712,
    };
    public static final int[] ATTRS_111 = new int[]{2130969196};
    /**
     * ATTRS_112 holds the single id 2130968711, and ATTRS_112_INDEX_0 is its only valid position.
     */
    public static final int[] ATTRS_112 = new int[]{2130968711};
    public static final int ATTRS_112_INDEX_0 = 0;
    public static final int[] ATTRS_113 = new int[]{
            16842804, 16843087, 16843088, 2130968977, 2130968979, 2130969029, 2130969141, 2130969161,
            2130969559, 2130969733, 2130969734, 2130969869,
    };
    public static final int[] ATTRS_114 = new int[]{
            16842804, 16842970, 16843039, 16843087, 16843088, 16843296, 16843364, 2130968630, 2130968631,
            2130968667, 2130968819, 2130968900, 2130968978, 2130969150, 2130969153, 2130969161, 2130969182,
            2130969248, 2130969630, 2130969631, 2130969654, 2130969655, 2130969656, 2130969740, 2130969749,
            2130969929, 2130969938,
    };
    /**
     * ATTRS_115 has ten ids from 2130968928 to 2130968938, skipping 2130968933, and every position
     * is named. Because of the skip, ATTRS_115_INDEX_5 reads 2130968934, not 2130968933; ATTRS_74
     * holds 2130968933 at its position 8.
     */
    public static final int[] ATTRS_115 = new int[]{
            2130968928, 2130968929, 2130968930, 2130968931, 2130968932, 2130968934, 2130968935, 2130968936,
            2130968937, 2130968938,
    };
    public static final int ATTRS_115_INDEX_0 = 0;
    public static final int ATTRS_115_INDEX_1 = 1;
    public static final int ATTRS_115_INDEX_2 = 2;
    public static final int ATTRS_115_INDEX_3 = 3;
    public static final int ATTRS_115_INDEX_4 = 4;
    public static final int ATTRS_115_INDEX_5 = 5;
    public static final int ATTRS_115_INDEX_6 = 6;
    public static final int ATTRS_115_INDEX_7 = 7;
    public static final int ATTRS_115_INDEX_8 = 8;
    public static final int ATTRS_115_INDEX_9 = 9;
    /**
     * ATTRS_116 has eleven ids. Its first seven run consecutively from 2130968916 to 2130968922,
     * and its last four also appear in ATTRS_78 at positions 8, 9, 11 and 12.
     */
    public static final int[] ATTRS_116 = new int[]{
            2130968916, 2130968917, 2130968918, 2130968919, 2130968920, 2130968921, 2130968922, 2130969667,
            2130969675, 2130969733, 2130969734,
    };
    /**
     * ATTRS_117 has eight ids. Named constants cover only positions 2 to 6, so positions 0, 1 and
     * 7 (16843039, 16843040 and 2130969675) have no constants.
     */
    public static final int[] ATTRS_117 = new int[]{
            16843039, 16843040, 16843840, 2130968683, 2130968706, 2130968927, 2130969667, 2130969675,
    };
    /**
     * ATTRS_117_INDEX_2 reads 16843840, the last smaller-range id in ATTRS_117. ATTRS_117_INDEX_6
     * reads 2130969667.
     */
    public static final int ATTRS_117_INDEX_2 = 2;
    public static final int ATTRS_117_INDEX_3 = 3;
    public static final int ATTRS_117_INDEX_4 = 4;
    public static final int ATTRS_117_INDEX_5 = 5;
    public static final int ATTRS_117_INDEX_6 = 6;
    public static final int[] ATTRS_118 = new int[]{
            16842766, 16842788, 16843078, 16843486, 16843487, 2130969151, 2130969152, 2130969239, 2130969240,
            2130969509, 2130969847, 2130969848, 2130969852, 2130969853, 2130969854, 2130969858, 2130969859,
            2130969860, 2130969864, 2130969865, 2130969866, 2130969899, 2130969900, 2130969901, 2130969906,
    };
    public static final int[] ATTRS_119 = new int[]{2130969703, 2130969704, 2130969705};
    /**
     * ATTRS_120 has ten ids, and every position is named. Positions 8 and 9 hold 2130969667 and
     * 2130969675, unlike most sets that contain this pair.
     */
    public static final int[] ATTRS_120 = new int[]{
            16843039, 2130968610, 2130968633, 2130968680, 2130968683, 2130968684, 2130969029, 2130969493,
            2130969667, 2130969675,
    };
    public static final int ATTRS_120_INDEX_0 = 0;
    public static final int ATTRS_120_INDEX_1 = 1;
    public static final int ATTRS_120_INDEX_2 = 2;
    public static final int ATTRS_120_INDEX_3 = 3;
    public static final int ATTRS_120_INDEX_4 = 4;
    public static final int ATTRS_120_INDEX_5 = 5;
    public static final int ATTRS_120_INDEX_6 = 6;
    public static final int ATTRS_120_INDEX_7 = 7;
    public static final int ATTRS_120_INDEX_8 = 8;
    public static final int ATTRS_120_INDEX_9 = 9;
    public static final int[] ATTRS_121 = new int[]{16842930, 16843126, 16843131, 16843362, 16843505, 2130969611};
    public static final int[] ATTRS_122 = new int[]{16842960, 2130968907};
    /**
     * ATTRS_123 equals ATTRS_8 element by element. The two fields can only be told apart by
     * reference.
     */
    public static final int[] ATTRS_123 = new int[]{16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
    /**
     * ATTRS_124 holds only 16843161, which is position 1 of ATTRS_9 and position 0 of ATTRS_10.
     */
    public static final int[] ATTRS_124 = new int[]{16843161};
    public static final int[] ATTRS_125 = new int[]{2130968980};
    public static final int[] ATTRS_126 = new int[]{
            16843044, 16843045, 16843074, 2130969688, 2130969710, 2130969753, 2130969754, 2130969758,
            2130969855, 2130969856, 2130969857, 2130969898, 2130969908, 2130969909,
    };
    /**
     * ATTRS_127 holds only 2130969930, which is position 10 of ATTRS_79 and position 1 of
     * ATTRS_82.
     */
    public static final int[] ATTRS_127 = new int[]{2130969930};
    public static final int[] ATTRS_128 = new int[]{16842754, 16842994, 16843087};
    /**
     * ATTRS_129 has 27 ids, and every position from 0 to 26 is named. Positions 0 to 21 hold
     * 2130969761 to 2130969782 consecutively. The list then skips 2130969783 and 2130969786, so
     * from position 22 on the id no longer equals 2130969761 plus the position.
     */
    public static final int[] ATTRS_129 = new int[]{
            2130969761, 2130969762, 2130969763, 2130969764, 2130969765, 2130969766, 2130969767, 2130969768,
            2130969769, 2130969770, 2130969771, 2130969772, 2130969773, 2130969774, 2130969775, 2130969776,
            2130969777, 2130969778, 2130969779, 2130969780, 2130969781, 2130969782, 2130969784, 2130969785,
            2130969787, 2130969788, 2130969789,
    };
    public static final int ATTRS_129_INDEX_0 = 0;
    public static final int ATTRS_129_INDEX_1 = 1;
    public static final int ATTRS_129_INDEX_2 = 2;
    public static final int ATTRS_129_INDEX_3 = 3;
    public static final int ATTRS_129_INDEX_4 = 4;
    public static final int ATTRS_129_INDEX_5 = 5;
    public static final int ATTRS_129_INDEX_6 = 6;
    public static final int ATTRS_129_INDEX_7 = 7;
    public static final int ATTRS_129_INDEX_8 = 8;
    public static final int ATTRS_129_INDEX_9 = 9;
    public static final int ATTRS_129_INDEX_10 = 10;
    public static final int ATTRS_129_INDEX_11 = 11;
    public static final int ATTRS_129_INDEX_12 = 12;
    public static final int ATTRS_129_INDEX_13 = 13;
    public static final int ATTRS_129_INDEX_14 = 14;
    public static final int ATTRS_129_INDEX_15 = 15;
    public static final int ATTRS_129_INDEX_16 = 16;
    public static final int ATTRS_129_INDEX_17 = 17;
    public static final int ATTRS_129_INDEX_18 = 18;
    public static final int ATTRS_129_INDEX_19 = 19;
    public static final int ATTRS_129_INDEX_20 = 20;
    public static final int ATTRS_129_INDEX_21 = 21;
    /**
     * Tracing the skip: ATTRS_129_INDEX_22 reads 2130969784, one above what counting from
     * 2130969761 would give, and ATTRS_129_INDEX_26 reads 2130969789.
     */
    public static final int ATTRS_129_INDEX_22 = 22;
    public static final int ATTRS_129_INDEX_23 = 23;
    public static final int ATTRS_129_INDEX_24 = 24;
    public static final int ATTRS_129_INDEX_25 = 25;
    public static final int ATTRS_129_INDEX_26 = 26;
    /**
     * ATTRS_130 has twelve smaller-range ids followed by four larger-range ids. Named constants
     * cover positions 0 to 10, 12 and 14. Positions 11 (16844165), 13 (2130969138) and 15
     * (2130969843) have no constants.
     */
    public static final int[] ATTRS_130 = new int[]{
            16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107,
            16843108, 16843692, 16844165, 2130969129, 2130969138, 2130969794, 2130969843,
    };
    public static final int ATTRS_130_INDEX_0 = 0;
    public static final int ATTRS_130_INDEX_1 = 1;
    public static final int ATTRS_130_INDEX_2 = 2;
    public static final int ATTRS_130_INDEX_3 = 3;
    public static final int ATTRS_130_INDEX_4 = 4;
    public static final int ATTRS_130_INDEX_5 = 5;
    public static final int ATTRS_130_INDEX_6 = 6;
    public static final int ATTRS_130_INDEX_7 = 7;
    public static final int ATTRS_130_INDEX_8 = 8;
    public static final int ATTRS_130_INDEX_9 = 9;
    public static final int ATTRS_130_INDEX_10 = 10;
    /**
     * ATTRS_130_INDEX_12 reads 2130969129 and ATTRS_130_INDEX_14 reads 2130969794. ATTRS_18 holds
     * these ids at positions 16 and 20.
     */
    public static final int ATTRS_130_INDEX_12 = 12;
    public static final int ATTRS_130_INDEX_14 = 14;
    /**
     * ATTRS_131 holds the single id 2130969838, and ATTRS_131_INDEX_0 is its only valid position.
     */
    public static final int[] ATTRS_131 = new int[]{2130969838};
    public static final int ATTRS_131_INDEX_0 = 0;
    /**
     * ATTRS_132 has 72 ids. Named constants cover positions 0 to 59 and 62 to 71. Positions 60 and
     * 61 hold 2130969667 and 2130969675 and have no constants.
     */
    public static final int[] ATTRS_132 = new int[]{
            16842766, 16842906, 16843039, 16843071, 16843088, 16843095, 16843098, 2130968724, 2130968725,
            2130968726, 2130968727, 2130968728, 2130968729, 2130968730, 2130968731, 2130968732, 2130968733,
            2130968734, 2130968939, 2130968940, 2130968941, 2130968942, 2130968943, 2130968944, 2130969037,
            2130969038, 2130969039, 2130969040, 2130969041, 2130969042, 2130969043, 2130969044, 2130969051,
            2130969052, 2130969053, 2130969054, 2130969055, 2130969056, 2130969058, 2130969059, 2130969062,
            2130969155, 2130969156, 2130969157, 2130969158, 2130969164, 2130969165, 2130969166, 2130969167,
            2130969591, 2130969592, 2130969593, 2130969594, 2130969595, 2130969605, 2130969606, 2130969607,
            2130969623, 2130969624, 2130969625, 2130969667, 2130969675, 2130969714, 2130969715, 2130969716,
            2130969717, 2130969718, 2130969719, 2130969720, 2130969746, 2130969747, 2130969748,
    };
    public static final int ATTRS_132_INDEX_0 = 0;
    public static final int ATTRS_132_INDEX_1 = 1;
    public static final int ATTRS_132_INDEX_2 = 2;
    public static final int ATTRS_132_INDEX_3 = 3;
    public static final int ATTRS_132_INDEX_4 = 4;
    public static final int ATTRS_132_INDEX_5 = 5;
    public static final int ATTRS_132_INDEX_6 = 6;
    public static final int ATTRS_132_INDEX_7 = 7;
    public static final int ATTRS_132_INDEX_8 = 8;
    public static final int ATTRS_132_INDEX_9 = 9;
    public static final int ATTRS_132_INDEX_10 = 10;
    public static final int ATTRS_132_INDEX_11 = 11;
    public static final int ATTRS_132_INDEX_12 = 12;
    public static final int ATTRS_132_INDEX_13 = 13;
    public static final int ATTRS_132_INDEX_14 = 14;
    public static final int ATTRS_132_INDEX_15 = 15;
    public static final int ATTRS_132_INDEX_16 = 16;
    public static final int ATTRS_132_INDEX_17 = 17;
    public static final int ATTRS_132_INDEX_18 = 18;
    public static final int ATTRS_132_INDEX_19 = 19;
    public static final int ATTRS_132_INDEX_20 = 20;
    public static final int ATTRS_132_INDEX_21 = 21;
    public static final int ATTRS_132_INDEX_22 = 22;
    public static final int ATTRS_132_INDEX_23 = 23;
    public static final int ATTRS_132_INDEX_24 = 24;
    public static final int ATTRS_132_INDEX_25 = 25;
    public static final int ATTRS_132_INDEX_26 = 26;
    public static final int ATTRS_132_INDEX_27 = 27;
    public static final int ATTRS_132_INDEX_28 = 28;
    public static final int ATTRS_132_INDEX_29 = 29;
    public static final int ATTRS_132_INDEX_30 = 30;
    public static final int ATTRS_132_INDEX_31 = 31;
    public static final int ATTRS_132_INDEX_32 = 32;
    public static final int ATTRS_132_INDEX_33 = 33;
    public static final int ATTRS_132_INDEX_34 = 34;
    public static final int ATTRS_132_INDEX_35 = 35;
    public static final int ATTRS_132_INDEX_36 = 36;
    public static final int ATTRS_132_INDEX_37 = 37;
    public static final int ATTRS_132_INDEX_38 = 38;
    public static final int ATTRS_132_INDEX_39 = 39;
    public static final int ATTRS_132_INDEX_40 = 40;
    public static final int ATTRS_132_INDEX_41 = 41;
    public static final int ATTRS_132_INDEX_42 = 42;
    public static final int ATTRS_132_INDEX_43 = 43;
    public static final int ATTRS_132_INDEX_44 = 44;
    public static final int ATTRS_132_INDEX_45 = 45;
    public static final int ATTRS_132_INDEX_46 = 46;
    public static final int ATTRS_132_INDEX_47 = 47;
    public static final int ATTRS_132_INDEX_48 = 48;
    public static final int ATTRS_132_INDEX_49 = 49;
    public static final int ATTRS_132_INDEX_50 = 50;
    public static final int ATTRS_132_INDEX_51 = 51;
    public static final int ATTRS_132_INDEX_52 = 52;
    public static final int ATTRS_132_INDEX_53 = 53;
    public static final int ATTRS_132_INDEX_54 = 54;
    public static final int ATTRS_132_INDEX_55 = 55;
    public static final int ATTRS_132_INDEX_56 = 56;
    public static final int ATTRS_132_INDEX_57 = 57;
    public static final int ATTRS_132_INDEX_58 = 58;
    public static final int ATTRS_132_INDEX_59 = 59;
    /**
     * After the unnamed positions 60 and 61, ATTRS_132_INDEX_62 reads 2130969714, and
     * ATTRS_132_INDEX_71, the last valid position, reads 2130969748.
     */
    public static final int ATTRS_132_INDEX_62 = 62;
    public static final int ATTRS_132_INDEX_63 = 63;
    public static final int ATTRS_132_INDEX_64 = 64;
    public static final int ATTRS_132_INDEX_65 = 65;
    public static final int ATTRS_132_INDEX_66 = 66;
    public static final int ATTRS_132_INDEX_67 = 67;
    public static final int ATTRS_132_INDEX_68 = 68;
    public static final int ATTRS_132_INDEX_69 = 69;
    public static final int ATTRS_132_INDEX_70 = 70;
    public static final int ATTRS_132_INDEX_71 = 71;
    /**
     * ATTRS_133 has three ids, and every position is named. Its first id, 16842804, also opens
     * ATTRS_17, ATTRS_18, ATTRS_29, ATTRS_86, ATTRS_113, ATTRS_114 and ATTRS_135.
     */
    public static final int[] ATTRS_133 = new int[]{16842804, 2130969045, 2130969046};
    public static final int ATTRS_133_INDEX_0 = 0;
    public static final int ATTRS_133_INDEX_1 = 1;
    public static final int ATTRS_133_INDEX_2 = 2;
    /**
     * ATTRS_134 has 30 ids and no position constants. It holds 2130968910 to 2130968915 at
     * positions 5 to 10, the same run ATTRS_1 holds at positions 3 to 8.
     */
    public static final int[] ATTRS_134 = new int[]{
            16842927, 16843072, 2130968742, 2130968827, 2130968828, 2130968910, 2130968911, 2130968912,
            2130968913, 2130968914, 2130968915, 2130969338, 2130969340, 2130969494, 2130969502, 2130969557,
            2130969558, 2130969611, 2130969741, 2130969743, 2130969744, 2130969870, 2130969874, 2130969875,
            2130969876, 2130969877, 2130969878, 2130969879, 2130969881, 2130969882,
    };
    public static final int[] ATTRS_135 = new int[]{
            16842804, 16842904, 16842965, 16842998, 16843071, 16843072, 16843087, 2130968683,
    };
    /**
     * ATTRS_136 has eleven smaller-range ids, which ATTRS_61 holds in the same order starting one
     * position later.
     */
    public static final int[] ATTRS_136 = new int[]{
            16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560,
            16843770, 16843840,
    };
    public static final int[] ATTRS_137 = new int[]{
            16842960, 2130968673, 2130968903, 2130968904, 2130969023, 2130969250, 2130969546, 2130969596,
            2130969713, 2130969910, 2130969912,
    };
    /**
     * ATTRS_138 holds 2130968907 at position 0, while ATTRS_122 holds the same id at position 1.
     */
    public static final int[] ATTRS_138 = new int[]{2130968907, 2130969639, 2130969640, 2130969641, 2130969642};
    public static final int[] ATTRS_139 = new int[]{16842752, 16842970, 2130969582, 2130969585, 2130969845};
    /**
     * ATTRS_140 holds 16842964, 2130968683 and 2130968684, which ATTRS_74 holds at positions 0, 6
     * and 7.
     */
    public static final int[] ATTRS_140 = new int[]{16842964, 2130968683, 2130968684};
    public static final int[] ATTRS_141 = new int[]{16842948};
    /**
     * ATTRS_142 holds three smaller-range ids. Its first, 16842960, is position 0 of ATTRS_9 and
     * ATTRS_122 and position 1 of ATTRS_55.
     */
    public static final int[] ATTRS_142 = new int[]{16842960, 16842994, 16842995};
}
