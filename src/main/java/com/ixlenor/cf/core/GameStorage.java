/*
 * Keeps settings, high scores, player role data and saved progress in public static fields, and
 * writes or reads each group as a binary stream in its own app-private file opened through
 * CFActivity.instance. Each save method writes its values in a fixed order with DataOutputStream,
 * and its load partner reads the same order back, so a change to one side must be matched on the
 * other. Load methods other than loadHighScores keep the current values when their file is
 * missing, and print the stack trace instead of throwing. Role data moves between the file and
 * GameScene's playerData and kill counters, and saveHighScore loads the list first when none is in
 * memory.
 */
package com.ixlenor.cf.core;

import android.content.Context;

import com.ixlenor.cf.Activity.CFActivity;
import com.ixlenor.cf.dialog.GameScene;
import com.ixlenor.cf.entity.Settings;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/*
 * GameStorage stores settings, high scores, the player role and game progress
 * in private app files.
 */

public final class GameStorage {

    /**array used to track all game high scores.**/
    public static int[] highScores = null;
    /**Tracks if the game should play music**/
    public static boolean musicEnabled = true;
    /**tracks if the game should play sound effects**/
    public static boolean soundEnabled = true;
    /**
     * Tilt inversion flags, saved after the two sound flags by saveSettings and restored by
     * loadSettings.
     */
    public static boolean invertTiltY = false;
    public static boolean invertTiltX = false;
    /**
     * manChosen, stage and difficulty form the saved-game record that saveGame writes as one
     * boolean and two bytes.
     */
    public static boolean manChosen = true;
    public static byte stage = 0;
    /**
     * Set only by checkSaveExists: true once the saved-game file yields its three values.
     */
    public static boolean saveExists = false;
    public static byte difficulty = 0;

    /**
     * default constructor. Does nothing.
     */
    public GameStorage() {
    }

    /**
     * stores the current game settings.
     */
    public static void saveSettings() {
        // MODE_PRIVATE replaces any earlier file, so these four booleans are the whole record, and
        // loadSettings reads them back in this same order.
        try {
            FileOutputStream is = CFActivity.instance.openFileOutput("com.ixlenor.cf1tv.cfsetting",
                    Context.MODE_PRIVATE);
            DataOutputStream dis = new DataOutputStream(is);
            dis.writeBoolean(musicEnabled);
            dis.writeBoolean(soundEnabled);
            dis.writeBoolean(invertTiltY);
            dis.writeBoolean(invertTiltX);
            dis.flush();
            dis.close();

            is.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * saves a new high score entry, keeps the entries sorted by score and
     * keeps at most ten of them.
     *
     * @param stage first value of the entry
     * @param score the score the entries are sorted by
     * @param lives third value of the entry
     */
    public static void saveHighScore(byte stage, int score, int lives) {
        // With nothing in memory, the file is tried first so the new entry joins the saved scores;
        // if the file is missing, highScores stays null and the else branch starts a one-entry
        // list.
        if (highScores == null) {
            loadHighScores();
        }
        if (highScores != null) {
            // The flat array grows by one triple, and the new entry is appended at the end as
            // stage, score, lives.
            final int[] temp = highScores;
            highScores = new int[highScores.length + 3];
            System.arraycopy(temp, 0, highScores, 0, temp.length);
            highScores[temp.length] = stage;
            highScores[temp.length + 1] = score;
            highScores[temp.length + 2] = lives;

            final int size = highScores.length / 3;
            byte temp2;
            // A selection sort on triples, highest score first: for each position off it scans off
            // to the end for the largest score, keeping the first of equal scores because of the
            // strict <, then swaps that triple with the one at off. Example: scores 500 and 300
            // plus a new 400; at off 1 the scan finds 400 at index 2, entry 2 takes the 300 triple
            // and entry 1 takes the 400 triple, giving 500, 400, 300.
            int high1 = 0;
            int high2 = 0;
            int high3 = 0;
            int high4 = high1;

            // for each highscore in our highscore list
            for (byte off = 0; off < size; off++, off = temp2) {
                high1 = highScores[off * 3 + 2];
                high2 = highScores[off * 3 + 1];
                high3 = highScores[off * 3];
                high4 = off; // temp high

                // compare to the other high scores
                for (byte offx = off; offx < size; offx++, offx = temp2) {
                    // remember the entry with the highest score
                    if (high2 < highScores[offx * 3 + 1]) {
                        high1 = highScores[offx * 3 + 2];
                        high2 = highScores[offx * 3 + 1];
                        high3 = highScores[offx * 3];
                        high4 = offx; // temp high
                    }
                    temp2 = (byte) (offx + 1);
                }

                // now swap out the highest score in the group
                // move the value at the current index to the highest index
                // that was found

                final int tt = high4 * 3 + 2;
                final int pp = off * 3 + 2;
                // The triple at off must be copied into the best slot before off is overwritten
                // with the saved best values, or the displaced entry is lost.
                highScores[tt] = highScores[pp];

                final int tt2 = high4 * 3 + 1;
                final int pp2 = off * 3 + 1;
                highScores[tt2] = highScores[pp2];

                final int tt3 = high4 * 3 + 0;
                final int pp3 = off * 3 + 0;
                highScores[tt3] = highScores[pp3];

                // swap the high scores current index into the index of the old
                // highest found
                highScores[off * 3 + 2] = high1;
                highScores[off * 3 + 1] = high2;
                highScores[off * 3] = high3;

                temp2 = (byte) (off + 1);
            }
            // check high score bounds
            if (highScores.length / 3 > 10) {
                // cap, use new array
                final int[] newHighScores = new int[30];
                // After sorting, eleven entries (33 ints) are cut to their first 30 ints, which
                // drops the lowest score and leaves at most ten triples.
                System.arraycopy(highScores, 0, newHighScores, 0, 30);
                highScores = newHighScores;
            }
        } else {
            // No saved list could be loaded, so the new entry becomes the only triple.
            int number[] = new int[3];

            number[0] = stage;
            number[1] = score;
            number[2] = lives;
            highScores = number;
        }

        // File layout: one int for the total array length (a multiple of 3), then each triple as
        // three ints stage, score, lives, which is exactly what loadHighScores reads.
        try {
            FileOutputStream is = CFActivity.instance.openFileOutput("com.ixlenor.cf1tv.high",
                    Context.MODE_PRIVATE);
            DataOutputStream dis = new DataOutputStream(is);
            dis.writeInt(highScores.length);

            for (int off1 = 0; off1 < highScores.length / 3; off1++, off1 = (byte) off1) {
                final int x = highScores[off1 * 3];
                final int value = highScores[off1 * 3 + 1];
                final int xx = highScores[off1 * 3 + 2];
                dis.writeInt(x);
                dis.writeInt(value);
                dis.writeInt(xx);
            }
            dis.flush();
            dis.close();
            is.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the player's Settings fields and then five GameScene kill counters. Each value's type
     * and position must match loadRole, for example cannonSpeedLevel as one byte and gunPower as
     * an eight-byte double.
     */
    public static void saveRole(Settings p) {
        try {
            FileOutputStream is = CFActivity.instance.openFileOutput("com.ixlenor.cf1tv.cfrole",
                    Context.MODE_PRIVATE);
            DataOutputStream dis = new DataOutputStream(is);

            dis.writeInt(p.coins);
            dis.writeShort(p.maxHealth);
            dis.writeShort(p.health);
            dis.writeShort(p.shells);

            dis.writeShort(p.gunSpeedLevel);
            // Zero bullets are saved as clipSize, so loadRole can restore a different bullets count
            // than the one saved.
            dis.writeShort(p.bullets == 0 ? p.clipSize : p.bullets);
            dis.writeShort(p.clipSize);
            dis.writeByte(p.cannonSpeedLevel);
            dis.writeDouble(p.gunPower);
            dis.writeShort(p.armour);
            dis.writeShort(p.airstrikes);
            dis.writeByte(p.cannonPowerLevel);
            dis.writeByte(p.areaLevel);
            dis.writeByte(p.airstrikesBought);
            dis.writeShort(p.level);
            dis.writeInt(p.xp);
            dis.writeByte(p.rank);
            // GameScene.getInstance() must return a scene here, because its counters are stored in
            // the same file after the player fields.
            dis.writeInt(GameScene.getInstance().paratroopersShot);
            dis.writeInt(GameScene.getInstance().eliteKills);
            dis.writeInt(GameScene.getInstance().dropKills);
            dis.writeInt(GameScene.getInstance().aircraftKills);
            dis.writeInt(GameScene.getInstance().vehicleKills);

            dis.flush();
            dis.close();
            is.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes a private app file by name through Context.deleteFile; any exception is printed, not
     * thrown.
     */
    public static void deleteSaveFile(String fileName) {
        try {
            CFActivity.instance.deleteFile(fileName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The flags change only after the file opens, so with no file the field defaults remain (music
     * and sound on, tilt not inverted). A file shorter than four booleans leaves the flags read
     * before the failure updated.
     */
    public static void loadSettings() {
        try {
            FileInputStream is = CFActivity.instance.openFileInput("com.ixlenor.cf1tv.cfsetting");
            DataInputStream dis = new DataInputStream(is);

            musicEnabled = dis.readBoolean();
            soundEnabled = dis.readBoolean();
            invertTiltY = dis.readBoolean();
            invertTiltX = dis.readBoolean();
            dis.close();

            is.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * saves the current game progress values.
     */
    public static void saveGame() {
        // Stores progress as one boolean and two bytes; loadGame and checkSaveExists both read
        // this three-value layout.
        try {
            FileOutputStream is = CFActivity.instance.openFileOutput("com.ixlenor.cf1tv.cfgame",
                    Context.MODE_PRIVATE);
            DataOutputStream dis = new DataOutputStream(is);

            dis.writeBoolean(manChosen);
            dis.writeByte(stage);
            dis.writeByte(difficulty);

            dis.flush();
            dis.close();
            is.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * loads the saved game progress values.
     */
    public static void loadGame() {
        // A missing file keeps the current manChosen, stage and difficulty.
        try {
            FileInputStream is = CFActivity.instance.openFileInput("com.ixlenor.cf1tv.cfgame");
            DataInputStream dis = new DataInputStream(is);

            manChosen = dis.readBoolean();
            stage = dis.readByte();
            difficulty = dis.readByte();

            dis.close();
            is.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void loadRole() {
        try {
            FileInputStream is = CFActivity.instance.openFileInput("com.ixlenor.cf1tv.cfrole");
            DataInputStream dis = new DataInputStream(is);
            // This runs only after the file has opened, so a missing file leaves playerData as it
            // was, possibly null.
            if (GameScene.getInstance().playerData == null) {
                GameScene.getInstance().playerData = new Settings();
            }

            GameScene.getInstance().playerData.coins = dis.readInt();
            GameScene.getInstance().playerData.maxHealth = dis.readShort();
            GameScene.getInstance().playerData.health = dis.readShort();
            GameScene.getInstance().playerData.shells = dis.readShort();
            GameScene.getInstance().playerData.gunSpeedLevel = dis.readShort();
            GameScene.getInstance().playerData.bullets = dis.readShort();
            GameScene.getInstance().playerData.clipSize = dis.readShort();
            GameScene.getInstance().playerData.cannonSpeedLevel = dis.readByte();
            GameScene.getInstance().playerData.gunPower = dis.readDouble();
            GameScene.getInstance().playerData.armour = dis.readShort();
            GameScene.getInstance().playerData.airstrikes = dis.readShort();
            GameScene.getInstance().playerData.cannonPowerLevel = dis.readByte();
            GameScene.getInstance().playerData.areaLevel = dis.readByte();

            GameScene.getInstance().playerData.airstrikesBought = dis.readByte();
            GameScene.getInstance().playerData.level = dis.readShort();
            GameScene.getInstance().playerData.xp = dis.readInt();
            GameScene.getInstance().playerData.rank = dis.readByte();

            GameScene.getInstance().paratroopersShot = dis.readInt();
            GameScene.getInstance().eliteKills = dis.readInt();
            GameScene.getInstance().dropKills = dis.readInt();
            GameScene.getInstance().aircraftKills = dis.readInt();
            GameScene.getInstance().vehicleKills = dis.readInt();

            dis.close();
            is.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void checkSaveExists() {
        // Reset first so that any failure to open the file or read the three values, including
        // EOFException on a short file, leaves false.
        saveExists = false;
        try {
            FileInputStream is = CFActivity.instance.openFileInput("com.ixlenor.cf1tv.cfgame");
            DataInputStream dis = new DataInputStream(is);

            // only checks that the saved game can be read
            dis.readBoolean();
            dis.readByte();
            dis.readByte();
            is.close();
            saveExists = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void loadHighScores() {
        try {
            // Cleared before opening, so a missing file leaves null, which saveHighScore treats as
            // having no saved list.
            highScores = null;
            FileInputStream is = CFActivity.instance.openFileInput("com.ixlenor.cf1tv.high");

            DataInputStream dis = new DataInputStream(is);
            // The first int counts ints, not entries: 9 means three triples. If the stream ends
            // early, the array keeps zeros in the slots not yet read.
            highScores = new int[dis.readInt()];
            for (int off = 0; off < highScores.length / 3; off++, off = (byte) off) {
                final int x = dis.readInt();
                highScores[off * 3] = x;
                final int xx = dis.readInt();
                highScores[off * 3 + 1] = xx;
                final int y = dis.readInt();
                highScores[off * 3 + 2] = y;
            }
            dis.close();
            is.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
