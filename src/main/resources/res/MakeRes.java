/*
 * Writes the game's resource files into the working folder: string table, bitmap font, placeholder
 * images, indexed textures and palettes, flat meshes, silent MIDI files, collision lines and
 * seventeen levels. Each binary file goes through write, which opens a big-endian DataOutputStream
 * and hands it to a Body lambda. Collision lines exist for six cell types, two laid out by hand
 * and the rest made by quarter turns; levels are lists of cells whose types link derives from
 * their neighbours before level writes them. main creates res_3d/ground0 first, because the write
 * helper creates no folders.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Makes the game's resources in this folder: the strings (from txt.txt), the font, the track and
 * collision data, and blank placeholder art in the layouts the game's readers expect.
 * Run from this folder: java MakeRes.java
 */
public class MakeRes
{
    static final File DIR = new File(".");
    static final File DIR_3D = new File(DIR, "res_3d");
    /**
     * Side of one square cell in world units; collision lines and cell bounds use ±160, half of
     * it.
     */
    static final int CELL = 320;
    /**
     * Entry count of every palette written here, and the colour count in the BMP headers.
     */
    static final int PALETTE = 16;

    public static void main(String[] args) throws IOException
    {
        // FileOutputStream needs existing folders, so res_3d and res_3d/ground0 are made before
        // any writer opens a file there.
        new File(DIR_3D, "ground0").mkdirs();
        strings();
        font();
        images();
        textures();
        meshes();
        music();
        collisions();
        // Sizes cycle with i, widths 4 to 7 and heights 2 to 4, so level 5 is a 5 x 4 loop.
        for (int i = 0; i <= 14; i++)
            if (i != 3)
                loop("level_" + i + ".46", 0, 0, 4 + i % 4, 2 + i % 3);
        // acceleration, brake and wheelie training ride level 3 from (-2000, 640) heading +x
        loop("level_3.46", -2400, 640, 18, 2);
        loop("level_15.46", 0, 0, 3, 3);
        zigzag("level_16.46");
    }

    interface Body
    {
        void write(DataOutputStream out) throws IOException;
    }

    static void write(File f, Body body) throws IOException
    {
        // try-with-resources closes the file even when the body throws.
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(f)))
        {
            body.write(out);
        }
    }

    // ---- txt.lang: s16 count, then that many writeUTF strings ----

    static void strings() throws IOException
    {
        List<String> lines = Files.readAllLines(new File(DIR, "txt.txt").toPath(), StandardCharsets.UTF_8);
        write(new File(DIR, "txt.lang"), out -> {
            out.writeShort(lines.size());
            // A two-character backslash-n in txt.txt becomes a real line break; writeUTF throws
            // when a string's encoding passes 65535 bytes.
            for (String s : lines)
                out.writeUTF(s.replace("\\n", "\n"));
        });
    }

    // ---- fontMid.ssf: glyph table, letter table, then the PNG atlas ----

    static void font() throws IOException
    {
        Font awtFont = new Font("DejaVu Sans", Font.BOLD, 11);
        BufferedImage probe = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
        FontMetrics fm = probe.createGraphics().getFontMetrics(awtFont);
        // Line height without leading; every glyph cell and atlas row uses it.
        int height = fm.getAscent() + fm.getDescent();
        // Printable ASCII from '!' to '~', 94 glyphs; the space has no glyph and is written only
        // as a width further down.
        int first = 0x21, last = 0x7E, n = last - first + 1;
        int[] sx = new int[n], sy = new int[n], sw = new int[n];
        int x = 0, y = 0, atlasW = 200;
        for (int i = 0; i < n; i++)
        {
            // At least 1 pixel wide, so every glyph keeps a cell of its own.
            sw[i] = Math.max(1, fm.charWidth((char)(first + i)));
            // Glyphs fill rows 200 pixels wide; one that would cross the edge starts the next row,
            // one height lower.
            if (x + sw[i] > atlasW)
            {
                x = 0;
                y += height;
            }
            sx[i] = x;
            sy[i] = y;
            x += sw[i];
        }
        BufferedImage atlas = new BufferedImage(atlasW, y + height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = atlas.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        g.setFont(awtFont);
        g.setColor(Color.WHITE);
        // drawString takes the baseline, so each glyph is lowered by the ascent into its cell.
        for (int i = 0; i < n; i++)
            g.drawString(String.valueOf((char)(first + i)), sx[i], sy[i] + fm.getAscent());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(atlas, "png", png);
        write(new File(DIR, "fontMid.ssf"), out -> {
            out.writeByte(0);
            out.writeByte(n);
            for (int i = 0; i < n; i++)
            {
                // writeByte keeps only the low 8 bits; the row wrap keeps sx under 200, and sy has
                // to stay under 256 as well.
                out.writeByte(sx[i]);
                out.writeByte(sy[i]);
                out.writeByte(sw[i]);
                out.writeByte(height);
                out.writeByte(0);
                // the pen stands at the bottom of the line
                out.writeByte(height);
            }
            out.writeByte(height);
            out.writeByte(1);
            out.writeByte(2);
            out.writeByte(fm.charWidth(' '));
            out.writeByte(n);
            for (int i = 0; i < n; i++)
            {
                // Letter table: each character, a 1, then its index into the glyph table.
                out.writeChar(first + i);
                out.writeByte(1);
                out.writeByte(i);
            }
            // The PNG bytes follow directly with no length before them, so they have to come last.
            out.write(png.toByteArray());
        });
    }

    // ---- placeholder images: plain fills, sprite sheets keep their frame counts ----

    /** a plain fill; colour 0 leaves the image transparent */
    static void png(String name, int w, int h, int rgb) throws IOException
    {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        // A new TYPE_INT_ARGB image is fully transparent, and Color(int) ignores the top byte, so
        // any fill is opaque.
        if (rgb != 0)
        {
            g.setColor(new Color(rgb));
            g.fillRect(0, 0, w, h);
        }
        File f = new File(DIR, name);
        // DIR is a prefix of every path, so the parent is never null; this makes res_3d for the
        // art written there.
        f.getParentFile().mkdirs();
        ImageIO.write(img, "png", f);
    }

    static void images() throws IOException
    {
        png("logo.png", 120, 60, 0x808080);
        png("cover.png", 240, 320, 0x102040);
        png("menu_bg.png", 240, 320, 0x203050);
        png("menuSelectBar.png", 200, 20, 0x71F3FF);
        png("menuSelectBar_w.png", 200, 20, 0xFFFFFF);
        // Sheets are frames side by side: 15 frames of 40 x 30 here, 3 of 40 x 40 for 321_b, and
        // GO stacks 2 frames of 60 x 30.
        png("circuit_thumb_small.png", 15 * 40, 30, 0x406040);
        png("aaaa.png", 4 * 12, 12, 0xFFFF00);
        png("lock.png", 12, 14, 0xC0C0C0);
        png("CopyRight.png", 200, 12, 0);
        png("coin.png", 12, 12, 0xFFD700);
        png("circuit_thumb_bikes.png", 27, 9, 0xFF0000);
        png("321_b.png", 3 * 40, 40, 0xFFFFFF);
        png("321_s.png", 3 * 20, 20, 0xFFFFFF);
        png("GO.png", 60, 2 * 30, 0x00FF00);
        png("notify_icon.png", 16, 16, 0xFFFF00);
        png("top_center.png", 100, 24, 0x202020);
        png("top_left.png", 60, 24, 0x202020);
        png("top_right.png", 60, 24, 0x202020);
        png("dashboard.png", 60, 16, 0x202020);
        png("X.png", 40, 40, 0xFF0000);
        png("chi.png", 60, 60, 0x404040);
        png("drop_big.png", 8, 8, 0xA0C0FF);
        png("drop_small.png", 4, 4, 0xA0C0FF);
        png("res_3d/bg.png", 240, 120, 0x6080C0);
        png("res_3d/bg_rain.png", 240, 120, 0x506070);
    }

    // ---- indexed textures (.tex), their BMP headers (.head) and palettes (.pal) ----

    static void textures() throws IOException
    {
        String[] tex = { "map_0", "map_0_effect", "com_effect", "com_bike", "com_human", "com_npc" };
        for (String name : tex)
        {
            // Every texture is 8 x 8; the lambdas below read w and h, which stay effectively
            // final.
            int w = 8, h = 8;
            write(new File(DIR_3D, name + ".tex"), out -> {
                out.writeShort(w);
                out.writeShort(h);
                out.writeByte(0);
                out.writeByte(1);
                out.writeShort(PALETTE);
                // A 16-step grey ramp from 0x000000 to 0xF0F0F0; every pixel after it is index 1,
                // the 0x101010 grey.
                for (int i = 0; i < PALETTE; i++)
                    out.writeInt(i * 0x101010);
                for (int i = 0; i < w * h; i++)
                    out.writeByte(1);
            });
            write(new File(DIR_3D, name + ".head"), out -> {
                // 54 is the byte size of the two BMP headers that follow, 14 + 40.
                out.writeInt(54);
                bmpHeader(out, w, h);
            });
        }
        for (int i = 0; i < 8; i++)
        {
            pal("com_bike_" + i + ".pal");
            pal("com_human_" + i + ".pal");
        }
        for (int i = 0; i < 6; i++)
            pal("com_npc_" + i + ".pal");
        pal("map_0_rain.pal");
        pal("map_0_effect_rain.pal");
    }

    static void pal(String name) throws IOException
    {
        write(new File(DIR_3D, name), out -> {
            out.writeShort(PALETTE);
            for (int i = 0; i < PALETTE; i++)
                out.writeInt(i * 0x101010);
        });
    }

    /** BITMAPFILEHEADER and BITMAPINFOHEADER of an 8-bit indexed image, little-endian */
    static void bmpHeader(DataOutputStream out, int w, int h) throws IOException
    {
        // Pixel data starts after the 54 header bytes and the 16 four-byte palette entries, at
        // 118, so an 8 x 8 file is 118 + 64 = 182 bytes.
        int offBits = 54 + 4 * PALETTE;
        out.writeByte('B');
        out.writeByte('M');
        le32(out, offBits + w * h);
        le32(out, 0);
        le32(out, offBits);
        le32(out, 40);
        le32(out, w);
        le32(out, h);
        le16(out, 1);
        le16(out, 8);
        le32(out, 0);
        le32(out, w * h);
        le32(out, 2835);
        le32(out, 2835);
        le32(out, PALETTE);
        le32(out, 0);
    }

    static void le32(DataOutputStream out, int v) throws IOException
    {
        // Low half first, and le16 writes the low byte first, so 0x12345678 comes out as 78 56 34
        // 12; writeByte keeps only the low 8 bits.
        le16(out, v);
        le16(out, v >>> 16);
    }

    static void le16(DataOutputStream out, int v) throws IOException
    {
        out.writeByte(v);
        out.writeByte(v >>> 8);
    }

    // ---- meshes: a flat quad in the .lq3d layout; .mesh files are opaque art ----

    static void quad(File f, int half) throws IOException
    {
        write(f, out -> {
            out.writeByte(0);
            out.writeInt(4);
            out.writeInt(3);
            // Corners go in zigzag order, so the triples (0, 1, 2) and (1, 2, 3) cover the square.
            int[][] v = { { -half, -half }, { half, -half }, { -half, half }, { half, half } };
            for (int[] p : v)
            {
                out.writeFloat(p[0]);
                out.writeFloat(p[1]);
                out.writeFloat(0);
            }
            out.writeInt(0);
            out.writeInt(0);
            out.writeInt(4);
            out.writeInt(2);
            for (int[] p : v)
            {
                // Negative coordinates map to 0 and positive ones to 7, the first and last texels
                // of the 8 x 8 textures.
                out.writeShort(p[0] < 0 ? 0 : 7);
                out.writeShort(p[1] < 0 ? 0 : 7);
            }
            out.writeInt(1);
            out.writeShort(4);
            for (int i = 0; i < 4; i++)
                out.writeShort(i);
        });
    }

    static void meshes() throws IOException
    {
        String[] eff = { "eff_spark_0", "eff_spark_1", "eff_spark_2", "eff_sand_0", "eff_sand_1", "eff_smoke_0", "eff_smoke_rain" };
        // Effect quads are 8 units wide; the ground quads below, with half 160, fill one 320 cell.
        for (String name : eff)
            quad(new File(DIR_3D, name + ".lq3d"), 4);
        for (int type = 0; type < 6; type++)
            quad(new File(DIR_3D, "ground0/ground_0" + type + ".lq3d"), CELL / 2);
        String[] mesh = { "human_l_90", "human_l_45", "human_0", "human_r_45", "human_r_90", "human_2", "bike", "bike_npc" };
        for (String name : mesh)
            Files.write(new File(DIR_3D, name + ".mesh").toPath(), new byte[] { 0 });
    }

    // ---- silent standard MIDI files ----

    static void music() throws IOException
    {
        for (String name : new String[] { "menu", "options", "win", "lose", "soundOn" })
            write(new File(DIR, name + ".mid"), out -> {
                // Standard MIDI header: length 6, format 0, one track, 96 ticks per quarter note.
                out.writeBytes("MThd");
                out.writeInt(6);
                out.writeShort(0);
                out.writeShort(1);
                out.writeShort(96);
                out.writeBytes("MTrk");
                out.writeInt(4);
                // The only event: delta time 0 and the end-of-track meta event FF 2F 00.
                out.write(new byte[] { 0, (byte)0xFF, 0x2F, 0 });
            });
    }

    // ---- all.collide: per cell type, road edges (roadType 0) and walls (roadType 1) ----

    /** cell types by the two sides their road joins: L, R, D (down), U */
    static final String[] TYPES = { "LR", "DU", "LU", "LD", "RU", "RD" };

    static int type(char a, char b)
    {
        // Letter order does not matter, so ('U', 'L') finds LU, index 2; the six entries cover
        // every pair of distinct sides, so reaching the throw takes a letter outside LRDU.
        for (int i = 0; i < TYPES.length; i++)
            if (TYPES[i].indexOf(a) >= 0 && TYPES[i].indexOf(b) >= 0)
                return i;
        throw new IllegalArgumentException(a + "" + b);
    }

    /**
     * Lines of a cell type as polylines {roadType, x0, y0, x1, y1, ...}. Each edge runs clockwise
     * round the road, so the road lies on its right (its clockwise normal points to the road).
     */
    static int[][] lines(int type)
    {
        // LR: road edges at y = ±100 make a road 200 wide, and the walls at y = ±160 sit on the
        // cell border. The top edge runs +x, whose clockwise normal (0, -1) points into the road.
        if (type == 0)
            return new int[][] {
                    { 0, -160, 100, 160, 100 }, { 0, 160, -100, -160, -100 },
                    { 1, -160, 160, 160, 160 }, { 1, 160, -160, -160, -160 } };
        if (type == 1)
            return rotate(lines(0));
        // LU, then each quarter turn anticlockwise gives LD, RD, RU
        int[][] lu = {
                { 0, 100, 160, 100, -100, -160, -100 }, { 0, -160, 100, -100, 100, -100, 160 },
                { 1, 160, 160, 160, -160, -160, -160 } };
        // Zero to three quarter turns of LU give LU, LD, RD, RU in that order; one turn takes side
        // L to D and U to L.
        int[][] l = lu;
        for (String t : new String[] { "LU", "LD", "RD", "RU" })
        {
            if (TYPES[type].equals(t))
                return l;
            l = rotate(l);
        }
        throw new IllegalArgumentException(TYPES[type]);
    }

    /** a quarter turn anticlockwise: (x, y) to (-y, x) */
    static int[][] rotate(int[][] lines)
    {
        int[][] r = new int[lines.length][];
        for (int i = 0; i < lines.length; i++)
        {
            // The clone keeps roadType at index 0; the loop reads the untouched original, so (160,
            // 100) becomes (-100, 160).
            r[i] = lines[i].clone();
            for (int j = 1; j < r[i].length; j += 2)
            {
                r[i][j] = -lines[i][j + 1];
                r[i][j + 1] = lines[i][j];
            }
        }
        return r;
    }

    static void collisions() throws IOException
    {
        write(new File(DIR_3D, "all.collide"), out -> {
            out.writeShort(TYPES.length);
            for (int type = 0; type < TYPES.length; type++)
            {
                int[][] lines = lines(type);
                // Per type a line count, then for each line a 0, the roadType, the number of
                // coordinates (two per point) and the coordinates as floats.
                out.writeByte(lines.length);
                for (int[] line : lines)
                {
                    out.writeByte(0);
                    out.writeByte(line[0]);
                    out.writeShort(line.length - 1);
                    for (int j = 1; j < line.length; j++)
                        out.writeFloat(line[j]);
                }
            }
        });
    }

    // ---- level_N.46: cells in driving order, start grid, finish line ----

    static class Cell
    {
        /**
         * Cell centre in world units, one CELL away from each neighbour; type indexes TYPES and is
         * set by link.
         */
        int x, y, type;

        Cell(int x, int y)
        {
            this.x = x;
            this.y = y;
        }
    }

    static char side(Cell from, Cell to)
    {
        if (to.x > from.x)
            return 'R';
        if (to.x < from.x)
            return 'L';
        return to.y > from.y ? 'U' : 'D';
    }

    /** Sets each cell's type from the sides its neighbours lie on; a path's ends go straight. */
    static void link(List<Cell> cells, boolean closed)
    {
        int n = cells.size();
        for (int i = 0; i < n; i++)
        {
            Cell c = cells.get(i);
            // Indices wrap, which gives a closed ring its neighbours across the ends; an open
            // path's wrapped neighbours are replaced just below.
            Cell prev = cells.get((i + n - 1) % n), next = cells.get((i + 1) % n);
            char in = side(c, prev), out = side(c, next);
            // An open end goes straight: a first cell whose next cell lies to the R gets in L and
            // type LR.
            if (!closed && i == 0)
                in = opposite(out);
            if (!closed && i == n - 1)
                out = opposite(in);
            c.type = type(in, out);
        }
    }

    static char opposite(char s)
    {
        // The same position in both strings pairs L with R and D with U.
        return "RLUD".charAt("LRDU".indexOf(s));
    }

    /**
     * An anticlockwise loop round a w x h rectangle of cells whose bottom left cell lies at (x, y).
     * Cell 0 is the third cell of the bottom row, so the start grid lies in the last cell, the
     * second of the bottom row, facing it.
     */
    static void loop(String name, int x, int y, int w, int h) throws IOException
    {
        List<Cell> ring = new ArrayList<>();
        for (int i = 0; i < w; i++)
            ring.add(new Cell(x + i * CELL, y));
        for (int j = 1; j < h; j++)
            ring.add(new Cell(x + (w - 1) * CELL, y + j * CELL));
        for (int i = w - 2; i >= 0; i--)
            ring.add(new Cell(x + i * CELL, y + (h - 1) * CELL));
        // Bottom row rightward, right column up, top row leftward, then the left column down
        // without its corners: 2w + 2h - 4 cells, 8 for a 4 x 2 loop.
        for (int j = h - 2; j >= 1; j--)
            ring.add(new Cell(x, y + j * CELL));
        List<Cell> cells = new ArrayList<>(ring.subList(2, ring.size()));
        // The ring is rotated by two, so ring[1] ends up last and holds the start grid, facing
        // ring[2], which is now cell 0.
        cells.addAll(ring.subList(0, 2));
        link(cells, true);
        Cell start = cells.get(cells.size() - 1);
        level(name, cells, grid(start.x, start.y));
    }

    /** Level 16: a straight start cell, then a staircase of corners, right and up in turn. */
    static void zigzag(String name) throws IOException
    {
        List<Cell> cells = new ArrayList<>();
        cells.add(new Cell(0, 0));
        int x = CELL, y = 0;
        for (int i = 0; i < 26; i++)
        {
            cells.add(new Cell(x, y));
            // Even steps go up and odd ones right: cells at (320, 0), (320, 320), (640, 320) and
            // so on, 27 cells counting the first.
            if (i % 2 == 0)
                y += CELL;
            else
                x += CELL;
        }
        link(cells, false);
        // Both start points sit at (-60, 0), 60 units before cell 0's centre along x.
        level(name, cells, new int[][] { { -60, 0 }, { -60, 0 } });
    }

    /** seven start points in a cell, the front row first */
    static int[][] grid(int cx, int cy)
    {
        // Offsets from the cell centre: pairs at y = ±50 inside the ±100 road edges, rows 50 apart
        // going back, and the seventh centred at -110.
        int[][] local = { { 40, -50 }, { 40, 50 }, { -10, -50 }, { -10, 50 }, { -60, -50 }, { -60, 50 }, { -110, 0 } };
        int[][] points = new int[local.length][];
        for (int i = 0; i < local.length; i++)
            points[i] = new int[] { cx + local[i][0], cy + local[i][1] };
        return points;
    }

    /** Writes a level whose start points all face +x. */
    static void level(String name, List<Cell> cells, int[][] starts) throws IOException
    {
        int minX = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE, minY = Integer.MAX_VALUE, maxY = Integer.MIN_VALUE;
        for (Cell c : cells)
        {
            minX = Math.min(minX, c.x - 160);
            maxX = Math.max(maxX, c.x + 160);
            minY = Math.min(minY, c.y - 160);
            maxY = Math.max(maxY, c.y + 160);
        }
        // The order is left, top, right, bottom, with top the largest y: level_0, 4 x 2 from (0,
        // 0), gives -160, 480, 1120, -160.
        final int[] box = { minX, maxY, maxX, minY };
        write(new File(DIR_3D, name), out -> {
            // writeShort keeps 16 bits, so bounds and coordinates have to fit -32768 to 32767.
            for (int v : box)
                out.writeShort(v);
            // one ground mesh per cell type, unrotated
            out.writeShort(TYPES.length);
            for (int type = 0; type < TYPES.length; type++)
            {
                out.writeShort(type);
                out.writeShort(type);
                // Nine floats of a 3x3 identity, where indices 0, 4 and 8 are 1.
                for (int i = 0; i < 9; i++)
                    out.writeFloat(i % 4 == 0 ? 1 : 0);
            }
            out.writeShort(cells.size());
            out.writeByte(0);
            for (Cell c : cells)
            {
                out.writeShort(c.type);
                out.writeShort(c.x);
                out.writeShort(c.y);
                out.writeShort(0);
                out.writeShort(c.x);
                out.writeShort(c.y);
            }
            out.writeShort(0);
            // no trees: an empty tree group for every cell
            out.writeShort(cells.size());
            out.writeShort(0);
            for (int i = 0; i < cells.size(); i++)
                out.writeShort(0);
            out.writeShort(starts.length);
            for (int[] p : starts)
            {
                out.writeShort(p[0]);
                out.writeShort(p[1]);
                out.writeByte(1);
                out.writeByte(0);
            }
            out.writeShort(0);
        });
    }
}
