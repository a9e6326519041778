// Stand-in for lzy ImagePicker's ImageItem: only the members this app calls.
package com.lzy.imagepicker.bean;

import java.io.Serializable;

public class ImageItem implements Serializable {

    /** Absolute path of the image file. */
    public String path;
}
