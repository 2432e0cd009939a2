/*
 * Integer bit masks, each a distinct power of two, so several can be combined with bitwise OR.
 */
package app.payment;

public interface BitFlags {

 	public static final Integer FLAG_NONE = 0;

	public static final Integer FLAG_ONE = 0x1;

	public static final Integer FLAG_TWO = 0x1 << 0x1;

	public static final Integer FLAG_FOUR = 0x1 << 0x2;

	public static final Integer FLAG_EIGHT = 0x1 << 0x3;
}
