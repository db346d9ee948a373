/*
 * Declares setters for a stroke's colour and width, one uniform radius, radii for one side or one
 * corner, and all four corners in top-left, top-right, bottom-left, bottom-right order.
 */
package com.lanmelia.autozhtoword.view;

public interface RoundMethodInterface {

    void setStrokeColor(int color);

    void setStrokeWidth(float width);

    void setStrokeWidthColor(float width, int color);

    void setRadius(float radius);

    void setRadiusTop(float radius);

    void setRadiusLeft(float radius);

    void setRadiusBottom(float radius);

    void setRadiusRight(float radius);

    void setRadiusTopLeft(float radius);

    void setRadiusTopRight(float radius);

    void setRadiusBottomLeft(float radius);

    void setRadiusBottomRight(float radius);

    void setRadius(float topLeft, float topRight, float bottomLeft, float bottomRight);

}
