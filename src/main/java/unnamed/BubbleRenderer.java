package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Renders list bubbles and title bars.
 */
public final class BubbleRenderer {
    
    /**
     * Both fonts are loaded when the class loads, so the application styles must exist before
     * first use.
     */
    public static TextMeasurer smallFont;
    
    private static TextMeasurer largeFont;

    static {
        smallFont = App.getInstance().getStyles().getFontById(27);
        largeFont = App.getInstance().getStyles().getFontById(30);
    }
    
    /**
     * For example, a 12-pixel font gives 15.
     */
    public static int getTitleBarHeight()
    {
        // 1 pixel for top border, font height, 2 pixels for bottom border
        return (1 + smallFont.font.getHeight() + 2);
    }
    
    /**
     * For example, a small font of 12 and a large font of 16 give 1 + 12 + 1 + 16 + 2 = 32.
     */
    public static int getTitleAndSubtitleHeight()
    {
        // 1 pixel for top border, small font height, 1 pixel spacing, large font height, 2 pixels for bottom border
        return (1 + smallFont.font.getHeight() + 1 + largeFont.font.getHeight() + 2);
    }
    
    /**
     * A null icon counts as height 0. For example, icons of 20 and 16 with a 12-pixel font give 20
     * + 3 = 23.
     */
    public static int getBubbleHeight(NativeImage leftIcon, NativeImage rightIcon)
    {
        // find tallest icon
        int rH = 0;
        if (rightIcon != null) rH = rightIcon.getHeight();
        int lH = 0;
        if (leftIcon != null) lH = leftIcon.getHeight();
        int iconHeight = Math.max(rH, lH);
        
        // greater of icon and title height, plus gaps
        return (Math.max(smallFont.font.getHeight(), iconHeight) + 1 + 2);
    }
    
    public static int getTextBubbleHeight(NativeImage leftIcon, NativeImage rightIcon, String text, int width)
    {
        // The 16 pixels are the selection column reserved by drawSelectableBubble. With 4 lines,
        // one goes to the title and up to 3 to wrapped text.
        return measureTextBubble(leftIcon, rightIcon, text, width - 16, 4);
    }
    
    public static int measureTextBubble(NativeImage leftIcon, NativeImage rightIcon, String text, int width, int maxLines)
    {
        // get maximum height required for row
        int smallHeight = smallFont.font.getHeight();
        int largeHeight = largeFont.font.getHeight();
        
        int yCentre = getBubbleCenterY(leftIcon, rightIcon);
        
        // title centred on the bubble centre
        int h = yCentre - smallHeight / 2 + smallHeight;
        
        if (null != text)
        {
            // extra 1 for gap between title and text
            int height = 1;
            
            // space between text and icon
            int spacer = 3;
    
            // text will wrap around icons            
            int wrap = width - spacer/*gap at LH side*/- 3/*wrapping*/ - spacer/*gap at RH side*/- 2/*right border for selection*/;
            
            if (leftIcon != null)
            {
                wrap -= leftIcon.getWidth() + spacer;
            }
            if (rightIcon != null)
            {
                // The same 19 pixels drawBubble reserves for a right icon. Change both together.
                wrap -= 19;
            }
    
            // measure height of text
            String[] lines = TextUtils.wrapText(text, largeFont, wrap, maxLines - 1); 
            // For example, 3 wrapped lines in a 16-pixel font add 1 + 48 = 49.
            height += largeHeight * lines.length;    
            
            h += height;
        }
    
        // bottom gap
        h += 2;
    
        return h;       
    }
    
    public static void drawTitleBar(GraphicsContext g, int width, int height, String title, String time, int timeWidth)
    {
        ResourceProvider rp = App.getInstance().getStyles();
        
        // background
        g.setColor(rp.getIntById(53));
        g.fillRect(0, 0, width, height);
        
        // 1 pixel line at bottom
        g.setColor(rp.getIntById(49));
        g.drawLine(0, height - 1, width - 1, height - 1);
        
        // title area
        
        // establish amount of space alotted to title text (pixels at side, spacing between title and time strings)
        int xt = 0;
        // For example, width 240 and timeWidth 40 give xt = 194 and wt = 228 - 46 = 182.
        int wt = width - 6 - 6;

        if (time != null)
        {
            xt = width - timeWidth - 6;
            wt -= timeWidth + 6;
        }
        
        // draw title truncated
        String drawString = TextUtils.truncate(title, wt, smallFont, true);
        g.setFont(smallFont);
        g.setColor(rp.getIntById(80));
        int textHeight = smallFont.font.getHeight();
        // Integer division; an odd leftover pixel goes below the text.
        int yt = (height - textHeight) / 2; // centred in header
        g.drawString(drawString, 6, yt, 0);
        
        if (time == null)
        {
            return;
        }
        
        // if have timestamp, draw to right
        g.drawString(time, xt, yt, 0);
    }
    
    public static void drawTwoLineTitleBar(GraphicsContext g, int width, int height, String title, String subtitle, String time, int timeWidth)
    {
        ResourceProvider rp = App.getInstance().getStyles();
        
        // background
        g.setColor(rp.getIntById(53));
        g.fillRect(0, 0, width, height);
        
        // widgets
        g.setColor(rp.getIntById(52));
        // The rounded panel is inset 3 pixels on the left, 2 on the right, 1 at the top and 2 at
        // the bottom.
        g.fillRoundRect(3, 1, width - 3 - 2, height - 1 - 2, 4, 4);
        
        // title area
        
        // establish amount of space alotted to title text (pixels at side, spacing between title and time strings)
        int xt = 0;
        int wt = width - 6 - 6;

        if (time != null)
        {
            xt = width - 6 - timeWidth;
            wt -= timeWidth + 6;
        }
        
        // line at bottom
        g.setColor(rp.getIntById(49));
        g.drawLine(0, height - 1, width - 1, height - 1);

        // draw small line
        g.setFont(smallFont);
        g.setColor(rp.getIntById(80));
        g.drawString(TextUtils.truncate(title, wt, smallFont, true), 6, 1, 0);
        
        if (time != null)
        {
            // if have timestamp, draw to right
            g.drawString(time, xt, 1, 0);
        }
        
        // draw large text
        int y = 1 + (smallFont.font.getHeight() + 1);
        subtitle = TextUtils.truncate(subtitle, wt, largeFont, true);
        g.setFont(largeFont);
        g.drawString(subtitle, 6, y, 0);
    }
    
    /**
     * Draws a 16-pixel selection column with a check box, then the bubble in the remaining width
     * to its right.
     */
    public static void drawSelectableBubble(GraphicsContext g, int width, int height, NativeImage leftIcon, NativeImage rightIcon, String title, String subtitle, boolean widget, int maxLines, boolean selected, int borderThickness)
    {
        // write divider at bottom of the selection column
        g.setColor(App.getInstance().getStyles().getIntById(49));
        // This divider spans only the selection column; drawBubble draws the rest of it.
        g.drawLine(0, height + borderThickness - 1, 16, height + borderThickness - 1);
        
        // draw selectable item
        
        // establish drawing location
        int x = 3;
        // For example, height 30 puts the 12-pixel box at y = 9.
        int y = (height - 12) / 2; // centre box vertically
        int l = 12;
        
        // 3 px gap from left border to selection box
        g.setColor(0x000000);
        g.drawRect(x, y, l, l);        
        
        // cross the box when selected
        if (selected)
        {
            g.drawLine(x, y, x + l, y + l);
            g.drawLine(x, y + l, x + l, y);
        }
        
        // preserve clipped area
        int clipX = g.graphics.getClipX();
        int clipY = g.graphics.getClipY();
        int clipWidth = g.graphics.getClipWidth();
        int clipHeight = g.graphics.getClipHeight();
        
        // move whole area over for clipping; the clip takes in the divider below the bubble
        g.translate(16, 0);
        g.setClip(width - 16, height + borderThickness);
        
        // render bubble
        drawBubble(g, width - 16, height, leftIcon, rightIcon, title, subtitle, widget, maxLines, borderThickness);
        
        // restore clip and origin
        g.translate(-16, 0);
        g.setClip(clipX, clipY, clipWidth, clipHeight);    
    }

    public static void drawBubble(GraphicsContext g, int width, int height, NativeImage leftIcon, NativeImage rightIcon, String title, String subtitle, boolean widget, int maxLines, int borderThickness)
    {
        ResourceProvider rp = App.getInstance().getStyles();
        
        // background
        g.setColor(rp.getIntById(53));
        g.fillRect(0, 0, width, height);

        // title area
        int y, m, h;
        
        // positional data
        y = getBubbleCenterY(leftIcon, rightIcon);
        
        // right icon
        if (rightIcon != null)
        {
            // do not alter y or h
            g.drawImage(rightIcon, width - 2 - 8, y, Graphics.HCENTER | Graphics.VCENTER);
        }
        
        // left icons

        // 3 pixels margin at left
        m = 3; 
        
        if (leftIcon != null)
        {
            // do not alter y or h
            g.drawImage(leftIcon, m, y, Graphics.VCENTER | Graphics.LEFT);
            // For example, a 20-pixel icon moves the text start from 3 to 26.
            m += leftIcon.getWidth() + 3; // add the icon width and a 3 pixel gap between icon and text
        }       
        
        // draw widget background
        if (widget)
        {
            int wr = width - m - 2;
            // Same right-icon allowance as the text width below and in measureTextBubble.
            if (rightIcon != null) wr -= 19;      
            
            g.setColor(rp.getIntById(52));
            g.fillRoundRect(m, 1, wr, height - 1 - 2, 4, 4);
        }

        // gap before title text
        m += 3; 
        
        // For example, width 200 with no icons gives m = 6 and wt = 189.
        int wt = width - m - 2 - 3; // establish amount of space alotted to title text
        if (rightIcon != null) wt -= 19;

        // draw title truncated
        String drawString = TextUtils.truncate(title, wt, smallFont, true);
        g.setFont(smallFont);
        g.setColor(rp.getIntById(80));
        h = smallFont.font.getHeight();
        // y was the bubble centre; the title is drawn from its top.
        y -= h / 2; // need to decrease y from centre
        g.drawString(drawString, m, y, 0);
        
        if (subtitle != null)
        {        
            y += 1 + h; // move to take 1 pixel border and height of title into consideration
        
            // draw subtitle
            String[] subtitles = TextUtils.wrapText(subtitle, largeFont, wt, maxLines - 1);
            g.setFont(largeFont);
            h = largeFont.font.getHeight(); // update height
            for (int i = 0; i < subtitles.length; i++, y += h)
            {
                g.drawString(subtitles[i], m, y, 0);
            }                               
        }
        
        // draw divider at extended bottom
        g.setColor(rp.getIntById(49));
        g.drawLine(0, height + borderThickness - 1, width - 1, height + borderThickness - 1);
    }
    
    /**
     * Centre line of the bubble, 1 pixel below the top edge plus half the taller of the title and
     * the icons. For example, a 20-pixel icon with a 12-pixel font gives 11.
     */
    private static int getBubbleCenterY(NativeImage leftIcon, NativeImage rightIcon)
    {
        // vertical height calculations for left/right coords
        int iconHeight = 0;
        int rH = 0;
        int lH = 0;

        // find tallest icon
        if (leftIcon != null) lH = leftIcon.getHeight();
        if (rightIcon != null) rH = rightIcon.getHeight();
        iconHeight = Math.max(lH, rH);
        
        int y;
        
        if (smallFont.font.getHeight() > iconHeight)
        {
            // title is tallest - 1 for bubble margin. 
            y = 1 + smallFont.font.getHeight() / 2;
        }
        else
        {
            // image is tallest       
            y = 1 + iconHeight / 2;
        }

        return y;
    }
}
