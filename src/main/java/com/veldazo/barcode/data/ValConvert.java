/*
 * Translates integer codes between a user-defined numbering and the engine's ("origin") numbering,
 * for value modes and for symbol ids, using four fixed switch tables. getOriginValMode and
 * getOriginSymbol convert user codes to engine codes and return UNDEFINED_VALUE (-1) when no case
 * matches. getUserDefineSymbol and getUserDefineValMode convert the other way and hand back
 * unknown codes unchanged. The forward and reverse tables are not exact inverses, so a round trip
 * can change a code. A single shared instance comes from getInstance, and because the class holds
 * no other state, the lookups can be called in any order.
 */
package com.veldazo.barcode.data;

public class ValConvert {
    /**
     * Returned by the two user-to-engine lookups when a code has no case. A caller must test for
     * it before passing the result on, because -1 has no case in either reverse table and so comes
     * back as -1 from those too.
     */
    public static final int UNDEFINED_VALUE = -1;
    /**
     * Holds the single shared instance, created on the first getInstance call and kept from then
     * on.
     */
    private static ValConvert mInstance;

    /**
     * Creates the instance lazily on the first call and returns that same object on every later
     * call; since the class keeps no per-instance data, all callers see identical lookups.
     */
    public static ValConvert getInstance() {
        if (mInstance == null) {
            mInstance = new ValConvert();
        }
        return mInstance;
    }

    // Maps a user-defined value mode to the engine's value mode; UNDEFINED_VALUE if unknown.
    public int getOriginValMode(int userDefine) {
        // Starts at UNDEFINED_VALUE, so any user code without a case below, such as 503 or 504,
        // falls out of the switch as -1.
        int originValMode = UNDEFINED_VALUE;

        // Codes are matched exactly with no range logic, so a code like 507, lying between mapped
        // 506 and 508, still gets no mapping.
        switch (userDefine) {
            case 505:
                originValMode = 306;
                break;
            case 506:
                originValMode = 298;
                break;
            case 551:
                originValMode = 302;
                break;
            case 508:
                originValMode = 137;
                break;
            case 502:
                originValMode = 136;
                break;
            case 552:
                originValMode = 304;
                break;
            case 553:
                originValMode = 303;
                break;
            // Both 550 and 554 map to 315, but the reverse table turns 315 back into 554 only, so
            // 550 does not survive a round trip: getOriginValMode(550) = 315, then
            // getUserDefineValMode(315) = 554.
            case 550:
                originValMode = 315;
                break;
            case 554:
                originValMode = 315;
                break;
            case 555:
                originValMode = 316;
                break;
            case 556:
                originValMode = 317;
                break;
            case 557:
                originValMode = 318;
                break;
            case 549:
                originValMode = 301;
                break;
            case 559:
                originValMode = 300;
                break;
            case 560:
                originValMode = 361;
                break;
            case 548:
                originValMode = 402;
                break;
        }
        // The switch has no default, so the initial UNDEFINED_VALUE is what signals a miss.
        return originValMode;
    }

    // Maps a user-defined symbol id to the engine's symbol id; UNDEFINED_VALUE if unknown.
    public int getOriginSymbol(int userDefine) {
        // Starts at UNDEFINED_VALUE; user ids 114 to 133, 136, anything above 137 and anything
        // below 1 have no case and return -1.
        int originSymbol = UNDEFINED_VALUE;

        // Cases 1 through 113 run without gaps, one exact user id each. The engine ids they
        // produce do not rise in step (1 gives 1, 3 gives 12, 4 gives 4), so no arithmetic rule
        // can replace the table.
        switch (userDefine) {
            case 1:
                originSymbol = 1;
                break;
            case 2:
                originSymbol = 2;
                break;
            case 3:
                originSymbol = 12;
                break;
            case 4:
                originSymbol = 4;
                break;
            case 5:
                originSymbol = 3;
                break;
            case 6:
                originSymbol = 83;
                break;
            case 7:
                originSymbol = 16;
                break;
            // User id 8 maps to engine id 0. That is a real result, distinct from the -1 returned
            // for unknown ids, so callers must compare against UNDEFINED_VALUE rather than treat
            // any non-positive value as a miss.
            case 8:
                originSymbol = 0;
                break;
            case 9:
                originSymbol = 9;
                break;
            case 10:
                originSymbol = 8;
                break;
            case 11:
                originSymbol = 6;
                break;
            case 12:
                originSymbol = 7;
                break;
            case 13:
                originSymbol = 10;
                break;
            case 14:
                originSymbol = 11;
                break;
            case 15:
                originSymbol = 338;
                break;
            case 16:
                originSymbol = 15;
                break;
            case 17:
                originSymbol = 84;
                break;
            case 18:
                originSymbol = 341;
                break;
            case 19:
                originSymbol = 618;
                break;
            case 20:
                originSymbol = 292;
                break;
            case 21:
                originSymbol = 294;
                break;
            case 22:
                originSymbol = 574;
                break;
            case 23:
                originSymbol = 227;
                break;
            case 24:
                originSymbol = 293;
                break;
            case 25:
                originSymbol = 13;
                break;
            case 26:
                originSymbol = 5;
                break;
            case 27:
                originSymbol = 592;
                break;
            case 28:
                originSymbol = 291;
                break;
            case 29:
                originSymbol = 91;
                break;
            case 30:
                originSymbol = 408;
                break;
            case 31:
                originSymbol = 290;
                break;
            case 32:
                originSymbol = 326;
                break;
            case 33:
                originSymbol = 581;
                break;
            case 34:
                originSymbol = 89;
                break;
            case 35:
                originSymbol = 90;
                break;
            case 36:
                originSymbol = 34;
                break;
            case 37:
                originSymbol = 40;
                break;
            case 38:
                originSymbol = 35;
                break;
            case 39:
                originSymbol = 41;
                break;
            case 40:
                originSymbol = 36;
                break;
            case 41:
                originSymbol = 42;
                break;
            case 42:
                originSymbol = 39;
                break;
            case 43:
                originSymbol = 617;
                break;
            case 44:
                originSymbol = 576;
                break;
            case 45:
                originSymbol = 80;
                break;
            case 46:
                originSymbol = 672;
                break;
            case 47:
                originSymbol = 18;
                break;
            case 48:
                originSymbol = 19;
                break;
            case 49:
                originSymbol = 48;
                break;
            case 50:
                originSymbol = 43;
                break;
            case 51:
                originSymbol = 17;
                break;
            case 52:
                originSymbol = 26;
                break;
            case 53:
                originSymbol = 27;
                break;
            case 54:
                originSymbol = 209;
                break;
            case 55:
                originSymbol = 210;
                break;
            case 56:
                originSymbol = 123;
                break;
            case 57:
                originSymbol = 22;
                break;
            case 58:
                originSymbol = 23;
                break;
            case 59:
                originSymbol = 49;
                break;
            case 60:
                originSymbol = 44;
                break;
            case 61:
                originSymbol = 24;
                break;
            case 62:
                originSymbol = 25;
                break;
            case 63:
                originSymbol = 54;
                break;
            case 64:
                originSymbol = 55;
                break;
            case 65:
                originSymbol = 28;
                break;
            case 66:
                originSymbol = 29;
                break;
            case 67:
                originSymbol = 52;
                break;
            case 68:
                originSymbol = 47;
                break;
            case 69:
                originSymbol = 30;
                break;
            case 70:
                originSymbol = 31;
                break;
            case 71:
                originSymbol = 50;
                break;
            case 72:
                originSymbol = 46;
                break;
            case 73:
                originSymbol = 51;
                break;
            case 74:
                originSymbol = 339;
                break;
            case 75:
                originSymbol = 728;
                break;
            case 76:
                originSymbol = 577;
                break;
            case 77:
                originSymbol = 578;
                break;
            case 78:
                originSymbol = 223;
                break;
            case 79:
                originSymbol = 619;
                break;
            case 80:
                originSymbol = 620;
                break;
            case 81:
                originSymbol = 621;
                break;
            case 82:
                originSymbol = 622;
                break;
            case 83:
                originSymbol = 623;
                break;
            case 84:
                originSymbol = 342;
                break;
            case 85:
                originSymbol = 371;
                break;
            case 86:
                originSymbol = 344;
                break;
            case 87:
                originSymbol = 588;
                break;
            case 88:
                originSymbol = 537;
                break;
            case 89:
                originSymbol = 20;
                break;
            case 90:
                originSymbol = 21;
                break;
            case 91:
                originSymbol = 95;
                break;
            case 92:
                originSymbol = 587;
                break;
            case 93:
                originSymbol = 77;
                break;
            case 94:
                originSymbol = 381;
                break;
            case 95:
                originSymbol = 730;
                break;
            case 96:
                originSymbol = 37;
                break;
            case 97:
                originSymbol = 38;
                break;
            case 98:
                originSymbol = 86;
                break;
            case 99:
                originSymbol = 82;
                break;
            case 100:
                originSymbol = 397;
                break;
            case 101:
                originSymbol = 340;
                break;
            case 102:
                originSymbol = 427;
                break;
            case 103:
                originSymbol = 586;
                break;
            case 104:
                originSymbol = 611;
                break;
            // Shares engine id 344 with user id 86, so two user ids select the same engine id; the
            // reverse table has no case for 344 and returns 344 unchanged.
            case 105:
                originSymbol = 344;
                break;
            case 106:
                originSymbol = 589;
                break;
            case 107:
                originSymbol = 78;
                break;
            case 108:
                originSymbol = 718;
                break;
            case 109:
                originSymbol = 96;
                break;
            case 110:
                originSymbol = 231;
                break;
            case 111:
                originSymbol = 579;
                break;
            case 112:
                originSymbol = 580;
                break;
            case 113:
                originSymbol = 573;
                break;

            case 134:
                originSymbol = 1167;
                break;

            case 135:
                originSymbol = 1168;
                break;

            // User 137 maps to engine 14, but the reverse table maps 14 back to 14, not 137; it
            // sends engine ids 15, 81, 89 and 97 to user 137 instead.
            case 137:
                originSymbol = 14;
                break;
        }

        // A result of -1 means no case matched; every matched case yields 0 or a positive engine
        // id.
        return originSymbol;
    }

    // Maps an engine symbol id to the user-defined symbol id; unknown ids are returned unchanged.
    public int getUserDefineSymbol(int originSymbol) {
        // Starts from the input rather than UNDEFINED_VALUE, so this lookup never signals a miss.
        // An engine id with no case, such as 42 or 200, comes back as itself and cannot be told
        // apart from a mapped value.
        int usrSymbol = originSymbol;
        switch (originSymbol) {
            // This table is not the inverse of getOriginSymbol: user 1 maps to engine 1, but
            // engine 1 maps back to user 8; likewise user 3 becomes engine 12, while engine 12
            // becomes user 13.
            case 1:
                usrSymbol = 8;
                break;
            case 2:
                usrSymbol = 12;
                break;
            case 3:
                usrSymbol = 10;
                break;
            case 4:
                usrSymbol = 26;
                break;
            case 5:
                usrSymbol = 136;
                break;
            case 6:
                usrSymbol = 11;
                break;
            case 7:
                usrSymbol = 9;
                break;
            case 8:
                usrSymbol = 1;
                break;
            case 9:
                usrSymbol = 2;
                break;
            case 10:
                usrSymbol = 4;
                break;
            case 11:
                usrSymbol = 5;
                break;
            case 12:
                usrSymbol = 13;
                break;
            case 13:
                usrSymbol = 114;
                break;
            case 14:
                usrSymbol = 14;
                break;
            case 15:
                usrSymbol = 137;
                break;
            case 16:
                usrSymbol = 3;
                break;
            case 17:
                usrSymbol = 16;
                break;
            case 18:
                usrSymbol = 123;
                break;
            case 19:
                usrSymbol = 51;
                break;
            case 20:
                usrSymbol = 138;
                break;
            case 21:
                usrSymbol = 25;
                break;
            case 22:
                usrSymbol = 6;
                break;
            case 23:
                usrSymbol = 95;
                break;
            case 24:
                usrSymbol = 12;
                break;
            case 25:
                usrSymbol = 17;
                break;
            // Engine ids 26, 29, 40 and 154 all map to user id 23, so the result does not identify
            // which of them was given.
            case 26:
                usrSymbol = 23;
                break;
            case 27:
                usrSymbol = 20;
                break;
            case 28:
                usrSymbol = 24;
                break;
            case 29:
                usrSymbol = 23;
                break;
            case 30:
                usrSymbol = 34;
                break;
            case 31:
                usrSymbol = 35;
                break;
            case 32:
                usrSymbol = 119;
                break;
            case 33:
                usrSymbol = 76;
                break;
            case 34:
                usrSymbol = 31;
                break;
            case 35:
                usrSymbol = 28;
                break;
            case 36:
                usrSymbol = 32;
                break;
            case 37:
                usrSymbol = 21;
                break;
            case 38:
                usrSymbol = 116;
                break;
            case 39:
                usrSymbol = 29;
                break;
            case 40:
                usrSymbol = 23;
                break;
            case 41:
                usrSymbol = 24;
                break;
            case 44:
                usrSymbol = 113;
                break;
            case 45:
                usrSymbol = 22;
                break;
            case 46:
                usrSymbol = 22;
                break;
            case 48:
                usrSymbol = 139;
                break;
            case 49:
                usrSymbol = 74;
                break;
            case 50:
                usrSymbol = 101;
                break;
            case 52:
                usrSymbol = 27;
                break;
            case 53:
                usrSymbol = 104;
                break;
            case 54:
                usrSymbol = 43;
                break;
            case 55:
                usrSymbol = 140;
                break;
            case 56:
                usrSymbol = 141;
                break;
            case 57:
                usrSymbol = 19;
                break;

            // Several engine ids fold onto the same user id: 8, 72, 87, 103 and 136 all return 1.
            case 72:
                usrSymbol = 1;
                break;
            case 73:
                usrSymbol = 2;
                break;
            case 74:
                usrSymbol = 4;
                break;
            case 75:
                usrSymbol = 5;
                break;
            case 80:
                usrSymbol = 3;
                break;
            case 81:
                usrSymbol = 137;
                break;
            case 82:
                usrSymbol = 5;
                break;
            case 83:
                usrSymbol = 4;
                break;
            case 84:
                usrSymbol = 101;
                break;
            case 85:
                usrSymbol = 74;
                break;
            case 86:
                usrSymbol = 139;
                break;
            case 87:
                usrSymbol = 1;
                break;
            case 88:
                usrSymbol = 2;
                break;
            case 89:
                usrSymbol = 137;
                break;
            case 90:
                usrSymbol = 85;
                break;

            case 97:
                usrSymbol = 137;
                break;

            case 98:
                usrSymbol = 5;
                break;
            case 99:
                usrSymbol = 4;
                break;
            case 100:
                usrSymbol = 101;
                break;
            case 101:
                usrSymbol = 74;
                break;
            case 102:
                usrSymbol = 139;
                break;
            case 103:
                usrSymbol = 1;
                break;
            case 104:
                usrSymbol = 2;
                break;
            case 105:
                usrSymbol = 142;
                break;

            case 114:
                usrSymbol = 30;
                break;
            case 115:
                usrSymbol = 33;
                break;

            // Engine ids 136 to 139 map to user ids 1, 2, 4 and 5, the same results that 8 to 11
            // and 72 to 75 give.
            case 136:
                usrSymbol = 1;
                break;
            case 137:
                usrSymbol = 2;
                break;
            case 138:
                usrSymbol = 4;
                break;
            case 139:
                usrSymbol = 5;
                break;
            case 144:
                usrSymbol = 104;
                break;
            case 154:
                usrSymbol = 23;
                break;
            case 180:
                usrSymbol = 139;
                break;
            case 183:
                usrSymbol = 134;
                break;

            default:
                usrSymbol = originSymbol;
        }

        return usrSymbol;
    }

    // Maps an engine value mode to the user-defined value mode; unknown modes are returned unchanged.
    public int getUserDefineValMode(int originValMode) {
        // Like the symbol reverse lookup, this starts from the input, so modes with no case come
        // back unchanged instead of as UNDEFINED_VALUE.
        int usrValMode = originValMode;
        switch (originValMode) {
            case 136:
                usrValMode = 502;
                break;
            case 137:
                usrValMode = 508;
                break;
            // Engine mode 138 maps to 504, but getOriginValMode has no case for 504, so 138 -> 504
            // -> -1. Every other case here is the exact inverse of a forward case, for example 361
            // <-> 560 and 402 <-> 548.
            case 138:
                usrValMode = 504;
                break;
            case 298:
                usrValMode = 506;
                break;
            case 306:
                usrValMode = 505;
                break;
            case 300:
                usrValMode = 559;
                break;
            case 301:
                usrValMode = 549;
                break;
            case 302:
                usrValMode = 551;
                break;
            case 303:
                usrValMode = 553;
                break;
            case 304:
                usrValMode = 552;
                break;
            case 315:
                usrValMode = 554;
                break;
            case 316:
                usrValMode = 555;
                break;
            case 317:
                usrValMode = 556;
                break;
            case 318:
                usrValMode = 557;
                break;
            case 361:
                usrValMode = 560;
                break;
            case 402:
                usrValMode = 548;
                break;
        }

        // Returns either a mapped user mode or the unchanged input, and the result alone does not
        // show which; for example, 999 returns 999.
        return usrValMode;
    }
}
