// Stand-in for PictureSelector 2 (com.luck.picture.lib.entity.LocalMedia): one picked picture.
package com.luck.picture.lib.entity;

public class LocalMedia {

    private final String path;
    private final String compressPath;

    public LocalMedia(String path, String compressPath) {
        this.path = path;
        this.compressPath = compressPath;
    }

    // the compressed copy when compress(true) was asked (a small picture is kept as it is), else null
    public String getCompressPath() {
        return compressPath;
    }
}
