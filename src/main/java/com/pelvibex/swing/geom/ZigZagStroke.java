package com.pelvibex.swing.geom;

import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.FlatteningPathIterator;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;

/**
 * A ditto effect with a zigzag shape
 */
public class ZigZagStroke implements Stroke {
    private float amplitude = 10;
    
    private float wavelength = 10;

    private Stroke stroke;

    public ZigZagStroke(Stroke src,
                    float amplitude, float wavelength) {
        this.stroke = src;
        this.amplitude = amplitude;
        this.wavelength = wavelength;
    }
    
    public Shape createStrokedShape(Shape s) {
        GeneralPath zigZagPath = new GeneralPath();
        
        final float FLATNESS = 1;

        PathIterator pathIt = new FlatteningPathIterator(s.getPathIterator(null), FLATNESS);
        float points[] = new float[6];
        float moveX = 0, moveY = 0;
        float lastX = 0, lastY = 0;
        float thisX = 0, thisY = 0;
        int type = 0;
        int totalLen = 0;
        float dx = 0, dy = 0;
        int count = 0;
        float next = 0;
        float nextSize = FLATNESS;
        int apexCount = 0;

        while (!pathIt.isDone()) {
            type = pathIt.currentSegment(points);
            switch (type)
            {
            case PathIterator.SEG_MOVETO:
                moveX = lastX = points[0];
                moveY = lastY = points[1];
                zigZagPath.moveTo(moveX, moveY);

                count = 1;
                next = wavelength / 2;
                break;
            
            case PathIterator.SEG_CLOSE:
                points[0] = moveX;
                points[1] = moveY;
                // Fall into....
            
            case PathIterator.SEG_LINETO:
                thisX = points[0];
                thisY = points[1];
                dx = thisX-lastX;
                dy = thisY-lastY;
                float distance = (float)Math.sqrt((double)(dx*dx+dy*dy));
                
                if(distance >= next) {
                    float factor = 1.0f / distance;
                    float angle = (float)Math.atan2(dy, dx);

                    while(distance >= next) {
                        float x = lastX + next * dx * factor;
                        float y = lastY + next * dy * factor;
                        
                        float tempX = amplitude * dy * factor;
                        float tempY = amplitude * dx * factor;
                        
                        if((apexCount & 0x01) == 0)
                            zigZagPath.lineTo(x + amplitude * dy * factor, y - amplitude * dx * factor);
                        else
                            zigZagPath.lineTo(x - amplitude * dy * factor, y + amplitude * dx * factor);
                        next += wavelength;
                        
                        apexCount++;
                    }
                }
                
                next -= distance;
                
                // Ready for the next iteration.
                count = 0;
                lastX = thisX;
                lastY = thisY;

                // If the path was closed, use the MOVE coordinates for
                // the starting point next time around...
                if (type == PathIterator.SEG_CLOSE) {
                    lastX = moveX;
                    lastY = moveY;
                    // and finish closed PathIterator
                    zigZagPath.closePath();            
                }
            }

            pathIt.next();
        } 
        return this.stroke.createStrokedShape(zigZagPath);
    }
}
