/*
 * Wraps an android LruCache of bitmaps keyed by string, measured in bytes, with a budget of a
 * fraction of the maximum heap. get hides recycled bitmaps, delete recycles a bitmap but leaves
 * its entry, and put trims back to the limit after each insert.
 */
package com.jh.common.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

public class MemoryCache
{
    private static final String TAG = "MemoryCache";
    private static final float  NUM2 = 1.5f;
    private static final int    NUM1 = 10;

    /**
     * Static, so every instance writes it; the value is the one last set across all instances.
     */
    private static      long                 limit  = 1000000;                             // 1MB
    private             LruCache<String, Bitmap> mMemoryCache;
    private static      MemoryCache          mInstance;

    /**
     * 内存缓存大小为最大可用内存的1/32
     */
    private final static int MEMORY_CACHE_SIZE_DIVIDER = 32;

    /**
     * 1/32 of the maximum heap: a 256 MB heap gives 8 MB.
     */
    private MemoryCache()
    {
        setLimit(Runtime.getRuntime().maxMemory() / MEMORY_CACHE_SIZE_DIVIDER);
    }

    /**
     * Builds a new, empty LruCache, dropping anything cached; sizeOf reports bytes, so the limit
     * is in bytes.
     */
    public void setLimit(final long new_limit)
    {
        limit = new_limit;
        mMemoryCache = new LruCache<String, Bitmap>((int) limit)
        {
            @Override
            protected int sizeOf(String key, Bitmap bitmap)
            {
                return (int) getSizeInBytes(bitmap);
            }
        };
    }

    public Bitmap get(String id)
    {
        Bitmap bitmap = null;
        try
        {
            bitmap = mMemoryCache.get(id);
            // A recycled bitmap reads as missing but stays in the cache.
            if (bitmap != null && !bitmap.isRecycled())
            {
                return bitmap;
            }
            else
            {
                return null;
            }
        }
        catch (NullPointerException ex)
        {
            ex.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Returns true if the id held a bitmap, recycling it if needed; the entry remains, so get
     * returns null for it afterwards.
     */
    public boolean delete(String id)
    {
        boolean flag = false;
        try
        {
            Bitmap bitmap = mMemoryCache.get(id);
            if (bitmap != null)
            {
                if (!bitmap.isRecycled())
                {
                    bitmap.recycle();
                }
                flag = true;
            }
        }
        catch (NullPointerException ex)
        {
            ex.printStackTrace();
        }
        return flag;
    }

    public void put(String id, Bitmap bitmap)
    {
        try
        {
            if (bitmap != null && id != null)
            {
                Bitmap tmpBitmap = mMemoryCache.get(id);
                if (tmpBitmap != null && !tmpBitmap.isRecycled())
                {
                    if (bitmap != tmpBitmap)
                    {
                    }
                }
                // LruCache.put replaces any bitmap already stored under the id.
                mMemoryCache.put(id, bitmap);
            }
            checkSize();
        }
        catch (Throwable th)
        {
            th.printStackTrace();
        }

    }

    private void checkSize()
    {
        int size = getMemoryCacheSize();
        if (size > limit)
        {
            // trimToSize evicts least recently used entries until the total fits the limit.
            mMemoryCache.trimToSize((int) limit);
        }
    }

    public void clear()
    {
        try
        {
            // evictAll removes entries without recycling their bitmaps.
            mMemoryCache.evictAll();
            System.gc();
        }
        catch (NullPointerException ex)
        {
            ex.printStackTrace();
        }
    }

    long getSizeInBytes(Bitmap bitmap)
    {
        if (bitmap == null)
        {
            return 0;
        }
        else
        {
            // Row bytes times height: a 100x100 ARGB_8888 bitmap has 400-byte rows, giving 40,000
            // bytes.
            return bitmap.getRowBytes() * bitmap.getHeight();
        }
    }

    /**
     * The context is not used; ImageLoader calls newInstance instead, so its two caches are
     * separate objects.
     */
    public static MemoryCache getInstance(Context context)
    {
        if (mInstance == null)
        {
            mInstance = new MemoryCache();
        }
        return mInstance;
    }
    public static MemoryCache newInstance(Context context)
    {
        return new MemoryCache();
    }
    /**
     * Total in bytes, as summed through sizeOf.
     */
    public int getMemoryCacheSize()
    {
        return mMemoryCache.size();
    }
}
