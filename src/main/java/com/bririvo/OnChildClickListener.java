/*
 * Callback for a click on a child, given group and child positions.
 */
package com.bririvo;

interface OnChildClickListener {
    void onChildClick(int groupPosition, int chlidPosition);
}
