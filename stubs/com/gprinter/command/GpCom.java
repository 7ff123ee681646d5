// Stand-in for the GPrinter command library's GpCom (a vendor jar served by no registry reached
// here): the result codes of sending a command.
package com.gprinter.command;

public class GpCom {
    public enum ERROR_CODE {
        SUCCESS, FAILED
    }

    public static String getErrorText(ERROR_CODE code) {
        return code == ERROR_CODE.SUCCESS ? "success" : "failed";
    }
}
