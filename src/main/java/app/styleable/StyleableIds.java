/*
 * Holds arrays of attribute ids together with plain int positions for reading them. Nothing in the
 * code links a position to a particular array, so the caller's choice of array decides which id a
 * number reads. Each array lists its ids in ascending numeric order, and positions are zero-based,
 * so position 1 of styleableLowerF yields 0x7f0402f8. Several arrays repeat identical contents
 * under other names, and many positions share a value. The int positions are compile-time
 * constants inlined into callers, while the array fields are read at run time.
 */
package app.styleable;

/** Attribute id arrays of styleables and the attribute indices into them. */
public final class StyleableIds {
    /**
     * 29 entries at positions 0 through 28; the largest position declared below is 27, so every
     * one of them fits here. Ids are in ascending order, so inserting one by value shifts every
     * later entry and changes what an existing position reads.
     */
    public static final int[] styleableLowerA = {0x7f04009e, 0x7f0400a8, 0x7f0400a9, 0x7f0401b0, 0x7f0401b1, 0x7f0401b2, 0x7f0401b3, 0x7f0401b4, 0x7f0401b5, 0x7f0401e8, 0x7f040206, 0x7f040207, 0x7f040232, 0x7f0402b6, 0x7f0402bf, 0x7f0402d7, 0x7f0402d8, 0x7f0402dc, 0x7f0402f1, 0x7f04031b, 0x7f0403bb, 0x7f04043e, 0x7f040483, 0x7f04049c, 0x7f04049d, 0x7f0405a5, 0x7f0405a9, 0x7f04063a, 0x7f040647};
    /**
     * This and the next array hold one id each, so only position 0 reads from them; position 1,
     * the value of attrC, throws ArrayIndexOutOfBoundsException.
     */
    public static final int[] styleableLowerB = {0x010100b3};
    public static final int[] styleableLowerC = {0x0101013f};
    /**
     * Empty: its length is 0, so every position constant below, even 0, throws
     * ArrayIndexOutOfBoundsException against it, and a loop over it runs zero times.
     */
    public static final int[] styleableLowerD = {};
    /**
     * Shares five of its six ids with styleableLowerA, but not all at the same positions:
     * 0x7f0402b6 is position 3 here and 13 there, so a position chosen for one array does not
     * carry over to the other.
     */
    public static final int[] styleableLowerE = {0x7f04009e, 0x7f0400a8, 0x7f04015e, 0x7f0402b6, 0x7f0405a9, 0x7f040647};
    public static final int[] styleableLowerF = {0x7f040251, 0x7f0402f8};
    public static final int[] styleableLowerG = {0x010100f2, 0x7f0400fb, 0x7f0400fc, 0x7f0403af, 0x7f0403b0, 0x7f04043a, 0x7f040524, 0x7f04052d};
    public static final int[] styleableLowerH = {0x01010119, 0x7f040547, 0x7f040636, 0x7f040637};
    public static final int[] styleableLowerI = {0x01010142, 0x7f04062e, 0x7f04062f, 0x7f040630};
    public static final int[] styleableLowerJ = {0x01010034, 0x0101016d, 0x0101016e, 0x0101016f, 0x01010170, 0x01010392, 0x01010393};
    /**
     * 22 entries at positions 0 through 21, the same span as attrE1 through attrZ1; the values 22
     * to 27 throw here.
     */
    public static final int[] styleableLowerK = {0x01010034, 0x7f040095, 0x7f040096, 0x7f040097, 0x7f040098, 0x7f040099, 0x7f04021a, 0x7f04021b, 0x7f04021c, 0x7f04021d, 0x7f04021f, 0x7f040220, 0x7f040221, 0x7f040222, 0x7f040237, 0x7f040273, 0x7f040294, 0x7f04029e, 0x7f04034d, 0x7f0403a8, 0x7f0405d9, 0x7f040613};
    /**
     * The longest array here, with more than a hundred entries, so every position constant below
     * lands inside it; a position meant for a shorter array reads some other id here instead of
     * throwing.
     */
    public static final int[] styleableLowerL = {0x01010057, 0x010100ae, 0x7f040007, 0x7f040008, 0x7f040009, 0x7f04000a, 0x7f04000b, 0x7f04000c, 0x7f04000d, 0x7f04000e, 0x7f04000f, 0x7f040010, 0x7f040011, 0x7f040012, 0x7f040013, 0x7f040015, 0x7f040016, 0x7f040017, 0x7f040018, 0x7f040019, 0x7f04001a, 0x7f04001b, 0x7f04001c, 0x7f04001d, 0x7f04001e, 0x7f04001f, 0x7f040020, 0x7f040021, 0x7f040022, 0x7f040023, 0x7f040024, 0x7f040025, 0x7f040026, 0x7f040027, 0x7f04002c, 0x7f040072, 0x7f040073, 0x7f040074, 0x7f040075, 0x7f040092, 0x7f0400e0, 0x7f0400f3, 0x7f0400f4, 0x7f0400f5, 0x7f0400f6, 0x7f0400f7, 0x7f0400fe, 0x7f0400ff, 0x7f04011e, 0x7f040129, 0x7f04016b, 0x7f04016c, 0x7f04016d, 0x7f040170, 0x7f040171, 0x7f040172, 0x7f040174, 0x7f040186, 0x7f040188, 0x7f040195, 0x7f0401bf, 0x7f0401fd, 0x7f040202, 0x7f040203, 0x7f04020c, 0x7f040211, 0x7f040227, 0x7f040228, 0x7f04022e, 0x7f04022f, 0x7f040231, 0x7f0402d7, 0x7f0402ea, 0x7f0403ab, 0x7f0403ac, 0x7f0403ad, 0x7f0403ae, 0x7f0403b1, 0x7f0403b2, 0x7f0403b3, 0x7f0403b4, 0x7f0403b5, 0x7f0403b6, 0x7f0403b7, 0x7f0403b8, 0x7f0403b9, 0x7f04045f, 0x7f040460, 0x7f040461, 0x7f040481, 0x7f040484, 0x7f0404bb, 0x7f0404c4, 0x7f0404c5, 0x7f0404c6, 0x7f0404fd, 0x7f040502, 0x7f040504, 0x7f040505, 0x7f040539, 0x7f04053a, 0x7f0405b5, 0x7f0405f0, 0x7f0405f2, 0x7f0405f3, 0x7f0405f4, 0x7f0405f6, 0x7f0405f7, 0x7f0405f8, 0x7f0405f9, 0x7f040605, 0x7f040607, 0x7f040649, 0x7f04064a, 0x7f04064c, 0x7f04064d, 0x7f040671, 0x7f0406ac, 0x7f0406ad, 0x7f0406ae, 0x7f0406af, 0x7f0406b0, 0x7f0406b1, 0x7f0406b2, 0x7f0406b3, 0x7f0406b4, 0x7f0406b5};
    public static final int[] styleableLowerM = {0x7f04007b};
    /**
     * This, styleableLowerQ, styleableA, styleableD and styleableG hold the same two ids,
     * 0x7f04018c then 0x7f0402b4, yet each initializer builds its own array, so == between any two
     * of them is false and writing to one leaves the rest unchanged.
     */
    public static final int[] styleableLowerN = {0x7f04018c, 0x7f0402b4};
    public static final int[] styleableLowerQ = {0x7f04018c, 0x7f0402b4};
    /**
     * Holds 0x7f04018c and 0x7f0402b4 at positions 0 and 4, so position 1 reads 0x7f04026f here
     * rather than 0x7f0402b4 as it does in the two-entry arrays.
     */
    public static final int[] styleableLowerT = {0x7f04018c, 0x7f04026f, 0x7f040270, 0x7f0402b3, 0x7f0402b4, 0x7f0404e0};
    public static final int[] styleableA = {0x7f04018c, 0x7f0402b4};
    public static final int[] styleableD = {0x7f04018c, 0x7f0402b4};
    public static final int[] styleableG = {0x7f04018c, 0x7f0402b4};
    public static final int[] styleableJ = {0x010101a5, 0x0101031f, 0x01010647, 0x7f04007c, 0x7f040349};
    public static final int[] styleableK = {0x01010107, 0x7f0400f9, 0x7f040100, 0x7f040101};
    public static final int[] styleableL = {0x7f04008c, 0x7f04008d, 0x7f0400c8, 0x7f04016a, 0x7f04021e, 0x7f0402a5, 0x7f040538, 0x7f040622};
    public static final int[] styleableM = {0x010100af, 0x010100c4, 0x01010126, 0x01010127, 0x01010128, 0x7f040207, 0x7f04020f, 0x7f040406, 0x7f04051e};
    public static final int[] styleableN = {0x010100b3, 0x010100f4, 0x010100f5, 0x01010181};
    public static final int[] styleableO = {0x010102ac, 0x010102ad};
    public static final int[] styleableP = {0x0101000e, 0x010100d0, 0x01010194, 0x010101de, 0x010101df, 0x010101e0};
    /**
     * 23 entries at positions 0 through 22; position 22, held by attrU0 among others, is the last
     * valid one, and the values 23 to 27 throw.
     */
    public static final int[] styleableQ = {0x01010002, 0x0101000e, 0x010100d0, 0x01010106, 0x01010194, 0x010101de, 0x010101df, 0x010101e1, 0x010101e2, 0x010101e3, 0x010101e4, 0x010101e5, 0x0101026f, 0x7f040014, 0x7f040028, 0x7f04002a, 0x7f04007d, 0x7f0401af, 0x7f0402e3, 0x7f0402e4, 0x7f040448, 0x7f040519, 0x7f04064f};
    public static final int[] styleableR = {0x010100ae, 0x0101012c, 0x0101012d, 0x0101012e, 0x0101012f, 0x01010130, 0x01010131, 0x7f040493, 0x7f04059f};
    public static final int[] styleableS = {0x01010176, 0x010102c9, 0x7f040453};
    public static final int[] styleableT = {0x7f04058d};
    /**
     * 28 entries at positions 0 through 27, so the largest position constant, 27, reads its last
     * id, 0x7f04059d; it also holds 0x7f04018c and 0x7f0402b4 at positions 7 and 10.
     */
    public static final int[] styleableU = {0x7f040080, 0x7f0400cc, 0x7f040117, 0x7f040118, 0x7f04016e, 0x7f040173, 0x7f040176, 0x7f04018c, 0x7f040191, 0x7f0402a9, 0x7f0402b4, 0x7f0402b7, 0x7f040452, 0x7f0404bd, 0x7f0404be, 0x7f0404bf, 0x7f0404c0, 0x7f0404c1, 0x7f0404c2, 0x7f04050e, 0x7f040596, 0x7f040597, 0x7f040598, 0x7f040599, 0x7f04059a, 0x7f04059b, 0x7f04059c, 0x7f04059d};
    /**
     * Same 28 ids in the same order as styleableU, as are the next three arrays, so a given
     * position reads the same id from all five while each stays a separate array object.
     */
    public static final int[] styleableLowerX0 = {0x7f040080, 0x7f0400cc, 0x7f040117, 0x7f040118, 0x7f04016e, 0x7f040173, 0x7f040176, 0x7f04018c, 0x7f040191, 0x7f0402a9, 0x7f0402b4, 0x7f0402b7, 0x7f040452, 0x7f0404bd, 0x7f0404be, 0x7f0404bf, 0x7f0404c0, 0x7f0404c1, 0x7f0404c2, 0x7f04050e, 0x7f040596, 0x7f040597, 0x7f040598, 0x7f040599, 0x7f04059a, 0x7f04059b, 0x7f04059c, 0x7f04059d};
    public static final int[] styleableLowerA1 = {0x7f040080, 0x7f0400cc, 0x7f040117, 0x7f040118, 0x7f04016e, 0x7f040173, 0x7f040176, 0x7f04018c, 0x7f040191, 0x7f0402a9, 0x7f0402b4, 0x7f0402b7, 0x7f040452, 0x7f0404bd, 0x7f0404be, 0x7f0404bf, 0x7f0404c0, 0x7f0404c1, 0x7f0404c2, 0x7f04050e, 0x7f040596, 0x7f040597, 0x7f040598, 0x7f040599, 0x7f04059a, 0x7f04059b, 0x7f04059c, 0x7f04059d};
    public static final int[] styleableD1 = {0x7f040080, 0x7f0400cc, 0x7f040117, 0x7f040118, 0x7f04016e, 0x7f040173, 0x7f040176, 0x7f04018c, 0x7f040191, 0x7f0402a9, 0x7f0402b4, 0x7f0402b7, 0x7f040452, 0x7f0404bd, 0x7f0404be, 0x7f0404bf, 0x7f0404c0, 0x7f0404c1, 0x7f0404c2, 0x7f04050e, 0x7f040596, 0x7f040597, 0x7f040598, 0x7f040599, 0x7f04059a, 0x7f04059b, 0x7f04059c, 0x7f04059d};
    public static final int[] styleableLowerG2 = {0x7f040080, 0x7f0400cc, 0x7f040117, 0x7f040118, 0x7f04016e, 0x7f040173, 0x7f040176, 0x7f04018c, 0x7f040191, 0x7f0402a9, 0x7f0402b4, 0x7f0402b7, 0x7f040452, 0x7f0404bd, 0x7f0404be, 0x7f0404bf, 0x7f0404c0, 0x7f0404c1, 0x7f0404c2, 0x7f04050e, 0x7f040596, 0x7f040597, 0x7f040598, 0x7f040599, 0x7f04059a, 0x7f04059b, 0x7f04059c, 0x7f04059d};
    /**
     * This and the next three arrays hold the ids that styleableU keeps at positions 1 and 11, so
     * position 1 reads 0x7f0402b7 here but 0x7f0400cc there.
     */
    public static final int[] styleableJ2 = {0x7f0400cc, 0x7f0402b7};
    public static final int[] styleableM2 = {0x7f0400cc, 0x7f0402b7};
    public static final int[] styleableP2 = {0x7f0400cc, 0x7f0402b7};
    public static final int[] styleableS2 = {0x7f0400cc, 0x7f0402b7};
    public static final int[] styleableV2 = {0x7f040455, 0x7f04045b};
    public static final int[] styleableW2 = {0x0101011d, 0x7f0404e1, 0x7f0404e2, 0x7f0404e3, 0x7f0404e4, 0x7f0404e5, 0x7f0404e6, 0x7f0404e7, 0x7f0404e8, 0x7f0404e9, 0x7f0404ea, 0x7f0404eb, 0x7f0404ec};
    public static final int[] styleableX2 = {0x010100da, 0x0101011f, 0x01010220, 0x01010264, 0x7f040157, 0x7f0401a6, 0x7f0401f6, 0x7f0402a8, 0x7f0402e5, 0x7f04034f, 0x7f0404b7, 0x7f0404b8, 0x7f0404fb, 0x7f0404fc, 0x7f0405a4, 0x7f0405ad, 0x7f040686};
    /**
     * styleableLowerL3 repeats these six ids in the same order, so positions 0 to 5 read the same
     * id from both.
     */
    public static final int[] styleableY2 = {0x7f04009f, 0x7f0400ac, 0x7f0400f8, 0x7f040102, 0x7f040606, 0x7f040608};
    public static final int[] styleableLowerF3 = {0x7f0400d8, 0x7f0400d9, 0x7f04011f, 0x7f040546, 0x7f040548};
    public static final int[] styleableLowerL3 = {0x7f04009f, 0x7f0400ac, 0x7f0400f8, 0x7f040102, 0x7f040606, 0x7f040608};
    public static final int[] styleableLowerS3 = {0x010100b2, 0x01010176, 0x0101017b, 0x01010262, 0x7f040483};
    public static final int[] styleableLowerT3 = {0x01010124, 0x01010125, 0x01010142, 0x7f040523, 0x7f04053f, 0x7f0405b1, 0x7f0405b2, 0x7f0405b6, 0x7f040628, 0x7f040629, 0x7f04062a, 0x7f040656, 0x7f04065d, 0x7f04065e};
    /**
     * Positions 12 to 15 hold 0x7f040294, 0x7f04029e, 0x7f0405d9 and 0x7f040613, which
     * styleableLowerK holds at 16, 17, 20 and 21, so the same id needs a different position in
     * each array.
     */
    public static final int[] styleableLowerU3 = {0x01010095, 0x01010096, 0x01010097, 0x01010098, 0x0101009a, 0x0101009b, 0x01010161, 0x01010162, 0x01010163, 0x01010164, 0x010103ac, 0x01010585, 0x7f040294, 0x7f04029e, 0x7f0405d9, 0x7f040613};
    /**
     * 30 entries at positions 0 through 29; positions 28 and 29 lie past every constant declared
     * below, so no name here reaches them.
     */
    public static final int[] styleableLowerV3 = {0x010100af, 0x01010140, 0x7f0400fa, 0x7f04015f, 0x7f040160, 0x7f0401b0, 0x7f0401b1, 0x7f0401b2, 0x7f0401b3, 0x7f0401b4, 0x7f0401b5, 0x7f0403bb, 0x7f0403bd, 0x7f0403fd, 0x7f040407, 0x7f04043b, 0x7f04043c, 0x7f040483, 0x7f0405a5, 0x7f0405a7, 0x7f0405a8, 0x7f04063a, 0x7f04063e, 0x7f04063f, 0x7f040640, 0x7f040641, 0x7f040642, 0x7f040643, 0x7f040645, 0x7f040646};
    public static final int[] styleableLowerW3 = {0x01010000, 0x010100da, 0x7f040457, 0x7f04045a, 0x7f040620};
    public static final int[] styleableLowerX3 = {0x010100d4, 0x7f0400aa, 0x7f0400ab};
    /**
     * Three entries, so only positions 0 to 2 read from it: attrLowerI3 (2) reads 0x010100f3,
     * while attrLowerJ3 (3) throws.
     */
    public static final int[] styleableLowerY3 = {0x010100d0, 0x010100f2, 0x010100f3};
    /**
     * attrB and attrC are positions 0 and 1, the whole range of a two-entry array; against
     * styleableLowerF they read 0x7f040251 and 0x7f0402f8.
     */
    public static final int attrB = 0;
    public static final int attrC = 1;
    public static final int attrE = 0;
    public static final int attrF = 1;
    public static final int attrH = 0;
    public static final int attrI = 1;
    /**
     * attrA0 through attrZ0 run from 2 to 27 without a gap; with attrH and attrI above they cover
     * 0 to 27, every position of a 28-entry array such as styleableU.
     */
    public static final int attrA0 = 2;
    public static final int attrB0 = 3;
    public static final int attrC0 = 4;
    public static final int attrD0 = 5;
    public static final int attrE0 = 6;
    public static final int attrF0 = 7;
    public static final int attrG0 = 8;
    public static final int attrH0 = 9;
    public static final int attrI0 = 10;
    public static final int attrJ0 = 11;
    public static final int attrK0 = 12;
    public static final int attrL0 = 13;
    public static final int attrM0 = 14;
    public static final int attrN0 = 15;
    public static final int attrO0 = 16;
    public static final int attrP0 = 17;
    public static final int attrQ0 = 18;
    public static final int attrR0 = 19;
    public static final int attrS0 = 20;
    public static final int attrT0 = 21;
    public static final int attrU0 = 22;
    public static final int attrV0 = 23;
    public static final int attrW0 = 24;
    public static final int attrX0 = 25;
    public static final int attrY0 = 26;
    public static final int attrZ0 = 27;
    /**
     * attrA1, attrB1 and attrC1 repeat 25, 26 and 27, the values of attrX0, attrY0 and attrZ0, so
     * two names reach each of these positions.
     */
    public static final int attrA1 = 25;
    public static final int attrB1 = 26;
    public static final int attrC1 = 27;
    /**
     * attrE1 through attrZ1 run from 0 to 21; attrZ1 reads the last entry of the 22-entry
     * styleableLowerK and throws on any array of 21 or fewer entries, such as the 16-entry
     * styleableLowerU3.
     */
    public static final int attrE1 = 0;
    public static final int attrF1 = 1;
    public static final int attrG1 = 2;
    public static final int attrH1 = 3;
    public static final int attrI1 = 4;
    public static final int attrJ1 = 5;
    public static final int attrK1 = 6;
    public static final int attrL1 = 7;
    public static final int attrM1 = 8;
    public static final int attrN1 = 9;
    public static final int attrO1 = 10;
    public static final int attrP1 = 11;
    public static final int attrQ1 = 12;
    public static final int attrR1 = 13;
    public static final int attrS1 = 14;
    public static final int attrT1 = 15;
    public static final int attrU1 = 16;
    public static final int attrV1 = 17;
    public static final int attrW1 = 18;
    public static final int attrX1 = 19;
    public static final int attrY1 = 20;
    public static final int attrZ1 = 21;
    /**
     * attrA2 through attrI2 run from 19 to 27, overlapping attrX1 to attrZ1 at 19 to 21; attrD2
     * (22) reads the last entry of styleableQ, while attrE2 (23) and above fit only
     * styleableLowerA, styleableLowerL, styleableLowerV3 and the five 28-entry arrays.
     */
    public static final int attrA2 = 19;
    public static final int attrB2 = 20;
    public static final int attrC2 = 21;
    public static final int attrD2 = 22;
    public static final int attrE2 = 23;
    public static final int attrF2 = 24;
    public static final int attrG2 = 25;
    public static final int attrH2 = 26;
    public static final int attrI2 = 27;
    /**
     * attrK2 and attrL2, attrN2 and attrO2, attrQ2 and attrR2, and attrT2 and attrU2 are four
     * separate 0-and-1 pairs, each covering a two-entry array in full.
     */
    public static final int attrK2 = 0;
    public static final int attrL2 = 1;
    public static final int attrN2 = 0;
    public static final int attrO2 = 1;
    public static final int attrQ2 = 0;
    public static final int attrR2 = 1;
    public static final int attrT2 = 0;
    public static final int attrU2 = 1;
    /**
     * The constants named attrLower… interleave several runs: attrLowerA0 to attrLowerW0 climb
     * from 5 to 27, attrLowerB1 to attrLowerZ1 from 0 to 24, attrLowerA2 to attrLowerF2 from 22 to
     * 27, and attrLowerH2 to attrLowerZ2 from 0 to 18, so neighbouring lines here usually hold
     * values far apart.
     */
    public static final int attrLowerA0 = 5;
    public static final int attrLowerA2 = 22;
    /**
     * Names ending in 3 form short runs of their own: attrLowerA3 to attrLowerE3 hold 1 to 5,
     * attrLowerG3 to attrLowerK3 hold 0 to 4, and attrLowerM3 to attrLowerR3 hold 0 to 5.
     */
    public static final int attrLowerA3 = 1;
    public static final int attrLowerB0 = 6;
    public static final int attrLowerB1 = 0;
    public static final int attrLowerB2 = 23;
    public static final int attrLowerB3 = 2;
    public static final int attrLowerC0 = 7;
    public static final int attrLowerC1 = 1;
    public static final int attrLowerC2 = 24;
    public static final int attrLowerC3 = 3;
    public static final int attrLowerD0 = 8;
    public static final int attrLowerD1 = 2;
    public static final int attrLowerD2 = 25;
    public static final int attrLowerD3 = 4;
    public static final int attrLowerE0 = 9;
    public static final int attrLowerE1 = 3;
    public static final int attrLowerE2 = 26;
    public static final int attrLowerE3 = 5;
    public static final int attrLowerF0 = 10;
    public static final int attrLowerF1 = 4;
    public static final int attrLowerF2 = 27;
    public static final int attrLowerG0 = 11;
    public static final int attrLowerG1 = 5;
    public static final int attrLowerG3 = 0;
    public static final int attrLowerH0 = 12;
    public static final int attrLowerH1 = 6;
    public static final int attrLowerH2 = 0;
    public static final int attrLowerH3 = 1;
    public static final int attrLowerI0 = 13;
    public static final int attrLowerI1 = 7;
    public static final int attrLowerI2 = 1;
    public static final int attrLowerI3 = 2;
    public static final int attrLowerJ0 = 14;
    public static final int attrLowerJ1 = 8;
    public static final int attrLowerJ2 = 2;
    public static final int attrLowerJ3 = 3;
    public static final int attrLowerK0 = 15;
    public static final int attrLowerK1 = 9;
    public static final int attrLowerK2 = 3;
    public static final int attrLowerK3 = 4;
    public static final int attrLowerL0 = 16;
    public static final int attrLowerL1 = 10;
    public static final int attrLowerL2 = 4;
    public static final int attrLowerM0 = 17;
    public static final int attrLowerM1 = 11;
    public static final int attrLowerM2 = 5;
    public static final int attrLowerM3 = 0;
    public static final int attrLowerN0 = 18;
    public static final int attrLowerN1 = 12;
    public static final int attrLowerN2 = 6;
    public static final int attrLowerN3 = 1;
    /**
     * attrLowerO and attrLowerP, like attrLowerR and attrLowerS below, form another 0-and-1 pair;
     * attrLowerY0 and attrLowerZ0 make a third pair further down.
     */
    public static final int attrLowerO = 0;
    public static final int attrLowerO0 = 19;
    public static final int attrLowerO1 = 13;
    public static final int attrLowerO2 = 7;
    public static final int attrLowerO3 = 2;
    public static final int attrLowerP = 1;
    public static final int attrLowerP0 = 20;
    public static final int attrLowerP1 = 14;
    public static final int attrLowerP2 = 8;
    public static final int attrLowerP3 = 3;
    public static final int attrLowerQ0 = 21;
    public static final int attrLowerQ1 = 15;
    public static final int attrLowerQ2 = 9;
    public static final int attrLowerQ3 = 4;
    public static final int attrLowerR = 0;
    public static final int attrLowerR0 = 22;
    public static final int attrLowerR1 = 16;
    public static final int attrLowerR2 = 10;
    public static final int attrLowerR3 = 5;
    public static final int attrLowerS = 1;
    public static final int attrLowerS0 = 23;
    public static final int attrLowerS1 = 17;
    public static final int attrLowerS2 = 11;
    public static final int attrLowerT0 = 24;
    public static final int attrLowerT1 = 18;
    public static final int attrLowerT2 = 12;
    /**
     * attrLowerU through attrLowerZ run from 0 to 5, every position of a six-entry array; against
     * styleableY2 attrLowerZ reads 0x7f040608, while attrLowerW0 (27) would throw there.
     */
    public static final int attrLowerU = 0;
    public static final int attrLowerU0 = 25;
    public static final int attrLowerU1 = 19;
    public static final int attrLowerU2 = 13;
    public static final int attrLowerV = 1;
    public static final int attrLowerV0 = 26;
    public static final int attrLowerV1 = 20;
    public static final int attrLowerV2 = 14;
    public static final int attrLowerW = 2;
    public static final int attrLowerW0 = 27;
    public static final int attrLowerW1 = 21;
    public static final int attrLowerW2 = 15;
    public static final int attrLowerX = 3;
    public static final int attrLowerX1 = 22;
    public static final int attrLowerX2 = 16;
    public static final int attrLowerY = 4;
    public static final int attrLowerY0 = 0;
    public static final int attrLowerY1 = 23;
    public static final int attrLowerY2 = 17;
    public static final int attrLowerZ = 5;
    public static final int attrLowerZ0 = 1;
    public static final int attrLowerZ1 = 24;
    public static final int attrLowerZ2 = 18;
    /**
     * attrV through attrZ run from 0 to 4: against the five-entry styleableLowerF3 attrZ reads
     * 0x7f040548, but against the four-entry styleableH it throws.
     */
    public static final int attrV = 0;
    public static final int attrW = 1;
    public static final int attrX = 2;
    public static final int attrY = 3;
    public static final int attrZ = 4;
    /**
     * attrZ2 is 0, a valid position in every array above except the empty styleableLowerD.
     */
    public static final int attrZ2 = 0;

}
