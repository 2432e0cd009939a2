/*
 * Formats a bitrate as a short string in M/S, K/S or bit/S units.
 */
package app.util;

import java.text.DecimalFormat;

public class SizeFormatter {

    /**
     * 换算成合适大小单位的bitrate
     */
    public static String formatBitrate(long bitrate){
        String bitrateString;
        // Above 1,048,576 it divides by 1024 twice with two decimals, e.g. 3,145,728 gives 3.00
        // M/S; zero or negative gives <1 bit/s.
        if(bitrate>1024*1024){
            double bp =  bitrate;
            DecimalFormat decimalFormat=new DecimalFormat("#####0.00");//构造方法的字符格式这里如果小数不足2位,会以0补足.
            bp=bp*1.0/1024/1024;//format 返回的是字符串
            bitrateString = decimalFormat.format(bp) + " M/S";
        }else if(bitrate>1204){
            bitrateString=(bitrate/1024)+" K/S";
        }else if(bitrate>0){
            bitrateString=bitrate+" bit/S";
        }else{
            bitrateString="<1 bit/s";
        }
        return bitrateString;
    }
}
