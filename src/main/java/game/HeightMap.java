/*
 * Holds a terrain profile as a polyline whose points are packed as x,y pairs in one int array, and
 * answers height, slope and collision queries against it. The points are loaded from a resource,
 * either as a plain int array or as a byte-delta stream. findSegment binary-searches on x, which
 * relies on the x values rising, and getAt, getTangentAt, getMaxBetween and project all build on
 * it. project pushes a point that has crossed the line back onto the nearest segment; which side
 * counts as solid is set by depthSign in the constructor. setHeight or setHeightCompressed must
 * run before any query, since until then there are no points.
 */
package game;

import core.Point;
import core.RM;
import core.Rect;
import core.math.FM;

import debug.Debug;

import java.io.DataInputStream;
import java.io.IOException;

public class HeightMap
{

    /**
     * Smallest x correction in project that is applied. x pushes no larger than this in either
     * direction are dropped, while the y push is always applied.
     */
    private static final int DRAG_EPSILON = 256;
    public static final int MAX_UNCONTINUOUS_FRAGMENTS = 64;
    public static final int INFO_FLAGS_HIGH = 0;
    public static final int INFO_FLAGS_LOW = 1;
    public static final int INFO_SIZE = 2;
    static final int MBOOSTER_MAX_INSTANCES = 1;
    /**
     * 1 for a rider, -1 otherwise. It flips the sign of the side test in project, so the two kinds
     * of object treat opposite sides of the line as solid.
     */
    private int depthSign;
    private Rect mBounds;
    /**
     * Counts points, not segments: the array holds this many x,y pairs, and the last segment index
     * is mNumSegments - 2.
     */
    private int mNumSegments;
    /**
     * Interleaved points: x at index 2i, y at 2i+1.
     */
    private int[] mHeights;

    public HeightMap(boolean pIsRider)
    {
        depthSign = pIsRider ? 1 : -1;
        mBounds = new Rect();
    }

    // squared distance of point (px, py) to segment (x1, y1)-(x2, y2), scaled down by 10 bits
    private long sqd(long x1, long y1, long x2, long y2, long px, long py)
    {
        long vx = x2 - x1;
        long vy = y2 - y1;
        long ux = px - x1;
        long uy = py - y1;

        long c1 = ux * vx + uy * vy;
        // The projection falls before (x1, y1), so the distance is measured to that end.
        if (c1 <= 0L)
        {
            return (ux * ux + uy * uy) >> 10;
        }
        else
        {
            long c2 = (vx * vx + vy * vy);
            // c1 >= |v|^2 means the projection lies past (x2, y2).
            if (c1 >= c2)
            {
                ux = px - x2;
                uy = py - y2;
                return (ux * ux + uy * uy) >> 10;
            }
            else
            {
                // Between the ends, the perpendicular distance squared is |u|^2 - c1^2/|v|^2. c1
                // and c2 are each shifted down 10 bits before the product, which keeps the square
                // in range and gives the result the same 10-bit scale as the other branches.
                c1 >>= 10;
                return ((ux * ux + uy * uy) >> 10) - (c1 * c1) / (c2 >> 10);
            }
        }
    }

    public static int numSegmentChecks = 0;

    /**
     * Binary search for the index i whose x range [x(i), x(i+1)) holds x, stopping early on a hit;
     * for an x outside the line it returns the first or last segment. Example with point x values
     * 0, 10, 20, 30 and x = 25: current 1 (range 10..20) moves lower to 2, then current 2 (range
     * 20..30) holds 25, so 2 is returned.
     */
    public int findSegment(long x)
    {
        int[] segs = mHeights;

        int lower, upper, current;
        lower = 0;
        upper = mNumSegments - 1;
        do
        {
            current = (upper + lower) >> 1;

            int max = segs[(current << 1) + 2];
            int min = segs[current << 1];
            if (x < (min))
            {
                upper = (current);
            }
            else
            {
                lower = (current + 1);
            }
            if (x >= min && x < max)
            {
                break;
            }
        }
        while (lower < upper);

        return (current);
    }

    /**
     * Drops the points, so any query needs a new load first. System.gc() only asks the VM to
     * collect.
     */
    public void freeMemory()
    {
        mNumSegments = 0;
        mHeights = null;
        System.gc();
    }

    /**
     * Linear interpolation of y in 10-bit fixed point, where t is mx's fraction of the segment
     * width times 1024. Example: points (0, 100) and (10, 200) with mx = 5 give t = (5 << 10) / 10
     * = 512, so the result is 100 + (512 * 100 >> 10) = 150. Outside the line it extrapolates from
     * the end segment.
     */
    public int getAt(int mx)
    {
        int lastSegment = mNumSegments - 1;
        int[] heights = mHeights;
        int iprevious, inext;
        iprevious = findSegment(mx);
        if (iprevious < 0)
        {
            iprevious = 0;
        }
        // Keeps iprevious + 1 a valid point index.
        if (iprevious >= lastSegment)
        {
            iprevious = lastSegment - 1;
        }
        inext = iprevious + 1;
        if (inext > lastSegment)
        {
            inext = lastSegment;
        }
        int t = (mx - heights[(iprevious << 1)]) << 10;
        t = t / (heights[(inext << 1)] - heights[(iprevious << 1)]);
        return heights[(iprevious << 1) + 1] + ((t * ((heights[(inext << 1) + 1]) - heights[(iprevious << 1) + 1])) >> 10);
    }

    public void getBounds(Rect out)
    {
        out.set(mBounds);
    }

    /**
     * The index is into the packed array, so an even value returns an x and an odd value returns a
     * y.
     */
    public int getDirectHeight(int segment)
    {
        return mHeights[segment];
    }

    /**
     * Returns the live array, not a copy, so writes to it change this map.
     */
    public int[] getHeights()
    {
        return mHeights;
    }

    /**
     * Highest y over [min, max]: it starts from the interpolated heights at both ends, then checks
     * the stored points strictly inside. Example with point x 0, 10, 20, 30, min = 5 and max = 25:
     * start becomes 1 and end becomes y index 7, so the y values at x 10 and 20 are checked. If
     * min > max the loop runs zero times.
     */
    public int getMaxBetween(int min, int max)
    {
        int from = getAt(min);
        int to = getAt(max);
        int lastSegment = mNumSegments - 1;
        int[] segs = mHeights;
        int start = findSegment(min);
        int end = findSegment(max);
        start++;
        if (start < 0)
        {
            start = 0;
        }
        if (start > lastSegment)
        {
            start = lastSegment;
        }
        end++;
        if (end < 0)
        {
            end = 0;
        }
        if (end > lastSegment)
        {
            end = lastSegment;
        }
        // end becomes the y index of the point right of max and is used as an exclusive bound, so
        // the last point checked is the one left of max.
        end <<= 1;
        end++;
        int tmax = Math.max(from, to);
        for (int i = (start << 1) + 1; i < end; i += 2)
        {
            // only the y values of the inner points are checked
            if (tmax < segs[i])
            {
                tmax = segs[i];
            }
        }
        return tmax;
    }

    /**
     * Returns the array length, which holds two ints per point, so it is twice mNumSegments.
     */
    public int getNumSegments()
    {
        return (mHeights.length);
    }

    /**
     * Writes the vector from the left to the right point of the segment under mx, then calls
     * unit() on it. The segment is clamped the same way as in getAt.
     */
    public void getTangentAt(int mx, Point tangent)
    {
        int lastSegment = mNumSegments - 1;
        int[] heights = mHeights;
        int iprevious;
        int hx1, hz1, hx2, hz2;
        iprevious = findSegment(mx);
        if (iprevious < 0)
        {
            iprevious = 0;
        }
        if (iprevious >= lastSegment)
        {
            iprevious = lastSegment - 1;
        }
        hx1 = heights[(iprevious << 1)];
        hz1 = heights[(iprevious << 1) + 1];
        hx2 = heights[((iprevious + 1) << 1)];
        hz2 = heights[((iprevious + 1) << 1) + 1];
        tangent.set(hx2 - hx1, hz2 - hz1);
        tangent.unit();
    }

    /**
     * Collision of pos against the line. Only segments whose x range lies between lineStart.x and
     * pos.x are searched. If pos is on the solid side of the nearest one, pos is moved onto that
     * segment's line, out receives a rescaled copy of the segment vector, and a value of zero or
     * less is returned. If pos is not colliding, 0 is returned and pos and out stay untouched.
     */
    public int project(Point pos, Point lineStart, Point out, int drag)
    {
        int normalSign = depthSign;
        long mx = pos.x;
        long my = pos.y;
        long smx = lineStart.x;
        long maxX, minX;
        if (smx < mx)
        {
            maxX = mx;
            minX = smx;
        }
        else
        {
            maxX = smx;
            minX = mx;
        }

        int[] segs = mHeights;

        int upper = findSegment(maxX);
        int lower = findSegment(minX);

        if (upper <= lower)
        {
            int t = upper;
            upper = lower;
            lower = t;
        }

        long best = Long.MAX_VALUE;
        int ibest = lower;

        // When d is not smaller, it is set back to best, so best always holds the minimum; on a
        // tie the earlier segment wins.
        for (int i = lower; i <= upper; i++)
        {
            long x1 = segs[((i << 1))];
            long y1 = segs[((i << 1)) + 1];
            long x2 = segs[((i << 1)) + 2];
            long y2 = segs[((i << 1)) + 3];
            long d = sqd(x1, y1, x2, y2, mx, my);
            if (d < best)
            {
                ibest = i;
            }
            else
            {
                d = best;
            }
            best = d;
        }

        long x1 = segs[(ibest << 1)];
        long y1 = segs[(ibest << 1) + 1];
        long x2 = segs[(ibest << 1) + 2];
        long y2 = segs[(ibest << 1) + 3];

        // calculate dot of normal and vec to last position
        long dx = x2 - x1;
        long dy = y2 - y1;
        long vx = mx - x1;
        long vy = my - y1;
        // Cross product of the segment vector and pos relative to the segment start, times
        // depthSign. Its sign tells which side of the line pos is on.
        long normal = (-dy * vx + dx * vy) * normalSign;

        int ret;
        if (normal > 0)
        {
            // last position was left from line, not colliding
            ret = 0;
        }
        else
        {
            // dot product:
            long doth = dx * vx + dy * vy;
            // |d|^2 scaled down 10 bits, forced to at least 1 because segments shorter than 32
            // would give 0.
            long divisor = (dx * dx + dy * dy) >> 10;
            divisor = (divisor == 0) ? 1 : divisor;
            // doth is the projection parameter in 10-bit fixed point, not clamped to the segment
            // ends. Example for a rider, segment (0,0)-(2048,0), pos (1024,-10): doth = 2097152 /
            // 4096 = 512, so px = 0 and py = 10, which moves pos up onto the line, and the return
            // value is -20480 / 4096 = -5.
            doth /= divisor;

            // project back
            long px = x1 + ((dx * doth) >> 10) - mx;
            long py = y1 + ((dy * doth) >> 10) - my;

            // 1024 stands for full strength and skips the multiply; other values scale the push,
            // so 512 halves it.
            if (drag != (1024))
            {
                px = px * drag >> 10;
                py = py * drag >> 10;
            }
            // don't have to apply drag if abs vels are small
            if (px > (DRAG_EPSILON) || px < -(DRAG_EPSILON))
            {
                pos.x += px;
            }

            pos.y += py;

            // calculate unit normal of the segment
            long scale = (1024 * 1024) / FM.sqrt64(divisor);
            if (out != null)
            {
                out.x = (int) ((dx * scale) >> 10);
                out.y = (int) ((dy * scale) >> 10);
            }

            // return drag distance
            ret = (int) ((normal) / divisor);
        }

        return ret;
    }

    /**
     * Loads the points of resource h, using RM.getHeight(h) as the point count and RM.getInts(h)
     * as the packed array. mBounds then spans the first to the last x and the full y range. A
     * negative h changes nothing.
     */
    public void setHeight(int h)
    {
        if (h >= 0)
        {
            mBounds.setEmpty();
            mNumSegments = RM.getHeight(h);
            mHeights = RM.getInts(h);

            // The width comes from the last point's x, so it relies on x rising along the line.
            int mx1 = mHeights[(mNumSegments - 1) << 1];
            int mx0 = mHeights[0];

            int[] heights = mHeights;
            int maxy = Integer.MIN_VALUE;
            int miny = Integer.MAX_VALUE;
            for (int i = 0, j = 0; i < mNumSegments; ++i, j += 2)
            {
                int y = heights[j + 1];
                miny = (y < miny) ? y : miny;
                maxy = (y > maxy) ? y : maxy;
            }
            mBounds.set(mx0, miny, (mx1 - mx0), (maxy - miny));
        }
    }

    /**
     * Reads a point count, then the first point, then one unsigned x byte and one signed y byte
     * per later point. Each x step is (byte << 10) + 1536, so x rises by at least 1536 per point;
     * each y step is the byte times 1024. Example: bytes 2 and -3 after (0, 5000) give (3584,
     * 1928).
     */
    public void setHeightCompressed(int h)
    {
        if (h >= 0)
        {
            mBounds.setEmpty();

            DataInputStream dis = RM.getDataInput(h);
            int mx0 = 0, mx1 = 0, miny, maxy;
            int numSegments = 0;
            try
            {
                numSegments = dis.readInt();
                mNumSegments = numSegments;
                // first point is stored as ints, the following ones as byte deltas
                mHeights = new int[numSegments * 2];

                int i = 0;
                int writeIndex = 0;

                int x, y, loadx, loady;

                loadx = dis.readInt();
                loady = dis.readInt();

                mHeights[writeIndex++] = x = loadx;
                mHeights[writeIndex++] = y = loady;

                for (i = 1; i < numSegments; ++i)
                {
                    x += ((dis.readByte() & 0xFF) << 10) + 1024 + ((512));
                    y += dis.readByte() << 10;
                    mHeights[writeIndex++] = x;
                    mHeights[writeIndex++] = y;
                }
            }
            catch (IOException e)
            {
                // A read error is only logged. Bounds are still computed from the array, whose
                // unread slots keep 0, and finally closes the stream either way.
                Debug.log(e);
            }
            finally
            {
                RM.closeInputStream(dis);
            }
            mx1 = mHeights[(mNumSegments - 1) << 1];
            mx0 = mHeights[0];

            int[] heights = mHeights;
            miny = Integer.MAX_VALUE;
            maxy = Integer.MIN_VALUE;

            for (int i = 0, j = 0; i < numSegments; ++i, j += (2))
            {
                int y = heights[j + 1];
                miny = (y < miny) ? y : miny;
                maxy = (y > maxy) ? y : maxy;
            }
            mBounds.set(mx0, miny, (mx1 - mx0), (maxy - miny));
        }
    }

    /**
     * Resets the static counter that all instances share.
     */
    public static void globalStaticReset()
    {
        numSegmentChecks = 0;
    }
}
