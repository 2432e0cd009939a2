/*
 * Loads a binary animation resource made of frames, sequences and page names, then draws one time
 * step of a sequence using glyphs from BitmapFont pages. The constructor calls readFrom, which
 * fills the flat arrays; only then can it size and load pages from pageNames and call initCache,
 * which needs the sequence count. drawAt finds the part of a sequence covering a frame time and
 * sends its frame to drawFrame, or to drawCells when an enabled GlyphMetrics asks for eased
 * blending towards the next part. drawCell then either draws the glyph directly or builds a
 * transformed quad for a BatchCanvas. The static scale and the mirrored flag affect every draw.
 */
package app.font;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.UTFDataFormatException;

import app.atlas.BatchCanvas;
import game.util.GameUtil;
import app.ui.Canvas2;

public class SpriteSheet
{
	/**
	 * A percentage applied to offsets and sizes in every instance, since it is static. At 100,
	 * drawAt and drawCell use integer-only paths.
	 */
	public static int scale = 100;
	
	/**
	 * Holds 0 to 3. It selects the bit layout that decodeCell and findCell use, whether cellParams
	 * exists (formats 2 and 3) and whether partHigh exists (format 3).
	 */
	private byte format;
	
	/**
	 * Cells of all frames are stored back to back: frame f owns indices frameStart[f] up to
	 * frameStart[f] + (frameSize[f] & 255).
	 */
	protected int[] cellData;
	/**
	 * Holds one short per cell, only in formats 2 and 3. It carries offsetY in format 2, and the
	 * low offset bits in format 3.
	 */
	protected short[] cellParams;
	protected short[] frameStart;
	/**
	 * Sizes are stored as raw signed bytes and masked with & 255 on every read, so a count of 200
	 * is stored as -56.
	 */
	protected byte[] frameSize;
	/**
	 * Indexed by cell index, like cellData. A non-null entry gives decodeCell the pivot, rotation,
	 * scale and color for that cell.
	 */
	protected GlyphPlacement[] cellStyles;
	/**
	 * Each part word packs the frame id in bits 24-31, a signed 10-bit x in bits 14-23, a signed
	 * 10-bit y in bits 4-13 and a default duration in bits 0-3.
	 */
	protected int[] partData;
	/**
	 * Present only in format 3. Each byte is shifted left 8 and ORed into the part's frame id, so
	 * frame ids can exceed 255.
	 */
	protected byte[] partHigh;
	protected short[] sequenceStart;
	protected byte[] sequenceSize;
	/**
	 * Indexed by part index. A non-null entry replaces the part's duration with its height field
	 * and supplies the easing and transform values used by drawAt.
	 */
	protected GlyphMetrics[] transforms;
	
	private String[] pageNames;
	/**
	 * Holds one total per sequence. -1 means the total has not been summed yet.
	 */
	private short[] durationCache;
	private boolean mirrored = false;
	/**
	 * Indexed by the page field that decodeCell takes from each cell.
	 */
	private BitmapFont[] pages;
	
	public SpriteSheet(String path) throws IOException
	{
		// The order here matters: readFrom must run first because it fills pageNames and the
		// sequence arrays that the following steps use.
		byte[] data = GameUtil.loadResource(path);
		DataInputStream stream = new DataInputStream(new ByteArrayInputStream(data));
		readFrom(stream);
		pages = new BitmapFont[pageNames.length];
		for (int i = 0; i < pages.length; i++)
		{
			data = GameUtil.loadResource(pageNames[i]);
			pages[i] = new BitmapFont(data);
			pages[i].buildGlyphs("logo", pageNames[i]);
		}
		initCache();
	}

	/**
	 * Interpolates each 8-bit ARGB channel on its own and truncates. For example, a=0xFF000000,
	 * b=0xFFFFFFFF and t=0.5 give 0xFF7F7F7F, since lerp(0,255,0.5) is 127.
	 */
	public static int blendColor(int a, int b, float t)
	{
		int aa = (a >> 24) & 0xFF;
		int ba = (b >> 24) & 0xFF;
		int ar = (a >> 16) & 0xFF; 
		int br = (b >> 16) & 0xFF; 
		int ag = (a >> 8) & 0xFF; 
		int bg = (b >> 8) & 0xFF; 
		int ab = (a >> 0) & 0xFF; 
		int bb = (b >> 0) & 0xFF; 
		return (lerp(aa, ba, t) << 24) | (lerp(ar, br, t) << 16) | (lerp(ag, bg, t) << 8) | lerp(ab, bb, t);
	}

	/**
	 * Only sizes the cache and fills it with -1, meaning "not yet summed". Widths are computed
	 * lazily in getSequenceDuration.
	 */
	private void initCache()
	{
		if (durationCache == null)
		{
			int sequenceCount = getSequenceCount();
			int[][] cachedFrameIndices = new int[sequenceCount][];
			// One slot per sequence, so getSequenceDuration(s) can index it directly.
			durationCache = new short[cachedFrameIndices.length];
			for (int i = 0; i < durationCache.length; i++)
			{
				durationCache[i] = -1;
			}
		}
	}

	/**
	 * Reads a short header, then per frame a count byte and that many ints, each followed by a
	 * short in formats 2 and 3. Next come a sequence count byte and per sequence a count byte and
	 * that many parts, each preceded by a high byte in format 3. Then a page count byte with that
	 * many modified-UTF names, and optional extension chunks. Per-frame and per-sequence arrays
	 * are collected first, because the flat totals are known only after every count has been read.
	 */
	private void readFrom(DataInputStream stream) throws IOException
	{
		int frameHead = stream.readShort();
		// The top two bits of the header give format 0 to 3. The frame count is the low 14 bits.
		format = (byte)(frameHead >> 14 & 3);
		// For example, a header of 0x8005 gives format 2 and 5 frames.
		frameStart = new short[(short)(frameHead & 16383)];
		frameSize = new byte[frameStart.length];
		int numData = 0;
		int[][] frameData = new int[frameStart.length][];
		short[][] frameParams = format == 2 || format == 3 ? new short[frameStart.length][] : null;
		for (int i = 0; i < frameStart.length; i++)
		{
			frameStart[i] = (short)numData;
			int size = frameSize[i] = stream.readByte();
			// This local shadows the frameSize field inside the loop body. The field is written on
			// the line above, before this declaration takes effect.
			int frameSize = size & 255;
			frameData[i] = new int[frameSize];
			if ((format == 2) || (format == 3)) frameParams[i] = new short[frameSize];
			for (int j = 0; j < frameSize; j++)
			{
				frameData[i][j] = stream.readInt();
				if ((format == 2) || (format == 3)) frameParams[i][j] = stream.readShort();
			}
			numData += frameSize;
		}
		// Flattens the per-frame arrays at the offsets recorded in frameStart.
		cellData = new int[numData];
		for (int i = 0; i < frameStart.length; i++)
		{
			System.arraycopy(frameData[i], 0, cellData, frameStart[i], frameSize[i] & 255);
		}
		if ((format == 2) || (format == 3))
		{
			cellParams = new short[numData];
			for (int i = 0; i < frameStart.length; i++)
			{
				System.arraycopy(frameParams[i], 0, cellParams, frameStart[i], frameSize[i] & 255);
			}
		}
		// A single unsigned byte, so a resource has at most 255 sequences.
		sequenceStart = new short[(short)(stream.readByte() & 255)];
		sequenceSize = new byte[sequenceStart.length];
		numData = 0;
		int[][] sequenceData = new int[sequenceStart.length][];
		byte[][] sequenceHigh = format == 3 ? new byte[sequenceStart.length][] : null;
		for (int i = 0; i < sequenceStart.length; i++)
		{
			sequenceStart[i] = (short)numData;
			int size = sequenceSize[i] = stream.readByte();
			int sequenceSize = size & 255;
			sequenceData[i] = new int[sequenceSize];
			if (format==3) sequenceHigh[i] = new byte[sequenceSize];
			for (int j = 0; j < sequenceSize; j++)
			{
				if (format==3)
				{
					// In format 3 the high byte comes before the part's int in the stream.
					int high = stream.readByte();
					sequenceHigh[i][j] = (byte)high;
				}
				sequenceData[i][j] = stream.readInt();
			}
			numData += sequenceSize;
		}
		partData = new int[numData];
		for (int i = 0; i < sequenceStart.length; i++)
		{
			System.arraycopy(sequenceData[i], 0, partData, sequenceStart[i], sequenceSize[i] & 255);
		}
		if (format==3)
		{
			partHigh = new byte[numData];
			for (int i = 0; i < sequenceStart.length; i++) System.arraycopy(sequenceHigh[i], 0, partHigh, sequenceStart[i], sequenceSize[i] & 255);
		}
		numData = stream.readByte() & 255;
		pageNames = new String[numData];
		for (int i = 0; i < numData; i++)
		{
			pageNames[i] = readModifiedUtf(stream);
		}
		
		// Stays 0 if the stream ends before this byte, so resources without the trailing count
		// still load.
		int extensionCount = 0;
		try
		{
			extensionCount = stream.readByte() & 255;
		}
		catch (IOException e)
		{
			// the extension block is optional
		}
		
		// Each chunk has a 4-byte tag, an unsigned 16-bit length and its data. The data is read
		// before the tag is checked, so unknown tags are skipped and the stream stays aligned.
		for (int i = 0; i < extensionCount; i++)
		{
			char[] nameChars = new char[4];
			for (int j = 0; j < 4; j++) nameChars[j] = (char)(stream.readByte() & 255);
			String name = new String(nameChars);
			int dataSize = stream.readShort() & 65535;
			byte[] dataChunk = new byte[dataSize];
			stream.readFully(dataChunk);
			
			ByteConsumer processor;
			if ("PTFM".equals(name)) processor = new PlacementLoader(this);
			else if ("AFTF".equals(name)) processor = new MetricsLoader(this);
			else continue;
			try
			{
				processor.consume(dataChunk);
			}
			catch (Exception e)
			{
				// Wraps any loader failure so the constructor reports it as a load error. Only the
				// message text is kept.
				throw new IOException(e.toString());
			}
		}
		
	}
	
	/**
	 * Treats each vertex as a row vector of rowSize floats and replaces it with v·M, where M is
	 * row-major. The result goes into a temporary buffer first, because writing in place would
	 * corrupt the columns still to be computed. The buffer has 5 slots, so rowSize can be at most
	 * 5. With rowSize 3 and a third component of 1, the last row translates: (2,3,1) times
	 * {1,0,0,0,1,0,-tx,-ty,1} gives (2-tx,3-ty,1).
	 */
	public static void multiplyMatrix(float[] vertices, int count, int rowSize, float[] transform)
	{
		float[] result = new float[5];
		for (int v = 0; v < count; v++)
		{
			int base = v * rowSize;
			for (int c = 0; c < rowSize; c++)
			{
				result[c] = 0;
				for (int i = 0; i < rowSize; i++)
				{
					result[c] += vertices[base + i] * transform[i * rowSize + c];
				}
			}
			for (int c = 0; c < rowSize; c++)
			{
				vertices[base + c] = result[c];
			}
		}
	}
	
	/**
	 * Multiplies matching channels, so a white b leaves a unchanged. For example, 0x80 times 0xFF
	 * over 255 gives 0x80.
	 */
	public static int modulateColor(int a, int b)
	{
		int a3 = modulateChannel((a >> 24) & 0xFF, (b >> 24) & 0xFF);
		int a2 = modulateChannel((a >> 16) & 0xFF, (b >> 16) & 0xFF);
		int a1 = modulateChannel((a >> 8) & 0xFF, (b >> 8) & 0xFF);
		int a0 = modulateChannel((a >> 0) & 0xFF, (b >> 0) & 0xFF);
		return (a3 << 24) | (a2 << 16) | (a1 << 8) | a0; 
	}
	
	public static int modulateChannel(int a, int b)
	{
		// Integer division truncates, so 128 and 128 give 64.
		return (a * b) / 255;
	}
	
	/**
	 * Reads an unsigned 16-bit byte length, then decodes 1-, 2- and 3-byte modified UTF-8 forms.
	 * Lead bytes of 240 and above are rejected. chararr is sized to utflen, since no form yields
	 * more chars than bytes.
	 */
	public static final String readModifiedUtf(DataInputStream in) throws IOException
	{
		int utflen = in.readUnsignedShort();
		byte[] bytearr = new byte[utflen];
		char[] chararr = new char[utflen];

		int c, char2, char3;
		int count = 0;
		int chararr_count = 0;

		in.readFully(bytearr, 0, utflen);

		// Fast path that copies a leading run of single-byte characters until the first byte above
		// 127.
		while (count < utflen)
		{
			c = (int)bytearr[count] & 0xff;
			if (c > 127)
			{
				break;
			}
			count++;
			chararr[chararr_count++] = (char)c;
		}

		while (count < utflen)
		{
			c = (int)bytearr[count] & 0xff;
			if (c < 128)
			{
				/* 0xxx xxxx*/
				count++;
				chararr[chararr_count++] = (char)c;
			}
			else if (c < 224)
			{
				/* 110x xxxx   10xx xxxx*/
				count += 2;
				// The length check runs before any continuation byte is read, so a truncated
				// sequence throws instead of reading past the buffer.
				if (count > utflen) throw new UTFDataFormatException("malformed input: partial character at end");
				char2 = (int)bytearr[count-1];
				if ((char2 & 0xC0) != 0x80)
					throw new UTFDataFormatException("malformed input around byte " + count);
				chararr[chararr_count++] = (char)(((c & 0x1F) << 6) | (char2 & 0x3F));
			}
			else if (c < 240)
			{
				/* 1110 xxxx  10xx xxxx  10xx xxxx */
				count += 3;
				if (count > utflen) throw new UTFDataFormatException("malformed input: partial character at end");
				char2 = (int)bytearr[count-2];
				char3 = (int)bytearr[count-1];
				if (((char2 & 0xC0) != 0x80) || ((char3 & 0xC0) != 0x80))
					throw new UTFDataFormatException("malformed input around byte " + (count-1));
				chararr[chararr_count++] = (char)(((c & 0x0F) << 12) | ((char2 & 0x3F) << 6) | ((char3 & 0x3F) << 0));
			}
			else
			{
				throw new UTFDataFormatException("malformed input around byte " + count);
			}
		}
		// The number of chars produced may be less than utflen
		return new String(chararr, 0, chararr_count);
	}
	
	/**
	 * Here frame is a time index within sequence s. Each part covers getCellDuration(i) consecutive
	 * frames, and only the part containing frame is drawn.
	 */
	public void drawAt(Canvas2 g, int s, int frame, int x, int y)
	{
		// Walks the parts of s in order, adding up durations in elapsed to find the part whose
		// time range holds frame.
		int numParts = sequenceSize[s] & 255;
		int elapsed = 0;
		int i = sequenceStart[s];
		for (int j = i + numParts; i < j; i++)
		{
			int part = partData[i];
			int partDuration = getCellDuration(i);
			// For example, with durations 3 and 2, frame 4 skips the first part (0-2) and draws
			// the second (3-4). A frame at or past the total draws nothing, and a part of duration
			// 0 is never drawn.
			if (frame < elapsed || frame >= elapsed + partDuration) {  elapsed += partDuration; continue; }
			int frameId = part >> 24 & 255;
			if (format == 3) frameId |= partHigh[i] << 8;
			// These are 10-bit two's complement fields: 1023 becomes -1 and 512 becomes -512.
			int partX = part >> 14 & 1023;
			if (partX > 511) partX -= 1024;
			int partY = part >> 4 & 1023;
			if (partY > 511) partY -= 1024;
			if (transforms != null)
			{
				GlyphMetrics mod = transforms[i];
				if (mod != null && mod.enabled)
				{
					// eased progress from this part towards the next one
					float lerp = mod.width / 100f;
					int index = frame - elapsed;
					float offset = 2f / (partDuration * (1f + lerp));
					float delta = (lerp - 1.0f) * offset / (partDuration - 1) * (index - 1);
					offset += delta + offset;
					offset *= index;
					offset /= 2;
					// Blends towards the next part only if one exists in this sequence. The last
					// part falls through and draws at its own position.
					if (i < j - 1)
					{
						int edid = partData[i + 1];
						int edidframeId = edid >> 24 & 255;
						if (format == 3) edidframeId |= partHigh[i + 1] << 8;
						int edidpartX = edid >> 14 & 1023;
						if (edidpartX > 511) edidpartX -= 1024;
						int edidpartY = edid >> 4 & 1023;
						if (edidpartY > 511) edidpartY -= 1024;
						float lerpX = partX + (edidpartX - partX) * offset;
						float lerpY = partY + (edidpartY - partY) * offset;
						// When the next part shows the same frame, the transform values are
						// blended as well. If the next part has no modifier, the defaults are 0,
						// 100, 100 and -1.
						if (frameId == edidframeId)
						{
							GlyphMetrics modEd = transforms[i + 1];
							drawCells(g, frameId, mirrored ? x - lerpX * scale / 100f : x + lerpX * scale / 100f, y + lerpY * scale / 100f, edidframeId, offset, lerp(mod.offsetX, modEd == null ? 0 : modEd.offsetX, offset), lerp(mod.offsetY, modEd == null ? 100 : modEd.offsetY, offset), lerp(mod.advanceX, modEd == null ? 100 : modEd.advanceX, offset), blendColor(mod.flags, modEd == null ? -1 : modEd.flags, offset));
							break;
						}
						else
						{
							// Only the position is blended here. The next frame id is still
							// passed, so drawCells blends any cells it can match in that frame.
							drawCells(g, frameId, mirrored ? x - lerpX * scale / 100f : x + lerpX * scale / 100f, y + lerpY * scale / 100f, edidframeId, offset, mod.offsetX, mod.offsetY, mod.advanceX, mod.flags);
							break;
						}
					}
					// Passes -1 as the other frame, so drawCells fades each cell's alpha by offset
					// instead of matching cells.
					drawCells(g, frameId, mirrored ? x - (float)partX * scale / 100f : x + (float)partX * scale / 100f, y + (float)partY * scale / 100f, -1, offset, mod.offsetX, mod.offsetY, mod.advanceX, mod.flags);
					break;
				}
				else if (mod != null)
				{
					// A disabled modifier still applies its fixed transform values, without
					// interpolation.
					drawFrame(g, frameId, (int)(x + (mirrored ? -partX : partX) * scale / 100f), (int)(y + partY * scale / 100f), mod.offsetX, mod.offsetY, mod.advanceX, mod.flags);
					break;
				}
			}
			if (scale == 100)
			{
				// The values 0, 100, 100 and -1 are the identity, so drawCell takes its direct
				// path unless the cell has a style.
				drawFrame(g, frameId, x + (mirrored ? -partX : partX), y + partY, 0, 100, 100, -1);
			}
			else
			{
				drawFrame(g, frameId, (int)(x + (mirrored ? -partX : partX) * scale / 100f), (int)(y + partY * scale / 100f), 0, 100, 100, -1);
			}
			// Only the single part that covers frame is drawn.
			break;
		}
	}
	
	public void drawFrame(Canvas2 g, int f, int x, int y, int colorIndex, int alpha, int scaleY, int blendColor)
	{
		int start = frameStart[f];
		int end = start + (frameSize[f] & 255);
		// One CharPosition is reused for every cell. decodeCell rewrites its position fields and
		// the transformed flag each time.
		CharPosition dec = new CharPosition();
		for (int i = start; i < end; i++)
		{
			decodeCell(i, true, dec);
			drawCell(g, f, dec, x, y, colorIndex, alpha, scaleY, blendColor);
		}
	}
	
	protected void drawCells(Canvas2 g, int frameID0, float dx, float dy, int frameID1, float state, int colorIndex, int alpha, int scaleY, int blendColor)
	{
		int i = frameStart[frameID0];
		int j = i + (frameSize[frameID0] & 255);
		CharPosition info0 = new CharPosition();
		CharPosition info1 = new CharPosition();
		for (; i < j; i++)
		{
			decodeCell(i, true, info0);
			boolean hasOther = false;
			// A match in frameID1 needs the same page, glyph and orientation. Only then does info1
			// hold that cell's data.
			if (frameID1 != -1) hasOther = findCell(frameID1, info0.page, info0.glyph, info0.orientation, info1);
			// Gives cells without a style identity values, so the lerps below have defined inputs.
			if (!info0.transformed)
			{
				info0.transformed = true;
				info0.pivotX = 0;
				info0.pivotY = 0;
				info0.rotation = 0;
				info0.scaleX = 100;
				info0.scaleY = 100;
				info0.color = -1;
			}
			if (hasOther && !info1.transformed)
			{
				info1.transformed = true;
				info1.pivotX = 0;
				info1.pivotY = 0;
				info1.rotation = 0;
				info1.scaleX = 100;
				info1.scaleY = 100;
				info1.color = -1;
			}
			if (hasOther)
			{
				info0.offsetX = lerp(info0.offsetX, info1.offsetX, state);
				info0.offsetY = lerp(info0.offsetY, info1.offsetY, state);
				info0.rotation = lerp(info0.rotation, info1.rotation, state);
				info0.scaleX = lerp(info0.scaleX, info1.scaleX, state);
				info0.scaleY = lerp(info0.scaleY, info1.scaleY, state);
				info0.color = blendColor(info0.color, info1.color, state);
			}
			else
			{
				// With no match, only alpha fades. For example, state 0.25 with color -1 gives
				// alpha 191.
				info0.color = blendColor(info0.color, info0.color & 0xFFFFFF, state);
			}
			drawCell(g, frameID0, info0, dx, dy, colorIndex, alpha, scaleY, blendColor);
		}
	}
	
	protected void drawCell(Canvas2 g, int f, CharPosition info, float dx, float dy, int colorIndex, int alpha, int scaleY, int blendColor)
	{
		BitmapFont font = pages[info.page];
		// Any non-identity extra value forces the transformed path, with identity per-cell values.
		if (!info.transformed && (colorIndex != 0 || alpha != 100 || scaleY != 100 || blendColor != -1))
		{
			info.transformed = true;
			info.rotation = 0;
			info.scaleX = 100;
			info.scaleY = 100;
			info.color = -1;
			info.pivotX = 0;
			info.pivotY = 0;
		}
		if (info.transformed)
		{
			// The transformed path needs g to be a BatchCanvas; otherwise the cast throws
			// ClassCastException.
			BatchCanvas batch = (BatchCanvas)g;
			
			float b = font.getWidth(info.glyph);
			float r = font.getHeight(info.glyph);
			int tx = info.pivotX;
			int ty = info.pivotY;
			// Four corners as (x, y, 1) rows: (0,r), (b,r), (0,0) and (b,0), with b the glyph
			// width and r its height.
			float[] verts = { 0, r, 1, b, 
								r, 1, 0, 0, 
								1, b, 0, 1 };
			if (tx != 0 || ty != 0)
			{
				// Moves the pivot to the origin, so the scale and rotation below act around it.
				float[] mat = { 1, 0, 0, 0, 1, 0, -tx, -ty, 1 };
				multiplyMatrix(verts, 4, 3, mat);
			}
			if ((info.orientation & 2) != 0)
			{
				verts[0] = - verts[0];
				verts[3] = - verts[3];
				verts[6] = - verts[6];
				verts[9] = - verts[9];
			}
			if ((info.orientation & 1) != 0)
			{
				verts[1] = - verts[1];
				verts[4] = - verts[4];
				verts[7] = - verts[7];
				verts[10] = - verts[10];
			}
			if (info.scaleX != 100 || info.scaleY != 100)
			{
				// Combines the cell's percentage with the global scale: scaleX 200 and scale 50
				// give 200*50/10000 = 1.0.
				float[] mat = new float[]{(float)info.scaleX * scale / 10000, 0, 0, 0, (float)info.scaleY * scale / 10000, 0, 0, 0, 1};
				multiplyMatrix(verts, 4, 3, mat);
			}
			if (info.rotation != 0)
			{
				// Brings negative angles into range, so -90 becomes 270.
				int rz = (info.rotation % 360 + 360) % 360;
				float sine = GameUtil.sinDeg(rz) / 10000f;
				float cosine = GameUtil.cosDeg(rz) / 10000f;
				float[] mat = {cosine, - sine, 0, sine, cosine, 0, 0, 0, 1};
				multiplyMatrix(verts, 4, 3, mat);
			}
			float offsetX = info.offsetX;
			float offsetY = info.offsetY;
			if (((info.orientation & 2) != 0)) offsetX = offsetX + b;
			if (((info.orientation & 1) != 0)) offsetY = offsetY + r;
			float[] mat = { 1, 0, 0, 0, 1, 0, offsetX * (float)scale / 100, offsetY * (float)scale / 100, 1 };
			multiplyMatrix(verts, 4, 3, mat);
			
			// Applied after the cell offset, so alpha and scaleY (as percentages) also scale the
			// cell's position relative to the part origin.
			if (alpha != 100 || scaleY != 100)
			{
				float[] mats = new float[]{(float)alpha / 100, 0, 0, 0, (float)scaleY / 100, 0, 0, 0, 1};
				SpriteSheet.multiplyMatrix(verts, 4, 3, mats);
			}
			// colorIndex is used as an angle in degrees here, so it also rotates around the part
			// origin.
			if (colorIndex != 0)
			{
				int rz = (colorIndex % 360 + 360) % 360;
				float sine = GameUtil.sinDeg(rz) / 10000f;
				float cosine = GameUtil.cosDeg(rz) / 10000f;
				float[] mats = new float[]{cosine, - sine, 0, sine, cosine, 0, 0, 0, 1};
				SpriteSheet.multiplyMatrix(verts, 4, 3, mats);
			}
			int color = info.color;
			if (blendColor != -1) color = SpriteSheet.modulateColor(color, blendColor);
			
			
			// The x flip happens after every local transform but before dx is added, because
			// drawAt has already mirrored dx.
			if (mirrored)
			{
				verts[0] = - verts[0];
				verts[3] = - verts[3];
				verts[6] = - verts[6];
				verts[9] = - verts[9];
			}
			verts[0] += dx;
			verts[3] += dx;
			verts[6] += dx;
			verts[9] += dx;
			verts[1] += dy;
			verts[4] += dy;
			verts[7] += dy;
			verts[10] += dy;
			// y is negated after dy is added, so each corner passed on is -(local y + dy).
			verts[1] = -verts[1];
			verts[4] = -verts[4];
			verts[7] = -verts[7];
			verts[10] = -verts[10];
			batch.drawTransformedRegion(font.getTexture(), info.glyph, (int)verts[0], (int)verts[1], (int)verts[3], (int)verts[4], (int)verts[6], (int)verts[7], (int)verts[9], (int)verts[10], color);
			return;
		}
		// The direct path mirrors by changing info in place: it negates offsetX and maps the
		// orientation.
		if (mirrored)
		{
			info.offsetX = -info.offsetX;
			info.orientation = mirrorOrientation(info.orientation);
		}
		if (scale == 100) font.drawAnchored(g, info.glyph, (int)(dx + info.offsetX), (int)(dy + info.offsetY), info.orientation, mirrored);
		else
		{
			int a, b;
			a = font.getWidth(info.glyph);
			b = font.getHeight(info.glyph);
			int c = info.orientation;
			// Orientations 4 to 7 swap the width and height used for the scaled box.
			if (c >= 4) { int tmp = a; a = b; b = tmp; }
			int width = a * scale / 100;
			int height = b * scale / 100;
			int x = (int)(dx + info.offsetX * scale / 100);
			int y = (int)(dy + info.offsetY * scale / 100);
			font.drawAligned(g, info.glyph, x, y, width, height, c, mirrored ? 24 : 20);
		}
	}
	
	/**
	 * Decodes only page, glyph and orientation for each cell, and fully decodes the first match.
	 * When it returns false, info holds fields from the last scanned cell, and callers ignore it.
	 */
	protected boolean findCell(int frame, int fontID, int charID, int flag, CharPosition info)
	{
		int i = frameStart[frame];
		int j = i + (frameSize[frame] & 255);
		for (; i < j; i++)
		{
			int data = cellData[i];
			switch (format)
			{
			case 0:
			  info.page = data >> 29 & 7;
			  info.glyph = data >> 21 & 255;
			  info.orientation = data >> 18 & 7;
			  break;
			case 1:
			  info.page = data >> 27 & 31;
			  info.glyph = data >> 19 & 255;
			  info.orientation = data >> 16 & 7;
			  break;
			case 2:
			  short extra = cellParams[i];
			  info.page = data >> 27 & 31;
			  info.glyph = data >> 19 & 255;
			  info.orientation = data >> 16 & 7;
			  break;
			case 3:
			  short extra1 = cellParams[i];
			  info.page = data >> 27 & 31;
			  info.glyph = data >> 15 & 4095;
			  info.orientation = data >> 12 & 7;
			}
			if (info.page != fontID || info.glyph != charID || info.orientation != flag) continue;
			decodeCell(i, true, info);
			return true;
		}
		return false;
	}
	
	public int getSequenceCount()
	{
		return sequenceStart.length;
	}
	
	/**
	 * The sum is computed once and then cached. For example, parts with durations 3 and 2 give 5.
	 */
	public int getSequenceDuration(int s)
	{
		short w = durationCache[s];
		if (w == -1)
		{
			w = 0;
			int i = sequenceStart[s];
			int cellCount = sequenceSize[s] & 255;
			for (int j = i; i < j + cellCount; i++)
			{
				w += getCellDuration(i);
			}
			durationCache[s] = w;
		}
		return w;
	}
	
	/**
	 * A modifier's height replaces the 4-bit duration, which otherwise ranges from 0 to 15.
	 */
	public int getCellDuration(int i)
	{
		if (transforms != null)
		{
			GlyphMetrics mod = transforms[i];
			if (mod != null)
			{
				return mod.height;
			}
		}
		return partData[i] & 15;
	}

	protected void decodeCell(int i, boolean fill, CharPosition moduleds)
	{
		int data = cellData[i];
		switch(format)
		{
		  // Format 0 uses a 3-bit page (29-31), an 8-bit glyph (21-28), a 3-bit orientation
		  // (18-20) and signed 9-bit offsets in 9-17 and 0-8, from -256 to 255.
		  case 0:
			moduleds.page = data >> 29 & 7;
			moduleds.glyph = data >> 21 & 255;
			moduleds.orientation = data >> 18 & 7;
			int ofX = data >> 9 & 511;
			if (ofX > 255) ofX -= 512;
			moduleds.offsetX = ofX;
			int ofY = data & 511;
			if (ofY > 255) ofY -= 512;
			moduleds.offsetY = ofY;
		    break;
		  // Format 1 uses a 5-bit page, an 8-bit glyph, a 3-bit orientation and signed 8-bit
		  // offsets, from -128 to 127.
		  case 1:
			moduleds.page = data >> 27 & 31;
			moduleds.glyph = data >> 19 & 255;
			moduleds.orientation = data >> 16 & 7;
			ofX = data >> 8 & 255;
			if (ofX > 127) ofX -= 256;
			moduleds.offsetX = ofX;
			ofY = data & 255;
			if (ofY > 127) ofY -= 256;
			moduleds.offsetY = ofY;
		    break;
		  // Format 2 takes a signed 16-bit offsetX from the low half of the word and offsetY from
		  // the cell's short.
		  case 2:
			short extra = cellParams[i];
			moduleds.page = data >> 27 & 31;
			moduleds.glyph = data >> 19 & 255;
			moduleds.orientation = data >> 16 & 7;
			moduleds.offsetX = data & 65535;
			if (moduleds.offsetX > 32767) moduleds.offsetX -= 65536;
			moduleds.offsetY = extra;
			if (moduleds.offsetY > 32767) moduleds.offsetY -= 65536;
		    break;
		  // Format 3 uses a 12-bit glyph. offsetX is 14 bits, made of the word's low 12 bits
		  // followed by the top 2 bits of the short. For example, 0xFFF with top bits 3 gives
		  // 16383, which becomes -1.
		  case 3:
			short extra1 = cellParams[i];
			int hi = extra1 & 65535;
			moduleds.page = data >> 27 & 31;
			moduleds.glyph = data >> 15 & 4095;
			moduleds.orientation = data >> 12 & 7;
			moduleds.offsetX = (data & 4095) << 2 | hi >> 14;
			if (moduleds.offsetX > 8191) moduleds.offsetX -= 16384;
			moduleds.offsetY = hi & 16383;
			if (moduleds.offsetY >= 8191) moduleds.offsetY -= 16384;
		    break;
		}
		// Styles apply only when fill is set and the orientation is below 4. Otherwise transformed
		// is cleared, so a reused CharPosition never keeps an earlier style.
		if (fill && moduleds.orientation < 4 && cellStyles != null && cellStyles[i] != null)
		{
			GlyphPlacement dscr = cellStyles[i];
			moduleds.transformed = true;
			moduleds.pivotX = dscr.sourceX;
			moduleds.pivotY = dscr.sourceY;
			moduleds.rotation = dscr.offsetX;
			moduleds.scaleX = dscr.advance;
			moduleds.scaleY = dscr.lineHeight;
			moduleds.color = dscr.kernIndex;
		}
		else
		{
			moduleds.transformed = false;
		}
	}
	
	public static int lerp(int a, int b, float t)
	{
		// Truncates toward zero. A t outside 0 to 1 extrapolates instead of clamping.
		return (int)((a + (b - a) * t));
	}
	
	public static int mirrorOrientation(int orientation)
	{
		// Swaps 0 with 2, 1 with 3, 4 with 5 and 6 with 7, and leaves other values unchanged.
		// Applying it twice returns the input for 0 to 7.
		switch (orientation)
		{
		case 1: return 3;
		case 2: return 0;
		case 3: return 1;
		case 4: return 5;
		case 5: return 4;
		case 6: return 7;
		case 7: return 6;
		case 0: return 2;
		default: return orientation;
		}
	}
}
