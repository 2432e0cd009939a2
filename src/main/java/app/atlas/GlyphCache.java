/*
 * Keeps named sets of glyph images packed into fixed-size texture pages, along with a static pool
 * of recycled pages and a map of fonts keyed by text size. addGlyphs finds or creates a set by
 * name, and the set places a keyed group of glyphs on a page, remembering both the page and the
 * layout rectangles under that key. When Config.cacheToDisk is on, each placed group is also
 * written to a key-named file, and the file is deleted when the key is evicted or recycled. After
 * a new GL context is created, sets invalidate their pages and re-queue each key from its file;
 * after a context change, they only re-upload their pages. init must run before addGlyphs, reset,
 * releaseSet, removeGlyph or either context callback, because setsByName stays null until then.
 */
package app.atlas;

import android.content.Context;
import android.graphics.Typeface;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.ui.Config;

import javax.microedition.khronos.opengles.GL10;

/**
 * Manages caches of glyph images.
 */
public class GlyphCache {

    /**
     * Last context passed to onGlContextCreated or onGlContextChanged; recycle(true) and reset use
     * it to release pages and fonts.
     */
    protected static GL10 gl;
    /**
     * Null until init creates it; reset replaces it with an empty map.
     */
    protected static Map<String, GlyphSet> setsByName;
    protected static Map<Integer, GlyphFont> fontsBySize;
    /**
     * Pages that were reset and returned by recycle(false) or evictGlyph, reused by takeFreePage
     * only when their size matches exactly.
     */
    protected static List<TexturePacker> freePages = new ArrayList<TexturePacker>();
    /**
     * Set by init to the context's files directory; each cache file is named key + ".cache" inside
     * it.
     */
    protected static File cacheDir;
    /**
     * New pages for a set whose name is in here get linear filtering turned off.
     */
    protected static Set<String> persistedNames = new HashSet<String>();

    static {
        fontsBySize = new HashMap<Integer, GlyphFont>();
    }

    /**
     * Copied into each GlyphSet when it is constructed, so changing these later affects only sets
     * created afterwards.
     */
    public static int pageWidth = 1024;
    public static int pageHeight = 1024;

    protected static class GlyphSet {
        protected String name;
        protected List<TexturePacker> pages = new ArrayList<TexturePacker>();
        /**
         * -1 means the set has no page yet; otherwise this is the index in pages that getGlyphs
         * tries first.
         */
        protected int currentPage = -1;
        /**
         * Both maps share the same keys: pageByKey says where a group lives, and layoutByKey holds
         * its rectangles for freeing on eviction and re-queuing on restore.
         */
        protected Map<String, TexturePacker> pageByKey = new HashMap<String, TexturePacker>();
        protected Map<String, int[][]> layoutByKey = new HashMap<String, int[][]>();
        protected int pageWidth = GlyphCache.pageWidth;
        protected int pageHeight = GlyphCache.pageHeight;

        public void reload(GL10 gl) {
            for (TexturePacker page : this.pages) {
                if (page != null) {
                    page.upload(gl);
                }
            }
        }

        /**
         * With destroy true the pages are released on the static gl; otherwise they are reset and
         * pooled for reuse. Either way the set ends empty with currentPage -1, so the next
         * getGlyphs starts a fresh page 0.
         */
        public void recycle(boolean destroy) {
            for (int i = 0; i < this.pages.size(); i++) {
                if (destroy) {
                    this.pages.get(i).release(gl);
                } else {
                    this.pages.get(i).reset();
                    freePages.add(this.pages.get(i));
                }
            }
            this.pages.clear();
            this.currentPage = -1;
            if (Config.cacheToDisk) {
                for (String k : this.pageByKey.keySet()) {
                    GlyphCache.deleteCacheFile(k);
                }
            }
            this.pageByKey.clear();
            this.layoutByKey.clear();
        }

        /**
         * Every page is invalidated first, then each key is re-read from disk and queued with its
         * stored layout on the page it was placed on before, which is then uploaded.
         */
        public void restoreTextures(GL10 gl) {
            for (TexturePacker p : this.pages) {
                p.invalidate();
            }
            for (String key : this.pageByKey.keySet()) {
                AtlasItem[] sprites = GlyphCache.readCacheFile(key);

                // skip keys whose cache file could not be read
                if (sprites == null) {
                    continue;
                }

                int[][] layout = this.layoutByKey.get(key);
                TexturePacker picker = this.pageByKey.get(key);
                picker.queue(sprites, layout);
                picker.upload(gl);
            }
        }

        /**
         * Any existing entry for the key is evicted first so its space is freed before re-placing.
         * Placement then tries the current page, then every other page in circular order, then a
         * new page, and the page that took the glyphs becomes current.
         */
        public Texture getGlyphs(String key, AtlasItem[] glyphs, int[][] layout) {
            if (this.pageByKey.containsKey(key)) {
                this.evictGlyph(key);
            }

            if (this.currentPage == -1) {
                this.pages.add(GlyphCache.takeFreePage(this.pageWidth, this.pageHeight));
                if (GlyphCache.persistedNames.contains(this.name)) {
                    this.pages.get(this.pages.size() - 1).setLinearFilter(false);
                }
                this.currentPage = 0;
            }

            TexturePacker page = this.pages.get(this.currentPage);
            if (page.placeAll(glyphs, layout)) {
                this.pageByKey.put(key, page);
                this.layoutByKey.put(key, layout);
                if (Config.cacheToDisk) {
                    GlyphCache.writeCacheFile(key, glyphs);
                }
                return page;
            }

            int active = this.currentPage;
            // i wraps modulo the page count and stops on returning to active. With three pages and
            // active 1 it tries 2 and then 0; with one page the first check gives 1 % 1 = 0 =
            // active, so nothing is tried.
            for (int i = active + 1; (i %= this.pages.size()) != active; i++) {
                page = this.pages.get(i);
                if (page.placeAll(glyphs, layout)) {
                    this.pageByKey.put(key, page);
                    this.layoutByKey.put(key, layout);
                    this.currentPage = i;
                    if (Config.cacheToDisk) {
                        GlyphCache.writeCacheFile(key, glyphs);
                    }
                    return page;
                }
            }

            page = GlyphCache.takeFreePage(this.pageWidth, this.pageHeight);
            this.pages.add(page);
            if (GlyphCache.persistedNames.contains(this.name)) {
                this.pages.get(this.pages.size() - 1).setLinearFilter(false);
            }
            // Failing here means the group does not fit even on an empty page of this size.
            if (!page.placeAll(glyphs, layout)) {
                throw new IllegalArgumentException("Image file is too large.");
            }

            this.pageByKey.put(key, page);
            this.layoutByKey.put(key, layout);
            this.currentPage = this.pages.size() - 1;
            if (Config.cacheToDisk) {
                GlyphCache.writeCacheFile(key, glyphs);
            }
            return page;
        }

        public void evictGlyph(String key) {
            TexturePacker page = this.pageByKey.remove(key);
            if (page == null) {
                return;
            }
            page.addFreeRects(this.layoutByKey.remove(key));
            if (Config.cacheToDisk) {
                GlyphCache.deleteCacheFile(key);
            }
            // The current page is never removed, so pages stays non-empty; currentPage resets to 0
            // because removal can shift the indices after the removed page.
            if (page.isEmpty() && page != this.pages.get(this.currentPage)) {
                freePages.add(page);
                this.pages.remove(page);
                this.currentPage = 0;
            }
        }
    }

    /**
     * Destroys every set's pages, every font and every pooled page on gl, leaving the cache empty.
     */
    public static void reset() {
        for (GlyphSet set : setsByName.values()) {
            set.recycle(true);
        }

        GlyphCache.setsByName = new HashMap<String, GlyphSet>();

        for (GlyphFont f : fontsBySize.values()) {
            f.release(gl);
        }
        fontsBySize.clear();

        for (TexturePacker page : freePages) {
            page.release(gl);
        }
        freePages.clear();
    }

    /**
     * Pages go to the free pool rather than being released, and the now-empty set stays registered
     * under its name.
     */
    public static void releaseSet(String name) {
        GlyphSet set = GlyphCache.setsByName.get(name);
        if (set != null) {
            set.recycle(false);
        }
    }


    protected static TexturePacker takeFreePage(int width, int height) {
        for (int i = 0; i < freePages.size(); i++) {
            TexturePacker page = freePages.get(i);
            if (page.getWidth() == width && page.getHeight() == height) {
                freePages.remove(i);
                return page;
            }
        }
        return new TexturePacker(width, height);
    }

    protected static void deleteCacheFile(String key) {
        new File(cacheDir, key + ".cache").delete();
    }

    public static int counter = 0;

    public static void init(Context contextArg) {
        setsByName = new HashMap<String, GlyphSet>();
        cacheDir = contextArg.getFilesDir();
    }

    /**
     * Reads the layout written by writeCacheFile: an int count followed by that many AtlasItem
     * records. Any exception, such as a missing or truncated file, is printed and turns into null.
     */
    protected static AtlasItem[] readCacheFile(String key) {
        try {
            File f = new File(cacheDir, key + ".cache");

            FileInputStream fis = new FileInputStream(f);
            DataInputStream dis = new DataInputStream(new BufferedInputStream(fis, 8192));

            int size = dis.readInt();
            AtlasItem[] sprites = new AtlasItem[size];

            for (int i = 0; i < size; i++) {
                sprites[i] = AtlasItem.read(dis);
            }
            dis.close();
            return sprites;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Sets restore their pages from disk here. Fonts are released with null rather than gl, and
     * pooled pages are dropped from the list without being released.
     */
    public static void onGlContextCreated(GL10 gl) {
        GlyphCache.gl = gl;
        for (GlyphSet set : setsByName.values()) {
            set.restoreTextures(gl);
        }

        for (GlyphFont f : fontsBySize.values()) {
            f.release(null);
        }

        fontsBySize.clear();
        freePages.clear();
    }

    public static Texture addGlyphs(String name, String key, AtlasItem[] glyphs, int[][] layout) {
        GlyphSet set = GlyphCache.setsByName.get(name);
        if (set == null) {
            set = new GlyphSet();
            set.name = name;
            setsByName.put(name, set);
        }
        return set.getGlyphs(key, glyphs, layout);
    }

    /**
     * Fonts are cached by size alone, so a later call with a different Typeface at the same size
     * gets the first font. Sizes up to 16 get 512x512 pages and larger sizes 1024x1024; for
     * example 16 gives 512 and 17 gives 1024.
     */
    public static GlyphFont getFont(Typeface tf, int textSize) {
        if (fontsBySize.containsKey(textSize)) {
            return fontsBySize.get(textSize);
        }

        int pageWidth = 1024;
        int pageHeight = 1024;

        if (textSize <= 16) {
            pageWidth = 512;
            pageHeight = 512;
        }

        GlyphFont f = new GlyphFont(tf, textSize, pageWidth, pageHeight);
        fontsBySize.put(textSize, f);
        return f;
    }

    /**
     * Overwrites any existing file for the key. Errors are printed and swallowed, so a failed
     * write does not undo the placement that getGlyphs already made.
     */
    protected static void writeCacheFile(String key, AtlasItem[] sprites) {
        try {
            File f = new File(cacheDir, key + ".cache");

            FileOutputStream fos = new FileOutputStream(f);
            DataOutputStream dos = new DataOutputStream(new BufferedOutputStream(fos, 8192));

            dos.writeInt(sprites.length);
            for (int i = 0; i < sprites.length; i++) {
                sprites[i].write(dos);
            }
            dos.flush();
            dos.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An unknown set name or key is ignored.
     */
    public static void removeGlyph(String setName, String key) {
        GlyphSet set = GlyphCache.setsByName.get(setName);
        if (set != null) {
            set.evictGlyph(key);
        }
    }

    /**
     * The stored context is updated even when it is null, but pages are re-uploaded only for a
     * non-null context.
     */
    public static void onGlContextChanged(GL10 gl) {
        GlyphCache.gl = gl;
        if (gl != null) {
            for (GlyphSet set : GlyphCache.setsByName.values()) {
                set.reload(gl);
            }
        }
    }
}
