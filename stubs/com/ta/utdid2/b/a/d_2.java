package com.ta.utdid2.b.a;

import java.io.File;

/**
 * Stand-in for the UTDID SDK's file-store directory (outside code): a(name, mode) opens the store
 * kept in one file of the directory.
 */
public class d_2 {
    private final File dir;

    public d_2(String path) {
        this.dir = new File(path);
    }

    public b_2 a(String name, int mode) {
        return new b_2(new File(dir, name + ".dat"));
    }
}
