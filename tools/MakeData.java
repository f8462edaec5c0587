/*
 * Generates the game's binary resources: placeholder PNG sprite sheets, map records, sprite layout
 * records, text archives, a compiled script and short MIDI clips, each written under OUT. main
 * runs six passes in a fixed order because later passes read static state left by earlier ones:
 * sheets fills frames, which maps and rd check frame numbers against, and maps fills npcs, which
 * scripts expands into instructions. Each pass reads one listing, encodes records with
 * DataOutputStream, and most wrap them in the shared archive container before write. Malformed
 * input stops the run through fail.
 */
import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Makes the game's data files and placeholder art in src/main/resources from the listings in data/
 * (sheets.txt, maps.txt, rd.txt, texts.txt, scripts.txt, sounds.txt). Run from the repository root:
 * {@code java tools/MakeData.java}. The formats are the loaders' (see the head of each listing).
 */
public class MakeData {
    /**
     * Every output path given to write is resolved against this directory, relative to the working
     * directory.
     */
    static final Path OUT = Paths.get("src/main/resources");
    /**
     * Filled by flush for each sheet archive; maps() looks up "mp0" and rd() looks up "rp<bank>"
     * here, so sheets() has to run before them.
     */
    static final Map<String, Integer> frames = new HashMap<>();            // sheet name -> frame count
    /**
     * Filled by maps(), where "same" lines put the source map's list object under each copied id;
     * scripts() reads it for "npcs" lines.
     */
    static final Map<Integer, List<int[]>> npcs = new HashMap<>();         // map -> {type, facing, x, y}

    public static void main(String[] args) throws IOException {
        sheets();
        maps();
        rd();
        texts();
        scripts();
        sounds();
    }

    // ---------------------------------------------------------------- helpers

    /** Lines of a listing without comments ("# ..." lines, and "  # ..." after two spaces) and blank lines. */
    static List<String> read(String name) throws IOException {
        List<String> out = new ArrayList<>();
        for (String s : Files.readAllLines(Paths.get("data", name), StandardCharsets.UTF_8)) {
            // The first replace drops a trailing comment only when two or more whitespace chars
            // precede "#" and one follows it, so "sheet a 2 8x8 ff0000  # hero" keeps "sheet a 2
            // 8x8 ff0000"; the second trims trailing whitespace. A line starting "#x" with no
            // space is kept.
            s = s.replaceAll("\\s\\s+#\\s.*$", "").replaceAll("\\s+$", "");
            if (s.isEmpty() || s.equals("#") || s.startsWith("# ")) continue;
            out.add(s);
        }
        return out;
    }

    static void write(String name, byte[] data) throws IOException {
        Path p = OUT.resolve(name);
        // Creates any missing directories, OUT included, before writing; an existing file is
        // overwritten.
        if (p.getParent() != null) Files.createDirectories(p.getParent());
        Files.write(p, data);
    }

    static void fail(String msg) {
        throw new IllegalArgumentException(msg);
    }

    /** "n", "a-b" or "a,b-c" -> list of numbers. */
    static List<Integer> range(String spec) {
        List<Integer> r = new ArrayList<>();
        // Each comma part is one number or an inclusive a-b pair, so "1,3-5" gives [1, 3, 4, 5]; a
        // part with a greater than b adds nothing, and duplicates are kept.
        for (String part : spec.split(",")) {
            String[] ab = part.split("-");
            int a = Integer.parseInt(ab[0]), b = ab.length > 1 ? Integer.parseInt(ab[1]) : a;
            for (int i = a; i <= b; i++) r.add(i);
        }
        return r;
    }

    /** SpriteSheet container with key 0 (SpriteSheet.load): u8 key, u16 n+1, s32 offsets[n+1], data. */
    static byte[] archive(List<byte[]> entries) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        d.writeByte(0);
        // The count is one more than the entries because the offset table holds a leading 0 plus
        // each entry's end offset: entries of 5 and 3 bytes give offsets 0, 5, 8, followed by the
        // 8 data bytes.
        d.writeShort(entries.size() + 1);
        int offset = 0;
        d.writeInt(0);
        for (byte[] e : entries) d.writeInt(offset += e.length);
        for (byte[] e : entries) d.write(e);
        return b.toByteArray();
    }

    // ---------------------------------------------------------------- images

    /** A flat w x h PNG, colour type 3 (indexed, one PLTE entry); rgb < 0 = transparent. */
    static byte[] png(int w, int h, int rgb) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        d.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        DataOutputStream ihdrOut = new DataOutputStream(ihdr);
        ihdrOut.writeInt(w);
        ihdrOut.writeInt(h);
        // Bit depth 8 and colour type 3 (palette), then compression, filter and interlace methods
        // all 0.
        ihdrOut.write(new byte[] {8, 3, 0, 0, 0});
        chunk(d, "IHDR", ihdr.toByteArray());
        // A transparent image still needs a palette entry; it uses black, made fully transparent
        // by the single 0 alpha in tRNS.
        int c = rgb < 0 ? 0 : rgb;
        chunk(d, "PLTE", new byte[] {(byte) (c >> 16), (byte) (c >> 8), (byte) c});
        if (rgb < 0) chunk(d, "tRNS", new byte[] {0});
        Deflater z = new Deflater(9);
        z.setInput(new byte[h * (w + 1)]);                                   // filter 0, index 0 on every row
        z.finish();
        // Sized at the raw length plus 64 for the zlib header and trailer; deflate returns the
        // byte count actually produced, so only those n bytes go into IDAT.
        byte[] buf = new byte[64 + h * (w + 1)];
        int n = z.deflate(buf);
        z.end();
        chunk(d, "IDAT", java.util.Arrays.copyOf(buf, n));
        chunk(d, "IEND", new byte[0]);
        return b.toByteArray();
    }

    static void chunk(DataOutputStream d, String type, byte[] data) throws IOException {
        // Chunk layout is data length, four-byte ASCII type, data, then a CRC-32 over type and
        // data but not the length, as PNG requires.
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt(data.length);
        d.write(t);
        d.write(data);
        d.writeInt((int) crc.getValue());
    }

    /** rrggbb, "-" (transparent) or "*" (a hue for each frame). */
    static int colour(String s, int frame) {
        // -1 marks transparency, which png turns into a tRNS entry.
        if (s.equals("-")) return -1;
        // Hue advances 0.137 per frame and wraps past 1, so frames 0, 1, 2 get hues 0, 0.137,
        // 0.274; the mask drops the alpha byte HSBtoRGB sets.
        if (s.equals("*")) return Color.HSBtoRGB((frame * 0.137f) % 1f, 0.55f, 0.9f) & 0xffffff;
        return Integer.parseInt(s, 16);
    }

    /**
     * Lines: "png name WxH colour" writes one PNG at once; "sheet name n WxH colour" starts an
     * n-frame archive with every frame that size and colour; a following "frames WxH [colour]"
     * line overrides those frames, keeping their colour when none is given. The pending sheet
     * lives in name, w, h, c until flushed.
     */
    static void sheets() throws IOException {
        String name = null;
        int[] w = null, h = null, c = null;
        for (String line : read("sheets.txt")) {
            String[] t = line.trim().split("\\s+");
            if (t[0].equals("png") || t[0].equals("sheet")) {
                // A png or sheet line ends the pending sheet, so it is flushed first; clearing
                // name makes frame lines after a png line fail rather than edit a sheet already
                // written.
                flush(name, w, h, c);
                name = null;
            }
            if (t[0].equals("png")) {
                String[] wh = t[2].split("x");
                write(t[1], png(Integer.parseInt(wh[0]), Integer.parseInt(wh[1]), colour(t[3], 0)));
            } else if (t[0].equals("sheet")) {
                name = t[1];
                int n = Integer.parseInt(t[2]);
                w = new int[n];
                h = new int[n];
                c = new int[n];
                fill(w, h, c, range("0-" + (n - 1)), t[3], t[4]);
            } else if (name != null) {
                // Frame numbers go through range, so "2,5-6 16x16" resizes frames 2, 5 and 6.
                fill(w, h, c, range(t[0]), t[1], t.length > 2 ? t[2] : null);
            } else {
                fail("sheets.txt: " + line);
            }
        }
        // The last sheet has no header after it, so it is flushed here.
        flush(name, w, h, c);
    }

    static void fill(int[] w, int[] h, int[] c, List<Integer> which, String size, String col) {
        String[] wh = size.split("x");
        for (int f : which) {
            w[f] = Integer.parseInt(wh[0]);
            h[f] = Integer.parseInt(wh[1]);
            // "*" receives the frame number, so each frame gets its own hue even when one line
            // sets them all.
            if (col != null) c[f] = colour(col, f);
        }
    }

    /**
     * A null name means nothing is pending (at the start or after a png line); otherwise one PNG
     * per frame goes into an archive named after the sheet, and its frame count is kept for later
     * bounds checks.
     */
    static void flush(String name, int[] w, int[] h, int[] c) throws IOException {
        if (name == null) return;
        List<byte[]> e = new ArrayList<>();
        for (int f = 0; f < w.length; f++) e.add(png(w[f], h[f], c[f]));
        write(name, archive(e));
        frames.put(name, w.length);
    }

    // ---------------------------------------------------------------- maps (md)

    static void maps() throws IOException {
        // Lines: "legend ch frame collision" before any map is shared by all maps; "layout name"
        // collects grid rows until "end"; a "map" line, whose fourth and fifth tokens are the
        // layout name and hex background colour, is followed by its own legend, obj and npc lines;
        // "same ids from" reuses an earlier map.
        Map<Character, int[]> common = new HashMap<>();                      // char -> {mp0 frame, collision}
        Map<String, List<String>> layouts = new HashMap<>();
        // Fixed at 15, so map ids must be 0-14; the arrays hold each map's records until the
        // archive is built.
        byte[][] objRec = new byte[15][], blockRec = new byte[15][];
        List<String> lines = read("maps.txt");
        for (int i = 0; i < lines.size(); i++) {
            String[] t = lines.get(i).trim().split("\\s+");
            if (t[0].equals("legend")) {
                common.put(t[1].charAt(0), new int[] {Integer.parseInt(t[2]), Integer.parseInt(t[3])});
            } else if (t[0].equals("layout")) {
                List<String> grid = new ArrayList<>();
                while (!lines.get(++i).equals("end")) grid.add(lines.get(i));
                layouts.put(t[1], grid);
            } else if (t[0].equals("map")) {
                int id = Integer.parseInt(t[1]);
                List<String> grid = layouts.get(t[3]);
                // A copy, so a map's own legend lines override shared characters for that map
                // only.
                Map<Character, int[]> legend = new HashMap<>(common);
                List<int[]> objs = new ArrayList<>();
                List<int[]> people = new ArrayList<>();
                // A map's lines run until the next map, same or layout line, so a later top-level
                // "legend" line is taken into the current map's legend, not the shared one.
                while (i + 1 < lines.size() && !lines.get(i + 1).matches("(map|same|layout) .*")) {
                    String[] u = lines.get(++i).trim().split("\\s+");
                    int[] v = new int[u.length - 1];
                    // Legend lines carry a character token, so only other lines are parsed as
                    // numbers; "obj x y frame type sub" and "npc type facing x y" become int
                    // arrays without their keyword.
                    if (!u[0].equals("legend")) for (int k = 1; k < u.length; k++) v[k - 1] = Integer.parseInt(u[k]);
                    if (u[0].equals("legend")) legend.put(u[1].charAt(0), new int[] {Integer.parseInt(u[2]), Integer.parseInt(u[3])});
                    else if (u[0].equals("obj")) objs.add(v);
                    else if (u[0].equals("npc")) people.add(v);
                    else fail("maps.txt: " + lines.get(i));
                }
                npcs.put(id, people);
                // The object record is built first because it checks row lengths and legend
                // characters, which blockRecord relies on.
                objRec[id] = objectRecord(grid, legend, objs, Integer.parseInt(t[4], 16));
                blockRec[id] = blockRecord(grid, legend);
            } else if (t[0].equals("same")) {
                // The same arrays and NPC list are shared, not copied; from must be defined above,
                // or the copies are null and fail the check below.
                int from = Integer.parseInt(t[2]);
                for (int id : range(t[1])) {
                    objRec[id] = objRec[from];
                    blockRec[id] = blockRec[from];
                    npcs.put(id, npcs.get(from));
                }
            } else {
                fail("maps.txt: " + lines.get(i));
            }
        }
        List<byte[]> md = new ArrayList<>();
        // Entries 0-14 are the object records of maps 0-14 and entries 15-29 their block records.
        for (int m = 0; m < 15; m++) md.add(objRec[m]);
        for (int m = 0; m < 15; m++) md.add(blockRec[m]);
        for (byte[] r : md) if (r == null) fail("maps.txt: not every map 0-14 is defined");
        write("md", archive(md));
    }

    /** Object record (TileMap.load): objects, then one backdrop cell per grid cell. */
    static byte[] objectRecord(List<String> grid, Map<Character, int[]> legend, List<int[]> objs, int backColor) throws IOException {
        // Grid size comes from the first row; each cell is 24 pixels square, so a 3-column, 2-row
        // grid gives a 72 x 48 area.
        int rows = grid.size(), cols = grid.get(0).length();
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        d.writeShort(objs.size());
        d.writeShort(cols * 24);
        d.writeShort(rows * 24);
        d.writeInt(backColor);
        for (int[] o : objs) {                                               // x y frame type sub
            // Object frames index the mp0 sheet, so a frame at or past its frame count is
            // rejected.
            if (o[2] >= frames.get("mp0")) fail("maps.txt: no mp0 frame " + o[2]);
            d.writeShort(o[2]);
            d.writeByte(0);
            d.writeByte(o[3]);
            // A type of -1 is written as byte 0xff and carries no sub byte, so "obj x y frame -1"
            // may omit sub.
            if (o[3] != -1) d.writeByte(o[4]);
            d.writeShort(o[0]);
            d.writeShort(o[1]);
        }
        // Backdrop part: cell count, cell width and height, then one entry per cell.
        d.writeShort(rows * cols);
        d.writeByte(24);
        d.writeByte(24);
        for (int r = 0; r < rows; r++) {
            if (grid.get(r).length() != cols) fail("maps.txt: ragged grid row " + grid.get(r));
            for (int col = 0; col < cols; col++) {
                int[] cell = legend.get(grid.get(r).charAt(col));
                if (cell == null) fail("maps.txt: no legend for " + grid.get(r).charAt(col));
                // Cell index is row-major: in a 3-column grid, row 1 column 2 is 1*3+2 = 5; the
                // next value is the legend's mp0 frame.
                d.writeShort(r * cols + col);
                d.writeShort(cell[0]);
                d.writeByte(0);
            }
        }
        return b.toByteArray();
    }

    /** Block record (TileMap.load): header 1, rows, columns, the cells that are not 0. */
    static byte[] blockRecord(List<String> grid, Map<Character, int[]> legend) throws IOException {
        // Only cells whose legend collision value is non-zero are stored, each as index and type
        // byte, so the count is known only after the scan and the header is written afterwards.
        int rows = grid.size(), cols = grid.get(0).length();
        ByteArrayOutputStream cells = new ByteArrayOutputStream();
        DataOutputStream c = new DataOutputStream(cells);
        int count = 0;
        for (int r = 0; r < rows; r++)
            for (int col = 0; col < cols; col++) {
                // No null check here: objectRecord has already failed on any character without a
                // legend.
                int type = legend.get(grid.get(r).charAt(col))[1];
                if (type == 0) continue;
                c.writeShort(r * cols + col);
                c.writeByte(type);
                count++;
            }
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        d.writeByte(1);
        d.writeShort(rows);
        d.writeShort(cols);
        d.writeShort(count);
        d.write(cells.toByteArray());
        return b.toByteArray();
    }

    // ---------------------------------------------------------------- rd

    static void rd() throws IOException {
        Map<Integer, int[]> byId = new HashMap<>();                          // id -> place in its list, -, bank first count w h
        int max = 0;
        int[] dflt = null;
        for (String line : read("rd.txt")) {
            String[] t = line.trim().split("\\s+");
            String[] wh = t[4].split("x");
            // Token order is ids (or "default"), bank, first frame, frame count, WxH.
            int[] v = {0, -1, Integer.parseInt(t[1]), Integer.parseInt(t[2]), Integer.parseInt(t[3]),
                    Integer.parseInt(wh[0]), Integer.parseInt(wh[1])};
            Integer have = frames.get("rp" + v[2]);
            // Frames first to first+count-1 must exist in sheet "rp<bank>": first 6 with count 3
            // needs at least 9 frames.
            if (have == null || v[3] + v[4] > have) fail("rd.txt: bank rp" + v[2] + " has too few frames: " + line);
            if (t[0].equals("default")) {
                dflt = v;
                continue;
            }
            List<Integer> ids = range(t[0]);
            // Each id gets its place within the range list, used below to cycle through the count
            // frames.
            for (int k = 0; k < ids.size(); k++) {
                int[] e = v.clone();
                e[0] = k;
                byId.put(ids.get(k), e);
                max = Math.max(max, ids.get(k));
            }
        }
        List<byte[]> entries = new ArrayList<>();
        // Every id from 0 to max is written; ids no line names take the default entry.
        for (int id = 0; id <= max; id++) {
            int[] v = byId.getOrDefault(id, dflt);
            // Listed ids cycle: "10-14 2 6 3 16x24" gives ids 10-14 places 0-4 and images 6, 7, 8,
            // 6, 7, while the default always uses first. Listed entries are clones, never the
            // default array itself, so the identity test tells them apart.
            int image = v[3] + (v == dflt ? 0 : v[0] % v[4]);
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(b);
            d.writeByte(1);                                                  // parts
            // Origin at half the width and full height, the bottom centre: a 16x24 frame gets
            // origin (8, 24).
            d.writeShort(v[5] / 2);                                          // origin
            d.writeShort(v[6]);
            d.writeShort(v[5]);                                              // size
            d.writeShort(v[6]);
            d.writeShort(image);                                             // image | transform 0 << 12
            d.writeByte(v[2]);                                               // bank (b)
            d.writeByte(v[2]);                                               // bank (c)
            d.writeShort(0);                                                 // x, y
            d.writeShort(0);
            entries.add(b.toByteArray());
        }
        write("rd", archive(entries));
    }

    // ---------------------------------------------------------------- texts

    static void texts() throws IOException {
        // Lines: "[archive ids]" with archive txt, dlg or say starts a text body; plain lines add
        // to it; "%rep a b" to "%end" appends the enclosed lines once for each q from a to b.
        Map<String, TreeMap<Integer, List<String>>> arch = new HashMap<>();
        for (String a : new String[] {"txt", "dlg", "say"}) arch.put(a, new TreeMap<>());
        List<String> lines = new ArrayList<>();
        // Read directly rather than through read(), removing only blank and "#"/"# ..." lines, so
        // trailing spaces and "  #" stay part of the text.
        for (String s : Files.readAllLines(Paths.get("data", "texts.txt"), StandardCharsets.UTF_8))
            if (!s.isEmpty() && !s.startsWith("# ") && !s.equals("#")) lines.add(s);
        List<String> body = null;
        for (int i = 0; i < lines.size(); i++) {
            String s = lines.get(i);
            if (s.startsWith("[")) {
                String[] t = s.substring(1, s.indexOf(']')).split("\\s+");
                body = new ArrayList<>();
                // All ids of one header share one list object and so get identical text.
                for (int id : range(t[1])) arch.get(t[0]).put(id, body);
            } else if (s.startsWith("%rep ")) {
                String[] t = s.split("\\s+");
                List<String> tpl = new ArrayList<>();
                while (!lines.get(++i).equals("%end")) tpl.add(lines.get(i));
                // "%rep 1 3" around "Floor {q}" adds "Floor 1", "Floor 2" and "Floor 3" to the
                // current body.
                for (int q = Integer.parseInt(t[1]); q <= Integer.parseInt(t[2]); q++)
                    for (String x : tpl) body.add(x.replace("{q}", String.valueOf(q)));
            } else {
                body.add(s);
            }
        }
        // The say archive receives every dlg entry, with say entries replacing dlg ones of the
        // same id.
        TreeMap<Integer, List<String>> say = new TreeMap<>(arch.get("dlg"));
        say.putAll(arch.get("say"));
        arch.put("say", say);
        for (String a : new String[] {"txt", "dlg", "say"}) {
            TreeMap<Integer, List<String>> m = arch.get(a);
            List<byte[]> entries = new ArrayList<>();
            for (int id = 0; id <= m.lastKey(); id++) {
                List<String> e = m.get(id);
                // Every id up to the highest defined one is written; gaps become an empty text in
                // txt and a one-line placeholder in dlg and say.
                if (e == null) e = a.equals("txt") ? new ArrayList<>() : List.of("99……");
                entries.add(textFile(e));
            }
            write(a, archive(entries));
        }
    }

    /** TextFile (TextFile.readLines): u16 lines, u8 chars per line, s32 bytes, UTF-8. */
    static byte[] textFile(List<String> lines) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        StringBuilder all = new StringBuilder();
        d.writeShort(lines.size());
        for (String s : lines) {
            if (s.length() > 255) fail("texts.txt: line longer than 255: " + s);
            // Per-line lengths count UTF-16 chars, not bytes, while the s32 is the UTF-8 byte
            // length of all lines joined: "é" counts 1 char but 2 bytes.
            d.writeByte(s.length());
            all.append(s);
        }
        if (all.length() > 32767) fail("texts.txt: entry longer than 32767 chars");
        byte[] utf = all.toString().getBytes(StandardCharsets.UTF_8);
        d.writeInt(utf.length);
        d.write(utf);
        return b.toByteArray();
    }

    // ---------------------------------------------------------------- scripts (cat)

    static final String WAITS = " 40 43 46 59 62 63 65 69 70 78 82 90 91 93 ";

    /**
     * Lines: "sections N" sets the section count; "[ranges]" starts a body shared by those
     * sections; "npcs M" expands map M's NPCs; any other line is "op args".
     */
    static void scripts() throws IOException {
        int count = 0;
        Map<Integer, List<String>> code = new TreeMap<>();
        List<String> body = null;
        for (String line : read("scripts.txt")) {
            String s = line.trim();
            if (s.startsWith("sections ")) {
                count = Integer.parseInt(s.substring(9).trim());
            } else if (s.startsWith("[")) {
                body = new ArrayList<>();
                // Sections at or above count are never encoded.
                for (int sec : range(s.substring(1, s.indexOf(']')))) code.put(sec, body);
            } else if (s.startsWith("npcs ")) {
                // Each NPC becomes op 71 with type, facing, then x and y split into high and low
                // bytes: x 300 gives 1 and 44.
                for (int[] n : npcs.get(Integer.parseInt(s.substring(5).trim())))
                    body.add("71 " + n[0] + " " + n[1] + " " + (n[2] >> 8) + " " + (n[2] & 255) + " " + (n[3] >> 8) + " " + (n[3] & 255));
            } else {
                body.add(s);
            }
        }
        // The three lists grow in step: each argument adds as many type bytes as value bytes, and
        // ops gets one slot per type byte, so one offset indexes all three.
        List<Integer> ops = new ArrayList<>(), types = new ArrayList<>(), values = new ArrayList<>();
        int[] offsets = new int[count + 1];
        for (int sec = 0; sec < count; sec++) {
            // A section with no body gets the same offset as the next one, so its length is zero.
            offsets[sec] = ops.size();
            for (String ins : code.getOrDefault(sec, List.of())) {
                String[] t = ins.split("\\s+");
                int op = Integer.parseInt(t[0]);
                int start = ops.size();
                List<String> a = new ArrayList<>(List.of(t).subList(1, t.length));
                // An instruction without arguments gets a dummy 0 so it still owns a slot to hold
                // its op.
                if (a.isEmpty()) a.add("0");
                for (String arg : a) argument(arg, types, values);
                while (ops.size() < types.size()) ops.add(0);
                // The op sits in the slot of its first argument and the other slots stay 0; ops
                // listed in WAITS get bit 0x80, so 40 becomes 168.
                ops.set(start, WAITS.contains(" " + op + " ") ? op | 0x80 : op);
            }
        }
        // The closing offset means section s always spans offsets[s] to offsets[s+1], the last one
        // included.
        offsets[count] = ops.size();
        if (ops.size() > 32767) fail("scripts.txt: code longer than 32767");
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        d.writeShort(count);
        for (int o : offsets) d.writeShort(o);
        for (int o : ops) d.writeByte(o);
        d.writeByte(0xff);                                                   // ends the last instruction's arguments
        for (int o : types) d.writeByte(o);
        for (int o : values) d.writeByte(o);
        // The whole program is a single archive entry.
        write("cat", archive(List.of(b.toByteArray())));
    }

    /** One argument (ScriptInterpreter.execute): type byte(s) and value byte(s). */
    static void argument(String arg, List<Integer> types, List<Integer> values) {
        // Prefixes f, t and r give types 0, 1 and 2 with one value byte; bare numbers take the
        // smallest form that fits.
        char k = arg.charAt(0);
        if (k == 'f' || k == 't' || k == 'r') {
            types.add(k == 'f' ? 0 : k == 't' ? 1 : 2);
            values.add(Integer.parseInt(arg.substring(1)));
            return;
        }
        int v = Integer.parseInt(arg);
        // 0 to 255 is type 32 with one byte; -128 to -1 is type 48 with a two's complement byte
        // (-3 gives 253); other 16-bit values are type 64 plus a filler type 0, then high and low
        // bytes (-200 gives 255 and 56).
        if (v >= 0 && v <= 255) {
            types.add(32);
            values.add(v);
        } else if (v >= -128 && v < 0) {
            types.add(48);
            values.add(v & 255);
        } else {                                                            // ((hi & 255) << 8) + (lo & 255)
            if (v < -32768 || v > 32767) fail("scripts.txt: argument out of range " + v);
            types.add(64);
            types.add(0);
            values.add((v >> 8) & 255);
            values.add(v & 255);
        }
    }

    // ---------------------------------------------------------------- sounds

    static void sounds() throws IOException {
        // Each line "name note..." becomes a one-track MIDI file named name.b behind a leading
        // type byte.
        for (String line : read("sounds.txt")) {
            String[] t = line.trim().split("\\s+");
            ByteArrayOutputStream trk = new ByteArrayOutputStream();
            trk.write(new byte[] {0, (byte) 0xc0, 0});                       // program 0
            for (int i = 1; i < t.length; i++) {
                int n = Integer.parseInt(t[i]);
                // Note-on at delta 0 with velocity 100 on channel 0, note-off 48 ticks later, so
                // notes play one after another, each half a beat at 96 ticks per quarter.
                trk.write(new byte[] {0, (byte) 0x90, (byte) n, 100, 48, (byte) 0x80, (byte) n, 0});
            }
            trk.write(new byte[] {0, (byte) 0xff, 0x2f, 0});
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(b);
            d.writeByte(1);                                                  // audio/midi (SoundPlayer.realize)
            d.writeBytes("MThd");
            d.writeInt(6);
            // Format 0, one track, 96 ticks per quarter note.
            d.writeShort(0);
            d.writeShort(1);
            d.writeShort(96);
            d.writeBytes("MTrk");
            d.writeInt(trk.size());
            d.write(trk.toByteArray());
            write(t[0] + ".b", b.toByteArray());
        }
    }
}
