/*
 * Records drawing calls of a Canvas2-style API into a list of QuadBatch objects and replays them
 * with OpenGL ES in renderBatches. Each batch takes a snapshot of the origin, scale and clip in
 * effect when it is opened. translate, setScale, setClip and clipRect retarget the current batch
 * while it is still empty, and otherwise open a new one at the end of the list. Shapes become
 * short vertex coordinates with y negated and are appended to the current batch, and isVisible
 * drops draws that fall outside the clip. Batches of another canvas can be merged in, or cloned
 * with an offset and a clip.
 */
package app.atlas;

import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import com.tordetix.sanguo.GameMainCanvas;

import app.ui.Bitmap2;
import app.ui.Canvas2;
import app.ui.Font;

public class BatchCanvas  extends Canvas2 
{
	/**
	 * Batches in render order; newBatch appends at the end, and the append methods put the current
	 * batch back at the end.
	 */
	protected List<QuadBatch> batches;
	/**
	 * Batch that receives new draws; it carries the origin, scale and clip current when newBatch
	 * opened it.
	 */
	protected QuadBatch batch;
	protected int color;
	protected float originX;
	protected float originY;
	protected float scale;
	protected Rectangle clip;
	/**
	 * Created once per canvas and handed to every batch it opens; reset keeps it.
	 */
	protected QuadStore pool;
	/**
	 * When false, isVisible checks whether a draw lies fully inside the clip. refreshClip,
	 * translate and setScale set it true, which stops that check until setClip clears it again.
	 */
	protected boolean dirty;
	protected Typeface typeface;
	protected int textSize;
	/**
	 * Screen size in pixels; sets the viewport and decides whether a clip covers the whole screen.
	 */
	public static int width, height;
	public static int frameCount;
	public static float prevx, prevy, prevscale;
	public static Texture prevTexture;
	public static int prevtexid;
	public static Rectangle prevclip;
	/**
	 * Chooses the right edge of fillRect: x+rx-1 when true, x+rx when false.
	 */
	public static boolean useWideQuad = true;
	/**
	 * When set, setClip compares a clip against the screen size divided by the scale.
	 */
	public static boolean fullscreen;
	/**
	 * In permanent mode the merging methods throw, and drawSlot marks the slot's buffers as not
	 * ready.
	 */
	public boolean permanent = false;
	protected int defaultColor;
	/**
	 * Scratch buffer shared by all instances; drawLine, drawRect, fillRect and fillTriangle
	 * overwrite it on each call before passing it to the batch.
	 */
	protected static short[] vertBuffer = new short[24];
	
	/**
	 * These three fields memoize computeCornerOffsets; the last four memoize arcVertices.
	 */
	private int[] cacheXs;
	private int cacheWidth;
	private int cacheHeight;
	private short[] cachePoints;
	private int cacheRx;
	private int cacheRy;
	private int cacheAngle;
	private int cacheSteps;

	/**
	 * Releases only batches whose render state is this canvas; others are just removed from the
	 * list. The batch field still points at the old batch afterwards, which is why reset opens a
	 * fresh one.
	 */
	public void release()
	{
		int _count = this.batches.size();
		for (int _i = 0; _i < _count; _i++)
		{
			QuadBatch _b = this.batches.get(_i);
			if (_b.getRenderState() == this)
				_b.release();
		}
		this.batches.clear();
	}
	
	// Quarter-ellipse outline points (x, y pairs), cached for the last size.
	private int[] computeCornerOffsets(int arcWidth, int arcHeight) {
		// Keyed only by size; the cached array is returned as is, so callers copy values out
		// instead of changing it.
		if (this.cacheXs != null && this.cacheWidth == arcWidth
				&& this.cacheHeight == arcHeight) {
			return this.cacheXs;
		}
		int[] xs = null;
		float aaa = (float) (arcWidth * arcWidth);
		float bbb = (float) (arcHeight * arcHeight);
		// Walks the longer axis one pixel at a time and solves x²/a²+y²/b²=1 for the other
		// coordinate, so the quarter has no gaps. Example arcWidth 3, arcHeight 4: y runs 0..4, x
		// = round(sqrt((144-9y²)/16)) gives 3,3,3,2,0, so xs = [3,0,3,1,3,2,2,3,0,4].
		if (arcWidth < arcHeight) {
			xs = new int[2 * (arcHeight + 1)];
			xs[0] = arcWidth;
			xs[1] = 0;
			for (int i = 1; i <= arcHeight; i++) {
				xs[i * 2 + 1] = i;
				xs[i * 2] = (int) Math.round(Math.sqrt((aaa * bbb - (float)(i * i) * aaa) / bbb));
			}
		} else {
			xs = new int[2 * (arcWidth + 1)];
			xs[0] = 0;
			xs[1] = arcHeight;
			for (int i = 1; i <= arcWidth; i++) {
				xs[i * 2] = i;
				xs[i * 2 + 1] = (int) Math.round(Math.sqrt((aaa * bbb - (float)(i * i) * bbb) / aaa));
			}
		}
		this.cacheXs = xs;
		this.cacheWidth = arcWidth;
		this.cacheHeight = arcHeight;
		return xs;
	}

	// Returns false when the area is outside the clip; starts a new batch when
	// the area is not fully inside the clip of the current batch.
	protected boolean isVisible(int x, int y, int rx, int ry) {
		// The test uses translated coordinates: the origin is added but the scale is not. Example:
		// clip (0,0,100,100), origin (50,0), x=60, rx=10 puts the area at 110, so there is no
		// intersection and the draw is skipped.
		if (this.clip != null) {
			if (!this.clip.intersects((int) ((float) x + this.originX),
					(int) ((float) y + this.originY), rx, ry)) {
				return false;
			}
		}
		// Runs only after setClip kept the current batch. The first draw sticking out of the clip
		// moves later draws into a batch with the new clip, and refreshClip sets dirty, so this
		// check runs at most once per setClip.
		if (!this.dirty && this.clip != null) {
			if (!this.clip.contains((int)((float) x + this.originX), (int)((float) y + this.originY), rx, ry))
				this.refreshClip();
		}
		return true;
	}
    
	/**
	 * Starts with opaque white, no translation, scale 1 and no clip; the first batch is opened
	 * after these are set, so it carries them.
	 */
	public BatchCanvas()
	{
		this.batches = new ArrayList<QuadBatch>();
		this.setFont(Font.createDefault());
		this.color = 0xFFFFFFFF;
		this.originX = 0f;
		this.originY = 0f;
		this.scale = 1f;
		this.clip = null;
		this.defaultColor = 0xFFFFFFFF;
		this.pool = new QuadStore(100);
		this.newBatch();
		this.dirty = true;
	}
	
	public void reset()
	{
		// Drops all recorded batches, then restores the constructor's defaults and opens a fresh
		// batch with them.
		this.release();
		this.setFont(Font.createDefault());
		this.color = 0xFFFFFFFF;
		this.originX = 0f;
		this.originY = 0f;
		this.scale = 1f;
		this.clip = null;
		this.defaultColor = 0xFFFFFFFF;
		this.newBatch();
		this.dirty = true;
	}
	
	/**
	 * Works like the four-argument drawString but adds 1 or 2 pixels to each anchor shift and
	 * tests a box 2 pixels wider and taller, leaving room for the border. Example: anchor 40
	 * (8|32, right-bottom) on a 50-pixel-wide string moves x left by 52. Combinations that match
	 * no case, such as 5, leave the coordinate unchanged.
	 */
	public void drawString(String str, int x, int y, int anchor, int borderColor)
	{
		GlyphFont font = GlyphCache.getFont(typeface, textSize);
		// 20: left | top
		if (anchor == 0) anchor = 20;
		// horizontal part: 4 left, 1 center, 8 right
		switch(anchor & 0xd) {
		case 4:
			break;
		case 1:
			x -= font.measureWidth(str, textSize)/2+1;
			break;
		case 8:
			x -= font.measureWidth(str, textSize)+2;
			break;
		}
		// vertical part: 16 top, 2 center, 64 baseline, 32 bottom
		switch(anchor & 0x72) {
		case 16:
			break;
		case 2:
			y -= (font.scaleHeight(textSize)/2+1);
			break;
		case 64:
			throw new IllegalArgumentException("this option is not allowed.");
		case 32:
			y -= font.scaleHeight(textSize)+2;
			break;
		}
		
		if (clip != null) {
			if (!isVisible(x, y,  font.measureWidth(str, textSize)+2,
				font.scaleHeight(textSize)+2))
				return;
		}
		// A border with zero alpha is made fully opaque, the same rule setColor applies.
		if ((borderColor&0xff000000) == 0) {
			borderColor |= 0xff000000;
		}
		font.drawText(this, str, x, y, this.color, borderColor, this.textSize);
	}
	
	public void appendBatches(BatchCanvas arg)
	{
		if (this.permanent) throw new IllegalArgumentException("this method can't be used in permanent context.");
		
		// Merges each non-empty batch of arg into the current batch instead of adding list
		// entries; empty ones are skipped.
		for (int i = 0, cnt = arg.batches.size(); i < cnt; i++)
		{
			QuadBatch src = arg.batches.get(i);
			if (src.isEmpty() == false)
				this.batch.appendBatch(src);
		}
	}
	
	public void drawSlot(QuadBatch.DrawCall src, int count)
	{
		// The slot's texture-coordinate and vertex buffers are flagged not ready before the call
		// is appended.
		if (this.permanent)
		{
			src.texCoords.setReady(false);
			src.vertices.setReady(false);
		}
		this.batch.appendCall(src, count);
	}
	
	public void appendWithOffset(BatchCanvas arg, int x, int y)
	{
		if (this.permanent) throw new IllegalArgumentException("this method can't be used in permanent context.");
		
		// Relies on the current batch being the last entry. An empty current batch is removed, so
		// the clones land in its place and no empty entry sits before them.
		if (this.batch.isEmpty())
			this.batches.remove(this.batches.size() - 1);
		for (int i = 0, cnt = arg.batches.size(); i < cnt; i++)
		{
			QuadBatch src = arg.batches.get(i);
			if (src.isEmpty() == false)
			{
				// Each clone is shifted by x,y and takes this canvas's clip unchanged.
				QuadBatch b = src.clone();
				b.setOffsetX(x);
				b.setOffsetY(y);
				b.setClip(this.clip);
				this.batches.add(b);
			}
		}
		// Puts the empty current batch back at the end, or opens a new one after the clones, so
		// later draws render after the appended ones.
		if (this.batch.isEmpty())
			this.batches.add(this.batch);
		else
			this.newBatch();
	}
	
	public void appendWithClip(BatchCanvas arg, int x, int y)
	{
		if (this.permanent) throw new IllegalArgumentException("this method can't be used in permanent context.");
		
		if (this.batch.isEmpty())
			this.batches.remove(this.batches.size() - 1);
		for (int i = 0, cnt = arg.batches.size(); i < cnt; i++)
		{
			QuadBatch src = arg.batches.get(i);
			if (src.isEmpty() == false)
			{
				QuadBatch b = src.clone();
				b.setOffsetX(x);
				b.setOffsetY(y);
				// Unlike appendWithOffset, the clip is divided by each clone's scale. Example:
				// clip (100,50,200,80) on a clone with scale 2 becomes (50,25,100,40); fractions
				// are truncated.
				if (this.clip == null)
					b.setClip(null);
				else
					b.setClip(new Rectangle((int)(this.clip.x/b.getScale()), (int)(this.clip.y/b.getScale()), (int)(this.clip.width/b.getScale()), (int)(this.clip.height/b.getScale())));
				this.batches.add(b);
			}
		}
		if (this.batch.isEmpty())
			this.batches.add(this.batch);
		else
			this.newBatch();
	}
	
	public void drawImage(QuadBatch2 t, int i, int k, int x, int y)
	{
		this.drawImageAt(t, i, k, x, y, this.defaultColor);
	}

	public void drawImageAt(QuadBatch2 t, int i, int k, int x, int y, int argb)
	{
		// Visibility is tested only when a clip is set, using the region's own size; drawing is
		// left to the batch.
		if (this.clip != null)
		{
			int w, h;
			if (k >= 4)
			{
				// rotated by a quarter turn: width and height swap
				w = t.getHeight(i);
				h = t.getWidth(i);
			}
			else
			{
				w = t.getWidth(i);
				h = t.getHeight(i);
			}
			{
				if (this.isVisible(x, y, w, h) == false)
					return;
			}
		}
		this.batch.drawRegion(t, i, k, x, y, argb);
	}
	
	public void drawRegion(QuadBatch2 t, int i, int k, int x, int y, int w, int h)
	{
		this.drawRegionClipped(t, i, k, x, y, w, h, this.defaultColor);
	}
	
	public void drawRegionClipped(QuadBatch2 t, int i, int k, int x, int y, int w, int h, int argb)
	{
		// A w or h of -1 falls back to the region's width or height for the test only; the raw
		// values go on to the batch.
		if (this.clip != null)
		{
			int rw, rh;
			if (k >= 4)
			{
				// rotated by a quarter turn: width and height swap
				rw = (h != -1) ? h : t.getHeight(i);
				rh = (w != -1) ? w : t.getWidth(i);
			}
			else
			{
				rw = (w != -1) ? w : t.getWidth(i);
				rh = (h != -1) ? h : t.getHeight(i);
			}
			{
				if (this.isVisible(x, y, rw, rh) == false)
					return;
			}
		}
		this.batch.drawRegionAt(t, i, k, x, y, w, h, argb);
	}
	
	public void drawTransformedRegion(QuadBatch2 t, int index, int trans, int x,
			int y, int cx,
            int cy, int argb, int c, int tex, int color)
    {
        // Passed straight to the batch with no visibility test, so it is never skipped and never
        // opens a clip batch.
        this.batch.drawQuad(t, index, trans, x, y, cx, cy, argb, c, tex, color);
    }
	
	// Ellipse points relative to the center, cached for the last arguments.
	public short[] arcVertices(int width, int height, int startAngle, int steps)
    {
        // Produces one point per degree from startAngle, steps+1 points in all, using half the
        // width and height as radii, truncated to short, with y positive going up. Example: width
        // 20, height 10, startAngle 0, steps 90 gives (10,0) first and (0,5) last.
        if (this.cachePoints != null &&
            this.cacheRx == width && this.cacheRy == height &&
            this.cacheAngle == startAngle && this.cacheSteps == steps)
            return this.cachePoints;
        
        short[] v = new short[2 * (steps + 1)];
        int halfWidth = width / 2;
        int halfHeight = height / 2;
        for (int i = 0; i <= steps; i++)
        {
            // The angle is wrapped into 0..359 before being converted to radians.
            int angs = (startAngle + i) % 360;
            double angr = angs * Math.PI / 180.0f;
            v[i * 2] = (short)(halfWidth * Math.cos(angr));
            v[i * 2 + 1] = (short)(halfHeight * Math.sin(angr));
        }
        
        this.cachePoints = v;
        this.cacheRx = width;
        this.cacheRy = height;
        this.cacheAngle = startAngle;
        this.cacheSteps = steps;
        return v;
    }
	
	public int getVertexCount()
	{
		// Total number of recorded calls across all batches.
		int cnt = 0;
		for (int i = 0; i < this.batches.size(); i++)
			cnt += this.batches.get(i).calls.size();
		return cnt;
	}
	
	public int getBatchCount()
	{
		return this.batches.size();
	}
	
	public float getScale()
	{
		return this.scale;
	}
	
	protected boolean isClipContained(Rectangle c1, Rectangle c2)
	{
		// A null clip means unclipped, so it contains any clip; an unclipped c2 is contained only
		// by an unclipped c1.
		if (c1 == null) return true;
		if (c2 == null) return false;
		return c1.containsRect(c2);
	}
	
	protected void newBatch()
	{
		// Flushes the previous batch before the new one is appended. The new batch snapshots
		// origin, scale, clip and the shared pool, and is tagged with this canvas so release
		// recognises it.
		if (this.batch != null)
			this.batch.flush();
		this.batch = new QuadBatch(this.originX, this.originY, this.scale, this.clip, this.pool);
		this.batch.setRenderState(this);
		this.batches.add(this.batch);
	}
	
	public void setScale(float x)
	{
		this.scale = x;
		// An empty current batch simply adopts the new scale; one holding draws is closed and a
		// new batch opened.
		if (this.batch.getScale() != this.scale)
		{
			if (batch.isEmpty())
				batch.setScale(this.scale);
			else
			{
				this.newBatch();
				this.dirty = true;
			}
		}
	}
	
	public void translate(float x, float y)
	{
		// Offsets accumulate: translate(10,5) twice from the start gives an origin of (20,10). An
		// empty batch is moved; one holding draws starts a new batch.
		this.originX += x;
		this.originY += y;
		if (this.batch.getPosX() != this.originX || this.batch.getPosY() != this.originY)
		{
			if (batch.isEmpty())
			{
				this.batch.setPosX(this.originX);
				this.batch.setPosY(this.originY);
			}
			else
			{
				this.newBatch();
				this.dirty = true;
			}
		}
	}
	
	@Override
	public void clipRect(int x, int y, int w, int h)
	{
		// Narrows the clip instead of replacing it: the intersection with the existing clip goes
		// to setClip, which may still turn a full-screen result into no clip.
		if (this.clip == null)
			this.setClip(x, y, w, h);
		else
		{
			Rectangle r = new Rectangle(x, y, w, h);
			r.intersect(this.clip);
			this.setClip(r.x, r.y, r.width, r.height);
		}
	}

	@Override
	public void drawArc(int x, int y, int rx, int ry, int startAngle, int steps)
	{
        if (this.isVisible(x, y, rx, ry) == false)
            return;
        
        // Arc points are copied into a new array shifted by x and by -y, because vertex y points
        // up; the cached array stays untouched.
        short[] v = this.arcVertices(rx, ry, startAngle, steps);
        short[] dst = new short[v.length];
        for (int i = 0, cnt = dst.length; i < cnt; i+=2)
        {
            dst[i] = (short)(v[i] + x);
            dst[i+1] = (short)(v[i+1] - y);
        }
        this.batch.drawIndexed(dst, 0, dst.length, this.color);
	}

	@Override
	public void drawImage(Bitmap2 img, int x, int y, int anchor)
	{
		throw new IllegalArgumentException("this method can't be used.");
	}

	@Override
	public void drawLine(int x1, int y1, int x2, int y2)
	{
		// The result is ignored, so the line is never skipped. The call is kept for its side
		// effect, which can open a batch with the current clip.
		this.isVisible(0, 0, width, height);
		// vertex y axis points up
        vertBuffer[0] = (short)x1;
		vertBuffer[1] = (short)(-y1);
		vertBuffer[2] = (short)x2;
		vertBuffer[3] = (short)(-y2);
		this.batch.drawIndexed(vertBuffer, 0, 4, this.color);
	}

	@Override
	public void drawRGB(int[] rgbData, int offset, int scanlength, int x, int y,
			int width, int height, boolean processAlpha)
	{
		throw new IllegalArgumentException("this method can't be used.");
	}

	@Override
	public void drawRect(int x, int y, int rx, int ry)
	{
        if (this.isVisible(x, y, rx, ry) == false)
            return;
        
        // Closed outline of five points; the last point lies one pixel left of the first. Example:
        // x=10, y=20, rx=5, ry=3 gives (10,-20),(10,-22),(14,-22),(14,-20),(9,-20).
        int top = -y;
        vertBuffer[0] = (short)x;
        vertBuffer[1] = (short)top;
        vertBuffer[2] = (short)x;
        vertBuffer[3] = (short)(top-ry+1);
        vertBuffer[4] = (short)(x+rx-1);
        vertBuffer[5] = (short)(top-ry+1);
        vertBuffer[6] = (short)(x+rx-1);
        vertBuffer[7] = (short)top;
        vertBuffer[8] = (short)(x-1);
        vertBuffer[9] = (short)top;
        this.batch.drawIndexed(vertBuffer, 0, 10, this.color);
	}

	@Override
	public void drawRoundRect(int x, int y, int rx, int ry, int arcWidth, int arcHeight)
	{
        if (this.isVisible(x, y, rx, ry) == false)
            return;

        // f is the x of the left arc centers. e becomes the x of the right arc centers after the
        // decrement below, so the outermost point lands on the last column, x+rx-1.
        int f = x + arcWidth;
        int e = x + rx - arcWidth;
        // The straight edges stop arcWidth or arcHeight short of the corners, where the arcs take
        // over; each drawLine makes its own visibility call.
        this.drawLine(x + arcWidth, y, x + rx - arcWidth, y);
        this.drawLine(x + arcWidth, y+ry-1, x + rx - arcWidth, y+ry-1);
        this.drawLine(x, y+arcHeight, x, y+ry-arcHeight);
        this.drawLine(x+rx-1, y+arcHeight, x+rx-1, y+ry-arcHeight);
        int[] xs = this.computeCornerOffsets(arcWidth, arcHeight);
        short[] v = new short[xs.length];
        for (int i = 0; i < v.length; i += 2)
        {
            v[i] = (short)(f - xs[i]);
            // The top corners are centered arcHeight below y, and adding the offset's y moves
            // points up toward the top edge.
            v[i+1] = (short)(- y - arcHeight + xs[i+1]);
        }
        this.batch.drawIndexed(v, 0, v.length, this.color);
        
        e--;
        for (int i = 0; i < v.length; i+=2)
        {
            v[i] = (short)(e + xs[i]);
            v[i + 1] = (short)(- y - arcHeight + xs[i + 1]);
        }
        this.batch.drawIndexed(v, 0, v.length, this.color);
        
        // The bottom corners are centered on row y+ry-arcHeight-1, and the offsets now move points
        // down to the last row.
        y += ry - arcHeight;
        y--;
        for (int i = 0; i < v.length; i += 2)
        {
            v[i] = (short)(f - xs[i]);
            v[i + 1] = (short)(- y - xs[i + 1]);
        }
        this.batch.drawIndexed(v, 0, v.length, this.color);
        
        for (int i = 0; i < v.length; i+=2)
        {
            v[i] = (short)(e + xs[i]);
            v[i + 1] = (short)(- y - xs[i+1]);
            
        }
        this.batch.drawIndexed(v, 0, v.length, this.color);
	}

	@Override
	public void drawString(String str, int x, int y, int anchor)
	{
		GlyphFont font = null;
		font = GlyphCache.getFont(typeface, textSize);
		// 20: left | top
		if (anchor == 0) anchor = 20;
		
		// horizontal part: 4 left, 1 center, 8 right
		switch (anchor & 0xd)
		{
		case 4:
			break;
		case 1:
			// Shifts without border margins. Example: anchor 17 (center-top) on a 40-pixel-wide
			// string moves x left by 20. The baseline anchor 64 throws.
			x -= font.measureWidth(str, textSize) / 2;
			break;
		case 8:
			x -= font.measureWidth(str, textSize);
			break;
		}
		
		// vertical part: 16 top, 2 center, 64 baseline, 32 bottom
		switch (anchor & 0x72)
		{
		case 16:
			break;
		case 2:
			y -= font.scaleHeight(textSize) / 2;
			break;
		case 64:
			throw new IllegalArgumentException(
					"this option is not allowed.");
		case 32:
			y -= font.scaleHeight(textSize);
			break;
		}
		
		if (this.clip != null)
		{
			if (this.isVisible(x, y, font.measureWidth(str, textSize),
					font.scaleHeight(textSize)) == false)
				return;
		}

		font.drawTextSimple(this, str, x, y, this.color, textSize);
	}

	@Override
	public void fillRect(int x, int y, int rx, int ry)
	{
        if (this.isVisible(x, y, rx, ry) == false)
            return;

        // bottom = top-ry spans the full height. Example: x=0, y=0, rx=4, ry=2 with useWideQuad
        // gives triangles (0,0),(0,-2),(3,0) and (0,-2),(3,0),(3,-2), sharing a diagonal.
        int top = -y;
        int bottom = top - ry;
        // two triangles
        if (useWideQuad)
        {
            vertBuffer[0] = (short)x;
            vertBuffer[1] = (short)top;
            vertBuffer[2] = (short)x;
            vertBuffer[3] = (short)bottom;
            vertBuffer[4] = (short)(x+rx-1);
            vertBuffer[5] = (short)top;
            vertBuffer[6] = (short)x;
            vertBuffer[7] = (short)bottom;
            vertBuffer[8] = (short)(x+rx-1);
            vertBuffer[9] = (short)top;
            vertBuffer[10] = (short)(x+rx-1);
            vertBuffer[11] = (short)bottom;
        }
        else
        {
            vertBuffer[0] = (short)x;
            vertBuffer[1] = (short)top;
            vertBuffer[2] = (short)x;
            vertBuffer[3] = (short)bottom;
            vertBuffer[4] = (short)(x+rx);
            vertBuffer[5] = (short)top;
            vertBuffer[6] = (short)x;
            vertBuffer[7] = (short)bottom;
            vertBuffer[8] = (short)(x+rx);
            vertBuffer[9] = (short)top;
            vertBuffer[10] = (short)(x+rx);
            vertBuffer[11] = (short)bottom;
        }
        this.batch.appendVertices(vertBuffer, 0, 12, this.color);
	}

	@Override
	public void fillRoundRect(int x, int y, int rx, int ry, int arcWidth, int arcHeight)
	{
		// The top and bottom bands run between the corners and are arcHeight tall; the middle band
		// is full width. Each band is clip-tested on its own, but the corner triangles are not.
		this.fillRect(x + arcWidth, y, rx-arcWidth-arcWidth, arcHeight);
        this.fillRect(x + arcWidth, y+ry-arcHeight, rx-arcWidth-arcWidth, arcHeight);
        this.fillRect(x, y+arcHeight, rx, ry-arcHeight-arcHeight);
        
        int[] dst = this.computeCornerOffsets(arcWidth, arcHeight);
        
        // corners as triangle fans around each corner center
        int y2 = y + ry - arcHeight;
        y += arcHeight;
        // One triangle for each consecutive pair of quarter-ellipse points, fanned from the corner
        // center. Example: arcWidth 3, arcHeight 4 gives 5 points, so 4 triangles per corner.
        for (int j = 0, count = dst.length/2 - 1; j < count; j++)
        {
            this.fillTriangle(x+arcWidth, y, x+arcWidth-dst[j * 2], y-dst[j * 2 + 1], x+arcWidth-dst[j * 2 + 2], y-dst[j * 2 + 3]);
        }
        // x2 is the right corner center, x+rx-arcWidth, with no one-pixel shift, unlike
        // drawRoundRect.
        int x2 = x + rx;
        x2 -= arcWidth;
        for (int j = 0, count = dst.length/2 - 1; j < count; j++)
        {
            this.fillTriangle(x2, y, x2+dst[j * 2], y-dst[j * 2 + 1], x2+dst[j * 2 + 2], y-dst[j * 2 + 3]);
        }
        for (int j = 0, count = dst.length/2 - 1; j < count; j++)
        {
            this.fillTriangle(x+arcWidth, y2, x+arcWidth-dst[j * 2], y2+dst[j * 2 + 1], x+arcWidth-dst[j * 2 + 2], y2+dst[j * 2 + 3]);
        }
        for (int j = 0, count = dst.length/2 - 1; j < count; j++)
        {
            this.fillTriangle(x2, y2, x2+dst[j * 2], y2+dst[j * 2 + 1], x2+dst[j * 2 + 2], y2+dst[j * 2 + 3]);
        }
	}

	@Override
	public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3)
	{
        // No visibility test; the y values are negated to match the vertex axis.
        vertBuffer[0] = (short)x1;
        vertBuffer[1] = (short)(-y1);
        vertBuffer[2] = (short)x2;
        vertBuffer[3] = (short)(-y2);
        vertBuffer[4] = (short)x3;
        vertBuffer[5] = (short)(-y3);
        this.batch.appendVertices(vertBuffer, 0, 6, this.color);
	}

	@Override
	public int getClipHeight()
	{
		// Without a clip it reports the scaled screen height when the scale is not 1, and the
		// static height otherwise.
		if (this.clip == null)
			return this.scale != 1f ? GameMainCanvas.scaledHeight : height;
		else
			return this.clip.height;
	}

	@Override
	public int getClipWidth()
	{
		if (this.clip == null)
			return this.scale != 1f ? GameMainCanvas.scaledWidth : width;
		else
			return this.clip.width;
	}

	@Override
	public int getClipX()
	{
		if (this.clip == null)
			return 0;
		else
			return this.clip.x;
	}

	@Override
	public int getClipY()
	{
		if (this.clip == null)
			return 0;
		else
			return this.clip.y;
	}

	@Override
	public int getTranslateX()
	{
		return (int)this.originX;
	}

	@Override
	public int getTranslateY()
	{
		return (int)this.originY;
	}

	@Override
	public void setClip(int x, int y, int w, int h)
	{
		// a clip that covers the whole screen is stored as no clip
		Rectangle clipping = null;
		// Example: width 800, height 480, fullscreen, scale 2: setClip(0,0,400,240) covers the
		// screen and is stored as null. Without fullscreen the clip is compared with the unscaled
		// size.
		if (fullscreen == false && (x > 0 || y > 0 || x + w < width || y + h < height) ||
			fullscreen && (x > 0 || y > 0 || x + w < width / this.scale || y + h < height / this.scale))
			clipping = new Rectangle(x, y, w, h);
		// An unchanged clip, both null or equal, returns early without touching batches or dirty.
		if (this.clip == clipping)
			return;
		if (this.clip != null && clipping != null && this.clip.equals(clipping))
			return;
		
		this.clip = clipping;
		
		// When the new clip lies inside the batch's clip, the batch can keep going; dirty is
		// cleared so isVisible opens a clipped batch for the first draw not inside the new clip.
		if (this.isClipContained(this.batch.getClip(), clipping))
			this.dirty = false;
		else
			this.refreshClip();
	}

	@Override
	public void setColor(int argb)
	{
		// Only zero alpha is forced opaque: 0x00FF0000 becomes 0xFFFF0000, while 0x80FF0000 is
		// kept because the sign-extended shift gives -128.
		if ((argb & 0xff000000) >> 24 == 0)
		{
			argb |= 0xFF000000;
		}
		this.color = argb;
	}

	@Override
	public void setFont(Font arg)
	{
		super.setFont(arg);
		// Caches the typeface and truncated text size that both drawString methods use to look up
		// GlyphCache fonts.
		this.typeface = arg.getPaint().getTypeface();
		this.textSize = (int)arg.getPaint().getTextSize();
	}

	@Override
	public void setStrokeStyle(int argb)
	{
		throw new IllegalArgumentException("this method can't be used.");
	}

	@Override
	public void translateBy(int x, int y)
	{
		this.translate((float) x, (float) y);
	}
	
	public void renderBatches(GL10 gl)
	{
		// The static render-state fields are reset each frame so nothing from the previous frame
		// carries over. Texturing is turned off and the viewport covers the whole screen.
		frameCount++;
		prevTexture = null;
		prevtexid = 0;
		prevx = 0f;
		prevclip = null;
		prevy = 0f;
		prevscale = 0f;
		gl.glDisable(GL10.GL_TEXTURE_2D);
		
		gl.glViewport(0, 0, width, height);
		
		// The current batch is flushed so its pending draws are included; empty batches are
		// skipped.
		if (this.batch != null)
			this.batch.flush();
		for (int i = 0, count = this.batches.size(); i < count; i++)
		{
			QuadBatch b = this.batches.get(i);
			if (b.isEmpty() == false)
			{
				b.render(gl);
			}
		}
	}
	
	public void refreshClip()
	{
		// An empty current batch just takes the clip; otherwise a new batch snapshots it. Setting
		// dirty either way ends isVisible's containment checks until the next setClip.
		if (this.batch.isEmpty())
			this.batch.setClip(this.clip);
		else
		{
			this.newBatch();
		}
		this.dirty = true;
	}
}
