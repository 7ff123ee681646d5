// Stand-in for the GPrinter command library's EscCommand (a vendor jar served by no registry
// reached here): only the switch that LabelCommand.addTear takes.
package com.gprinter.command;

public class EscCommand {
    public enum ENABLE {
        OFF, ON
    }
}
