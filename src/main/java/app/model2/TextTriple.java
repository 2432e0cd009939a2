/*
 * Plain mutable holder of three strings, reachable both as public fields and through getters and
 * setters; nothing is validated, so any may be null.
 */
package app.model2;

public class TextTriple {
    public String first;
    public String second;
    public String third;

    public String getThird() {
        return this.third;
    }

    public String getFirst() {
        return this.first;
    }

    public String getSecond() {
        return this.second;
    }

    public void setThird(String str) {
        this.third = str;
    }

    public void setFirst(String str) {
        this.first = str;
    }

    public void setSecond(String str) {
        this.second = str;
    }
}
