/*
 * Turns written bytes into verbose log lines under the given tag. Each newline byte (10) logs the
 * bytes gathered since the previous one, and any trailing bytes wait for the next newline.
 */
package connection;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

/**
 * 按行把写入的内容输出到 Log.v
 */
public class LogOutputStream extends OutputStream {
	private String tag;
	private ByteArrayOutputStream buffer = new ByteArrayOutputStream();

	public LogOutputStream(String tag) {
		this.tag = tag;
	}

	@Override
	public void write(int b) {
		if (b == 10) {
			String str = new String(this.buffer.toByteArray());
			Log.v(this.tag, str);
			this.buffer = new ByteArrayOutputStream();
		} else {
			this.buffer.write(b);
		}
	}
}
