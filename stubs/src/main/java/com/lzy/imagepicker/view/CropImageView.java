// Stand-in for lzy ImagePicker's CropImageView: only the members this app calls.
package com.lzy.imagepicker.view;

public class CropImageView {

    public enum Style {
        RECTANGLE, CIRCLE
    }

    private CropImageView() {
    }
}
