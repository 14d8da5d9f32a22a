/*
 * Declares a table of named int constants and int arrays, with no methods and no state beyond
 * these static fields. Each scalar is a compile-time constant, so javac copies its value into
 * every class that reads it. A changed scalar therefore reaches a reader only when that reader is
 * recompiled too. The arrays are created when the class is initialized, and all readers share the
 * same array objects. Values repeat freely, both across scalar names and across arrays, so a
 * number can never be traced back to a single name.
 */
package ee;

/**
 * Being final, the class cannot be extended. Every member is static, so readers reach the fields
 * through the class name and never need an instance. Reading a scalar does not initialize the
 * class, because the value is already copied into the reader. The first read of an array field
 * does initialize it, which builds all the arrays below.
 */
public final class ResourceIds {
    /**
     * ID_A0 through ID_K0 climb by one, from 10 to 20. ID_Y0 and ID_k0 also hold 10, so three
     * names share that value. Only one of them could serve as a case label in a single switch.
     */
    public static final int ID_A0 = 10;
    /**
     * ID_A1, ID_B1 and ID_C1 hold 39, 40 and 41. They come above the lower-case run ID_a1 (12) to
     * ID_z1 (37), and no 1-suffixed name holds 38. The upper-case 1-suffixed names otherwise
     * restart at 0 after each gap in the letters: ID_E1 to ID_K1 run 0 to 6, and ID_M1 to ID_O1
     * run 0 to 2.
     */
    public static final int ID_A1 = 39;
    /**
     * ID_A3 is 5, the same value as ID_Z3, which ends the run ID_U3 (0) to ID_Z3 (5). The
     * lower-case 3-suffixed names climb from ID_a3 = 8 to ID_e3 = 12, then jump to ID_f3 = 15, so
     * 13 and 14 are not used there.
     */
    public static final int ID_A3 = 5;
    public static final int ID_A6 = 15;
    /**
     * ID_A7 equals ID_A3; both are 5. Because both are constant variables, writing them as two
     * case labels of one switch fails to compile as a duplicate label. A comparison against an int
     * value also cannot tell which of the two names was meant.
     */
    public static final int ID_A7 = 5;
    public static final int ID_A8 = 3;
    public static final int ID_A9 = 12;
    /**
     * At 66, ID_Aa is the largest scalar here; the smallest is 0. The names ID_aa (38) to ID_za
     * (65) climb by one, except that nothing holds 57 or 58: ID_sa is 56 and ID_ta is 59. ID_Aa
     * then follows ID_za at 66.
     */
    public static final int ID_Aa = 66;
    public static final int ID_B0 = 11;
    public static final int ID_B1 = 40;
    /**
     * ID_B4 through ID_K4 run from 0 to 9. Later 4-suffixed runs skip values: ID_T4 = 7 is
     * followed by ID_U4 = 11, and ID_k4 = 16 by ID_l4 = 19. A value therefore cannot be computed
     * from where a name's letter falls in the alphabet.
     */
    public static final int ID_B4 = 0;
    public static final int ID_B6 = 16;
    public static final int ID_B7 = 6;
    public static final int ID_B8 = 4;
    public static final int ID_B9 = 13;
    public static final int ID_C0 = 12;
    public static final int ID_C1 = 41;
    public static final int ID_C4 = 1;
    public static final int ID_C6 = 17;
    public static final int ID_C7 = 9;
    public static final int ID_C8 = 5;
    public static final int ID_C9 = 14;
    /**
     * ID_Ca, ID_Da and ID_Ea hold 0, 1 and 2. ID_Ha through ID_Oa restart at 0 and climb to 7, so
     * the values 0 to 2 each appear under two a-suffixed names before the run that starts at
     * ID_aa.
     */
    public static final int ID_Ca = 0;
    public static final int ID_D0 = 13;
    public static final int ID_D4 = 2;
    public static final int ID_D6 = 18;
    public static final int ID_D7 = 10;
    public static final int ID_D8 = 6;
    public static final int ID_D9 = 15;
    public static final int ID_Da = 1;
    /**
     * The single-letter names ID_E to ID_P run from 0 to 11. ID_R to ID_Y start at 1 instead, so
     * ID_R and ID_F both hold 1. The lower-case ID_l to ID_s run 0 to 7, and ID_v to ID_x run 0 to
     * 2.
     */
    public static final int ID_E = 0;
    public static final int ID_E0 = 14;
    public static final int ID_E1 = 0;
    public static final int ID_E4 = 3;
    public static final int ID_E6 = 19;
    public static final int ID_E8 = 7;
    public static final int ID_E9 = 16;
    public static final int ID_Ea = 2;
    public static final int ID_F = 1;
    public static final int ID_F0 = 15;
    public static final int ID_F1 = 1;
    public static final int ID_F4 = 4;
    public static final int ID_F6 = 20;
    /**
     * ID_F7 is 0 and ID_G7 is 2, leaving 1 unused at the start of a run that climbs by one up to
     * ID_Z7 = 21. ID_A7 to ID_D7 (5, 6, 9, 10) repeat values from inside that run. For example,
     * ID_C7 and ID_N7 are both 9.
     */
    public static final int ID_F7 = 0;
    public static final int ID_F8 = 8;
    public static final int ID_F9 = 17;
    public static final int ID_G = 2;
    public static final int ID_G0 = 16;
    public static final int ID_G1 = 2;
    public static final int ID_G4 = 5;
    public static final int ID_G6 = 21;
    public static final int ID_G7 = 2;
    public static final int ID_G8 = 9;
    public static final int ID_G9 = 18;
    public static final int ID_H = 3;
    public static final int ID_H0 = 17;
    public static final int ID_H1 = 3;
    public static final int ID_H4 = 6;
    public static final int ID_H6 = 22;
    public static final int ID_H7 = 3;
    public static final int ID_H8 = 10;
    public static final int ID_H9 = 19;
    public static final int ID_Ha = 0;
    public static final int ID_I = 4;
    public static final int ID_I0 = 18;
    public static final int ID_I1 = 4;
    public static final int ID_I4 = 7;
    public static final int ID_I6 = 23;
    public static final int ID_I7 = 4;
    public static final int ID_I8 = 11;
    public static final int ID_I9 = 20;
    public static final int ID_Ia = 1;
    public static final int ID_J = 5;
    public static final int ID_J0 = 19;
    public static final int ID_J1 = 5;
    /**
     * ID_J2 is 0 and ID_K2 is 2, so 1 is skipped before ID_L2 to ID_N2 (3 to 5). ID_P2 and ID_S2
     * each restart at 0, and ID_S2's run climbs to ID_Z2 = 7. The lower-case names ID_a2 (3) to
     * ID_t2 (22) climb by one without a gap.
     */
    public static final int ID_J2 = 0;
    public static final int ID_J4 = 8;
    public static final int ID_J6 = 24;
    public static final int ID_J7 = 5;
    public static final int ID_J8 = 12;
    public static final int ID_J9 = 21;
    public static final int ID_Ja = 2;
    public static final int ID_K = 6;
    public static final int ID_K0 = 20;
    public static final int ID_K1 = 6;
    public static final int ID_K2 = 2;
    public static final int ID_K3 = 0;
    public static final int ID_K4 = 9;
    /**
     * Among the 5-suffixed names, each stretch of consecutive letters restarts at 0 after a
     * missing letter. ID_K5 to ID_O5 run 0 to 4, and ID_Q5 to ID_Z5 run 0 to 9. So ID_Y5 = 8,
     * eight letters after ID_Q5. The later stretches (ID_b5, ID_g5, ID_j5, ID_m5, ID_q5, ID_v5)
     * each begin at 0 in the same way.
     */
    public static final int ID_K5 = 0;
    public static final int ID_K6 = 25;
    public static final int ID_K7 = 6;
    public static final int ID_K8 = 13;
    public static final int ID_K9 = 22;
    public static final int ID_Ka = 3;
    public static final int ID_L = 7;
    public static final int ID_L2 = 3;
    public static final int ID_L3 = 1;
    public static final int ID_L5 = 1;
    public static final int ID_L6 = 26;
    public static final int ID_L7 = 7;
    public static final int ID_L8 = 14;
    public static final int ID_L9 = 23;
    public static final int ID_La = 4;
    public static final int ID_M = 8;
    public static final int ID_M1 = 0;
    public static final int ID_M2 = 4;
    public static final int ID_M4 = 0;
    public static final int ID_M5 = 2;
    public static final int ID_M6 = 27;
    public static final int ID_M7 = 8;
    public static final int ID_M8 = 15;
    public static final int ID_M9 = 24;
    public static final int ID_Ma = 5;
    public static final int ID_N = 9;
    public static final int ID_N0 = 3;
    public static final int ID_N1 = 1;
    public static final int ID_N2 = 5;
    public static final int ID_N4 = 1;
    public static final int ID_N5 = 3;
    /**
     * ID_A6 through ID_M6 climb by one, from 15 to 27. ID_N6 then jumps to 30, so 28 and 29 are
     * unused, and the run climbs again to ID_R6 = 34. The lower-case 6-suffixed names form
     * separate runs starting near 0 or 10.
     */
    public static final int ID_N6 = 30;
    public static final int ID_N7 = 9;
    public static final int ID_N8 = 16;
    public static final int ID_N9 = 25;
    public static final int ID_Na = 6;
    public static final int ID_O = 10;
    public static final int ID_O1 = 2;
    public static final int ID_O4 = 2;
    public static final int ID_O5 = 4;
    public static final int ID_O6 = 31;
    public static final int ID_O7 = 10;
    public static final int ID_O8 = 17;
    public static final int ID_O9 = 26;
    public static final int ID_Oa = 7;
    public static final int ID_P = 11;
    /**
     * ID_P0 is 0 and ID_Q0 is 1, but ID_R0 is 3. ID_N0 also holds 3, and 2 is skipped here. From
     * ID_R0 the values climb by one up to ID_Z0 = 11.
     */
    public static final int ID_P0 = 0;
    public static final int ID_P2 = 0;
    public static final int ID_P4 = 3;
    public static final int ID_P6 = 32;
    public static final int ID_P7 = 11;
    public static final int ID_P8 = 18;
    public static final int ID_P9 = 27;
    public static final int ID_Q0 = 1;
    public static final int ID_Q1 = 0;
    public static final int ID_Q2 = 1;
    public static final int ID_Q3 = 0;
    public static final int ID_Q4 = 4;
    public static final int ID_Q5 = 0;
    public static final int ID_Q6 = 33;
    public static final int ID_Q7 = 12;
    public static final int ID_Q8 = 19;
    public static final int ID_Q9 = 28;
    public static final int ID_R = 1;
    public static final int ID_R0 = 3;
    public static final int ID_R1 = 1;
    public static final int ID_R3 = 1;
    public static final int ID_R4 = 5;
    public static final int ID_R5 = 1;
    public static final int ID_R6 = 34;
    public static final int ID_R7 = 13;
    public static final int ID_R8 = 20;
    public static final int ID_R9 = 29;
    public static final int ID_S = 2;
    public static final int ID_S0 = 4;
    public static final int ID_S2 = 0;
    public static final int ID_S3 = 2;
    public static final int ID_S4 = 6;
    public static final int ID_S5 = 2;
    public static final int ID_S7 = 14;
    public static final int ID_S8 = 21;
    public static final int ID_S9 = 30;
    public static final int ID_T = 3;
    public static final int ID_T0 = 5;
    public static final int ID_T1 = 0;
    public static final int ID_T2 = 1;
    public static final int ID_T4 = 7;
    public static final int ID_T5 = 3;
    public static final int ID_T7 = 15;
    public static final int ID_T8 = 22;
    public static final int ID_T9 = 31;
    public static final int ID_U = 4;
    public static final int ID_U0 = 6;
    public static final int ID_U1 = 1;
    public static final int ID_U2 = 2;
    public static final int ID_U3 = 0;
    public static final int ID_U4 = 11;
    public static final int ID_U5 = 4;
    public static final int ID_U7 = 16;
    public static final int ID_U8 = 23;
    public static final int ID_U9 = 32;
    public static final int ID_V = 5;
    public static final int ID_V0 = 7;
    public static final int ID_V1 = 2;
    public static final int ID_V2 = 3;
    public static final int ID_V3 = 1;
    public static final int ID_V4 = 12;
    public static final int ID_V5 = 5;
    public static final int ID_V7 = 17;
    public static final int ID_V8 = 24;
    public static final int ID_V9 = 33;
    public static final int ID_W = 6;
    public static final int ID_W0 = 8;
    public static final int ID_W2 = 4;
    public static final int ID_W3 = 2;
    public static final int ID_W5 = 6;
    public static final int ID_W7 = 18;
    public static final int ID_W8 = 25;
    public static final int ID_W9 = 34;
    public static final int ID_X = 7;
    public static final int ID_X0 = 9;
    public static final int ID_X1 = 0;
    public static final int ID_X2 = 5;
    public static final int ID_X3 = 3;
    public static final int ID_X4 = 0;
    public static final int ID_X5 = 7;
    public static final int ID_X7 = 19;
    public static final int ID_X9 = 35;
    public static final int ID_Y = 8;
    public static final int ID_Y0 = 10;
    public static final int ID_Y1 = 1;
    public static final int ID_Y2 = 6;
    public static final int ID_Y3 = 4;
    public static final int ID_Y4 = 1;
    public static final int ID_Y5 = 8;
    public static final int ID_Y6 = 0;
    public static final int ID_Y7 = 20;
    /**
     * After ID_W8 = 25 (there is no ID_X8), ID_Y8 and ID_Z8 restart at 0 and 1. ID_A8 to ID_W8
     * climb by one from 3, so ID_C8 and ID_A3 both hold 5.
     */
    public static final int ID_Y8 = 0;
    public static final int ID_Y9 = 36;
    public static final int ID_Z0 = 11;
    public static final int ID_Z1 = 2;
    public static final int ID_Z2 = 7;
    public static final int ID_Z3 = 5;
    public static final int ID_Z4 = 2;
    public static final int ID_Z5 = 9;
    public static final int ID_Z7 = 21;
    public static final int ID_Z8 = 1;
    public static final int ID_Z9 = 37;
    public static final int ID_a0 = 0;
    public static final int ID_a1 = 12;
    public static final int ID_a2 = 3;
    public static final int ID_a3 = 8;
    public static final int ID_a4 = 6;
    public static final int ID_a6 = 10;
    public static final int ID_a7 = 0;
    public static final int ID_a9 = 2;
    public static final int ID_aa = 38;
    public static final int ID_b0 = 1;
    public static final int ID_b1 = 13;
    public static final int ID_b2 = 4;
    public static final int ID_b3 = 9;
    public static final int ID_b4 = 7;
    public static final int ID_b5 = 0;
    public static final int ID_b6 = 11;
    public static final int ID_b7 = 1;
    public static final int ID_b9 = 3;
    public static final int ID_ba = 39;
    public static final int ID_c0 = 2;
    public static final int ID_c1 = 14;
    public static final int ID_c2 = 5;
    public static final int ID_c3 = 10;
    public static final int ID_c4 = 8;
    public static final int ID_c5 = 1;
    public static final int ID_c6 = 12;
    public static final int ID_c8 = 0;
    public static final int ID_c9 = 4;
    public static final int ID_ca = 40;
    public static final int ID_d0 = 3;
    public static final int ID_d1 = 15;
    public static final int ID_d2 = 6;
    public static final int ID_d3 = 11;
    public static final int ID_d4 = 9;
    public static final int ID_d5 = 2;
    public static final int ID_d6 = 13;
    public static final int ID_d8 = 1;
    public static final int ID_d9 = 5;
    public static final int ID_da = 41;
    public static final int ID_e0 = 4;
    public static final int ID_e1 = 16;
    public static final int ID_e2 = 7;
    public static final int ID_e3 = 12;
    public static final int ID_e4 = 10;
    public static final int ID_e5 = 3;
    public static final int ID_e8 = 2;
    public static final int ID_e9 = 6;
    public static final int ID_ea = 42;
    public static final int ID_f0 = 5;
    public static final int ID_f1 = 17;
    public static final int ID_f2 = 8;
    public static final int ID_f3 = 15;
    public static final int ID_f4 = 11;
    public static final int ID_f6 = 0;
    public static final int ID_f7 = 0;
    public static final int ID_f8 = 3;
    public static final int ID_f9 = 7;
    public static final int ID_fa = 43;
    public static final int ID_g0 = 6;
    public static final int ID_g1 = 18;
    public static final int ID_g2 = 9;
    public static final int ID_g3 = 16;
    public static final int ID_g4 = 12;
    public static final int ID_g5 = 0;
    public static final int ID_g6 = 1;
    public static final int ID_g8 = 4;
    public static final int ID_g9 = 8;
    public static final int ID_ga = 44;
    public static final int ID_h0 = 7;
    public static final int ID_h1 = 19;
    public static final int ID_h2 = 10;
    public static final int ID_h4 = 13;
    public static final int ID_h5 = 1;
    public static final int ID_h6 = 2;
    public static final int ID_h7 = 0;
    public static final int ID_h8 = 5;
    public static final int ID_h9 = 9;
    public static final int ID_ha = 45;
    public static final int ID_i0 = 8;
    public static final int ID_i1 = 20;
    public static final int ID_i2 = 11;
    public static final int ID_i3 = 0;
    public static final int ID_i4 = 14;
    public static final int ID_i6 = 3;
    public static final int ID_i8 = 6;
    public static final int ID_i9 = 10;
    public static final int ID_ia = 46;
    public static final int ID_j0 = 9;
    public static final int ID_j1 = 21;
    public static final int ID_j2 = 12;
    public static final int ID_j4 = 15;
    public static final int ID_j5 = 0;
    public static final int ID_j6 = 4;
    public static final int ID_j8 = 7;
    /**
     * ID_j9 is 12, two above ID_i9 = 10. ID_k9 is 14, two above ID_j9. The lower-case 9-suffixed
     * run therefore skips 11 and 13, even though ID_A9 and ID_B9 hold 12 and 13. ID_j9 shares the
     * value 12 with ID_A9.
     */
    public static final int ID_j9 = 12;
    public static final int ID_ja = 47;
    public static final int ID_k0 = 10;
    public static final int ID_k1 = 22;
    public static final int ID_k2 = 13;
    public static final int ID_k3 = 0;
    public static final int ID_k4 = 16;
    public static final int ID_k5 = 1;
    public static final int ID_k7 = 0;
    public static final int ID_k9 = 14;
    public static final int ID_ka = 48;
    public static final int ID_l = 0;
    public static final int ID_l0 = 11;
    public static final int ID_l1 = 23;
    public static final int ID_l2 = 14;
    public static final int ID_l3 = 1;
    public static final int ID_l4 = 19;
    public static final int ID_l6 = 0;
    public static final int ID_l7 = 1;
    public static final int ID_la = 49;
    public static final int ID_m = 1;
    public static final int ID_m1 = 24;
    public static final int ID_m2 = 15;
    public static final int ID_m4 = 20;
    public static final int ID_m5 = 0;
    public static final int ID_m6 = 1;
    public static final int ID_m7 = 2;
    public static final int ID_m9 = 0;
    public static final int ID_ma = 50;
    public static final int ID_n = 2;
    public static final int ID_n0 = 0;
    public static final int ID_n1 = 25;
    public static final int ID_n2 = 16;
    public static final int ID_n5 = 1;
    public static final int ID_n6 = 2;
    public static final int ID_n7 = 3;
    public static final int ID_na = 51;
    public static final int ID_o = 3;
    public static final int ID_o0 = 1;
    public static final int ID_o1 = 26;
    public static final int ID_o2 = 17;
    public static final int ID_o4 = 0;
    public static final int ID_o5 = 2;
    public static final int ID_o6 = 3;
    public static final int ID_o7 = 4;
    public static final int ID_o9 = 0;
    public static final int ID_oa = 52;
    public static final int ID_p = 4;
    public static final int ID_p1 = 27;
    public static final int ID_p2 = 18;
    public static final int ID_p3 = 0;
    public static final int ID_p4 = 1;
    public static final int ID_p6 = 4;
    public static final int ID_p7 = 5;
    public static final int ID_p9 = 1;
    public static final int ID_pa = 53;
    public static final int ID_q = 5;
    public static final int ID_q0 = 0;
    public static final int ID_q1 = 28;
    public static final int ID_q2 = 19;
    public static final int ID_q3 = 1;
    public static final int ID_q4 = 2;
    public static final int ID_q5 = 0;
    public static final int ID_q6 = 5;
    public static final int ID_q7 = 6;
    public static final int ID_q9 = 2;
    public static final int ID_qa = 54;
    public static final int ID_r = 6;
    public static final int ID_r0 = 1;
    public static final int ID_r1 = 29;
    public static final int ID_r2 = 20;
    public static final int ID_r3 = 2;
    public static final int ID_r5 = 1;
    public static final int ID_r6 = 6;
    public static final int ID_r7 = 7;
    public static final int ID_r8 = 0;
    public static final int ID_r9 = 3;
    public static final int ID_ra = 55;
    public static final int ID_s = 7;
    public static final int ID_s0 = 2;
    public static final int ID_s1 = 30;
    public static final int ID_s2 = 21;
    public static final int ID_s4 = 1;
    public static final int ID_s5 = 2;
    public static final int ID_s6 = 7;
    public static final int ID_s7 = 8;
    public static final int ID_s9 = 4;
    public static final int ID_sa = 56;
    public static final int ID_t0 = 3;
    public static final int ID_t1 = 31;
    public static final int ID_t2 = 22;
    public static final int ID_t4 = 2;
    public static final int ID_t6 = 8;
    public static final int ID_t7 = 9;
    public static final int ID_t8 = 0;
    public static final int ID_t9 = 5;
    public static final int ID_ta = 59;
    public static final int ID_u0 = 4;
    public static final int ID_u1 = 32;
    public static final int ID_u4 = 3;
    public static final int ID_u6 = 9;
    public static final int ID_u8 = 1;
    public static final int ID_u9 = 6;
    public static final int ID_ua = 60;
    public static final int ID_v = 0;
    public static final int ID_v0 = 5;
    public static final int ID_v1 = 33;
    public static final int ID_v2 = 0;
    public static final int ID_v4 = 4;
    public static final int ID_v5 = 0;
    public static final int ID_v6 = 10;
    public static final int ID_v7 = 0;
    public static final int ID_v8 = 2;
    public static final int ID_v9 = 7;
    public static final int ID_va = 61;
    public static final int ID_w = 1;
    public static final int ID_w0 = 6;
    public static final int ID_w1 = 34;
    public static final int ID_w2 = 1;
    public static final int ID_w4 = 6;
    public static final int ID_w5 = 1;
    public static final int ID_w6 = 11;
    public static final int ID_w7 = 1;
    public static final int ID_w9 = 8;
    public static final int ID_wa = 62;
    public static final int ID_x = 2;
    public static final int ID_x0 = 7;
    public static final int ID_x1 = 35;
    public static final int ID_x4 = 7;
    public static final int ID_x5 = 2;
    public static final int ID_x6 = 12;
    public static final int ID_x7 = 2;
    public static final int ID_x8 = 0;
    public static final int ID_x9 = 9;
    public static final int ID_xa = 63;
    public static final int ID_y0 = 8;
    public static final int ID_y1 = 36;
    public static final int ID_y3 = 3;
    public static final int ID_y4 = 8;
    public static final int ID_y5 = 3;
    public static final int ID_y6 = 13;
    public static final int ID_y7 = 3;
    public static final int ID_y8 = 1;
    public static final int ID_y9 = 10;
    public static final int ID_ya = 64;
    public static final int ID_z0 = 9;
    public static final int ID_z1 = 37;
    public static final int ID_z3 = 4;
    public static final int ID_z4 = 9;
    public static final int ID_z5 = 4;
    public static final int ID_z6 = 14;
    public static final int ID_z7 = 4;
    public static final int ID_z8 = 2;
    public static final int ID_z9 = 11;
    public static final int ID_za = 65;
    /**
     * From here on, every field is an int array built at class initialization. The final modifier
     * fixes only the reference, so all readers see the same array object, including any element
     * written through it. Each non-empty array lists its values in strictly ascending order. The
     * values fall into two bands, one near 16842752 to 16844359 and one near 2130968583 to
     * 2130970300. Where an array holds both, the smaller band comes first. This array has 29
     * entries; index 12 holds 2130969138.
     */
    public static final int[] ID_ARRAY_a = new int[]{2130968734, 2130968744, 2130968745, 2130969008, 2130969009, 2130969010, 2130969011, 2130969012, 2130969013, 2130969064, 2130969094, 2130969095, 2130969138, 2130969270, 2130969279, 2130969303, 2130969304, 2130969308, 2130969329, 2130969371, 2130969531, 2130969662, 2130969731, 2130969756, 2130969757, 2130970021, 2130970025, 2130970170, 2130970183};
    /**
     * Has one entry, so 0 is the only valid index. The same value opens ID_ARRAY_E2, ID_ARRAY_I3
     * and ID_ARRAY_k6 at their index 0.
     */
    public static final int[] ID_ARRAY_b = new int[]{16842931};
    public static final int[] ID_ARRAY_c = new int[]{16843071};
    /**
     * Has length zero. A for-each loop over it runs no iterations, reading index 0 throws
     * ArrayIndexOutOfBoundsException, and every reader gets this one empty instance.
     */
    public static final int[] ID_ARRAY_d = new int[0];
    public static final int[] ID_ARRAY_e = new int[]{2130968734, 2130968744, 2130968926, 2130969270, 2130970025, 2130970183};
    public static final int[] ID_ARRAY_f = new int[]{2130969169, 2130969336};
    public static final int[] ID_ARRAY_g = new int[]{16842994, 2130968827, 2130968828, 2130969519, 2130969520, 2130969658, 2130969892, 2130969901};
    /**
     * Holds the same six values in the same order as ID_ARRAY_m8. The two are still separate
     * objects.
     */
    public static final int[] ID_ARRAY_h = new int[]{16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
    /**
     * Its second entry, 16843161, is the sole entry of ID_ARRAY_n8 and the first entry of
     * ID_ARRAY_j. The same value therefore sits at index 1 here and at index 0 in those two
     * arrays.
     */
    public static final int[] ID_ARRAY_i = new int[]{16842960, 16843161};
    public static final int[] ID_ARRAY_j = new int[]{16843161, 16843849, 16843850, 16843851};
    public static final int[] ID_ARRAY_k = new int[]{16842964, 16843919, 16844096, 2130969138, 2130969170, 2130969509, 2130969510, 2130970004};
    public static final int[] ID_ARRAY_t = new int[]{2130969998, 2130969999, 2130970001, 2130970002};
    public static final int[] ID_ARRAY_u = new int[]{2130969501, 2130969502, 2130969503};
    public static final int[] ID_ARRAY_y = new int[]{16843033, 2130969927, 2130970166, 2130970167};
    public static final int[] ID_ARRAY_z = new int[]{16843074, 2130970158, 2130970159, 2130970160};
    public static final int[] ID_ARRAY_A = new int[]{16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667};
    public static final int[] ID_ARRAY_B = new int[]{16842804, 2130968725, 2130968726, 2130968727, 2130968728, 2130968729, 2130969114, 2130969115, 2130969116, 2130969117, 2130969119, 2130969120, 2130969121, 2130969122, 2130969143, 2130969203, 2130969236, 2130969246, 2130969421, 2130969512, 2130970073, 2130970131};
    /**
     * Only the first two entries come from the smaller band; the rest are ascending larger-band
     * values. The sequence skips 2130968596 between 2130968595 and 2130968597. Inserting a value
     * anywhere would shift the index of every later entry.
     */
    public static final int[] ID_ARRAY_C = new int[]{16842839, 16842926, 2130968583, 2130968584, 2130968585, 2130968586, 2130968587, 2130968588, 2130968589, 2130968590, 2130968591, 2130968592, 2130968593, 2130968594, 2130968595, 2130968597, 2130968598, 2130968599, 2130968600, 2130968601, 2130968602, 2130968603, 2130968604, 2130968605, 2130968606, 2130968607, 2130968608, 2130968609, 2130968610, 2130968611, 2130968612, 2130968613, 2130968614, 2130968615, 2130968620, 2130968690, 2130968691, 2130968692, 2130968693, 2130968722, 2130968800, 2130968819, 2130968820, 2130968821, 2130968822, 2130968823, 2130968830, 2130968831, 2130968862, 2130968873, 2130968939, 2130968940, 2130968941, 2130968944, 2130968945, 2130968946, 2130968948, 2130968966, 2130968968, 2130968981, 2130969023, 2130969085, 2130969090, 2130969091, 2130969100, 2130969105, 2130969127, 2130969128, 2130969134, 2130969135, 2130969137, 2130969303, 2130969322, 2130969515, 2130969516, 2130969517, 2130969518, 2130969521, 2130969522, 2130969523, 2130969524, 2130969525, 2130969526, 2130969527, 2130969528, 2130969529, 2130969695, 2130969696, 2130969697, 2130969729, 2130969732, 2130969787, 2130969796, 2130969797, 2130969798, 2130969853, 2130969858, 2130969860, 2130969861, 2130969913, 2130969914, 2130970037, 2130970096, 2130970098, 2130970099, 2130970100, 2130970102, 2130970103, 2130970104, 2130970105, 2130970117, 2130970119, 2130970185, 2130970186, 2130970188, 2130970189, 2130970225, 2130970284, 2130970285, 2130970286, 2130970287, 2130970288, 2130970289, 2130970290, 2130970291, 2130970292, 2130970293};
    public static final int[] ID_ARRAY_D = new int[]{2130968736, 2130968749, 2130968750, 2130968752, 2130968753, 2130968754, 2130969305, 2130969306, 2130969598, 2130969670, 2130970223, 2130970224};
    public static final int[] ID_ARRAY_Q = new int[]{16843065, 2130969276, 2130969330, 2130969612, 2130969880, 2130969882, 2130970199, 2130970202, 2130970204};
    /**
     * Twelve entries long. Indexes 9, 10 and 11 hold 2130969686, 2130969688 and 2130969689, which
     * appear again, in that order, inside ID_ARRAY_p0 and ID_ARRAY_x3.
     */
    public static final int[] ID_ARRAY_Z = new int[]{2130968746, 2130969138, 2130969187, 2130969188, 2130969189, 2130969190, 2130969191, 2130969280, 2130969661, 2130969686, 2130969688, 2130969689};
    public static final int[] ID_ARRAY_m0 = new int[]{16843072, 2130969365};
    /**
     * Twenty-two entries long. All seven values of ID_ARRAY_x3 appear here consecutively, at
     * indexes 13 to 19. So index 0 of ID_ARRAY_x3 (2130969555) corresponds to index 13 here, and
     * any offset between the two arrays is 13. The last two entries are the pair held by
     * ID_ARRAY_i5.
     */
    public static final int[] ID_ARRAY_p0 = new int[]{16843039, 16843040, 16843840, 2130968746, 2130968783, 2130968784, 2130968785, 2130968786, 2130968787, 2130968789, 2130968790, 2130968791, 2130969254, 2130969555, 2130969556, 2130969557, 2130969686, 2130969688, 2130969689, 2130969692, 2130969865, 2130969868};
    public static final int[] ID_ARRAY_L0 = new int[]{2130968699};
    public static final int[] ID_ARRAY_M0 = new int[]{16843071, 16843072, 2130968835, 2130968836, 2130968837, 2130968840, 2130968841, 2130968842, 2130969014, 2130969015, 2130969017, 2130969018, 2130969020};
    public static final int[] ID_ARRAY_O0 = new int[]{16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968866, 2130968867, 2130968871, 2130968872, 2130968879, 2130968880, 2130968881, 2130968883, 2130968884, 2130968885, 2130968886, 2130968887, 2130968888, 2130968889, 2130968894, 2130968895, 2130968896, 2130968898, 2130968919, 2130968920, 2130968921, 2130968922, 2130968923, 2130968924, 2130968925, 2130969159, 2130969278, 2130969309, 2130969314, 2130969823, 2130969865, 2130969868, 2130969888, 2130970121, 2130970137};
    public static final int[] ID_ARRAY_D1 = new int[]{2130968865, 2130968890, 2130968891, 2130968892, 2130969862, 2130969902, 2130969904};
    public static final int[] ID_ARRAY_L1 = new int[]{2130969331, 2130969334, 2130969335};
    public static final int[] ID_ARRAY_P1 = new int[]{2130968915, 2130968918};
    public static final int[] ID_ARRAY_S1 = new int[]{2130968916, 2130969586, 2130969863};
    public static final int[] ID_ARRAY_W1 = new int[]{2130968930, 2130968931, 2130968932, 2130969021, 2130969172, 2130969173, 2130969174, 2130969175, 2130969176, 2130969177, 2130969178, 2130969179, 2130969186, 2130969248, 2130969602, 2130969844, 2130969846, 2130970005, 2130970170, 2130970172, 2130970173, 2130970180, 2130970184};
    public static final int[] ID_ARRAY_u2 = new int[]{2130969431, 2130969432};
    public static final int[] ID_ARRAY_x2 = new int[]{16843173, 16843551, 16844359, 2130968700, 2130969417};
    public static final int[] ID_ARRAY_y2 = new int[]{16843015, 2130968825, 2130968832, 2130968833};
    /**
     * Shares most of its entries with ID_ARRAY_A2, ID_ARRAY_C2 and ID_ARRAY_G3, but no one of
     * these arrays equals another. Shared values sit at different indexes: 16843551 is at index 13
     * here but at index 15 in ID_ARRAY_C2. That is because ID_ARRAY_C2 inserts 16843189 and
     * 16843190 at indexes 13 and 14.
     */
    public static final int[] ID_ARRAY_z2 = new int[]{16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968706, 2130968707, 2130968777, 2130968778, 2130968779, 2130968857, 2130969003, 2130969004, 2130969113, 2130969216, 2130969217, 2130969218, 2130969219, 2130969220, 2130969221, 2130969222, 2130969223, 2130969224, 2130969225, 2130969226, 2130969227, 2130969228, 2130969230, 2130969231, 2130969232, 2130969233, 2130969234, 2130969264, 2130969433, 2130969434, 2130969435, 2130969436, 2130969437, 2130969438, 2130969439, 2130969440, 2130969441, 2130969442, 2130969443, 2130969444, 2130969445, 2130969446, 2130969447, 2130969448, 2130969449, 2130969450, 2130969451, 2130969452, 2130969453, 2130969454, 2130969455, 2130969456, 2130969457, 2130969458, 2130969459, 2130969460, 2130969461, 2130969462, 2130969463, 2130969464, 2130969465, 2130969466, 2130969467, 2130969468, 2130969469, 2130969470, 2130969471, 2130969472, 2130969473, 2130969474, 2130969475, 2130969476, 2130969477, 2130969478, 2130969480, 2130969481, 2130969485, 2130969486, 2130969487, 2130969488, 2130969489, 2130969490, 2130969491, 2130969494, 2130969507, 2130969645, 2130969646, 2130969703, 2130969711, 2130969727, 2130969780, 2130969781, 2130969782, 2130970207, 2130970209, 2130970211, 2130970231};
    public static final int[] ID_ARRAY_A2 = new int[]{16842948, 16842965, 16842966, 16842967, 16842968, 16842969, 16842972, 16842996, 16842997, 16842998, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843699, 16843700, 16843701, 16843702, 16843840, 16844091, 16844092, 2130968777, 2130968778, 2130968779, 2130968857, 2130968903, 2130968904, 2130968905, 2130968906, 2130968907, 2130969000, 2130969003, 2130969004, 2130969216, 2130969217, 2130969218, 2130969219, 2130969220, 2130969221, 2130969222, 2130969223, 2130969224, 2130969225, 2130969226, 2130969227, 2130969228, 2130969230, 2130969231, 2130969232, 2130969233, 2130969234, 2130969264, 2130969424, 2130969433, 2130969434, 2130969435, 2130969436, 2130969437, 2130969438, 2130969439, 2130969440, 2130969441, 2130969442, 2130969443, 2130969444, 2130969445, 2130969446, 2130969447, 2130969448, 2130969449, 2130969450, 2130969451, 2130969452, 2130969453, 2130969454, 2130969455, 2130969456, 2130969457, 2130969458, 2130969459, 2130969460, 2130969461, 2130969462, 2130969463, 2130969464, 2130969465, 2130969466, 2130969467, 2130969468, 2130969469, 2130969470, 2130969471, 2130969472, 2130969473, 2130969474, 2130969475, 2130969476, 2130969477, 2130969478, 2130969480, 2130969481, 2130969485, 2130969486, 2130969487, 2130969488, 2130969489, 2130969490, 2130969491, 2130969494, 2130969499, 2130969507};
    public static final int[] ID_ARRAY_B2 = new int[]{2130969006, 2130969717};
    /**
     * Holds 16843189, 16843190, 2130968999 and 2130969084, which ID_ARRAY_z2 lacks. It in turn
     * lacks 2130969451, 2130969474, 2130969780, 2130969781, 2130970207 and 2130970231, which
     * ID_ARRAY_z2 holds. Neither array contains the other.
     */
    public static final int[] ID_ARRAY_C2 = new int[]{16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843189, 16843190, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968706, 2130968707, 2130968777, 2130968778, 2130968779, 2130968857, 2130968999, 2130969003, 2130969004, 2130969084, 2130969113, 2130969216, 2130969217, 2130969218, 2130969219, 2130969220, 2130969221, 2130969222, 2130969223, 2130969224, 2130969225, 2130969226, 2130969227, 2130969228, 2130969230, 2130969231, 2130969232, 2130969233, 2130969234, 2130969264, 2130969433, 2130969434, 2130969435, 2130969436, 2130969437, 2130969438, 2130969439, 2130969440, 2130969441, 2130969442, 2130969443, 2130969444, 2130969445, 2130969446, 2130969447, 2130969448, 2130969449, 2130969450, 2130969452, 2130969453, 2130969454, 2130969455, 2130969456, 2130969457, 2130969458, 2130969459, 2130969460, 2130969461, 2130969462, 2130969463, 2130969464, 2130969465, 2130969466, 2130969467, 2130969468, 2130969469, 2130969470, 2130969471, 2130969472, 2130969473, 2130969475, 2130969476, 2130969477, 2130969478, 2130969480, 2130969481, 2130969485, 2130969486, 2130969487, 2130969488, 2130969489, 2130969490, 2130969491, 2130969494, 2130969507, 2130969645, 2130969646, 2130969703, 2130969711, 2130969727, 2130969782, 2130970209, 2130970211};
    public static final int[] ID_ARRAY_D2 = new int[]{2130969394, 2130970003};
    public static final int[] ID_ARRAY_E2 = new int[]{16842931, 2130969428, 2130969429, 2130969430, 2130969479, 2130969492, 2130969493};
    public static final int[] ID_ARRAY_F2 = new int[]{2130968720, 2130969058, 2130969059, 2130969060, 2130969061, 2130969062, 2130969063, 2130969065, 2130969066, 2130969067, 2130969609};
    public static final int[] ID_ARRAY_G2 = new int[]{2130968716, 2130968717, 2130968776, 2130968938, 2130969118, 2130969253, 2130969912, 2130970146};
    /**
     * Its single value, 2130969138, also appears in ID_ARRAY_a (index 12), ID_ARRAY_Z, ID_ARRAY_I2
     * and ID_ARRAY_P5 (index 1 in each of those three), and in several other arrays.
     */
    public static final int[] ID_ARRAY_H2 = new int[]{2130969138};
    public static final int[] ID_ARRAY_I2 = new int[]{2130968929, 2130969138, 2130969180, 2130969278, 2130969888, 2130969894};
    public static final int[] ID_ARRAY_O2 = new int[]{2130968781, 2130968782};
    public static final int[] ID_ARRAY_R2 = new int[]{16842766, 2130968746, 2130968747, 2130968799, 2130969138, 2130969159, 2130969192, 2130969193, 2130969278, 2130969307, 2130969600, 2130969748, 2130969823, 2130969865, 2130969868, 2130969888, 2130970219};
    public static final int[] ID_ARRAY_h3 = new int[]{2130968781};
    public static final int[] ID_ARRAY_j3 = new int[]{2130969382, 2130969513};
    /**
     * Holds eight consecutive values, 2130969237 to 2130969244, with no gaps. It therefore has
     * length 8, and entry i equals 2130969237 + i.
     */
    public static final int[] ID_ARRAY_m3 = new int[]{2130969237, 2130969238, 2130969239, 2130969240, 2130969241, 2130969242, 2130969243, 2130969244};
    public static final int[] ID_ARRAY_n3 = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130969235, 2130969245, 2130969246, 2130969247, 2130970216};
    public static final int[] ID_ARRAY_o3 = new int[]{16843017, 16843264, 2130969249};
    /**
     * ID_ARRAY_t3 is this array without its middle entry. As a result, 16842961 is at index 2 here
     * but at index 1 in ID_ARRAY_t3, so an index valid for one array does not pick the same value
     * in the other.
     */
    public static final int[] ID_ARRAY_s3 = new int[]{16842755, 16842960, 16842961};
    public static final int[] ID_ARRAY_t3 = new int[]{16842755, 16842961};
    public static final int[] ID_ARRAY_u3 = new int[]{16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
    public static final int[] ID_ARRAY_v3 = new int[]{16843173, 16844052};
    public static final int[] ID_ARRAY_w3 = new int[]{2130968702, 2130968794, 2130968818, 2130969022, 2130969055, 2130969323, 2130969324, 2130969325, 2130969326, 2130969684, 2130969839, 2130969840, 2130969841, 2130970247};
    public static final int[] ID_ARRAY_x3 = new int[]{2130969555, 2130969556, 2130969557, 2130969686, 2130969688, 2130969689, 2130969692};
    public static final int[] ID_ARRAY_B3 = new int[]{16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130969057, 2130969251, 2130969645, 2130969647, 2130970207, 2130970209, 2130970211};
    /**
     * Has 21 entries, as does ID_ARRAY_E3, and the first 16 entries of the two are equal. They
     * differ only at the end: this array ends 2130970249 to 2130970253, while ID_ARRAY_E3 ends
     * 2130970248 to 2130970252. So 2130970249 is at index 16 here and at index 17 there.
     */
    public static final int[] ID_ARRAY_C3 = new int[]{16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130969057, 2130969251, 2130969645, 2130969647, 2130970209, 2130970211, 2130970249, 2130970250, 2130970251, 2130970252, 2130970253};
    public static final int[] ID_ARRAY_D3 = new int[]{2130969057, 2130969113, 2130969251, 2130969392, 2130969647, 2130969703, 2130969705, 2130969706, 2130969707, 2130969708, 2130969906, 2130970209};
    public static final int[] ID_ARRAY_E3 = new int[]{16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130969057, 2130969251, 2130969645, 2130969647, 2130970209, 2130970211, 2130970248, 2130970249, 2130970250, 2130970251, 2130970252};
    public static final int[] ID_ARRAY_F3 = new int[]{2130969251, 2130969647, 2130969648, 2130969649, 2130969673, 2130969675, 2130969676, 2130970213, 2130970214, 2130970215, 2130970227, 2130970228, 2130970229};
    public static final int[] ID_ARRAY_G3 = new int[]{16842948, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843701, 16843702, 2130968777, 2130968778, 2130968779, 2130968857, 2130969003, 2130969004, 2130969264, 2130969433, 2130969434, 2130969435, 2130969436, 2130969437, 2130969438, 2130969439, 2130969440, 2130969441, 2130969442, 2130969443, 2130969444, 2130969445, 2130969446, 2130969447, 2130969448, 2130969449, 2130969450, 2130969451, 2130969452, 2130969453, 2130969454, 2130969455, 2130969456, 2130969457, 2130969458, 2130969459, 2130969460, 2130969461, 2130969462, 2130969463, 2130969464, 2130969465, 2130969466, 2130969468, 2130969469, 2130969470, 2130969471, 2130969472, 2130969473, 2130969474, 2130969475, 2130969476, 2130969477, 2130969478, 2130969480, 2130969481, 2130969485, 2130969486, 2130969487, 2130969488, 2130969489, 2130969490, 2130969491, 2130969494, 2130969507, 2130969599, 2130969604, 2130969611, 2130969615};
    public static final int[] ID_ARRAY_H3 = new int[]{16842927, 16842948, 16843046, 16843047, 16843048, 2130969095, 2130969103, 2130969606, 2130969886};
    public static final int[] ID_ARRAY_I3 = new int[]{16842931, 16842996, 16842997, 16843137};
    public static final int[] ID_ARRAY_J3 = new int[]{2130969328, 2130969332};
    public static final int[] ID_ARRAY_M3 = new int[]{16843436, 16843437};
    public static final int[] ID_ARRAY_N3 = new int[]{2130968738, 2130968739, 2130968740, 2130968741};
    public static final int[] ID_ARRAY_O3 = new int[]{2130969558, 2130969559, 2130969560, 2130969561, 2130969562, 2130969563};
    public static final int[] ID_ARRAY_P3 = new int[]{16843296, 2130969899, 2130969900};
    public static final int[] ID_ARRAY_T3 = new int[]{16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968746, 2130968747, 2130969038, 2130969138, 2130969308, 2130969310, 2130969311, 2130969312, 2130969315, 2130969316, 2130969823, 2130969865, 2130969868, 2130970006, 2130970013};
    public static final int[] ID_ARRAY_n4 = new int[]{2130968864, 2130969862, 2130969904};
    public static final int[] ID_ARRAY_r4 = new int[]{16843277, 2130969073, 2130969074, 2130969075, 2130969076, 2130969668, 2130969795, 2130970298, 2130970299, 2130970300};
    /**
     * Its first four entries, 16843191 to 16843194, also appear in ID_ARRAY_T3, at indexes 1 to 4
     * there.
     */
    public static final int[] ID_ARRAY_A4 = new int[]{16843191, 16843192, 16843193, 16843194, 2130969363, 2130969375, 2130969376, 2130969383, 2130969384, 2130969388};
    public static final int[] ID_ARRAY_L4 = new int[]{16843237, 2130968839, 2130968866, 2130968868, 2130968869, 2130968870, 2130968871, 2130969823, 2130969865, 2130969868, 2130970000, 2130970006, 2130970013};
    /**
     * ID_ARRAY_f5 is this array without its middle entry, and ID_ARRAY_q8 holds only the last one.
     * So 2130970220 sits at index 2 here, at index 1 in ID_ARRAY_f5 and at index 0 in ID_ARRAY_q8.
     */
    public static final int[] ID_ARRAY_W4 = new int[]{2130968832, 2130968854, 2130970220};
    public static final int[] ID_ARRAY_a5 = new int[]{2130969096, 2130969101, 2130969102, 2130969104, 2130969422};
    public static final int[] ID_ARRAY_f5 = new int[]{2130968832, 2130970220};
    /**
     * The pair 2130969865 and 2130969868 recurs as adjacent entries in many arrays, including
     * ID_ARRAY_p0, ID_ARRAY_O0, ID_ARRAY_R2, ID_ARRAY_T3, ID_ARRAY_L4, ID_ARRAY_u7, ID_ARRAY_k6
     * and ID_ARRAY_n9.
     */
    public static final int[] ID_ARRAY_i5 = new int[]{2130969865, 2130969868};
    /**
     * Differs from ID_ARRAY_p5 only at index 0, 16843958 here against 16842804 there. Indexes 1
     * and 2 hold the same two values in both arrays.
     */
    public static final int[] ID_ARRAY_l5 = new int[]{16843958, 16844159, 2130969512};
    public static final int[] ID_ARRAY_p5 = new int[]{16842804, 16844159, 2130969512};
    public static final int[] ID_ARRAY_t5 = new int[]{2130968917, 2130969393};
    public static final int[] ID_ARRAY_u5 = new int[]{2130969532, 2130969534, 2130969661, 2130970022, 2130970171};
    public static final int[] ID_ARRAY_A5 = new int[]{16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
    /**
     * Holds the first five values of ID_ARRAY_A5, but not its last, 16843232. Between them sit
     * 16842754 and 16843014, so 16843156 is at index 4 here and at index 2 in ID_ARRAY_A5.
     */
    public static final int[] ID_ARRAY_B5 = new int[]{16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234, 16843235, 16843236, 16843237, 16843375, 2130968596, 2130968616, 2130968618, 2130968701, 2130969007, 2130969315, 2130969316, 2130969672, 2130969881, 2130970191};
    public static final int[] ID_ARRAY_C5 = new int[]{16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969747, 2130970015};
    public static final int[] ID_ARRAY_D5 = new int[]{2130969616, 2130969617, 2130969618, 2130969619, 2130969620, 2130969621};
    public static final int[] ID_ARRAY_E5 = new int[]{2130968706, 2130968707, 2130969113, 2130969644, 2130969646, 2130969703, 2130969780, 2130969781, 2130969782, 2130970209};
    public static final int[] ID_ARRAY_F5 = new int[]{2130969674, 2130969677};
    public static final int[] ID_ARRAY_G5 = new int[]{2130968712, 2130969056, 2130969424, 2130969622, 2130969645, 2130969889};
    public static final int[] ID_ARRAY_H5 = new int[]{2130969077, 2130969425};
    public static final int[] ID_ARRAY_I5 = new int[]{2130970070, 2130970071, 2130970072};
    public static final int[] ID_ARRAY_J5 = new int[]{16843093, 16843097, 16843173, 2130969554, 2130969865};
    public static final int[] ID_ARRAY_P5 = new int[]{2130968746, 2130969138, 2130969361, 2130969362, 2130969367, 2130969368, 2130969372, 2130969373, 2130969374, 2130969386, 2130969387, 2130969388, 2130969420, 2130969607};
    public static final int[] ID_ARRAY_e6 = new int[]{2130969269, 2130969370, 2130969608, 2130969686, 2130969692};
    public static final int[] ID_ARRAY_k6 = new int[]{16842931, 16842964, 16842973, 16843039, 2130968803, 2130969101, 2130969102, 2130969124, 2130969138, 2130969269, 2130969362, 2130969364, 2130969366, 2130969367, 2130969368, 2130969369, 2130969374, 2130969375, 2130969376, 2130969377, 2130969378, 2130969379, 2130969380, 2130969381, 2130969385, 2130969388, 2130969389, 2130969607, 2130969865, 2130969868, 2130970016, 2130970017, 2130970018, 2130970019, 2130970193};
    public static final int[] ID_ARRAY_S6 = new int[]{2130968910, 2130970069};
    public static final int[] ID_ARRAY_T6 = new int[]{2130968721, 2130969109, 2130969110, 2130969111, 2130969511, 2130969595, 2130969603, 2130969650, 2130969666, 2130969679, 2130969837, 2130969920, 2130969921, 2130969922, 2130969923, 2130969924, 2130970194, 2130970195, 2130970197};
    /**
     * 16843126 is at index 0 here and at index 1 in ID_ARRAY_k8, which is the only other array
     * holding it.
     */
    public static final int[] ID_ARRAY_U6 = new int[]{16843126, 16843465, 2130969683};
    public static final int[] ID_ARRAY_V6 = new int[]{2130969997};
    public static final int[] ID_ARRAY_W6 = new int[]{16842972, 16843551, 2130969467, 2130969645, 2130970231};
    public static final int[] ID_ARRAY_X6 = new int[]{2130969586};
    public static final int[] ID_ARRAY_Z6 = new int[]{2130969613, 2130970222};
    public static final int[] ID_ARRAY_c7 = new int[]{2130969685, 2130969691};
    public static final int[] ID_ARRAY_d7 = new int[]{16842948, 16842987, 16842993, 2130969194, 2130969195, 2130969196, 2130969197, 2130969198, 2130969426, 2130969821, 2130969911, 2130969987};
    public static final int[] ID_ARRAY_e7 = new int[]{2130969345};
    public static final int[] ID_ARRAY_g7 = new int[]{2130968788};
    public static final int[] ID_ARRAY_i7 = new int[]{16842970, 16843039, 16843296, 16843364, 2130968919, 2130968998, 2130969078, 2130969256, 2130969317, 2130969423, 2130969783, 2130969784, 2130969851, 2130969852, 2130970020, 2130970029, 2130970246};
    /**
     * Ten entries, 2130969033 to 2130969037 and then 2130969040 to 2130969044. Nothing holds
     * 2130969038 or 2130969039, so entry i equals 2130969033 + i only for i up to 4.
     */
    public static final int[] ID_ARRAY_j7 = new int[]{2130969033, 2130969034, 2130969035, 2130969036, 2130969037, 2130969040, 2130969041, 2130969042, 2130969043, 2130969044};
    public static final int[] ID_ARRAY_u7 = new int[]{2130969014, 2130969015, 2130969016, 2130969017, 2130969018, 2130969019, 2130969020, 2130969865, 2130969868, 2130970006, 2130970013};
    public static final int[] ID_ARRAY_E7 = new int[]{16842766, 16842788, 16843078, 16843486, 16843487, 2130969265, 2130969266, 2130969418, 2130969419, 2130970147, 2130970148, 2130970149, 2130970150, 2130970151, 2130970155, 2130970156, 2130970157, 2130970161, 2130970199, 2130970200, 2130970201, 2130970203};
    public static final int[] ID_ARRAY_a8 = new int[]{2130969908, 2130969909, 2130969910};
    public static final int[] ID_ARRAY_b8 = new int[]{16843039, 2130968617, 2130968710, 2130968742, 2130968746, 2130968747, 2130969138, 2130969596};
    public static final int[] ID_ARRAY_k8 = new int[]{16842930, 16843126, 16843131, 16843362, 2130969731};
    public static final int[] ID_ARRAY_l8 = new int[]{16842960, 2130969005};
    /**
     * Equal element by element to ID_ARRAY_h, but it is a distinct object. Comparing the two
     * fields with == gives false, while java.util.Arrays.equals gives true.
     */
    public static final int[] ID_ARRAY_m8 = new int[]{16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
    public static final int[] ID_ARRAY_n8 = new int[]{16843161};
    public static final int[] ID_ARRAY_o8 = new int[]{2130969079};
    public static final int[] ID_ARRAY_p8 = new int[]{16843044, 16843045, 16843074, 2130969891, 2130969919, 2130970033, 2130970034, 2130970038, 2130970152, 2130970153, 2130970154, 2130970198, 2130970205, 2130970206};
    public static final int[] ID_ARRAY_q8 = new int[]{2130970220};
    public static final int[] ID_ARRAY_s8 = new int[]{16842754, 16842994, 16843087};
    /**
     * Twenty-six entries running upward from 2130970041 to 2130970068. 2130970063 and 2130970065
     * are absent, so from index 22 on, the entries no longer equal 2130970041 + i.
     */
    public static final int[] ID_ARRAY_w8 = new int[]{2130970041, 2130970042, 2130970043, 2130970044, 2130970045, 2130970046, 2130970047, 2130970048, 2130970049, 2130970050, 2130970051, 2130970052, 2130970053, 2130970054, 2130970055, 2130970056, 2130970057, 2130970058, 2130970059, 2130970060, 2130970061, 2130970062, 2130970064, 2130970066, 2130970067, 2130970068};
    public static final int[] ID_ARRAY_X8 = new int[]{16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107, 16843108, 16843692, 16844165, 2130969236, 2130969246, 2130970073, 2130970131};
    public static final int[] ID_ARRAY_l9 = new int[]{2130970126};
    /**
     * Begins with seven smaller-band values. Among the rest is an unbroken run of eleven values,
     * 2130968807 to 2130968817.
     */
    public static final int[] ID_ARRAY_n9 = new int[]{16842766, 16842906, 16843039, 16843071, 16843088, 16843095, 16843098, 2130968807, 2130968808, 2130968809, 2130968810, 2130968811, 2130968812, 2130968813, 2130968814, 2130968815, 2130968816, 2130968817, 2130969045, 2130969046, 2130969047, 2130969048, 2130969049, 2130969050, 2130969151, 2130969152, 2130969153, 2130969154, 2130969155, 2130969156, 2130969162, 2130969163, 2130969164, 2130969165, 2130969166, 2130969167, 2130969168, 2130969171, 2130969272, 2130969273, 2130969274, 2130969275, 2130969281, 2130969282, 2130969283, 2130969284, 2130969698, 2130969699, 2130969700, 2130969701, 2130969702, 2130969714, 2130969715, 2130969716, 2130969744, 2130969745, 2130969746, 2130969865, 2130969868, 2130969992, 2130969993, 2130969994, 2130969995, 2130969996, 2130970026, 2130970027, 2130970028};
    public static final int[] ID_ARRAY_Ba = new int[]{16842804, 2130969157, 2130969158};
    public static final int[] ID_ARRAY_Fa = new int[]{16842927, 16843072, 2130968826, 2130968927, 2130968928, 2130969008, 2130969009, 2130969010, 2130969011, 2130969012, 2130969013, 2130969531, 2130969533, 2130969597, 2130969607, 2130969659, 2130969660, 2130969731, 2130970021, 2130970023, 2130970024, 2130970170, 2130970174, 2130970175, 2130970176, 2130970177, 2130970178, 2130970179, 2130970181, 2130970182};
    public static final int[] ID_ARRAY_Ga = new int[]{16842804, 16842904, 16842965, 16842998, 16843071, 16843072, 16843087, 2130968746};
    public static final int[] ID_ARRAY_Pa = new int[]{16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130970207};
    public static final int[] ID_ARRAY_Qa = new int[]{16842960, 2130968730, 2130969001, 2130969002, 2130969130, 2130969425, 2130969642, 2130969703, 2130969988, 2130970208, 2130970210};
    public static final int[] ID_ARRAY_Ra = new int[]{2130969005, 2130969816, 2130969817, 2130969818, 2130969819};
    public static final int[] ID_ARRAY_Sa = new int[]{16842752, 16842970, 2130969687, 2130969690, 2130970144};
    public static final int[] ID_ARRAY_Ta = new int[]{16842964, 2130968746, 2130968747};
    public static final int[] ID_ARRAY_Ua = new int[]{16842948};
    /**
     * Its first entry, 16842960, also opens ID_ARRAY_l8 and ID_ARRAY_Qa. The second entry of
     * ID_ARRAY_l8, 2130969005, opens ID_ARRAY_Ra at index 0. The same value can therefore sit at
     * different positions across these small arrays.
     */
    public static final int[] ID_ARRAY_Va = new int[]{16842960, 16842994, 16842995};
}
