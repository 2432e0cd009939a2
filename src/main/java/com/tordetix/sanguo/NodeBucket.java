/*
 * Pairs a Node array with a count, starting empty with size 0.
 */
package com.tordetix.sanguo;

class NodeBucket {

    int size;
    Node[] nodes;

    NodeBucket() {
        this.size = 0;
        this.nodes = new Node[0];
    }
}
