// Stand-in for QuadFlask's colour picker: listener told of the colour picked.
package com.flask.colorpicker;

public interface OnColorSelectedListener {
    void onColorSelected(int selectedColor);
}
