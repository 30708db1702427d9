// Stand-in for PictureSelector 2 (com.luck.picture.lib.config.PictureMimeType): the kinds of media a picker can show.
package com.luck.picture.lib.config;

public final class PictureMimeType {

    static final int TYPE_IMAGE = 1;

    public static int ofImage() {
        return TYPE_IMAGE;
    }
}
