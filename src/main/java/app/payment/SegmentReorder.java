/*
 * Rearranges a string by cutting it into five pieces and swapping the second and fourth, leaving
 * the length unchanged.
 */
package app.payment;

public class SegmentReorder {

    /**
     * 调整字符串子串顺序：把字符串切成五段，按 0、3、2、1、4 的顺序重新拼接。
     * 字符串长度需至少为 50。
     */

    public static String  reorderSegments(String input){
        //字符串重置
        int len = input.length();
        String[] seg= new String[5];
        //取 0-9位置
        final int POS1 =10;
        seg[0]=input.substring(0, POS1);
        //10-24位置
        final int POS2 =25;
        seg[1]=input.substring(POS1, POS2);
        //25 到 len-26 位置
        final int POS3 =len-25;
        seg[2]=input.substring(POS2, POS3);
        //len-25 到 len-16 位置
        final int POS4 =len-15;
        seg[3]=input.substring(POS3, POS4);
        //最后 15 位
        seg[4]=input.substring(POS4, len);
        //_0_3_2_1_4
        StringBuffer sb= new StringBuffer();
        // Example with length 60: the result is indexes 0-9, 35-44, 25-34, 10-24, 45-59, in that
        // order.
        sb.append(seg[0]).append(seg[3]).append(seg[2]).append(seg[1]).append(seg[4]);
        return sb.toString();

    }

}
