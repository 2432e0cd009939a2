/*
 * Reads a binary table of glyph metrics into its SpriteSheet. It replaces transforms with a new
 * array the size of partData and fills only the entries the buffer names, leaving the rest null.
 */
package app.font;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class MetricsLoader implements ByteConsumer {
	protected SpriteSheet fontData;
	
	public MetricsLoader(SpriteSheet ts) {
		this.fontData = ts;
	}
	
	@Override
	public void consume(byte[] buf) throws IOException {
		DataInputStream dis = new DataInputStream(new ByteArrayInputStream(buf));
		int length = dis.readInt();
		
		fontData.transforms = new GlyphMetrics[fontData.partData.length];
		
		for(int i = 0; i < length; ++i) {
			// Each record is 23 bytes: this int, a byte, two ints, three shorts and an int. A
			// short buffer throws EOFException.
			int uv = dis.readInt();
			// The shift keeps the sign, so a set top bit gives a negative id, which is rejected.
			// For example, 0x00020005 gives texture 2, index 5.
			int textureId = uv >> 16;
			int index = (uv & 0xFFFF);
			if(textureId < 0 || textureId >= fontData.sequenceStart.length)
				throw new IOException("Invalid texture id: " + textureId);
			int fullIndex = fontData.sequenceStart[textureId] + index;
			if(fullIndex < 0 || fullIndex >= fontData.transforms.length)
				throw new IOException("Invalid glyph index: " + fullIndex);
			
			fontData.transforms[fullIndex] = new GlyphMetrics();
			GlyphMetrics tc = fontData.transforms[fullIndex];
			// Only a byte of exactly 1 counts as enabled.
			tc.enabled = dis.readByte() == 1 ? true : false;
			tc.width = dis.readInt();
			tc.height = dis.readInt();
			tc.offsetX = dis.readShort();
			tc.offsetY = dis.readShort();
			tc.advanceX = dis.readShort();
			tc.flags = dis.readInt();
			
		}
		
	}

}
