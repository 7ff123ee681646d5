// Stand-in for the GPrinter command library's LabelCommand (a vendor jar served by no registry
// reached here): builds TSPL label commands as text lines, Chinese text in GB18030.
package com.gprinter.command;

import java.nio.charset.Charset;
import java.util.Vector;

/**
 * Appends each TSPL command as a CR LF ended GB18030 text line to one byte vector that getCommand
 * hands back; its enums keep only a few of the library's constants, so ROTATION, for one, offers
 * no turn but 0 degrees.
 */
public class LabelCommand {
    private static final Charset GB18030 = Charset.forName("GB18030");
    private final Vector<Byte> command = new Vector<>();

    public enum FONTTYPE {
        FONT_2, SIMPLIFIED_CHINESE
    }

    public enum ROTATION {
        ROTATION_0
    }

    /**
     * MUL_n magnifies n times.
     */
    public enum FONTMUL {
        MUL_1, MUL_2, MUL_3
    }

    public enum DIRECTION {
        FORWARD
    }

    public enum MIRROR {
        NORMAL
    }

    public enum DENSITY {
        DNESITY12
    }

    /**
     * The cash drawer on pin 5.
     */
    public enum FOOT {
        F5
    }

    private void add(String line) {
        for (byte b : (line + "\r\n").getBytes(GB18030)) {
            command.add(b);
        }
    }

    public void addSize(int width, int height) {
        add("SIZE " + width + " mm," + height + " mm");
    }

    public void addGap(int gap) {
        add("GAP " + gap + " mm,0 mm");
    }

    public void addDirection(DIRECTION direction, MIRROR mirror) {
        add("DIRECTION " + direction.ordinal() + "," + mirror.ordinal());
    }

    public void addReference(int x, int y) {
        add("REFERENCE " + x + "," + y);
    }

    public void addTear(EscCommand.ENABLE enable) {
        add("SET TEAR " + enable);
    }

    public void addDensity(DENSITY density) {
        add("DENSITY " + density.name().substring("DNESITY".length()));
    }

    public void addCls() {
        add("CLS");
    }

    public void addText(int x, int y, FONTTYPE font, ROTATION rotation, FONTMUL xMul, FONTMUL yMul, String text) {
        String fontName = font == FONTTYPE.SIMPLIFIED_CHINESE ? "TSS24.BF2" : "2";
        add("TEXT " + x + "," + y + ",\"" + fontName + "\"," + rotation.ordinal() * 90 + "," + (xMul.ordinal() + 1) + ","
                + (yMul.ordinal() + 1) + ",\"" + text + "\"");
    }

    public void addPrint(int sets, int copies) {
        add("PRINT " + sets + "," + copies);
    }

    public void addSound(int level, int interval) {
        add("SOUND " + level + "," + interval);
    }

    public void addCashdrwer(FOOT foot, int onTime, int offTime) {
        add("CASHDRAWER 1," + onTime + "," + offTime);
    }

    public Vector<Byte> getCommand() {
        return command;
    }
}
