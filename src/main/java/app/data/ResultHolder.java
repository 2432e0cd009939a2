/*
 * Generic holder for one value and a boolean flag; onMessage does nothing here unless a subclass
 * overrides it.
 */
package app.data;

public class ResultHolder<T> {
    public T value;
    public boolean flag;

    public T getValue() {
        return this.value;
    }

    public boolean isFlag() {
        return this.flag;
    }

    public void onMessage(String message) {
    }

    public void setValue(T value) {
        this.value = value;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }
}
