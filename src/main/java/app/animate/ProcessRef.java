package app.animate;

/** An object that keeps named values for its scripts (natives 4613 to 4615). */
public interface ProcessRef {
    Object getValue(String key);

    void putValue(String key, Object value);

    void clearValue(String key);
}
