/*
 * Reads a table of per-cell source offsets and then a table of placements into its SpriteSheet's
 * cellStyles. Each placement is matched to its offset through the page and glyph that decodeCell
 * gives for the cell. Cells with no placement get defaults only when an offset exists for them.
 */
package app.font;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class PlacementLoader implements ByteConsumer {
	protected SpriteSheet fontData;
	
	public PlacementLoader(SpriteSheet ts) {
		this.fontData = ts;
	}
	
	@Override
	public void consume(byte[] buf) throws IOException {
		DataInputStream dis = new DataInputStream(new ByteArrayInputStream(buf));

		// Read in per-cell source offsets
		Map<Integer, Integer> kern	 = new HashMap<Integer, Integer>();
		
		// Each entry is a key followed by an int with sourceX in its high half and sourceY in its
		// low half. A repeated key keeps the last value.
		int length = dis.readInt();
		for(int i = 0; i < length; ++i) {
			int char1 = dis.readInt();
			int xy = dis.readInt();
			
			kern.put(char1, xy);
		}
		
		// Read in placements
		length = dis.readInt();
		// The array is sized to cellData, and cells the buffer skips stay null until the gap pass.
		fontData.cellStyles = new GlyphPlacement[fontData.cellData.length];
		
		// One CharPosition is reused for every decode, so its fields hold only the last decoded
		// cell.
		CharPosition texId = new CharPosition();
		for(int i = 0; i < length; ++i) {
			// Each placement record is 14 bytes: this int, three shorts and an int.
			int uv = dis.readInt();
			int textureId = uv >> 16;
			int index = (uv & 0xFFFF);
			if(textureId < 0 || textureId >= fontData.frameStart.length)
				throw new IOException("Invalid texture id: " + textureId);
			int fullIndex = fontData.frameStart[textureId] + index;
			if(fullIndex < 0 || fullIndex >= fontData.cellStyles.length)
				throw new IOException("Invalid cell index: " + fullIndex);
			fontData.decodeCell(fullIndex, false, texId);
			int key = (texId.page << 16) | (texId.glyph);
			
			fontData.cellStyles[fullIndex] = new GlyphPlacement();
			GlyphPlacement cp = fontData.cellStyles[fullIndex];

			if(kern.containsKey(key)) {
				int ss = kern.get(key);
				// Both halves keep their sign, so 0x0003FFFE gives sourceX 3 and sourceY -2.
				cp.sourceX = (short)(ss >> 16);
				cp.sourceY = (short)ss;
			} else {
				cp.sourceX = 0;
				cp.sourceY = 0;
			}

			cp.offsetX = dis.readShort();
			cp.advance = dis.readShort();
			cp.lineHeight = dis.readShort();
			cp.kernIndex = dis.readInt();
		}

		// Fill in gaps with dummies
		for(int i = 0; i < fontData.cellData.length; ++i) {
			// A missing cell with no source offset is left null.
			if(fontData.cellStyles[i] == null) {
				fontData.decodeCell(i, false, texId);
				int key = (texId.page << 16) | (texId.glyph);
				if(kern.containsKey(key)) {
					fontData.cellStyles[i] = new GlyphPlacement();
					GlyphPlacement cp = fontData.cellStyles[i];
					int ss = kern.get(key);
					cp.sourceX = (short)(ss >> 16);
					cp.sourceY = (short)ss;

					cp.offsetX = 0;
					// Placeholder spacing: an advance and line height of 100, with kernIndex -1
					// for no kerning entry.
					cp.advance = 100;
					cp.lineHeight = 100;
					cp.kernIndex = -1;
				}
			}
		}
		
	}

}
