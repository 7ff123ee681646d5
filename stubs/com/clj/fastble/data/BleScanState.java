// Stand-in for FastBle's BleScanState (FastBle is served by no registry reached here).
package com.clj.fastble.data;

public enum BleScanState {
    STATE_IDLE, STATE_SCANNING
}
