/*
 * Builds the game's packed resource files from text sources at build time. main reads constant
 * names from two Java sources and loads every ID.txt. It then dispatches on each header word to
 * builders that call put, which fills the shared payload and types arrays indexed by id. Fonts are
 * built only after every source is read, because each font needs its fontimage source and the
 * shared glyph atlas; texts come last. main then writes res_bin, g0_bin, the two chunks and the
 * external files. The static file and line fields feed fail's messages, and put rejects a second
 * definition of any id.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.font.GlyphVector;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Build-time packer (not part of the app): turns the readable game data of src/main/data into the
 * raw files that core/RM.java reads, byte for byte in RM's format. Run by the pom before aapt:
 * java DataPacker PROJECT_DIR OUT_DIR (OUT_DIR = the build's res/raw folder).
 *
 * Sources, one file per resource id, src/main/data/ID.txt; '#' starts a comment line, a trailing
 * "# ..." after values is a comment, blank lines are skipped. The first other line is the header:
 *   bytes|ubytes|shorts|ushorts|ints W      table, then rows of exactly W values. A value is a
 *                                           decimal or 0x number, act(t,p), act(t,p0,p1), spr(s,f),
 *                                           str(IDS_NAME) or res(RES_NAME).
 *   image W H SHAPE ARGB [WORD...]          placeholder image (type 4 INTS, ARGB, W x H): one
 *                                           SHAPE (rect, oval, round) filled with ARGB on a clear
 *                                           ground, WORD written on it in black or white.
 *   sheet FW FH PERROW SHAPE                sprite sheet of FW x FH frames, PERROW frames a row;
 *                                           then one line per frame: ARGB [LABEL...].
 *   font IMAGE SIZE plain|bold ARGB         bitmap font data (BYTES, BitmapFont's extended form),
 *                                           glyphs drawn from DejaVuSans at SIZE pixels into the
 *                                           font image IMAGE (a value, e.g. res(IMG_FNT_TEXT)).
 *   fontimage                               image (type 4) holding the glyphs of all fonts naming it.
 *   texture ARGB                            1 x 1 texture (type 19) for the GL renderer.
 *   sound HZ MS                             the raw file rID: a WAV tone; the resource is empty.
 *   subpack                                 (id 0 only) then one member id a line: packed into
 *                                           g0.bin, listed in res.bin, marked in the chunks.
 * Texts: src/main/data/text/{en,fr,it,de,es}.txt, lines NAME=text, "\n" = line break, packed as
 * BYTES (s16 count, then STRING_COUNT modified-UTF-8 strings) into 228, 225, 231, 230, 229.
 * Ids with an rID_bin entry in R.java go to their own file (flagged external in the chunk); all
 * others go in id order into c0.bin (1-165) and c1.bin (166-330). An id without a source gets an
 * empty BYTES resource. Large int images are stored with RM's compression.
 */
public class DataPacker {
    /**
     * Number of resource ids, 0 to 330: it sizes payload and types, is the first short of res_bin
     * and is the end of chunk c1.
     */
    static final int COUNT = 331;
    static final String FONT_FILE = "/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf";
    static final String[] LANGS = {"en", "fr", "it", "de", "es"};
    static final int[] LANG_IDS = {228, 225, 231, 230, 229};

    /**
     * Project directory; main sets it before fonts reads the language texts through it.
     */
    static File base;
    /**
     * Constant name to value, from Res.java for res(...) and from Strings.java for str(...);
     * strNames must hold STRING_COUNT for texts.
     */
    static Map<String, Integer> resNames;
    static Map<String, Integer> strNames;
    /**
     * Source name and line number shown by fail; line changes only in count and texts, so a
     * message names the last row that was counted.
     */
    static String file;
    static int line;

    /** Packed resource: descriptor type (with the compressed bit) and the payload after it. */
    static byte[][] payload = new byte[COUNT][];
    /**
     * Descriptor type per id; every put passes a nonzero type, so 0 here means the id got no
     * payload.
     */
    static int[] types = new int[COUNT];

    public static void main(String[] args) throws Exception {
        // Set before any AWT class is used, so images and fonts can be drawn on a build machine
        // without a display.
        System.setProperty("java.awt.headless", "true");
        base = new File(args[0]);
        File out = new File(args[1]);
        out.mkdirs();
        File src = new File(base, "src/main/java");
        resNames = constants(new File(src, "resources/Res.java"));
        strNames = constants(new File(src, "localization/Strings.java"));
        TreeSet<Integer> external = new TreeSet<>();
        // Every number N written as rN_bin in the generated R source marks an id that gets its own
        // raw file.
        Matcher m = Pattern.compile("\\br(\\d+)_bin\\b").matcher(read(new File(src, "com/sellaza/RedBullMotoCross/R.java")));
        while (m.find())
            external.add(Integer.parseInt(m.group(1)));

        File data = new File(base, "src/main/data");
        // A TreeMap, so sources, and therefore fontIds and the atlas layout, are handled in
        // ascending id order.
        Map<Integer, List<String[]>> sources = new TreeMap<>();
        Map<Integer, String> names = new HashMap<>();
        for (int id = 0; id < COUNT; id++) {
            File f = new File(data, id + ".txt");
            if (f.exists()) {
                sources.put(id, lines(f));
                names.put(id, f.getName());
            }
        }
        List<Integer> members = new ArrayList<>();
        List<Integer> fontIds = new ArrayList<>();
        // Most headers put their payload at once; font ids are only collected, and a fontimage id
        // is filled later by fonts, or stays empty if no font names it.
        for (Map.Entry<Integer, List<String[]>> e : sources.entrySet()) {
            int id = e.getKey();
            List<String[]> rows = e.getValue();
            file = names.get(id);
            String[] h = rows.get(0);
            switch (h[0]) {
            case "bytes": case "ubytes": case "shorts": case "ushorts": case "ints":
                table(id, h, rows);
                break;
            case "image":
                image(id, h);
                break;
            case "sheet":
                sheet(id, h, rows);
                break;
            case "font":
                fontIds.add(id);
                break;
            case "fontimage":
                break;
            case "texture":
                texture(id, (int) value(h[1], 0));
                break;
            case "sound":
                // The tone goes straight to the output folder as file rID, while the resource
                // itself becomes an empty BYTES entry (type 2, 0 x 0).
                sound(new File(out, "r" + id), Integer.parseInt(h[1]), Integer.parseInt(h[2]));
                put(id, 2, header(0, 0));
                break;
            case "subpack":
                if (id != 0)
                    fail("subpack only as id 0");
                // Only the first word of each member row is read, and it goes through value, so
                // res(NAME) works as well as a number.
                for (int i = 1; i < rows.size(); i++)
                    members.add((int) value(rows.get(i)[0], 0));
                break;
            default:
                fail("unknown header " + h[0]);
            }
        }
        // Runs after the loop because a font must look up its fontimage source among all sources.
        fonts(fontIds, sources, names);
        // Texts put into ids 228 to 231 and 225; a data file with one of those ids makes put fail
        // with "defined twice".
        for (int i = 0; i < LANGS.length; i++)
            texts(LANG_IDS[i], new File(data, "text/" + LANGS[i] + ".txt"));

        // res.bin: the count, then id 0 = the subpack index
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(bo);
        // res_bin holds short COUNT, then the short 12 written as is, then the member count and
        // the member ids.
        o.writeShort(COUNT);
        o.writeShort(12);
        o.writeShort(members.size());
        for (int id : members)
            o.writeShort(id);
        write(new File(out, "res_bin"), bo.toByteArray());

        // g0.bin: the index again, then each member's plain entry
        bo = new ByteArrayOutputStream();
        o = new DataOutputStream(bo);
        o.writeShort(members.size());
        for (int id : members)
            o.writeShort(id);
        // g0 holds each member's entry inline, so a member may not also be external.
        for (int id : members) {
            if (external.contains(id))
                fail("external id " + id + " in the subpack");
            entry(o, id);
        }
        write(new File(out, "g0_bin"), bo.toByteArray());

        // chunks c0 and c1 with ids 1-330; external ids also get their own file
        for (int c = 0; c < 2; c++) {
            // Each chunk holds 165 ids: c0 holds 1 to 165 and c1 holds 166 to 330, and the short
            // written first is to - from.
            int from = c == 0 ? 1 : 166, to = c == 0 ? 166 : COUNT;
            bo = new ByteArrayOutputStream();
            o = new DataOutputStream(bo);
            o.writeShort(to - from);
            for (int id = from; id < to; id++) {
                if (members.contains(id)) {
                    // A subpack member gets only the 0x4000 marker here; its entry lives in
                    // g0_bin.
                    o.writeShort(0x4000);
                } else if (external.contains(id)) {
                    // The external flag is ORed with the low byte of the type, which drops the
                    // 0x2000 compressed bit, so a compressed image 0x2004 shows as 0x8004. The
                    // external file itself keeps the full type.
                    o.writeShort(0x8000 | (types[id] == 0 ? 2 : types[id] & 0xFF));
                    ByteArrayOutputStream fo = new ByteArrayOutputStream();
                    entry(new DataOutputStream(fo), id);
                    // The external file is a whole entry: the type short, then the payload.
                    write(new File(out, "r" + id + "_bin"), fo.toByteArray());
                } else {
                    // An id with no payload still takes a place here as type 2 with a 0 x 0
                    // header, so the ids in a chunk stay in step.
                    entry(o, id);
                }
            }
            write(new File(out, "c" + c + "_bin"), bo.toByteArray());
        }
        write(new File(out, "p"), new byte[1]);
        // A 48 x 48 icon drawn with the same helper as the placeholder images.
        BufferedImage icon = new BufferedImage(48, 48, BufferedImage.TYPE_INT_ARGB);
        draw(icon, 0, 0, 48, 48, "round", 0xFFE05010, "MX");
        ImageIO.write(icon, "png", new File(out, "icon.png"));
    }

    // ---- sources

    static Map<String, Integer> constants(File f) throws IOException {
        Map<String, Integer> map = new HashMap<>();
        // Matches only "static final int NAME = decimal;", so names given in hex or as expressions
        // are unknown to value; a repeated name keeps the last value.
        Matcher m = Pattern.compile("static\\s+final\\s+int\\s+(\\w+)\\s*=\\s*(-?\\d+)\\s*;").matcher(read(f));
        while (m.find())
            map.put(m.group(1), Integer.parseInt(m.group(2)));
        return map;
    }

    static String read(File f) throws IOException {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    /** Splits each line into words; line numbers are kept in a trailing element for messages. */
    static List<String[]> lines(File f) throws IOException {
        List<String[]> rows = new ArrayList<>();
        // The limit -1 keeps trailing empty lines, so i + 1 always matches the line number in the
        // file.
        String[] text = read(f).split("\n", -1);
        for (int i = 0; i < text.length; i++) {
            String s = text[i];
            // Everything from the first '#' on is cut off, so no value can contain '#'.
            int hash = s.indexOf('#');
            if (hash >= 0)
                s = s.substring(0, hash);
            s = s.trim();
            if (s.isEmpty())
                continue;
            String[] w = s.split("\\s+");
            String[] r = new String[w.length + 1];
            System.arraycopy(w, 0, r, 0, w.length);
            // The extra last element holds the 1-based line number; count reads it and returns the
            // word count without it.
            r[w.length] = Integer.toString(i + 1);
            rows.add(r);
        }
        // A file holding only comments and blank lines has no header and stops the build.
        if (rows.isEmpty())
            throw new IOException(f + ": no header");
        return rows;
    }

    static void fail(String msg) {
        // main catches nothing, so the first error ends the whole run.
        throw new IllegalArgumentException(file + ":" + line + ": " + msg);
    }

    /**
     * Side effect: sets line, so callers call count on a row before anything on it can fail.
     */
    static int count(String[] row) {
        line = Integer.parseInt(row[row.length - 1]);
        return row.length - 1;
    }

    /** Parses one value: number, act(), spr(), str() or res(). */
    static long value(String s, int depth) {
        if (s.startsWith("act(") || s.startsWith("spr(")) {
            String[] a = args(s);
            long t = value(a[0], depth + 1), p = value(a[1], depth + 1);
            // Bit 31 is set, the low 15 bits of p go to bits 16 to 30 and t is ORed in unmasked;
            // spr(3,2) is 0x80020003, which is -2147352573 as an int.
            if (s.startsWith("spr("))
                return (int) (0x80000000L | (p & 0x7FFF) << 16 | t);
            // t in the low bits and p from bit 10: act(5,3) is 5 + 3 * 1024 = 3077; a third
            // argument goes from bit 21.
            if (a.length == 2)
                return (int) (t | p << 10);
            return (int) (t | p << 10 | value(a[2], depth + 1) << 21);
        }
        if (s.startsWith("str(") || s.startsWith("res(")) {
            // The name is the text between the four-character prefix and the last character.
            String n = s.substring(4, s.length() - 1);
            Integer v = (s.startsWith("str(") ? strNames : resNames).get(n);
            if (v == null)
                fail("unknown name " + n);
            return v;
        }
        try {
            // Cast to int, so 0xFFFFFFFF becomes -1 and fits an ints table, while 0xFF stays 255.
            if (s.startsWith("0x"))
                return (int) Long.parseLong(s.substring(2), 16);
            if (s.startsWith("-0x"))
                return -Long.parseLong(s.substring(3), 16);
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            // fail always throws; the return only satisfies the compiler.
            fail("bad value " + s);
            return 0;
        }
    }

    /**
     * Splits the text between the prefix and the final ')' at commas of depth 0, so
     * act(1,spr(2,3)) gives "1" and "spr(2,3)".
     */
    static String[] args(String s) {
        if (!s.endsWith(")"))
            fail("bad value " + s);
        List<String> a = new ArrayList<>();
        int depth = 0, start = 4;
        for (int i = 4; i < s.length() - 1; i++) {
            char c = s.charAt(i);
            if (c == '(')
                depth++;
            else if (c == ')')
                depth--;
            else if (c == ',' && depth == 0) {
                a.add(s.substring(start, i));
                start = i + 1;
            }
        }
        a.add(s.substring(start, s.length() - 1));
        // Two or three arguments are accepted; spr reads only the first two.
        if (a.size() < 2 || a.size() > 3)
            fail("bad value " + s);
        return a.toArray(new String[0]);
    }

    // ---- resources

    static void put(int id, int type, byte[] data) {
        if (payload[id] != null)
            fail("id " + id + " defined twice");
        types[id] = type;
        payload[id] = data;
    }

    /**
     * Width then height, each as a big-endian 16-bit value.
     */
    static byte[] header(int w, int h) {
        return new byte[] {(byte) (w >> 8), (byte) w, (byte) (h >> 8), (byte) h};
    }

    /** Size header of an element count n: width n, height 1, or RM's extended form. */
    static byte[] header(int n) {
        // Up to 0x7FFF elements the header is n x 1. Beyond that, bit 15 of the first short flags
        // the extended form, with n's high bits there and its low 16 bits next: 40000 is written
        // as 80 00 9C 40.
        return n <= 0x7FFF ? header(n, 1) : header(0x8000 | n >>> 16, n & 0xFFFF);
    }

    /**
     * An id with no payload is written as an empty BYTES resource: type 2 and a 0 x 0 header.
     */
    static void entry(DataOutputStream o, int id) throws IOException {
        if (payload[id] == null) {
            o.writeShort(2);
            o.write(header(0, 0));
        } else {
            o.writeShort(types[id]);
            o.write(payload[id]);
        }
    }

    static void table(int id, String[] h, List<String[]> rows) throws IOException {
        int width = Integer.parseInt(h[1]);
        // Type codes: bytes 2, ubytes 8, shorts 3, ushorts 13, and ints 4.
        int type = "bytes".equals(h[0]) ? 2 : "ubytes".equals(h[0]) ? 8 : "shorts".equals(h[0]) ? 3
                : "ushorts".equals(h[0]) ? 13 : 4;
        int size = type == 4 ? 4 : type == 3 || type == 13 ? 2 : 1;
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(bo);
        // Height is the number of rows after the header line.
        o.write(header(width, rows.size() - 1));
        for (int r = 1; r < rows.size(); r++) {
            String[] row = rows.get(r);
            if (count(row) != width)
                fail(count(row) + " values, width is " + width);
            for (int c = 0; c < width; c++) {
                long v = value(row[c], 0);
                // The allowed range runs from the signed minimum to the unsigned maximum, so both
                // bytes and ubytes take -128 to 255 and shorts takes -32768 to 65535; ints are not
                // checked and the cast keeps the low 32 bits.
                if (size < 4 && (v < -(1L << (size * 8 - 1)) || v >= 1L << (size * 8)))
                    fail("value " + row[c] + " does not fit " + h[0]);
                if (size == 1)
                    o.writeByte((int) v);
                else if (size == 2)
                    o.writeShort((int) v);
                else
                    o.writeInt((int) v);
            }
        }
        put(id, type, bo.toByteArray());
    }

    static void image(int id, String[] h) {
        // Header words: image W H SHAPE ARGB, then the label words from index 5 up to the count.
        int n = count(h);
        int w = Integer.parseInt(h[1]), ht = Integer.parseInt(h[2]);
        BufferedImage img = new BufferedImage(w, ht, BufferedImage.TYPE_INT_ARGB);
        draw(img, 0, 0, w, ht, h[3], (int) value(h[4], 0), words(h, 5, n));
        ints(id, img);
    }

    static void sheet(int id, String[] h, List<String[]> rows) {
        count(h);
        int fw = Integer.parseInt(h[1]), fh = Integer.parseInt(h[2]), per = Integer.parseInt(h[3]);
        int frames = rows.size() - 1;
        // Width uses min(per, frames) and the row count rounds up: 5 frames of 16 x 16 at 4 a row
        // make a 64 x 32 sheet.
        BufferedImage img = new BufferedImage(fw * Math.min(per, frames), fh * ((frames + per - 1) / per),
                BufferedImage.TYPE_INT_ARGB);
        for (int f = 0; f < frames; f++) {
            String[] row = rows.get(f + 1);
            int n = count(row);
            // Frame f sits at column f % per and row f / per.
            draw(img, f % per * fw, f / per * fh, fw, fh, h[4], (int) value(row[0], 0), words(row, 1, n));
        }
        ints(id, img);
    }

    static String words(String[] row, int from, int to) {
        StringBuilder sb = new StringBuilder();
        for (int i = from; i < to; i++)
            sb.append(i > from ? " " : "").append(row[i]);
        return sb.toString();
    }

    static Font font(float size, boolean bold) {
        try {
            // The font file is loaded again on every call; any failure is reported as the missing
            // font package.
            Font f = Font.createFont(Font.TRUETYPE_FONT, new File(FONT_FILE));
            return f.deriveFont(bold ? Font.BOLD : Font.PLAIN, size);
        } catch (Exception e) {
            throw new IllegalStateException("font " + FONT_FILE + " missing (package fonts-dejavu-core)", e);
        }
    }

    /** One solid shape with a 1-pixel margin, and the word centred on it. */
    static void draw(BufferedImage img, int x, int y, int w, int h, String shape, int argb, String word) {
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setColor(new Color(argb, true));
        // The margin is 1 only when both sides exceed 4 pixels; rect ignores it and fills the
        // whole cell.
        int m = w > 4 && h > 4 ? 1 : 0;
        if ("oval".equals(shape))
            g.fillOval(x + m, y + m, w - 2 * m, h - 2 * m);
        else if ("round".equals(shape))
            g.fillRoundRect(x + m, y + m, w - 2 * m, h - 2 * m, Math.min(w, h) / 3, Math.min(w, h) / 3);
        else if ("rect".equals(shape))
            g.fillRect(x, y, w, h);
        else
            fail("unknown shape " + shape);
        if (!word.isEmpty()) {
            // Luminance in tenths (3 red, 6 green, 1 blue): 0xFFE05010 gives (672 + 480 + 16) / 10
            // = 116, so its word is white.
            int lum = ((argb >> 16 & 0xFF) * 3 + (argb >> 8 & 0xFF) * 6 + (argb & 0xFF)) / 10;
            g.setColor(lum > 140 ? Color.BLACK : Color.WHITE);
            // Starts at 60% of the height, capped at 14, and shrinks one pixel at a time while the
            // word is wider than w - 2, but not below 6, where it may still be wider.
            float size = Math.min(h * 0.6f, 14f);
            Font f = font(size, true);
            FontMetrics fm = g.getFontMetrics(f);
            while (fm.stringWidth(word) > w - 2 && size > 6) {
                f = font(size -= 1, true);
                fm = g.getFontMetrics(f);
            }
            g.setFont(f);
            // Centred by string width and font height, with the baseline placed at the ascent
            // below the top of the text box.
            g.drawString(word, x + (w - fm.stringWidth(word)) / 2, y + (h - fm.getHeight()) / 2 + fm.getAscent());
        }
        g.dispose();
    }

    /** Type 4 INTS with width x height = image size; compressed when that is smaller. */
    static void ints(int id, BufferedImage img) {
        int w = img.getWidth(), h = img.getHeight();
        // Pixels in row order as ARGB ints; each is written big-endian as A, R, G, B bytes.
        int[] px = img.getRGB(0, 0, w, h, null, 0, w);
        byte[] raw = new byte[px.length * 4];
        for (int i = 0; i < px.length; i++) {
            raw[4 * i] = (byte) (px[i] >> 24);
            raw[4 * i + 1] = (byte) (px[i] >> 16);
            raw[4 * i + 2] = (byte) (px[i] >> 8);
            raw[4 * i + 3] = (byte) px[i];
        }
        byte[] packed = compress(raw);
        // The 0x2000 bit marks the compressed form, used only when it is strictly smaller than the
        // raw pixels.
        if (packed.length < raw.length)
            put(id, 4 | 0x2000, concat(header(w, h), packed));
        else
            put(id, 4, concat(header(w, h), raw));
    }

    static byte[] concat(byte[] a, byte[] b) {
        byte[] r = new byte[a.length + b.length];
        System.arraycopy(a, 0, r, 0, a.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    static void texture(int id, int argb) {
        // 16-byte header: image w, h, data w, h, mipmaps, GL_RGB, GL_UNSIGNED_SHORT_5_6_5, bpp,
        // minbytes; then one RGB565 pixel
        int rgb = (argb >> 8 & 0xF800) | (argb >> 5 & 0x07E0) | (argb >> 3 & 0x001F);
        byte[] t = {0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0x19, 0x07, (byte) 0x83, 0x63, 16, 2,
            (byte) (rgb >> 8), (byte) rgb};
        // The 16 header bytes plus the two pixel bytes make 18, so the size header is 18 x 1.
        put(id, 19, concat(header(t.length), t));
    }

    /** RM's compressed stream: LE unpacked size, LE packed size, escape byte, tokens. */
    static byte[] compress(byte[] in) {
        int[] freq = new int[256];
        for (byte b : in)
            freq[b & 0xFF]++;
        // The escape is the rarest byte value from 1 to 255, the lowest one on a tie, so few
        // literals need escaping; 0 is never chosen.
        int esc = 1;
        for (int i = 1; i < 256; i++)
            if (freq[i] < freq[esc])
                esc = i;
        ByteArrayOutputStream t = new ByteArrayOutputStream();
        t.write(esc);
        // One slot per 16-bit hash of the next four bytes, holding the last position that had that
        // hash; older positions are forgotten.
        int[] last = new int[1 << 16];
        java.util.Arrays.fill(last, -1);
        int i = 0;
        while (i < in.length) {
            int len = 0, dist = 0;
            if (i + 4 <= in.length) {
                int key = ((in[i] & 0xFF) * 31 + (in[i + 1] & 0xFF)) * 31 * 31 + (in[i + 2] & 0xFF) * 31 + (in[i + 3] & 0xFF);
                key &= 0xFFFF;
                int cand = last[key];
                last[key] = i;
                // a run copies from 4 bytes back (one pixel) too
                for (int c : new int[] {cand, i - 4}) {
                    if (c < 0 || c >= i)
                        continue;
                    int l = 0;
                    while (i + l < in.length && in[c + l] == in[i + l])
                        l++;
                    if (l > len) {
                        len = l;
                        dist = i - c;
                    }
                }
            }
            // Matches shorter than 6 bytes go out as literals. A copy token is the escape, then
            // the length and the distance as varints.
            if (len >= 6) {
                t.write(esc);
                varint(t, len);
                varint(t, dist);
                i += len;
            } else {
                t.write(in[i]);
                // A literal equal to the escape is followed by 0. A copy's length is at least 6,
                // so its first varint byte is never 0, and the two cannot be confused.
                if ((in[i] & 0xFF) == esc)
                    t.write(0);
                i++;
            }
        }
        byte[] tokens = t.toByteArray();
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        // Both sizes are 4-byte little-endian, and the token stream follows them.
        le(o, in.length);
        le(o, tokens.length);
        o.write(tokens, 0, tokens.length);
        return o.toByteArray();
    }

    static void le(ByteArrayOutputStream o, int v) {
        for (int k = 0; k < 4; k++)
            o.write(v >> (8 * k));
    }

    static void varint(ByteArrayOutputStream o, int v) {
        // Big-endian groups of 7 bits, with the high bit set on every byte but the last: 300
        // becomes 0x82, 0x2C, and 0 becomes a single 0.
        int shift = 28;
        while (shift > 0 && (v >>> shift) == 0)
            shift -= 7;
        for (; shift > 0; shift -= 7)
            o.write(0x80 | (v >>> shift & 0x7F));
        o.write(v & 0x7F);
    }

    // ---- fonts

    static void fonts(List<Integer> ids, Map<Integer, List<String[]>> sources, Map<Integer, String> names)
            throws IOException {
        // The same sorted set is used for every font: printable ASCII 33 to 126, Latin-1 0xA1 to
        // 0xFF and every visible character of the texts. Space is left out, and its width goes in
        // the header.
        TreeSet<Character> chars = new TreeSet<>();
        for (char c = 33; c < 127; c++)
            chars.add(c);
        for (char c = 0xA1; c <= 0xFF; c++)
            chars.add(c);
        for (String l : LANGS) {
            File f = new File(base, "src/main/data/text/" + l + ".txt");
            if (f.exists())
                for (char c : read(f).toCharArray())
                    if (c > 32 && c != 147 && !Character.isWhitespace(c) && !Character.isISOControl(c))
                        chars.add(c);
        }
        // images: id -> glyph atlas being filled
        Map<Integer, List<Object[]>> atlases = new TreeMap<>();
        // Per atlas image: next x, row y and the tallest glyph in the row; fonts that name the
        // same image share it.
        Map<Integer, int[]> cursor = new HashMap<>();
        final int atlasWidth = 512;
        // The 1 x 1 image only supplies metrics and the render context.
        BufferedImage scratch = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
        Graphics2D sg = scratch.createGraphics();
        sg.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        for (int id : ids) {
            file = names.get(id);
            String[] h = sources.get(id).get(0);
            count(h);
            int image = (int) value(h[1], 0);
            // The image value must be the id of a source whose header is fontimage.
            if (!sources.containsKey(image) || !"fontimage".equals(sources.get(image).get(0)[0]))
                fail("font image " + image + " has no fontimage source");
            Font f = font(Integer.parseInt(h[2]), "bold".equals(h[3]));
            int argb = (int) value(h[4], 0);
            FontMetrics fm = sg.getFontMetrics(f);
            List<Object[]> atlas = atlases.computeIfAbsent(image, k -> new ArrayList<>());
            int[] cur = cursor.computeIfAbsent(image, k -> new int[3]); // x, y, row height
            ByteArrayOutputStream recs = new ByteArrayOutputStream();
            DataOutputStream ro = new DataOutputStream(recs);
            int n = chars.size();
            int[] offsets = new int[n];
            int k = 0;
            for (char c : chars) {
                // Record offsets count from the first record. A record is the advance byte, then 0
                // for an empty glyph, or 1 followed by atlas x and y shorts and box left, bottom,
                // width and height bytes.
                offsets[k++] = recs.size();
                GlyphVector gv = f.createGlyphVector(sg.getFontRenderContext(), String.valueOf(c));
                java.awt.Rectangle b = gv.getPixelBounds(sg.getFontRenderContext(), 0, 0);
                ro.writeByte(fm.charWidth(c));
                if (b.width <= 0 || b.height <= 0) {
                    ro.writeByte(0);
                    continue;
                }
                // One pixel of margin on each side, which counts in the atlas position and in the
                // stored size.
                b.grow(1, 1);
                // A glyph that would pass the 512-pixel width starts a new row below the tallest
                // glyph of the current one.
                if (cur[0] + b.width > atlasWidth) {
                    cur[0] = 0;
                    cur[1] += cur[2];
                    cur[2] = 0;
                }
                // Keeps the glyph with the offset that moves its pixel box to the cursor; it is
                // drawn once the atlas size is known.
                atlas.add(new Object[] {gv, cur[0] - b.x, cur[1] - b.y, argb});
                ro.writeByte(1);
                ro.writeShort(cur[0]);
                ro.writeShort(cur[1]);
                ro.writeByte(b.x);
                // b.y is measured from the baseline, negative above it, so this is minus the
                // bottom edge: a box at y -10 with height 12 writes -2.
                ro.writeByte(-(b.y + b.height));
                ro.writeByte(b.width);
                ro.writeByte(b.height);
                cur[0] += b.width;
                cur[2] = Math.max(cur[2], b.height);
            }
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            DataOutputStream o = new DataOutputStream(bo);
            // Eight header bytes: 'A', 0, 0, leading, ascent, descent, space width and 0, each
            // cast to a byte.
            o.write(new byte[] {'A', 0, 0, (byte) fm.getLeading(), (byte) fm.getAscent(), (byte) fm.getDescent(),
                (byte) fm.charWidth(' '), 0});
            // Then the character count, a zero short, the characters, the record offsets and the
            // records.
            o.writeShort(n);
            o.writeShort(0);
            for (char c : chars)
                o.writeShort(c);
            for (int off : offsets)
                o.writeShort(off);
            o.write(recs.toByteArray());
            // The total must stay below 32768 bytes, so header(bo.size()) always takes the plain n
            // x 1 form.
            if (bo.size() >= 32768)
                fail("font data over 32 KB");
            put(id, 2, concat(header(bo.size()), bo.toByteArray()));
            // Makes the next font's first glyph wrap to a fresh row of the shared atlas.
            cur[0] = atlasWidth; // next font starts on a new row
        }
        for (Map.Entry<Integer, List<Object[]>> e : atlases.entrySet()) {
            int[] cur = cursor.get(e.getKey());
            // Height is the last row's y plus that row's height, at least 1.
            BufferedImage img = new BufferedImage(atlasWidth, Math.max(1, cur[1] + cur[2]), BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = img.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            for (Object[] gl : e.getValue()) {
                g.setColor(new Color((Integer) gl[3], true));
                g.fill(((GlyphVector) gl[0]).getOutline((Integer) gl[1], (Integer) gl[2]));
            }
            g.dispose();
            // Stored like any other image, at the fontimage id, which had no payload until now.
            ints(e.getKey(), img);
        }
    }

    // ---- texts

    static void texts(int id, File f) throws IOException {
        file = f.getName();
        int n = strNames.get("STRING_COUNT");
        String[] s = new String[n];
        if (f.exists()) {
            String[] text = read(f).split("\n");
            for (int i = 0; i < text.length; i++) {
                line = i + 1;
                String l = text[i];
                // Only lines that start with '#' are comments here; a '#' later in a line is part
                // of the text.
                if (l.startsWith("#") || l.trim().isEmpty())
                    continue;
                int eq = l.indexOf('=');
                // The name is the trimmed text before the first '='; a line starting with '=' or
                // naming an unknown or out-of-range string fails.
                Integer k = eq > 0 ? strNames.get(l.substring(0, eq).trim()) : null;
                if (k == null || k < 0 || k >= n)
                    fail("unknown string " + l);
                // The text after the first '=' is kept untrimmed and may contain '='; the two
                // characters \n become a newline, and a later line for the same name replaces an
                // earlier one.
                s[k] = l.substring(eq + 1).replace("\\n", "\n");
            }
        }
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(bo);
        o.writeShort(n);
        for (int i = 0; i < n; i++)
            o.writeUTF(s[i] == null ? "" : s[i]);
        put(id, 2, concat(header(bo.size()), bo.toByteArray()));
    }

    // ---- sounds and files

    static void sound(File out, int hz, int ms) throws IOException {
        // 8 kHz, 16-bit mono: 250 ms gives 2000 samples and 4000 data bytes.
        int rate = 8000, n = rate * ms / 1000;
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(bo);
        o.writeBytes("RIFF");
        // DataOutputStream writes big-endian, so every WAV number is byte-reversed into
        // little-endian; the RIFF size is 36 header bytes plus the data.
        o.writeInt(Integer.reverseBytes(36 + 2 * n));
        o.writeBytes("WAVEfmt ");
        o.writeInt(Integer.reverseBytes(16));
        o.writeShort(Short.reverseBytes((short) 1)); // PCM
        o.writeShort(Short.reverseBytes((short) 1)); // mono
        o.writeInt(Integer.reverseBytes(rate));
        // Byte rate, block align and bits per sample for 2-byte mono samples.
        o.writeInt(Integer.reverseBytes(rate * 2));
        o.writeShort(Short.reverseBytes((short) 2));
        o.writeShort(Short.reverseBytes((short) 16));
        o.writeBytes("data");
        o.writeInt(Integer.reverseBytes(2 * n));
        for (int i = 0; i < n; i++) {
            // The amplitude rises from 0 to 1 over the first 80 samples (10 ms) and falls over the
            // last 80; the peak is 8000.
            double fade = Math.min(1, Math.min(i, n - i) / (rate * 0.01));
            o.writeShort(Short.reverseBytes((short) (8000 * fade * Math.sin(2 * Math.PI * hz * i / rate))));
        }
        write(out, bo.toByteArray());
    }

    static void write(File f, byte[] b) throws IOException {
        // Replaces any existing file.
        Files.write(f.toPath(), b);
    }
}
