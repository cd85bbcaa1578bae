/*
 * Holds a single count, cmd, which can only be read through its getter.
 */
package com.bridania.entities;

/**
 * 提醒数（getnote）
 */
public class AppNoteTotal {
    private int cmd;

    public int getCmd() {
        return cmd;
    }
}
