// Stand-in for Mp4Composer's FillMode: how the source frame is fitted into the output size.
package com.daasuu.mp4compose;

public enum FillMode {
    PRESERVE_ASPECT_FIT,
    PRESERVE_ASPECT_CROP
}
