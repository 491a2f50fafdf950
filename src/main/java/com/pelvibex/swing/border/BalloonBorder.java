/*
 * Paints a rounded speech-balloon outline with a triangular beak pointing out of one corner. The
 * corner sets where the body sits and where the beak goes. For NORTH_* corners the beak sits above
 * the body, and for all other corners it sits below. The insets reserve the beak's height on that
 * same side so content stays inside the body.
 */
package com.pelvibex.swing.border;

import com.pelvibex.swing.SwingUtil;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.RenderingHints;

import javax.swing.SwingConstants;
import javax.swing.border.Border;

public class BalloonBorder implements Border, SwingConstants
{
    private int corner = SwingConstants.SOUTH_WEST;
    /**
     * Used both as the corner arc diameter of the rounded body and as the base inset on every
     * side.
     */
    private int arc = 5;
    /**
     * Distance of the beak's base from the left or right edge of the body, measured on the side of
     * the chosen corner.
     */
    private int beakOffset = 10;
    private int beakWidth = 10;
    private int beakHeight = 10;

    public BalloonBorder(int corner)
    {
        this.corner = corner;
    }

    public BalloonBorder(int corner, int arc, int beakOffset, int beakWidth, int beakHeight)
    {
        super();
        this.corner = corner;
        this.arc = arc;
        this.beakOffset = beakOffset;
        this.beakWidth = beakWidth;
        this.beakHeight = beakHeight;
    }

    public int getCorner()
    {
        return corner;
    }

    public void setCorner(int corner)
    {
        this.corner = corner;
    }

    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height)
    {
        Graphics2D g2 = (Graphics2D) g;

        // Saved here so the antialiasing hints switched on for drawing can be put back at the end
        // of paintBorder.
        RenderingHints oldRH = g2.getRenderingHints();
        g2.setRenderingHints(SwingUtil.ANTIALIASING);

        // North corners push the body down by beakHeight to free the strip above for the beak.
        // Every other value, including SOUTH_WEST and SOUTH_EAST, keeps the body at the top and
        // leaves the strip below for the beak.
        switch (corner) {
            case NORTH_EAST:
            case NORTH_WEST:
                //fill the rect
                g.setColor(c.getBackground());
                g.fillRoundRect(x, y + beakHeight, width - 1, height - beakHeight - 1, arc, arc);
                g.setColor(c.getForeground());

                //draw the border
                g.drawRoundRect(x, y + beakHeight, width - 1, height - beakHeight - 1, arc, arc);
                break;
            default:
                //fill the rect
                g.setColor(c.getBackground());
                g.fillRoundRect(x, y, width - 1, height - beakHeight - 1, arc, arc);
                g.setColor(c.getForeground());

                //draw the border
                g.drawRoundRect(x, y, width - 1, height - beakHeight - 1, arc, arc);
                break;
        }

        //draw balloon beak
        Point top, left, bottom;

        // The beak is a triangle whose tip, top, lies on the outer corner, with its base, left to
        // bottom, on the body's edge. For SOUTH_WEST with height 50 and the default 10/10/10, the
        // tip is at (x, 50) and the base runs from (10, 39) to (20, 39).
        switch (corner) {
            case NORTH_EAST:
                top = new Point(width, 0);
                left = new Point(width - beakOffset - beakWidth, beakHeight);
                bottom = new Point(width - beakOffset, beakHeight);
                break;

            case SOUTH_EAST:
                top = new Point(x + width, height);
                left = new Point(x + width - beakOffset - beakWidth, height - beakHeight - 1);
                bottom = new Point(x + width - beakOffset, height - beakHeight - 1);
                break;
            case NORTH_WEST:
                top = new Point(0, 0);
                left = new Point(beakOffset, beakHeight);
                bottom = new Point(beakOffset + beakWidth, beakHeight);
                break;
            default:
                top = new Point(x, height);
                left = new Point(beakOffset, height - beakHeight - 1);
                bottom = new Point(beakOffset + beakWidth, height - beakHeight - 1);
                break;

        }

        g.setColor(c.getBackground());
        g.fillPolygon(new int[]{top.x, left.x, bottom.x}, new int[]{top.y, left.y, bottom.y}, 3);
        // Redrawing the base in the background colour erases the body's outline where the beak
        // joins it, so the beak opens into the balloon.
        g.drawLine(left.x, left.y, bottom.x, bottom.y);

        g.setColor(c.getForeground());
        // Only the two slanted sides get the foreground colour, matching the body's outline.
        g.drawLine(top.x, top.y, left.x, left.y);
        g.drawLine(top.x, top.y, bottom.x, bottom.y);

        g2.setRenderingHints(oldRH);
    }

    public Insets getBorderInsets(Component c)
    {
        switch (corner) {
            case NORTH_EAST:
            case NORTH_WEST:
                return new Insets(arc + beakHeight, arc, arc, arc);
            default:
                return new Insets(arc, arc, arc + beakHeight, arc);
        }
    }

    public boolean isBorderOpaque()
    {
        // Reported as not opaque because the rounded corners and the space beside the beak are
        // left unpainted.
        return false;
    }
}
