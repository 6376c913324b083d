/*
 * Provides a lazily created shared instance and a static table of five sprite frames. getInstance
 * builds one only when none exists, the constructor always stores itself as the instance, and
 * clearInstance resets it.
 */
package com.ixlenor.cf.core;

/**
 * Holds a fixed table of five sprite frames with six values each.
 */
public final class SpriteTable {

    private static SpriteTable instance;

    public SpriteTable() {
        instance = this;
    }

    public static SpriteTable getInstance() {
        if (instance == null) {
            new SpriteTable();
        }
        return instance;
    }

    public static void clearInstance() {
        instance = null;
    }

    /**
     * Returns a new 30-short array on each call, six values per frame in the layout
     * drawSpriteFrame reads; slots not set stay zero.
     */
    public static short[] getFrameData() {
        final short[] spriteData = new short[30];
        spriteData[0] = -19;
        spriteData[1] = -33;
        spriteData[2] = 6;
        spriteData[3] = 7;
        spriteData[4] = 238;

        spriteData[6] = -10;
        spriteData[7] = -21;
        spriteData[8] = 28;
        spriteData[9] = 23;
        spriteData[10] = 44;
        spriteData[11] = 242;

        spriteData[12] = -2;
        spriteData[13] = -15;
        spriteData[14] = 43;
        spriteData[15] = 29;
        spriteData[17] = 236;

        spriteData[19] = -9;
        spriteData[20] = 45;
        spriteData[21] = 35;
        spriteData[22] = 209;
        spriteData[23] = 227;

        spriteData[25] = -6;
        spriteData[26] = 45;
        spriteData[27] = 39;
        spriteData[28] = 209;
        spriteData[29] = 187;
        return spriteData;
    }
}
