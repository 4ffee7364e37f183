/*
 * Publishes int positions and int id arrays as public static final fields, all filled in by one
 * static initializer that runs when the class is first initialized, for example on the first read
 * of any field. A caller picks an array and reads one slot of it with a position field. Nothing in
 * the types ties a position to its array. Because every field is assigned in the static block
 * rather than in its declaration, none of them is a compile-time constant. Callers read the values
 * at run time, so changing them needs only this class recompiled, and none of them can be used as
 * a switch case label.
 */
package app.resources;

/**
 * Attribute id arrays and the positions of single attributes within them.
 */
public abstract class StyleableAttributes {
  /**
   * Each index holds a zero-based slot number that is valid only for an array longer than that
   * number. Pairing an index with the wrong array still compiles, and fails only at run time: with
   * ArrayIndexOutOfBoundsException if the array is too short, otherwise by reading a different id.
   */
  public static final int indexA0;
  
  public static final int indexA1;
  
  public static final int indexB0;
  
  public static final int indexB1;
  
  public static final int indexC0;
  
  public static final int indexC1;
  
  public static final int indexD;
  
  public static final int indexD0;
  
  public static final int indexD1;
  
  public static final int indexE;
  
  public static final int indexE0;
  
  public static final int indexE1;
  
  public static final int indexF;
  
  public static final int indexF0;
  
  public static final int indexF1;
  
  public static final int indexG;
  
  public static final int indexG0;
  
  public static final int indexG1;
  
  public static final int indexH;
  
  public static final int indexH0;
  
  public static final int indexH1;
  
  public static final int indexI;
  
  public static final int indexI0;
  
  public static final int indexI1;
  
  public static final int indexJ;
  
  public static final int indexJ0;
  
  public static final int indexJ1;
  
  public static final int indexK;
  
  public static final int indexK0;
  
  public static final int indexL;
  
  public static final int indexL0;
  
  public static final int indexL1;
  
  public static final int indexM;
  
  public static final int indexM0;
  
  public static final int indexM1;
  
  public static final int indexN;
  
  public static final int indexN0;
  
  public static final int indexN1;
  
  public static final int indexO;
  
  public static final int indexO0;
  
  public static final int indexO1;
  
  public static final int indexP0;
  
  public static final int indexP1;
  
  public static final int indexQ0;
  
  public static final int indexQ1;
  
  public static final int indexR;
  
  public static final int indexR0;
  
  public static final int indexR1;
  
  public static final int indexS0;
  
  public static final int indexS1;
  
  public static final int indexT0;
  
  public static final int indexT1;
  
  public static final int indexU0;
  
  public static final int indexU1;
  
  public static final int indexV0;
  
  public static final int indexW0;
  
  public static final int indexX0;
  
  public static final int indexY0;
  
  public static final int indexZ0;
  
  public static final int indexA1Alt;
  
  public static final int indexB1Alt;
  
  public static final int indexC0Alt;
  
  public static final int indexD0Alt;
  
  public static final int indexE0Alt;
  
  public static final int indexF0Alt;
  
  public static final int indexF1Alt;
  
  public static final int indexG0Alt;
  
  public static final int indexG1Alt;
  
  public static final int indexI1Alt;
  
  public static final int indexJ1Alt;
  
  public static final int indexL0Alt;
  
  public static final int indexM0Alt;
  
  public static final int indexN0Alt;
  
  public static final int indexO0Alt;
  
  public static final int indexP1Alt;
  
  public static final int indexQ1Alt;
  
  public static final int indexR1Alt;
  
  public static final int indexS;
  
  public static final int indexS0Alt;
  
  public static final int indexS1Alt;
  
  public static final int indexT;
  
  public static final int indexT0Alt;
  
  public static final int indexT1Alt;
  
  public static final int indexU;
  
  public static final int indexU0Alt;
  
  public static final int indexU1Alt;
  
  public static final int indexV;
  
  public static final int indexV0Alt;
  
  public static final int indexW;
  
  public static final int indexW0Alt;
  
  public static final int indexX;
  
  public static final int indexX0Alt;
  
  public static final int indexY0Alt;
  
  public static final int indexZ0Alt;
  
  /**
   * The final keyword fixes only the array reference, not the elements, and every reader shares
   * the same array instance. In every array below the ids run in strictly ascending order.
   * Inserting an id therefore shifts the slot of every larger id after it, and so moves the target
   * of any index pointing past it.
   */
  public static final int[] attrIdsAAlt;
  
  public static final int[] attrIdsBAlt;
  
  public static final int[] attrIdsCAlt;
  
  public static final int[] attrIdsD;
  
  public static final int[] attrIdsE;
  
  public static final int[] attrIdsF;
  
  public static final int[] attrIdsG;
  
  public static final int[] attrIdsH;
  
  public static final int[] attrIdsI;
  
  public static final int[] attrIdsJ;
  
  public static final int[] attrIdsK;
  
  public static final int[] attrIdsL;
  
  public static final int[] attrIdsM;
  
  public static final int[] attrIdsN;
  
  public static final int[] attrIdsO;
  
  public static final int[] attrIdsPAlt;
  
  public static final int[] attrIdsQAlt;
  
  public static final int[] attrIdsR;
  
  public static final int[] attrIdsYAlt;
  
  public static final int[] attrIdsZAlt;
  
  public static final int[] attrIdsA;
  
  public static final int[] attrIdsB;
  
  public static final int[] attrIdsC;
  
  public static final int[] attrIdsP;
  
  public static final int[] attrIdsQ;
  
  public static final int[] attrIdsS;
  
  public static final int[] attrIdsT;
  
  public static final int[] attrIdsU;
  
  public static final int[] attrIdsV;
  
  public static final int[] attrIdsW;
  
  public static final int[] attrIdsX;
  
  public static final int[] attrIdsY;
  
  public static final int[] attrIdsZ;
  
  public static final int[] attrIdsA0;
  
  public static final int[] attrIdsB0;
  
  public static final int[] attrIdsH0;
  
  public static final int[] attrIdsI0;
  
  public static final int[] attrIdsJ0;
  
  public static final int[] attrIdsK0;
  
  public static final int[] attrIdsP0;
  
  public static final int[] attrIdsQ0;
  
  public static final int[] attrIdsR0;
  
  public static final int[] attrIdsC1;
  
  public static final int[] attrIdsD1;
  
  public static final int[] attrIdsE1;
  
  public static final int[] attrIdsH1;
  
  public static final int[] attrIdsK1Alt;
  
  public static final int[] attrIdsL1;
  
  public static final int[] attrIdsM1;
  
  public static final int[] attrIdsN1;
  
  public static final int[] attrIdsO1;
  
  public static final int[] attrIdsV1Alt;
  
  public static final int[] attrIdsW1Alt;
  
  public static final int[] attrIdsX1Alt;
  
  public static final int[] attrIdsY1Alt;
  
  public static final int[] attrIdsZ1Alt;
  
  /**
   * Holds the same ten ids as attrIdsZ1Alt, but as a separate array instance. An == comparison
   * tells the two apart, and a write to one leaves the other as it was.
   */
  public static final int[] attrIdsK1;
  
  public static final int[] attrIdsV1;
  
  public static final int[] attrIdsW1;
  
  public static final int[] attrIdsX1;
  
  public static final int[] attrIdsY1;
  
  public static final int[] attrIdsZ1;
  
  static {
    // Every field is a blank final, so Java requires exactly one assignment to each one in this
    // block. Dropping or repeating an assignment is a compile error. The right-hand sides are all
    // literals, so the order of the steps has no effect. Two series are interleaved here: indexA1
    // to indexJ1 take 0 through 9, and indexA0 to indexJ0 take 8 through 17.
    indexA0 = 8;
    indexA1 = 0;
    indexB0 = 9;
    indexB1 = 1;
    indexC0 = 10;
    indexC1 = 2;
    // indexD to indexI take 0 through 5, and indexJ jumps to 10 before indexK to indexO continue
    // with 11 through 15. No index in this series names slots 6 to 9.
    indexD = 0;
    indexD0 = 11;
    indexD1 = 3;
    indexE = 1;
    indexE0 = 12;
    indexE1 = 4;
    indexF = 2;
    indexF0 = 13;
    indexF1 = 5;
    indexG = 3;
    indexG0 = 14;
    indexG1 = 6;
    indexH = 4;
    indexH0 = 15;
    indexH1 = 7;
    indexI = 5;
    indexI0 = 16;
    indexI1 = 8;
    indexJ = 10;
    indexJ0 = 17;
    indexJ1 = 9;
    indexK = 11;
    // indexK0 takes 22 right after indexJ0's 17, so slots 18 to 21 have no index in this series.
    // From here the series runs 22 through 36 up to indexY0.
    indexK0 = 22;
    indexL = 12;
    indexL0 = 23;
    // indexL1 restarts at 0, and indexL1 to indexU1 take 0 through 9, the same values as indexA1
    // to indexJ1. Two equal index values name the same attribute only when they are used with the
    // same array.
    indexL1 = 0;
    indexM = 13;
    indexM0 = 24;
    indexM1 = 1;
    indexN = 14;
    indexN0 = 25;
    indexN1 = 2;
    indexO = 15;
    indexO0 = 26;
    indexO1 = 3;
    indexP0 = 27;
    indexP1 = 4;
    indexQ0 = 28;
    indexQ1 = 5;
    // indexR takes 1 and sits outside the D-to-O run. It has the same value as indexE, indexM1 and
    // indexT.
    indexR = 1;
    indexR0 = 29;
    indexR1 = 6;
    indexS0 = 30;
    indexS1 = 7;
    indexT0 = 31;
    indexT1 = 8;
    indexU0 = 32;
    indexU1 = 9;
    indexV0 = 33;
    indexW0 = 34;
    indexX0 = 35;
    indexY0 = 36;
    // indexZ0 takes 39 after indexY0's 36, then indexA1Alt takes 40 and indexB1Alt takes 43. At
    // 43, indexB1Alt is the largest index here. Only attrIdsO (127 entries) and attrIdsR0 (44
    // entries) are long enough for it, and in attrIdsR0 slot 43 is the last one.
    indexZ0 = 39;
    indexA1Alt = 40;
    indexB1Alt = 43;
    // The Alt indexes drop back to small values. indexC0Alt is 0, indexD0Alt is 2, indexE0Alt is
    // 8, indexF0Alt is 9 and indexG0Alt is 11, so they fit arrays far shorter than those used by
    // the 22 to 43 range above.
    indexC0Alt = 0;
    indexD0Alt = 2;
    indexE0Alt = 8;
    indexF0Alt = 9;
    indexF1Alt = 1;
    indexG0Alt = 11;
    // indexG1Alt and indexI1Alt both take 2. Used with the same array, they would read the same
    // slot.
    indexG1Alt = 2;
    indexI1Alt = 2;
    indexJ1Alt = 3;
    // indexL0Alt to indexO0Alt take 0 through 3. Further down, indexR1Alt to indexU1Alt take 6
    // through 9, matching indexR1 to indexU1 value for value.
    indexL0Alt = 0;
    indexM0Alt = 1;
    indexN0Alt = 2;
    indexO0Alt = 3;
    indexP1Alt = 1;
    indexQ1Alt = 2;
    indexR1Alt = 6;
    // indexS to indexX (0 through 5) are assigned in step with indexS0Alt to indexX0Alt, which
    // take the same six values. indexY0Alt and indexZ0Alt then extend the Alt series to 6 and 7.
    indexS = 0;
    indexS0Alt = 0;
    indexS1Alt = 7;
    indexT = 1;
    indexT0Alt = 1;
    indexT1Alt = 8;
    indexU = 2;
    indexU0Alt = 2;
    indexU1Alt = 9;
    indexV = 3;
    indexV0Alt = 3;
    indexW = 4;
    indexW0Alt = 4;
    indexX = 5;
    indexX0Alt = 5;
    indexY0Alt = 6;
    indexZ0Alt = 7;
    // Has 29 entries, so valid slots run 0 through 28.
    attrIdsAAlt = new int[] { 
        2130968674, 2130968681, 2130968682, 2130968910, 2130968911, 2130968912, 2130968913, 2130968914, 
        2130968915, 2130968969, 2130968995, 2130968996, 2130969029, 2130969154, 2130969162, 2130969168, 
        2130969169, 2130969173, 2130969187, 2130969215, 2130969338, 2130969560, 2130969611, 2130969628, 
        2130969629, 2130969741, 2130969745, 2130969870, 2130969884 };
    // This array and the next hold one id each, so only slot 0 is valid for them. The id 16842931
    // also heads attrIdsB and attrIdsZ.
    attrIdsBAlt = new int[] { 16842931 };
    attrIdsCAlt = new int[] { 16843071 };
    // The array has zero length, so no index is valid for it, and a loop over it runs no
    // iterations.
    attrIdsD = new int[0];
    attrIdsE = new int[] { 2130968674, 2130968681, 2130968826, 2130969154, 2130969745, 2130969884 };
    attrIdsF = new int[] { 2130969060, 2130969194 };
    attrIdsG = new int[] { 
        16842994, 2130968744, 2130968747, 2130969325, 2130969326, 2130969555, 2130969689, 2130969697 };
    attrIdsH = new int[] { 16843036, 16843156, 16843157, 16843158, 16843532, 16843533 };
    // One id can sit at different slots in different arrays. For example, 16842960 is at slot 0 in
    // attrIdsI and attrIdsZ1, at slot 1 in attrIdsU and attrIdsH0, and at slot 2 in attrIdsI0.
    attrIdsI = new int[] { 16842960, 16843161 };
    // 16843161 is the last element of attrIdsI (slot 1), the first element here (slot 0), and the
    // only element of attrIdsX1Alt.
    attrIdsJ = new int[] { 16843161, 16843849, 16843850, 16843851 };
    attrIdsK = new int[] { 16843033, 2130969711, 2130969867, 2130969868 };
    attrIdsL = new int[] { 16843074, 2130969861, 2130969862, 2130969863 };
    attrIdsM = new int[] { 16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667 };
    attrIdsN = new int[] { 
        16842804, 2130968668, 2130968669, 2130968670, 2130968671, 2130968672, 2130969008, 2130969009, 
        2130969010, 2130969011, 2130969013, 2130969014, 2130969015, 2130969016, 2130969033, 2130969093, 
        2130969129, 2130969138, 2130969242, 2130969318, 2130969794, 2130969843 };
    // At 127 entries this is the longest array, with valid slots 0 through 126.
    attrIdsO = new int[] { 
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
        2130969949, 2130969950, 2130969951, 2130969952, 2130969953, 2130969954, 2130969955 };
    attrIdsPAlt = new int[] { 16843534, 2130969663 };
    attrIdsQAlt = new int[] { 2130968625 };
    // attrIdsZ1Alt holds all six of these ids, with four more mixed in among them. Under the
    // ascending order, 2130968994 sits at slot 3 here but at slot 5 there, because 16843627 and
    // 16843628 come before it.
    attrIdsR = new int[] { 16843247, 16843248, 16843249, 2130968994, 2130969751, 2130969752 };
    attrIdsYAlt = new int[] { 16843173, 16843551, 16844359, 2130968626, 2130969238 };
    attrIdsZAlt = new int[] { 16843015, 2130968741, 2130968751, 2130968752 };
    attrIdsA = new int[] { 2130969237, 2130969730 };
    attrIdsB = new int[] { 
        16842931, 2130969252, 2130969253, 2130969254, 2130969299, 2130969308, 2130969309 };
    attrIdsC = new int[] { 
        16843250, 16843251, 16843252, 16843253, 16843254, 16843255, 2130968639, 2130968640, 
        2130968641, 2130968642, 2130968987, 2130968988, 2130968989, 2130968993, 2130969563, 2130969613 };
    attrIdsP = new int[] { 
        2130968637, 2130968638, 2130968700, 2130968838, 2130969012, 2130969145, 2130969707, 2130969846 };
    attrIdsQ = new int[] { 2130968643, 2130969931 };
    attrIdsS = new int[] { 
        2130969130, 2130969131, 2130969132, 2130969133, 2130969134, 2130969135, 2130969136 };
    attrIdsT = new int[] { 
        16844082, 16844083, 16844095, 16844143, 16844144, 2130969128, 2130969137, 2130969138, 
        2130969139, 2130969918 };
    attrIdsU = new int[] { 16842755, 16842960, 16842961 };
    // This array is attrIdsU without its middle id, so 16842961 moves from slot 2 in attrIdsU to
    // slot 1 here.
    attrIdsV = new int[] { 16842755, 16842961 };
    attrIdsW = new int[] { 
        16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 
        16844048, 16844049, 16844050, 16844051 };
    attrIdsX = new int[] { 16843173, 16844052 };
    attrIdsY = new int[] { 
        16842927, 16842948, 16843046, 16843047, 16843048, 2130968996, 2130969001, 2130969501, 
        2130969684 };
    attrIdsZ = new int[] { 16842931, 16842996, 16842997, 16843137 };
    attrIdsA0 = new int[] { 16843436, 16843437 };
    attrIdsB0 = new int[] { 
        16842930, 16843038, 16843256, 2130968649, 2130968653, 2130968654, 2130968655, 2130968656, 
        2130969048, 2130969049, 2130969611, 2130969931 };
    attrIdsH0 = new int[] { 
        16842766, 16842960, 16843156, 16843230, 16843231, 16843232 };
    attrIdsI0 = new int[] { 
        16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 
        16843234, 16843235, 16843236, 16843237, 16843375, 2130968589, 2130968609, 2130968611, 
        2130968627, 2130968909, 2130969180, 2130969181, 2130969568, 2130969682, 2130969893 };
    attrIdsJ0 = new int[] { 
        16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969626, 
        2130969735 };
    // These four ids also appear in attrIdsB0, where they sit at slots 0, 2, 8 and 9. Here they
    // occupy slots 0 through 3.
    attrIdsK0 = new int[] { 16842930, 16843256, 2130969048, 2130969049 };
    attrIdsP0 = new int[] { 16843126, 16843465, 2130969578 };
    attrIdsQ0 = new int[] { 2130969721 };
    // Has 44 entries (slots 0 through 43), enough for indexB1Alt's value of 43.
    attrIdsR0 = new int[] { 
        16842754, 16842765, 16842766, 16842994, 16843233, 16843238, 16843240, 16843241, 
        16843242, 16843243, 16843244, 16843245, 16843246, 16843491, 16844124, 16844129, 
        2130968622, 2130968624, 2130968644, 2130968660, 2130968661, 2130968662, 2130968981, 2130968984, 
        2130969034, 2130969036, 2130969143, 2130969173, 2130969178, 2130969204, 2130969234, 2130969248, 
        2130969576, 2130969603, 2130969662, 2130969679, 2130969699, 2130969743, 2130969744, 2130969750, 
        2130969870, 2130969881, 2130969882, 2130969945 };
    // attrIdsC1 and attrIdsD1 list the same four ids, each in its own array instance.
    attrIdsC1 = new int[] { 16842994, 16843049, 16843050, 2130968623 };
    attrIdsD1 = new int[] { 16842994, 16843049, 16843050, 2130968623 };
    attrIdsE1 = new int[] { 16843239, 2130969195, 2130969577 };
    attrIdsH1 = new int[] { 16843039, 16843040, 2130969496, 2130969500 };
    attrIdsK1Alt = new int[] { 
        2130968770, 2130968990, 2130969022, 2130969027, 2130969614, 2130969615, 2130969616, 2130969617, 
        2130969618, 2130969619, 2130969620, 2130969621, 2130969622, 2130969660, 2130969755, 2130969756 };
    attrIdsL1 = new int[] { 2130969580, 2130969586 };
    attrIdsM1 = new int[] { 
        16842948, 16842987, 16842993, 2130969088, 2130969089, 2130969090, 2130969091, 2130969092, 
        2130969251, 2130969644, 2130969706, 2130969712 };
    attrIdsN1 = new int[] { 
        16842804, 16842970, 16843039, 16843087, 16843088, 16843296, 16843364, 2130968630, 
        2130968631, 2130968667, 2130968819, 2130968900, 2130968978, 2130969150, 2130969153, 2130969161, 
        2130969182, 2130969248, 2130969630, 2130969631, 2130969654, 2130969655, 2130969656, 2130969740, 
        2130969749, 2130969929, 2130969938 };
    attrIdsO1 = new int[] { 
        16842994, 16843062, 2130968617, 2130968645, 2130968646, 2130968650, 2130969505, 2130969659, 
        2130969687, 2130969927 };
    attrIdsV1Alt = new int[] { 16842930, 16843126, 16843131, 16843362, 16843505, 2130969611 };
    // Lists the same six ids as attrIdsH, in a separate array.
    attrIdsW1Alt = new int[] { 16843036, 16843156, 16843157, 16843158, 16843532, 16843533 };
    attrIdsX1Alt = new int[] { 16843161 };
    attrIdsY1Alt = new int[] { 
        16843044, 16843045, 16843074, 2130969688, 2130969710, 2130969753, 2130969754, 2130969758, 
        2130969855, 2130969856, 2130969857, 2130969898, 2130969908, 2130969909 };
    attrIdsZ1Alt = new int[] { 
        16843247, 16843248, 16843249, 16843627, 16843628, 2130968994, 2130969751, 2130969752, 
        2130969759, 2130969760 };
    attrIdsK1 = new int[] { 
        16843247, 16843248, 16843249, 16843627, 16843628, 2130968994, 2130969751, 2130969752, 
        2130969759, 2130969760 };
    // Has 16 entries. The next array, attrIdsW1, has 30, the longest after attrIdsO and attrIdsR0.
    attrIdsV1 = new int[] { 
        16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 
        16843107, 16843108, 16843692, 16844165, 2130969129, 2130969138, 2130969794, 2130969843 };
    attrIdsW1 = new int[] { 
        16842927, 16843072, 2130968742, 2130968827, 2130968828, 2130968910, 2130968911, 2130968912, 
        2130968913, 2130968914, 2130968915, 2130969338, 2130969340, 2130969494, 2130969502, 2130969557, 
        2130969558, 2130969611, 2130969741, 2130969743, 2130969744, 2130969870, 2130969874, 2130969875, 
        2130969876, 2130969877, 2130969878, 2130969879, 2130969881, 2130969882 };
    attrIdsX1 = new int[] { 
        16842752, 16842970, 2130969582, 2130969585, 2130969845 };
    // This array and attrIdsZ1 have three entries each, so only indexes 0 through 2 are valid for
    // them.
    attrIdsY1 = new int[] { 16842964, 2130968683, 2130968684 };
    attrIdsZ1 = new int[] { 16842960, 16842994, 16842995 };
  }
}
