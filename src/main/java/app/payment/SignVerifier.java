/*
 * Checks the signature carried in a semicolon-separated response and returns a numeric code.
 * verify parses the result field, splits off the signed text, and passes it with the sign field to
 * RsaSigner.
 */
package app.payment;

import android.util.Log;

import org.json.JSONObject;

public class SignVerifier {

	public String response;
	
	public SignVerifier(String response)
	{
		this.response = response;
	}
	
	public int verify()
	{
		int reVerifyCode = 0;
		try {
			JSONObject myJson = MiscUtils.parseQueryToJson(response,";");
			String result = myJson.getString("result");
			Log.d("signcheck","result=" + result);
			String result2 = result.substring(1, result.length()-1);
			Log.d("signcheck","result=" + result2);
			int pos = result2.indexOf("&sign_type=");
			Log.d("signcheck",""+pos);
			// The signed text is everything before "&sign_type="; if that marker is missing,
			// indexOf gives -1, substring throws, and verify returns 0.
			String originData = result2.substring(0, pos);
			Log.d("signcheck",originData);
			JSONObject jsonks = MiscUtils.parseQueryToJson(result2,"&");
			String sign_type = jsonks.getString("sign_type").replace("\"", "");
			String sign = jsonks.getString("sign").replace("\"", "");
			// Returns 1 when sign_type is RSA and RsaSigner.verify returns false for the signed
			// text, sign and embedded key. Returns 2 in every other parsed case, and 0 when any
			// step throws.
			if(sign_type.equalsIgnoreCase("RSA") && !RsaSigner.verify(originData, sign, "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAhN5r9jnSkD99PjNy+Ky8I/9cJHvx1XrZGB0Mg3Qu2vpkIghbItMBU1WwXkdPPgAVnQlInFUolkgVW5KEes03Idj+yIkPsluoySWYNSchNhBpvDAsR/AqTU2NmIyaqPKQ0QjhTEfWAnaWtWb94GqWuhiA/gdN7yD5x/L9RTGk6UJuWbNsaI/rUwdMx9puxIoEhAIT4wp7QfRcz9BtpPnlzXecjnkZ82hRyFv7u4sWkNMmaLFrhk47M+RD75V8cxg4gzKrpGl9vxXL+2Ri4aAEXiKdEO0BGYAN9yjD+BV0KA/yd+p3Fbt2OTEAC+r6auJ1SF2RQXLyUiYXa60zY5zevQIDAQAB")){
				reVerifyCode=1;
			}else{
				reVerifyCode=2;
			}
			
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	return reVerifyCode;		
	}
}
