/*
 * Supplies the platform media factory on top of the MIDP lcdui classes. getInstance installs one
 * GraphicsFactory as the shared MediaFactory instance, and the other methods wrap Font and Image
 * calls in TextMeasurer and LcdImage; the image loaders return null on IOException. scaleImage
 * resamples bilinearly in 16.16 fixed point and picks one of four paths by whether the target and
 * the source each fit in 64x64. Small sizes buffer the whole source or target, while larger ones
 * keep only two source rows or one output row, so memory grows with a row rather than the whole
 * image.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * {@link GraphicsFactory} controls platform-dependent media assets and their
 * conversion procedures.
 */
public final class GraphicsFactory extends MediaFactory {

    /**
     * Creates the shared instance on first call; later calls return whatever MediaFactory.instance
     * already holds, even if another subclass set it first.
     */
    public static MediaFactory getInstance() {
        if (MediaFactory.instance == null) {
            MediaFactory.instance = new GraphicsFactory();
        }
        return MediaFactory.instance;
    }

    public TextMeasurer createFont(int kind, int style, int size) {
        return new TextMeasurer(Font.getFont(kind, style, size));
    }

    /**
     * Decodes the first size bytes of data, starting at offset 0.
     */
    public NativeImage decodeImage(byte[] data, int size) {
        return new LcdImage(Image.createImage(data, 0, size));
    }

    /**
     * An IOException while reading the stream yields null rather than propagating, so callers must
     * check the result.
     */
    public NativeImage loadImage(InputStream input) {
        try {
            return new LcdImage(Image.createImage(input));
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * scaleImage draws into images made through the shared factory's createBlankImage.
     */
    public NativeImage createBlankImage(int width, int height) {
        return new LcdImage(Image.createImage(width, height));
    }

    /**
     * As with loadImage, a resource that cannot be read yields null.
     */
    public NativeImage loadImageResource(String name) {
        try {
            return new LcdImage(Image.createImage(name));
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Each target pixel blends the four source pixels around its mapped position, weighted by the
     * fractional parts of x and y. The first branch handles targets up to 64x64, the else-if
     * handles larger targets from larger sources, and the final call handles larger targets from
     * sources within 64x64.
     */
    public NativeImage scaleImage(NativeImage source, int width, int height) {
        if (width <= 64 && height <= 64) {
            if (source.getWidth() <= 64 && source.getHeight() <= 64) {
                NativeImage image = MediaFactory.getInstance().createBlankImage(width, height);

                // The stride is one more than the source width and the buffer has one extra row,
                // so the right neighbour (index + 1) and lower neighbour (index + stride) of an
                // edge pixel still index inside the array.
                int sourceWidth0 = source.getWidth() + 1;
                int sourceHeight0 = source.getHeight() + 1;

                final int COLOR_SCALE = 0x10000;
                final int r_mask = 0xFF0000;
                final int g_mask = 0x00FF00;
                final int b_mask = 0x0000FF;

                int current_y = 0;
                int source_data[] = new int[sourceWidth0 * sourceHeight0];
                source.fillPixels(source_data,
                        source.getWidth() + 1, 0, 0, source.getWidth(), source.getHeight());

                int target_data[] = new int[width * height];

                // Steps are 16.16 fixed point, chosen so target row height - 1 lands on source row
                // h - 1: a 5-row source scaled to 9 rows gives e_y = (4 << 16) / 8 = 0x8000, half
                // a source row per target row, and row 8 reaches 4 << 16.
                int e_y = ((source.getHeight() - 1) << 16) / (height - 1);
                int e_x = ((source.getWidth() - 1) << 16) / (width - 1);

                int target_i = 0;
                for (int i = 0; i < height; i++, current_y += e_y) {

                    // fcy is the weight toward the lower row and icy = 0x10000 - fcy the weight of
                    // the upper row; current_x starts at the flat index of the source row's first
                    // pixel, shifted into 16.16, so index below addresses source_data directly.
                    int fcy = (current_y & 0xFFFF),
                            icy = COLOR_SCALE - fcy,
                            current_x = ((current_y >> 16) * sourceWidth0 << 16);

                    for (int j = 0; j < width; j++, current_x += e_x) {

                        // Each channel is scaled by the vertical weight, shifted back by 16, then
                        // multiplied by the horizontal weight; the four terms together carry 16
                        // fractional bits and stay at most 255 << 16, which fits in an int.
                        int fcx = (current_x & 0xFFFF),
                                icx = COLOR_SCALE - fcx,

                                index = (current_x >> 16),

                                p0 = source_data[index],
                                fr = (((p0 & r_mask) >> 16) * icy >> 16) * icx,
                                fg = (((p0 & g_mask) >> 8) * icy >> 16) * icx,
                                fb = (((p0 & b_mask)) * icy >> 16) * icx,

                                p1 = source_data[index + 1];

                        // With fcy = 0 and fcx = 0x4000, a quarter of the way to p1, red 200 in p0
                        // and 100 in p1 give 200 * 0xC000 + 100 * 0x4000 = 11468800, and 11468800
                        // >> 16 = 175.
                        fr += (((p1 & r_mask) >> 16) * icy >> 16) * fcx;
                        fg += (((p1 & g_mask) >> 8) * icy >> 16) * fcx;
                        fb += (((p1 & b_mask)) * icy >> 16) * fcx;

                        int p2 = source_data[(index + sourceWidth0)];

                        fr += (((p2 & r_mask) >> 16) * fcy >> 16) * icx;
                        fg += (((p2 & g_mask) >> 8) * fcy >> 16) * icx;
                        fb += (((p2 & b_mask)) * fcy >> 16) * icx;

                        int p3 = source_data[(index + sourceWidth0)
                                + 1];

                        fr += (((p3 & r_mask) >> 16) * fcy >> 16) * fcx;
                        fg += (((p3 & g_mask) >> 8) * fcy >> 16) * fcx;
                        fb += (((p3 & b_mask)) * fcy >> 16) * fcx;

                        // Drops each channel's 16 fractional bits and packs the channels with a
                        // fully opaque alpha into one ARGB int.
                        fr = 0xFF000000 + ((fr >> 16) << 16)
                                + ((fg >> 16) << 8) + ((fb >> 16));
                        target_data[target_i++] = fr;
                    }
                }
                // The whole target is built in memory and drawn in one call.
                image.getGraphics().drawPixels(target_data, width, 0, width, height);

                return image;
            }
            else {
                NativeImage image = MediaFactory.getInstance().createBlankImage(width, height);

                final int COLOR_SCALE = 0x10000;
                final int r_mask = 0xFF0000;
                final int g_mask = 0x00FF00;
                final int b_mask = 0x0000FF;

                int current_y = 0;
                // Two row buffers replace a full source copy: source_array0 holds row
                // current_source_y and source_array1 the row below, each one slot wider than the
                // source.
                int source_array0[] = new int[source.getWidth() + 1];
                int source_array1[] = new int[source.getWidth() + 1];

                int target_data[] = new int[width * height];

                int e_y = ((source.getHeight() - 1) << 16) / (height - 1);
                int e_x = ((source.getWidth() - 1) << 16) / (width - 1);

                // last_y starts at -2 so source row 0 never counts as the successor of the
                // previous row and is always read from the source.
                int target_i = 0, last_y = -2;
                for (int i = 0; i < height; i++, current_y += e_y) {

                    int fcy = (current_y & 0xFFFF),
                            icy = COLOR_SCALE - fcy,
                            current_x = 0;
                    int current_source_y = (current_y >> 16);

                    if (last_y != current_source_y) {

                        // Moving down by exactly one source row reuses the previous lower row as
                        // the upper row without rereading it; when rows are skipped, as when
                        // shrinking by more than half, the upper row is read anew.
                        if (current_source_y == last_y + 1) {
                            // optimization since rows are going sequentially
                            int temp[] = source_array0;
                            source_array0 = source_array1;
                            source_array1 = temp;
                        }
                        else {
                            source.fillPixels(source_array0, source.getWidth(), 0, current_source_y, source.getWidth(), 1);
                            // Copies the last pixel into the padding slot, so index + 1 at the
                            // right edge repeats the edge pixel.
                            source_array0[source_array0.length - 1] = source_array0[source_array0.length - 2];
                        }

                        if (current_source_y + 1 < source.getHeight()) {
                            source.fillPixels(source_array1, source.getWidth(), 0, current_source_y + 1, source.getWidth(), 1);
                            source_array1[source_array1.length - 1] = source_array1[source_array1.length - 2];
                        }
                        else {
                            // On the last source row there is no row below, so both names point at
                            // the same array and the lower neighbours repeat the upper ones.
                            source_array1 = source_array0;
                        }

                        last_y = current_source_y;
                    }

                    // current_x restarts at 0 on each row because the row buffers hold a single
                    // row, unlike the flat buffer of the first branch.
                    for (int j = 0; j < width; j++, current_x += e_x) {

                        int fcx = (current_x & 0xFFFF),
                                icx = COLOR_SCALE - fcx,

                                index = (current_x >> 16),

                                p0 = source_array0[index],
                                fr = (((p0 & r_mask) >> 16) * icy >> 16) * icx,
                                fg = (((p0 & g_mask) >> 8) * icy >> 16) * icx,
                                fb = (((p0 & b_mask)) * icy >> 16) * icx,

                                p1 = source_array0[index + 1];

                        fr += (((p1 & r_mask) >> 16) * icy >> 16) * fcx;
                        fg += (((p1 & g_mask) >> 8) * icy >> 16) * fcx;
                        fb += (((p1 & b_mask)) * icy >> 16) * fcx;

                        int p2 = source_array1[index];

                        fr += (((p2 & r_mask) >> 16) * fcy >> 16) * icx;
                        fg += (((p2 & g_mask) >> 8) * fcy >> 16) * icx;
                        fb += (((p2 & b_mask)) * fcy >> 16) * icx;

                        int p3 = source_array1[index + 1];

                        fr += (((p3 & r_mask) >> 16) * fcy >> 16) * fcx;
                        fg += (((p3 & g_mask) >> 8) * fcy >> 16) * fcx;
                        fb += (((p3 & b_mask)) * fcy >> 16) * fcx;

                        fr = 0xFF000000 + ((fr >> 16) << 16)
                                + ((fg >> 16) << 8) + ((fb >> 16));
                        target_data[target_i++] = fr;
                    }
                }
                image.getGraphics().drawPixels(target_data, width, 0, width, height);
                return image;
            }
        }
        else if (source.getWidth() > 64 || source.getHeight() > 64) {
            NativeImage image = MediaFactory.getInstance().createBlankImage(width, height);

            final int COLOR_SCALE = 0x10000;
            final int r_mask = 0xFF0000;
            final int g_mask = 0x00FF00;
            final int b_mask = 0x0000FF;

            int current_y = 0;
            int source_array0[] = new int[source.getWidth() + 1];
            int source_array1[] = new int[source.getWidth() + 1];

            // Only one target row is held, so memory stays at three rows whatever the target
            // height.
            int target_data[] = new int[width];

            int e_y = ((source.getHeight() - 1) << 16) / (height - 1);
            int e_x = ((source.getWidth() - 1) << 16) / (width - 1);

            int last_y = -2;
            for (int i = 0; i < height; i++, current_y += e_y) {

                int fcy = (current_y & 0xFFFF),
                        icy = COLOR_SCALE - fcy,
                        current_x = 0;
                int current_source_y = (current_y >> 16);

                if (last_y != current_source_y) {

                    if (current_source_y == last_y + 1) {
                        // optimization since rows are going sequentially
                        int temp[] = source_array0;
                        source_array0 = source_array1;
                        source_array1 = temp;
                    }
                    else {
                        source.fillPixels(source_array0, source.getWidth(), 0, current_source_y, source.getWidth(), 1);
                        source_array0[source_array0.length - 1] = source_array0[source_array0.length - 2];
                    }

                    if (current_source_y + 1 < source.getHeight()) {
                        source.fillPixels(source_array1, source.getWidth(), 0, current_source_y + 1, source.getWidth(), 1);
                        source_array1[source_array1.length - 1] = source_array1[source_array1.length - 2];
                    }
                    else {
                        source_array1 = source_array0;
                    }

                    last_y = current_source_y;
                }

                for (int j = 0; j < width; j++, current_x += e_x) {

                    int fcx = (current_x & 0xFFFF),
                            icx = COLOR_SCALE - fcx,

                            index = (current_x >> 16),

                            p0 = source_array0[index],
                            fr = (((p0 & r_mask) >> 16) * icy >> 16) * icx,
                            fg = (((p0 & g_mask) >> 8) * icy >> 16) * icx,
                            fb = (((p0 & b_mask)) * icy >> 16) * icx,

                            p1 = source_array0[index + 1];

                    fr += (((p1 & r_mask) >> 16) * icy >> 16) * fcx;
                    fg += (((p1 & g_mask) >> 8) * icy >> 16) * fcx;
                    fb += (((p1 & b_mask)) * icy >> 16) * fcx;

                    int p2 = source_array1[index];

                    fr += (((p2 & r_mask) >> 16) * fcy >> 16) * icx;
                    fg += (((p2 & g_mask) >> 8) * fcy >> 16) * icx;
                    fb += (((p2 & b_mask)) * fcy >> 16) * icx;

                    int p3 = source_array1[index + 1];

                    fr += (((p3 & r_mask) >> 16) * fcy >> 16) * fcx;
                    fg += (((p3 & g_mask) >> 8) * fcy >> 16) * fcx;
                    fb += (((p3 & b_mask)) * fcy >> 16) * fcx;

                    fr = 0xFF000000 + ((fr >> 16) << 16)
                            + ((fg >> 16) << 8) + ((fb >> 16));
                    target_data[j] = fr;
                }

                // Draws finished row i before the buffer is reused for the next row.
                image.getGraphics().drawPixels(target_data, width, i, width, 1);
            }
            return image;
        }

        // Remaining case: a target wider or taller than 64 from a source that fits in 64x64.
        return scaleImageSmall(source, width, height);
    }

    /**
     * Combines the padded full-source buffer of scaleImage's first branch with the per-row output
     * of its large-target branch.
     */
    private static NativeImage scaleImageSmall(NativeImage source, int width, int height) {
        NativeImage image = MediaFactory.getInstance().createBlankImage(width, height);

        int sourceWidth0 = source.getWidth() + 1;
        int sourceHeight0 = source.getHeight() + 1;

        final int COLOR_SCALE = 0x10000;
        final int r_mask = 0xFF0000;
        final int g_mask = 0x00FF00;
        final int b_mask = 0x0000FF;

        int current_y = 0;
        int source_data[] = new int[sourceWidth0 * sourceHeight0];
        source.fillPixels(source_data, source.getWidth() + 1, 0, 0, source.getWidth(), source.getHeight());

        int target_data[] = new int[width];

        int e_y = ((source.getHeight() - 1) << 16) / (height - 1);
        int e_x = ((source.getWidth() - 1) << 16) / (width - 1);

        for (int i = 0; i < height; i++, current_y += e_y) {

            int fcy = (current_y & 0xFFFF),
                    icy = COLOR_SCALE - fcy,
                    current_x = ((current_y >> 16) * sourceWidth0 << 16);

            for (int j = 0; j < width; j++, current_x += e_x) {

                int fcx = (current_x & 0xFFFF),
                        icx = COLOR_SCALE - fcx,

                        index = (current_x >> 16),

                        p0 = source_data[index],
                        fr = (((p0 & r_mask) >> 16) * icy >> 16) * icx,
                        fg = (((p0 & g_mask) >> 8) * icy >> 16) * icx,
                        fb = (((p0 & b_mask)) * icy >> 16) * icx,

                        p1 = source_data[index + 1];

                fr += (((p1 & r_mask) >> 16) * icy >> 16) * fcx;
                fg += (((p1 & g_mask) >> 8) * icy >> 16) * fcx;
                fb += (((p1 & b_mask)) * icy >> 16) * fcx;

                int p2 = source_data[(index + sourceWidth0)];

                fr += (((p2 & r_mask) >> 16) * fcy >> 16) * icx;
                fg += (((p2 & g_mask) >> 8) * fcy >> 16) * icx;
                fb += (((p2 & b_mask)) * fcy >> 16) * icx;

                int p3 = source_data[(index + sourceWidth0) + 1];

                fr += (((p3 & r_mask) >> 16) * fcy >> 16) * fcx;
                fg += (((p3 & g_mask) >> 8) * fcy >> 16) * fcx;
                fb += (((p3 & b_mask)) * fcy >> 16) * fcx;

                fr = 0xFF000000 + ((fr >> 16) << 16)
                        + ((fg >> 16) << 8) + ((fb >> 16));

                target_data[j] = fr;
            }

            image.getGraphics().drawPixels(target_data, width, i, width, 1);
        }
        return image;
    }
}
