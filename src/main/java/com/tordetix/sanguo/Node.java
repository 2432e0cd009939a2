/*
 * A plain record that holds an int key and a next link for singly linked chains. The constructor
 * sets only key, kind and dirty, so every other field keeps its Java default.
 */
package com.tordetix.sanguo;

class Node {

    public byte state;
    public byte flags;
    public short width;
    public short height;
    public short offsetX;
    public short offsetY;
    public int index;
    public int minValue;
    public int maxValue;
    public byte kind;
    public Object dataA;
    public Object dataB;
    public Object dataC;
    public Object dataD;
    public int count;
    public int total;
    public boolean dirty;
    
    int key;
    Node next;

    public Node(int key, byte kind) {
        this.dirty = false;
        
        this.key = key;
        this.kind = kind;

    }
}
