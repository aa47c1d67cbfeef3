// Stand-in for this build: the option enums of com.theartofdev.edmodo.cropper.CropImageView
// (Android-Image-Cropper), not served here. There is no crop view; the options are only named.
package com.theartofdev.edmodo.cropper;

public final class CropImageView {

    public enum CropShape { RECTANGLE, OVAL }

    public enum Guidelines { ON }
}
