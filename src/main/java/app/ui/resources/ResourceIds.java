package app.ui.resources;

/**
 * Attribute id arrays for styled views. Each array is followed by the
 * positions of its entries, named after the array they index into.
 */
public final class ResourceIds {
   /**
    * Each index constant equals the position of its entry, so ATTRS_1[ATTRS_1_INDEX_3] is
    * 2130968936. Every array here lists its ids in ascending numeric order. Inserting an id to
    * keep that order shifts every later entry up by one, so all constants after the insertion
    * point have to be raised by one to keep pointing at the same id.
    */
   public static final int[] ATTRS_1 = new int[]{16842964, 16843919, 16844096, 2130968936, 2130968961, 2130969209, 2130969210, 2130969599};
   public static final int ATTRS_1_INDEX_0 = 0;
   public static final int ATTRS_1_INDEX_1 = 1;
   public static final int ATTRS_1_INDEX_2 = 2;
   public static final int ATTRS_1_INDEX_3 = 3;
   public static final int ATTRS_1_INDEX_4 = 4;
   public static final int ATTRS_1_INDEX_5 = 5;
   public static final int ATTRS_1_INDEX_6 = 6;
   public static final int ATTRS_1_INDEX_7 = 7;

   public static final int[] ATTRS_2 = new int[]{2130969206, 2130969207};
   public static final int ATTRS_2_INDEX_0 = 0;
   public static final int ATTRS_2_INDEX_1 = 1;

   public static final int[] ATTRS_3 = new int[]{2130968657, 2130968668, 2130968670, 2130969070, 2130969280, 2130969342, 2130969774};
   public static final int ATTRS_3_INDEX_0 = 0;
   public static final int ATTRS_3_INDEX_1 = 1;
   public static final int ATTRS_3_INDEX_2 = 2;
   public static final int ATTRS_3_INDEX_3 = 3;
   public static final int ATTRS_3_INDEX_4 = 4;
   public static final int ATTRS_3_INDEX_5 = 5;
   public static final int ATTRS_3_INDEX_6 = 6;

   /**
    * This is a blank final, assigned in the static block at the end of the class. A field
    * initializer placed above that block that read ATTRS_4 would see null, because static
    * initializers run in textual order. The array has 18 entries. Constants cover positions 0 to
    * 16, and position 17 is reachable only by its literal position.
    */
   public static final int[] ATTRS_4;
   public static final int ATTRS_4_INDEX_0 = 0;
   public static final int ATTRS_4_INDEX_1 = 1;
   public static final int ATTRS_4_INDEX_2 = 2;
   public static final int ATTRS_4_INDEX_3 = 3;
   public static final int ATTRS_4_INDEX_4 = 4;
   public static final int ATTRS_4_INDEX_5 = 5;
   public static final int ATTRS_4_INDEX_6 = 6;
   public static final int ATTRS_4_INDEX_7 = 7;
   public static final int ATTRS_4_INDEX_8 = 8;
   public static final int ATTRS_4_INDEX_9 = 9;
   public static final int ATTRS_4_INDEX_10 = 10;
   public static final int ATTRS_4_INDEX_11 = 11;
   public static final int ATTRS_4_INDEX_12 = 12;
   public static final int ATTRS_4_INDEX_13 = 13;
   public static final int ATTRS_4_INDEX_14 = 14;
   public static final int ATTRS_4_INDEX_15 = 15;
   public static final int ATTRS_4_INDEX_16 = 16;

   /**
    * This is a blank final assigned in the static block, like ATTRS_4. Its 42 entries span
    * positions 0 to 41. Position 38 has no constant of its own but still counts toward every later
    * position, so removing that entry would shift the ids under INDEX_39 to INDEX_41.
    */
   public static final int[] ATTRS_5;
   public static final int ATTRS_5_INDEX_0 = 0;
   public static final int ATTRS_5_INDEX_1 = 1;
   public static final int ATTRS_5_INDEX_2 = 2;
   public static final int ATTRS_5_INDEX_3 = 3;
   public static final int ATTRS_5_INDEX_4 = 4;
   public static final int ATTRS_5_INDEX_5 = 5;
   public static final int ATTRS_5_INDEX_6 = 6;
   public static final int ATTRS_5_INDEX_7 = 7;
   public static final int ATTRS_5_INDEX_8 = 8;
   public static final int ATTRS_5_INDEX_9 = 9;
   public static final int ATTRS_5_INDEX_10 = 10;
   public static final int ATTRS_5_INDEX_11 = 11;
   public static final int ATTRS_5_INDEX_12 = 12;
   public static final int ATTRS_5_INDEX_13 = 13;
   public static final int ATTRS_5_INDEX_14 = 14;
   public static final int ATTRS_5_INDEX_15 = 15;
   public static final int ATTRS_5_INDEX_16 = 16;
   public static final int ATTRS_5_INDEX_17 = 17;
   public static final int ATTRS_5_INDEX_18 = 18;
   public static final int ATTRS_5_INDEX_19 = 19;
   public static final int ATTRS_5_INDEX_20 = 20;
   public static final int ATTRS_5_INDEX_21 = 21;
   public static final int ATTRS_5_INDEX_22 = 22;
   public static final int ATTRS_5_INDEX_23 = 23;
   public static final int ATTRS_5_INDEX_24 = 24;
   public static final int ATTRS_5_INDEX_25 = 25;
   public static final int ATTRS_5_INDEX_26 = 26;
   public static final int ATTRS_5_INDEX_27 = 27;
   public static final int ATTRS_5_INDEX_28 = 28;
   public static final int ATTRS_5_INDEX_29 = 29;
   public static final int ATTRS_5_INDEX_30 = 30;
   public static final int ATTRS_5_INDEX_31 = 31;
   public static final int ATTRS_5_INDEX_32 = 32;
   public static final int ATTRS_5_INDEX_33 = 33;
   public static final int ATTRS_5_INDEX_34 = 34;
   public static final int ATTRS_5_INDEX_35 = 35;
   public static final int ATTRS_5_INDEX_36 = 36;
   public static final int ATTRS_5_INDEX_37 = 37;
   public static final int ATTRS_5_INDEX_39 = 39;
   public static final int ATTRS_5_INDEX_40 = 40;
   public static final int ATTRS_5_INDEX_41 = 41;

   public static final int[] ATTRS_6 = new int[]{2130968746, 2130968765, 2130968766, 2130968767, 2130969543, 2130969564, 2130969566};
   public static final int ATTRS_6_INDEX_0 = 0;
   public static final int ATTRS_6_INDEX_1 = 1;
   public static final int ATTRS_6_INDEX_2 = 2;
   public static final int ATTRS_6_INDEX_3 = 3;
   public static final int ATTRS_6_INDEX_4 = 4;
   public static final int ATTRS_6_INDEX_5 = 5;
   public static final int ATTRS_6_INDEX_6 = 6;

   public static final int[] ATTRS_7 = new int[]{2130968786, 2130968789};
   public static final int ATTRS_7_INDEX_0 = 0;
   public static final int ATTRS_7_INDEX_1 = 1;

   public static final int[] ATTRS_8 = new int[]{2130968787, 2130969272, 2130969544};
   public static final int ATTRS_8_INDEX_0 = 0;
   public static final int ATTRS_8_INDEX_1 = 1;
   public static final int ATTRS_8_INDEX_2 = 2;

   public static final int[] ATTRS_9 = new int[]{2130968677, 2130968678};
   public static final int ATTRS_9_INDEX_0 = 0;
   public static final int ATTRS_9_INDEX_1 = 1;

   /**
    * The same id can sit at different positions in different arrays. For example, 2130969546 is at
    * position 13 here but at position 0 in ATTRS_22. An index constant is therefore only valid
    * against the array it is named after. Positions 13 and 14 here have no constants, yet INDEX_15
    * and INDEX_16 still depend on them being present.
    */
   public static final int[] ATTRS_10 = new int[]{16842766, 2130968666, 2130968667, 2130968691, 2130968936, 2130968950, 2130968978, 2130968979, 2130969061, 2130969071, 2130969282, 2130969408, 2130969440, 2130969546, 2130969549, 2130969557, 2130969770};
   public static final int ATTRS_10_INDEX_0 = 0;
   public static final int ATTRS_10_INDEX_1 = 1;
   public static final int ATTRS_10_INDEX_2 = 2;
   public static final int ATTRS_10_INDEX_3 = 3;
   public static final int ATTRS_10_INDEX_4 = 4;
   public static final int ATTRS_10_INDEX_5 = 5;
   public static final int ATTRS_10_INDEX_6 = 6;
   public static final int ATTRS_10_INDEX_7 = 7;
   public static final int ATTRS_10_INDEX_8 = 8;
   public static final int ATTRS_10_INDEX_9 = 9;
   public static final int ATTRS_10_INDEX_10 = 10;
   public static final int ATTRS_10_INDEX_11 = 11;
   public static final int ATTRS_10_INDEX_12 = 12;
   public static final int ATTRS_10_INDEX_15 = 15;
   public static final int ATTRS_10_INDEX_16 = 16;

   /**
    * This single-entry array holds the same id as ATTRS_9[0]. Position 0 is the only valid
    * position.
    */
   public static final int[] ATTRS_11 = new int[]{2130968677};
   public static final int ATTRS_11_INDEX_0 = 0;

   public static final int[] ATTRS_12 = new int[]{2130969121, 2130969214};
   public static final int ATTRS_12_INDEX_0 = 0;
   public static final int ATTRS_12_INDEX_1 = 1;

   public static final int[] ATTRS_13 = new int[]{16843017, 16843264, 2130969032};
   public static final int ATTRS_13_INDEX_0 = 0;
   public static final int ATTRS_13_INDEX_1 = 1;
   public static final int ATTRS_13_INDEX_2 = 2;

   public static final int[] ATTRS_14 = new int[]{2130968659, 2130968660, 2130968661, 2130968662};
   public static final int ATTRS_14_INDEX_0 = 0;
   public static final int ATTRS_14_INDEX_1 = 1;
   public static final int ATTRS_14_INDEX_2 = 2;
   public static final int ATTRS_14_INDEX_3 = 3;

   public static final int[] ATTRS_15 = new int[]{16843296};
   public static final int ATTRS_15_INDEX_0 = 0;

   /**
    * There are 21 entries, with constants for 0 to 16 and for 19 and 20. Entries 17 and 18 have no
    * constants but keep the last two positions where they are.
    */
   public static final int[] ATTRS_16 = new int[]{16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968666, 2130968667, 2130968861, 2130968936, 2130969072, 2130969074, 2130969075, 2130969076, 2130969079, 2130969080, 2130969440, 2130969546, 2130969549, 2130969601, 2130969602};
   public static final int ATTRS_16_INDEX_0 = 0;
   public static final int ATTRS_16_INDEX_1 = 1;
   public static final int ATTRS_16_INDEX_2 = 2;
   public static final int ATTRS_16_INDEX_3 = 3;
   public static final int ATTRS_16_INDEX_4 = 4;
   public static final int ATTRS_16_INDEX_5 = 5;
   public static final int ATTRS_16_INDEX_6 = 6;
   public static final int ATTRS_16_INDEX_7 = 7;
   public static final int ATTRS_16_INDEX_8 = 8;
   public static final int ATTRS_16_INDEX_9 = 9;
   public static final int ATTRS_16_INDEX_10 = 10;
   public static final int ATTRS_16_INDEX_11 = 11;
   public static final int ATTRS_16_INDEX_12 = 12;
   public static final int ATTRS_16_INDEX_13 = 13;
   public static final int ATTRS_16_INDEX_14 = 14;
   public static final int ATTRS_16_INDEX_15 = 15;
   public static final int ATTRS_16_INDEX_16 = 16;
   public static final int ATTRS_16_INDEX_19 = 19;
   public static final int ATTRS_16_INDEX_20 = 20;

   public static final int[] ATTRS_17 = new int[]{2130968745, 2130969543, 2130969566};
   public static final int ATTRS_17_INDEX_0 = 0;
   public static final int ATTRS_17_INDEX_1 = 1;
   public static final int ATTRS_17_INDEX_2 = 2;

   /**
    * There are ten entries. Constants exist for positions 1 to 4 and 6 to 9, so the entries at
    * positions 0 and 5 can be read only by literal position. Both entries still fix the positions
    * of the named entries that follow them.
    */
   public static final int[] ATTRS_18 = new int[]{16843277, 2130968886, 2130968887, 2130968888, 2130968889, 2130969341, 2130969422, 2130969807, 2130969808, 2130969809};
   public static final int ATTRS_18_INDEX_1 = 1;
   public static final int ATTRS_18_INDEX_2 = 2;
   public static final int ATTRS_18_INDEX_3 = 3;
   public static final int ATTRS_18_INDEX_4 = 4;
   public static final int ATTRS_18_INDEX_6 = 6;
   public static final int ATTRS_18_INDEX_7 = 7;
   public static final int ATTRS_18_INDEX_8 = 8;
   public static final int ATTRS_18_INDEX_9 = 9;

   public static final int[] ATTRS_19 = new int[]{16843191, 16843192, 16843193, 16843194, 2130969105, 2130969114, 2130969115, 2130969122, 2130969123, 2130969127};
   public static final int ATTRS_19_INDEX_0 = 0;
   public static final int ATTRS_19_INDEX_1 = 1;
   public static final int ATTRS_19_INDEX_2 = 2;
   public static final int ATTRS_19_INDEX_3 = 3;
   public static final int ATTRS_19_INDEX_4 = 4;
   public static final int ATTRS_19_INDEX_5 = 5;
   public static final int ATTRS_19_INDEX_6 = 6;
   public static final int ATTRS_19_INDEX_7 = 7;
   public static final int ATTRS_19_INDEX_8 = 8;
   public static final int ATTRS_19_INDEX_9 = 9;

   public static final int[] ATTRS_20 = new int[]{2130968721, 2130969771};
   public static final int ATTRS_20_INDEX_0 = 0;
   public static final int ATTRS_20_INDEX_1 = 1;

   /**
    * This array has the same contents as ATTRS_20 but is a separate object. == between the two is
    * false, and writing an element of one leaves the other unchanged.
    */
   public static final int[] ATTRS_21 = new int[]{2130968721, 2130969771};
   public static final int ATTRS_21_INDEX_0 = 0;
   public static final int ATTRS_21_INDEX_1 = 1;

   public static final int[] ATTRS_22 = new int[]{2130969546, 2130969549};
   public static final int ATTRS_22_INDEX_0 = 0;
   public static final int ATTRS_22_INDEX_1 = 1;

   public static final int[] ATTRS_23 = new int[]{16843958, 16844159, 2130969212};
   public static final int ATTRS_23_INDEX_0 = 0;
   public static final int ATTRS_23_INDEX_1 = 1;
   public static final int ATTRS_23_INDEX_2 = 2;

   public static final int[] ATTRS_24 = new int[]{16842804, 16844159, 2130969212};
   public static final int ATTRS_24_INDEX_0 = 0;
   public static final int ATTRS_24_INDEX_1 = 1;
   public static final int ATTRS_24_INDEX_2 = 2;

   public static final int[] ATTRS_25 = new int[]{2130969334, 2130969606, 2130969724};
   public static final int ATTRS_25_INDEX_0 = 0;
   public static final int ATTRS_25_INDEX_1 = 1;
   public static final int ATTRS_25_INDEX_2 = 2;

   /**
    * There are 23 entries. Constants run from 0 to 20, and the last two entries, 2130969546 and
    * 2130969549, are reachable only by positions 21 and 22.
    */
   public static final int[] ATTRS_26 = new int[]{16842964, 16842973, 16843039, 2130968936, 2130969054, 2130969104, 2130969106, 2130969108, 2130969109, 2130969110, 2130969111, 2130969114, 2130969115, 2130969116, 2130969117, 2130969118, 2130969119, 2130969120, 2130969124, 2130969127, 2130969287, 2130969546, 2130969549};
   public static final int ATTRS_26_INDEX_0 = 0;
   public static final int ATTRS_26_INDEX_1 = 1;
   public static final int ATTRS_26_INDEX_2 = 2;
   public static final int ATTRS_26_INDEX_3 = 3;
   public static final int ATTRS_26_INDEX_4 = 4;
   public static final int ATTRS_26_INDEX_5 = 5;
   public static final int ATTRS_26_INDEX_6 = 6;
   public static final int ATTRS_26_INDEX_7 = 7;
   public static final int ATTRS_26_INDEX_8 = 8;
   public static final int ATTRS_26_INDEX_9 = 9;
   public static final int ATTRS_26_INDEX_10 = 10;
   public static final int ATTRS_26_INDEX_11 = 11;
   public static final int ATTRS_26_INDEX_12 = 12;
   public static final int ATTRS_26_INDEX_13 = 13;
   public static final int ATTRS_26_INDEX_14 = 14;
   public static final int ATTRS_26_INDEX_15 = 15;
   public static final int ATTRS_26_INDEX_16 = 16;
   public static final int ATTRS_26_INDEX_17 = 17;
   public static final int ATTRS_26_INDEX_18 = 18;
   public static final int ATTRS_26_INDEX_19 = 19;
   public static final int ATTRS_26_INDEX_20 = 20;

   public static final int[] ATTRS_27 = new int[]{2130969272};
   public static final int ATTRS_27_INDEX_0 = 0;

   public static final int[] ATTRS_28 = new int[]{2130969100};
   public static final int ATTRS_28_INDEX_0 = 0;

   public static final int[] ATTRS_29 = new int[]{2130968684};
   public static final int ATTRS_29_INDEX_0 = 0;

   public static final int[] ATTRS_30 = new int[]{2130968856, 2130968857, 2130968858, 2130968859, 2130968860, 2130968862, 2130968863, 2130968864, 2130968865, 2130968866};
   public static final int ATTRS_30_INDEX_0 = 0;
   public static final int ATTRS_30_INDEX_1 = 1;
   public static final int ATTRS_30_INDEX_2 = 2;
   public static final int ATTRS_30_INDEX_3 = 3;
   public static final int ATTRS_30_INDEX_4 = 4;
   public static final int ATTRS_30_INDEX_5 = 5;
   public static final int ATTRS_30_INDEX_6 = 6;
   public static final int ATTRS_30_INDEX_7 = 7;
   public static final int ATTRS_30_INDEX_8 = 8;
   public static final int ATTRS_30_INDEX_9 = 9;

   public static final int[] ATTRS_31 = new int[]{16843039, 2130968612, 2130968635, 2130968663, 2130968666, 2130968667, 2130968936, 2130969278};
   public static final int ATTRS_31_INDEX_0 = 0;
   public static final int ATTRS_31_INDEX_1 = 1;
   public static final int ATTRS_31_INDEX_2 = 2;
   public static final int ATTRS_31_INDEX_3 = 3;
   public static final int ATTRS_31_INDEX_4 = 4;
   public static final int ATTRS_31_INDEX_5 = 5;
   public static final int ATTRS_31_INDEX_6 = 6;
   public static final int ATTRS_31_INDEX_7 = 7;

   /**
    * There are 26 entries, and every position from 0 to 25 has a constant. The ids are consecutive
    * except for one step of two before the last three entries, so position does not follow
    * directly from the id.
    */
   public static final int[] ATTRS_32 = new int[]{2130969625, 2130969626, 2130969627, 2130969628, 2130969629, 2130969630, 2130969631, 2130969632, 2130969633, 2130969634, 2130969635, 2130969636, 2130969637, 2130969638, 2130969639, 2130969640, 2130969641, 2130969642, 2130969643, 2130969644, 2130969645, 2130969646, 2130969647, 2130969649, 2130969650, 2130969651};
   public static final int ATTRS_32_INDEX_0 = 0;
   public static final int ATTRS_32_INDEX_1 = 1;
   public static final int ATTRS_32_INDEX_2 = 2;
   public static final int ATTRS_32_INDEX_3 = 3;
   public static final int ATTRS_32_INDEX_4 = 4;
   public static final int ATTRS_32_INDEX_5 = 5;
   public static final int ATTRS_32_INDEX_6 = 6;
   public static final int ATTRS_32_INDEX_7 = 7;
   public static final int ATTRS_32_INDEX_8 = 8;
   public static final int ATTRS_32_INDEX_9 = 9;
   public static final int ATTRS_32_INDEX_10 = 10;
   public static final int ATTRS_32_INDEX_11 = 11;
   public static final int ATTRS_32_INDEX_12 = 12;
   public static final int ATTRS_32_INDEX_13 = 13;
   public static final int ATTRS_32_INDEX_14 = 14;
   public static final int ATTRS_32_INDEX_15 = 15;
   public static final int ATTRS_32_INDEX_16 = 16;
   public static final int ATTRS_32_INDEX_17 = 17;
   public static final int ATTRS_32_INDEX_18 = 18;
   public static final int ATTRS_32_INDEX_19 = 19;
   public static final int ATTRS_32_INDEX_20 = 20;
   public static final int ATTRS_32_INDEX_21 = 21;
   public static final int ATTRS_32_INDEX_22 = 22;
   public static final int ATTRS_32_INDEX_23 = 23;
   public static final int ATTRS_32_INDEX_24 = 24;
   public static final int ATTRS_32_INDEX_25 = 25;

   /**
    * There are 16 entries. Constants cover 0 to 10, 12 and 14. Positions 11, 13 and 15 exist only
    * as array entries.
    */
   public static final int[] ATTRS_33 = new int[]{16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107, 16843108, 16843692, 16844165, 2130969014, 2130969023, 2130969657, 2130969692};
   public static final int ATTRS_33_INDEX_0 = 0;
   public static final int ATTRS_33_INDEX_1 = 1;
   public static final int ATTRS_33_INDEX_2 = 2;
   public static final int ATTRS_33_INDEX_3 = 3;
   public static final int ATTRS_33_INDEX_4 = 4;
   public static final int ATTRS_33_INDEX_5 = 5;
   public static final int ATTRS_33_INDEX_6 = 6;
   public static final int ATTRS_33_INDEX_7 = 7;
   public static final int ATTRS_33_INDEX_8 = 8;
   public static final int ATTRS_33_INDEX_9 = 9;
   public static final int ATTRS_33_INDEX_10 = 10;
   public static final int ATTRS_33_INDEX_12 = 12;
   public static final int ATTRS_33_INDEX_14 = 14;

   public static final int[] ATTRS_34 = new int[]{2130969690};
   public static final int ATTRS_34_INDEX_0 = 0;

   /**
    * This is the largest array, with 65 entries at positions 0 to 64. Positions 55 and 56 hold
    * 2130969546 and 2130969549 and have no constants. Constants 57 to 64 count past them, so those
    * two entries cannot be dropped without renumbering.
    */
   public static final int[] ATTRS_35 = new int[]{16842766, 16842906, 16843039, 16843071, 16843088, 2130968697, 2130968698, 2130968699, 2130968700, 2130968701, 2130968702, 2130968703, 2130968704, 2130968705, 2130968706, 2130968707, 2130968867, 2130968868, 2130968869, 2130968870, 2130968871, 2130968872, 2130968942, 2130968943, 2130968944, 2130968945, 2130968946, 2130968947, 2130968953, 2130968954, 2130968955, 2130968956, 2130968957, 2130968958, 2130968959, 2130968962, 2130969056, 2130969057, 2130969058, 2130969059, 2130969064, 2130969065, 2130969066, 2130969067, 2130969368, 2130969369, 2130969370, 2130969371, 2130969372, 2130969384, 2130969385, 2130969386, 2130969403, 2130969404, 2130969405, 2130969546, 2130969549, 2130969587, 2130969588, 2130969589, 2130969590, 2130969591, 2130969610, 2130969611, 2130969612};
   public static final int ATTRS_35_INDEX_0 = 0;
   public static final int ATTRS_35_INDEX_1 = 1;
   public static final int ATTRS_35_INDEX_2 = 2;
   public static final int ATTRS_35_INDEX_3 = 3;
   public static final int ATTRS_35_INDEX_4 = 4;
   public static final int ATTRS_35_INDEX_5 = 5;
   public static final int ATTRS_35_INDEX_6 = 6;
   public static final int ATTRS_35_INDEX_7 = 7;
   public static final int ATTRS_35_INDEX_8 = 8;
   public static final int ATTRS_35_INDEX_9 = 9;
   public static final int ATTRS_35_INDEX_10 = 10;
   public static final int ATTRS_35_INDEX_11 = 11;
   public static final int ATTRS_35_INDEX_12 = 12;
   public static final int ATTRS_35_INDEX_13 = 13;
   public static final int ATTRS_35_INDEX_14 = 14;
   public static final int ATTRS_35_INDEX_15 = 15;
   public static final int ATTRS_35_INDEX_16 = 16;
   public static final int ATTRS_35_INDEX_17 = 17;
   public static final int ATTRS_35_INDEX_18 = 18;
   public static final int ATTRS_35_INDEX_19 = 19;
   public static final int ATTRS_35_INDEX_20 = 20;
   public static final int ATTRS_35_INDEX_21 = 21;
   public static final int ATTRS_35_INDEX_22 = 22;
   public static final int ATTRS_35_INDEX_23 = 23;
   public static final int ATTRS_35_INDEX_24 = 24;
   public static final int ATTRS_35_INDEX_25 = 25;
   public static final int ATTRS_35_INDEX_26 = 26;
   public static final int ATTRS_35_INDEX_27 = 27;
   public static final int ATTRS_35_INDEX_28 = 28;
   public static final int ATTRS_35_INDEX_29 = 29;
   public static final int ATTRS_35_INDEX_30 = 30;
   public static final int ATTRS_35_INDEX_31 = 31;
   public static final int ATTRS_35_INDEX_32 = 32;
   public static final int ATTRS_35_INDEX_33 = 33;
   public static final int ATTRS_35_INDEX_34 = 34;
   public static final int ATTRS_35_INDEX_35 = 35;
   public static final int ATTRS_35_INDEX_36 = 36;
   public static final int ATTRS_35_INDEX_37 = 37;
   public static final int ATTRS_35_INDEX_38 = 38;
   public static final int ATTRS_35_INDEX_39 = 39;
   public static final int ATTRS_35_INDEX_40 = 40;
   public static final int ATTRS_35_INDEX_41 = 41;
   public static final int ATTRS_35_INDEX_42 = 42;
   public static final int ATTRS_35_INDEX_43 = 43;
   public static final int ATTRS_35_INDEX_44 = 44;
   public static final int ATTRS_35_INDEX_45 = 45;
   public static final int ATTRS_35_INDEX_46 = 46;
   public static final int ATTRS_35_INDEX_47 = 47;
   public static final int ATTRS_35_INDEX_48 = 48;
   public static final int ATTRS_35_INDEX_49 = 49;
   public static final int ATTRS_35_INDEX_50 = 50;
   public static final int ATTRS_35_INDEX_51 = 51;
   public static final int ATTRS_35_INDEX_52 = 52;
   public static final int ATTRS_35_INDEX_53 = 53;
   public static final int ATTRS_35_INDEX_54 = 54;
   public static final int ATTRS_35_INDEX_57 = 57;
   public static final int ATTRS_35_INDEX_58 = 58;
   public static final int ATTRS_35_INDEX_59 = 59;
   public static final int ATTRS_35_INDEX_60 = 60;
   public static final int ATTRS_35_INDEX_61 = 61;
   public static final int ATTRS_35_INDEX_62 = 62;
   public static final int ATTRS_35_INDEX_63 = 63;
   public static final int ATTRS_35_INDEX_64 = 64;

   public static final int[] ATTRS_36 = new int[]{16842804, 2130968948, 2130968949};
   public static final int ATTRS_36_INDEX_0 = 0;
   public static final int ATTRS_36_INDEX_1 = 1;
   public static final int ATTRS_36_INDEX_2 = 2;

   /**
    * The class holds only static members, so an instance created through this constructor carries
    * no state of its own.
    */
   public ResourceIds() {
   }

   static {
      // Both arrays are assigned here, and the static block runs once when the class is
      // initialized. Java requires each blank final to be assigned exactly once on every path
      // through the static initializers. A second assignment, or removing one of these, fails to
      // compile.
      ATTRS_4 = new int[]{16843039, 16843840, 2130968666, 2130968679, 2130968680, 2130968681, 2130968682, 2130968683, 2130968685, 2130968686, 2130968687, 2130969037, 2130969357, 2130969359, 2130969360, 2130969363, 2130969546, 2130969549};
      ATTRS_5 = new int[]{16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968747, 2130968748, 2130968751, 2130968752, 2130968754, 2130968755, 2130968756, 2130968758, 2130968759, 2130968760, 2130968761, 2130968762, 2130968763, 2130968764, 2130968769, 2130968770, 2130968771, 2130968773, 2130968790, 2130968791, 2130968792, 2130968793, 2130968794, 2130968795, 2130968796, 2130968950, 2130969061, 2130969073, 2130969078, 2130969440, 2130969546, 2130969549, 2130969557, 2130969688, 2130969698};
   }
}
